/*
 * Checks single game rules on the canvas and sprites that Phone.start created: text wrapping,
 * rectangle overlap, which elves each level spawns, the high-score table, snowball scoring,
 * umbrella damage and each sprite's timed frames. Each test sets fields, calls one method such as
 * spawnEnemies or checkCollisions, and compares what comes back. Small helpers turn the results
 * into a string or number. clearScene runs before and after every test, so the shared canvas has
 * no enemies, a reset umbrella and dice that always roll 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the jobs rest on, tried on the running game's own objects while no level is played,
 * so the game's frames leave them alone.
 */
public class GameRulesTest {
    /**
     * This is the same canvas GameJobsTest uses when both run in one JVM, because Phone starts the
     * MIDlet only once.
     */
    static SnowdownCanvas game;

    @BeforeClass
    public static void startPhone() throws Exception {
        game = Phone.start();
    }

    @Before
    @After
    public void clearScene() {
        // lifeLost is cleared as well, since the Santa check sets it.
        game.random = Phone.dice(0);
        game.enemies.removeAllElements();
        game.umbrella.reset();
        game.lifeLost = false;
    }

    @Test
    public void wrapTextBreaksAtStarsAndAtTheScreenEdge() {
        // '*' forces a break and is dropped: "Santa has *gifts " gives "Santa has " and "gifts ".
        // The second case breaks where the next word would pass the screen edge.
        assertEquals("Santa has |gifts ", wrapped("Santa has *gifts "));
        assertEquals("one two three four five |six ", wrapped("one two three four five six "));
        assertEquals("a last word with no space after it is dropped", "snow ", wrapped("snow ball"));
    }

    /** The lines wrapText fills, joined by '|'. */
    private String wrapped(String text) {
        StringBuilder lines = new StringBuilder();
        // The lines wrapText returns can include null slots, which are skipped.
        for (String line : SnowdownCanvas.wrapText(text, 0, 0)) {
            if (line != null) {
                lines.append(lines.length() > 0 ? "|" : "").append(line);
            }
        }
        return lines.toString();
    }

    @Test
    public void rectanglesOverlapOnlyInsideTheirHalfOpenEdges() {
        // Arguments are x, y, width, height. Spans 0..10 and 10..20 only touch and do not overlap,
        // one pixel in does, and containment counts in either order.
        assertFalse(game.rectsOverlap(0, 0, 10, 10, 10, 0, 10, 10));
        assertTrue(game.rectsOverlap(0, 0, 10, 10, 9, 0, 10, 10));
        assertFalse(game.rectsOverlap(0, 0, 10, 10, 0, 10, 10, 10));
        assertTrue(game.rectsOverlap(0, 9, 10, 10, 0, 0, 10, 10));
        assertTrue(game.rectsOverlap(0, 0, 30, 30, 10, 10, 5, 5));
        assertTrue(game.rectsOverlap(10, 10, 5, 5, 0, 0, 30, 30));
        assertFalse("overlapping in y alone", game.rectsOverlap(0, 0, 10, 10, 20, 5, 10, 10));
    }

    @Test
    public void eachLevelSpawnsOnlyEnemiesThatCanShareTheScreen() {
        // level, roll, the elf it spawns, an elf on screen that keeps it away
        int[][] cases = {{1, 4, 1, 2}, {3, 35, 7, 2}, {6, 26, 8, 6}, {7, 55, 5, 1}};
        for (int[] c : cases) {
            assertEquals("level " + c[0], "[" + c[2] + "]", spawn(c[0], c[1]));
            assertEquals("level " + c[0] + " beside " + c[3], "[" + c[3] + "]", spawn(c[0], c[1], c[3]));
        }
        // At level 2 a pose 2 may join a pose 1, but with two elves already on screen no third
        // comes.
        assertEquals("[1, 2]", spawn(2, 22, 1));
        assertEquals("level 2 holds two at most", "[1, 1]", spawn(2, 22, 1, 1));
        assertEquals("[4]", spawn(5, 45));
        // With the umbrella in flight, the level 5 roll that adds pose 4 adds nothing.
        game.umbrella.finished = false;
        assertEquals("a sled elf waits for the umbrella", "[]", spawn(5, 45));
    }

    /** Level level with the given poses on screen, a roll of roll: the poses on screen after spawnEnemies. */
    private String spawn(int level, int roll, int... present) {
        game.enemies.removeAllElements();
        for (int pose : present) {
            game.enemies.addElement(new ElfSprite(0, 0, 10, 10, 0, false, (byte) pose, 0, 0, 176, 208, game));
        }
        // dice returns value for every nextInt, and randomBetween gives min + (value / 2) % range.
        // With min 1 and roll 35, value 68 gives 1 + 34 = 35.
        game.random = Phone.dice(2 * (roll - 1));
        // level is static, so it is restored after the spawn, as the dice are, to leave nothing
        // for later tests.
        byte before = SnowdownCanvas.level;
        SnowdownCanvas.level = (byte) level;
        game.spawnEnemies();
        game.random = Phone.dice(0);
        SnowdownCanvas.level = before;
        Vector<String> poses = new Vector<String>();
        for (int i = 0; i < game.enemies.size(); i++) {
            poses.addElement(String.valueOf(((ElfSprite) game.enemies.elementAt(i)).pose));
        }
        return poses.toString();
    }

    @Test
    public void aHighScoreBeatsAStoredOneAndTheTableKeepsTheTopThree() throws Exception {
        // After initRecordStore the table holds only Player*0:0 records, so a score of 0 is not
        // high.
        game.openRecords();
        game.initRecordStore();
        assertFalse(storeScore(0, 1, null));
        assertTrue(storeScore(300, 2, "Ann"));
        assertTrue(storeScore(100, 1, "  "));
        assertTrue(storeScore(200, 3, "Bo"));
        // Each save keeps the table sorted: 200 goes ahead of 100, which falls to slot 3.
        game.openRecords();
        assertEquals("Ann*2:300", SnowdownCanvas.readRecord(1));
        assertEquals("Bo*3:200", SnowdownCanvas.readRecord(2));
        assertEquals("a blank name is stored as Player", "Player*1:100", SnowdownCanvas.readRecord(3));
        // Against 300, 200 and 100, a score must beat the lowest, so 101 passes. initRecordStore
        // leaves defaults for later tests.
        assertFalse("a tie is no high score", storeScore(100, 1, null));
        assertTrue(storeScore(101, 1, null));
        game.initRecordStore();
    }

    /** Whether score is a high score; with a name, it is then saved under it. */
    private boolean storeScore(int score, int level, String name) throws Exception {
        Phone.set("score", score);
        SnowdownCanvas.level = (byte) level;
        boolean high = game.isHighScore();
        if (name != null) {
            assertTrue(game.saveHighScores(name));
            game.openRecords();
        }
        return high;
    }

    @Test
    public void aSnowballScoresByTheElfsKindOnceItHasFlown() throws Exception {
        // Points for poses 1 to 8. Hitting pose 7 or 8 costs points.
        int[] points = {50, 30, 20, 60, 80, 100, -50, -150};
        for (int pose = 1; pose <= 8; pose++) {
            ElfSprite elf = elfAt(pose, 50, 100);
            assertEquals("pose " + pose, 200 + points[pose - 1], hit(elf, 55, 13, 200));
            assertTrue(elf.returning);
        }
        // 120 minus 150 would be -30, but the score stops at 0.
        assertEquals("a friend's cost stops at 0", 0, hit(elfAt(8, 50, 100), 55, 13, 120));
        assertEquals("too early in its flight", 200, hit(elfAt(2, 50, 100), 55, 12, 200));
        ElfSprite returning = elfAt(2, 50, 100);
        returning.returning = true;
        assertEquals("an elf already hit", 200, hit(returning, 55, 13, 200));
        // Against a pose 1 elf at x 50, a ball at x 48 scores while one at x 36 does not.
        assertEquals("the edge of a ground elf's box", 200, hit(elfAt(1, 50, 100), 36, 13, 200));
        assertEquals(250, hit(elfAt(1, 50, 100), 48, 13, 200));
    }

    private ElfSprite elfAt(int pose, int x, int y) {
        return new ElfSprite(x, y, 39, 33, 0, false, (byte) pose, 0, 0, 176, 208, game);
    }

    /** The score after a snowball at (x, 100) in the given phase meets elf. */
    private int hit(ElfSprite elf, int x, int phase, int score) throws Exception {
        Phone.set("score", score);
        game.enemies.removeAllElements();
        game.enemies.addElement(elf);
        game.snowballRight.reset();
        game.snowballLeft.reset();
        // The left ball is marked in flight and placed by hand, and the right one is reset, so one
        // checkCollisions call tests only this ball at this position and phase.
        game.snowballLeft.finished = false;
        game.snowballLeft.setPosition(x, 100);
        game.snowballLeft.phase = (byte) phase;
        game.checkCollisions(null);
        game.snowballLeft.reset();
        return Phone.intOf("score");
    }

    @Test
    public void anUmbrellaHurtsSantaFromPhaseSevenUnlessHisOwnIsOpen() throws Exception {
        // Phase 6 leaves the 30-pixel bar whole, phase 7 takes one pixel, and frame 11, Santa's
        // own open umbrella, blocks it.
        assertEquals(29, umbrellaOnSanta(7, 0));
        assertEquals(30, umbrellaOnSanta(6, 0));
        assertEquals(30, umbrellaOnSanta(7, 11));
    }

    /** The health bar after the umbrella in the given phase comes down on Santa in frame frame. */
    private int umbrellaOnSanta(int phase, int frame) throws Exception {
        Phone.set("healthWidth", 30);
        game.snowballLeft.reset();
        game.snowballRight.reset();
        game.umbrella.finished = false;
        game.umbrella.phase = (byte) phase;
        // Placed 10 pixels inside Santa's position, so the two boxes surely overlap.
        game.umbrella.setPosition(game.santa.posX + 10, game.santa.posY + 10);
        game.santa.frame = frame;
        game.checkCollisions(null);
        game.santa.frame = 0;
        game.umbrella.reset();
        return Phone.intOf("healthWidth");
    }

    @Test
    public void spritesRunTheirTimedSequences() throws Exception {
        Snowball ball = new Snowball(80, 20, 15, 15, 0, false, (byte) 1, 176, 208, game);
        // Each character is the frame after one update. A snowball holds frames 0 and 1 for three
        // updates each, 2 for five, 3 for three and 4 for one, then finishes.
        assertEquals("snowball frames", "000111222223334.", frames(ball, 16));

        Snowball umbrella = new Snowball(80, 20, 15, 15, 0, false, (byte) 2, 176, 208, game);
        // From frame 2, the umbrella spends two updates on each frame down to 0, then two on frame
        // 4, and finishes.
        umbrella.frame = 2;
        assertEquals("umbrella frames", "22110044.", frames(umbrella, 9));

        Graphics g = Image.createImage(176, 208).getGraphics();
        // These count paints until a returning elf with animStep 1 finishes: three for poses 1 and
        // 3, two for the rest. The cap of 10 ends the loop if it never finishes.
        int[] exitPaints = {3, 2, 3, 2, 2, 2, 2, 2};
        for (int pose = 1; pose <= 8; pose++) {
            ElfSprite elf = elfAt(pose, 10, 100);
            elf.returning = true;
            elf.animStep = 1;
            int paints = 0;
            while (!elf.finished && paints < 10) {
                elf.paint(g);
                paints++;
            }
            assertEquals("exit of pose " + pose, exitPaints[pose - 1], paints);
        }
        ElfSprite flying = elfAt(2, 10, 100);
        // A pose 2 elf is still on screen after 34 updates.
        for (int i = 0; i < 34; i++) {
            flying.update();
        }
        assertFalse(flying.finished);
        flying.update();
        assertTrue("a flying elf leaves on its 35th update", flying.finished);

        // A pose 4 sled elf in lane 1. After 29 updates the umbrella is still unused.
        ElfSprite sled = new ElfSprite(60, 112, 26, 28, 1, false, (byte) 4, 0, 0, 176, 208, game);
        for (int i = 0; i < 29; i++) {
            sled.update();
        }
        assertTrue(game.umbrella.finished);
        sled.update();
        assertEquals("a sled elf inside a stop window drops its own lane's umbrella on tick 30",
                game.umbrellaPoints[1][0] + " 1", game.umbrella.posX + " " + sled.animStep);

        SantaSprite santa = new SantaSprite(71, 162, 34, 46, 0, false, 176, 208, game);
        // Frame 3 holds for one update and then returns to 0, and frame 13 returns to 0 after one.
        // With lifeLost set, Santa alternates 13 and 14 for six updates and ends finished.
        santa.frame = 3;
        assertEquals("a throw", "3 0", santaFrames(santa, 2));
        santa.frame = 13;
        assertEquals("a hit", "0", santaFrames(santa, 1));
        game.lifeLost = true;
        assertEquals("dying", "13 14 13 14 13 14", santaFrames(santa, 6));
        assertTrue(santa.finished);
    }

    /** The frame after each of count updates, '.' once the sprite has finished. */
    private String frames(Snowball sprite, int count) {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sprite.update();
            seen.append(sprite.finished ? "." : String.valueOf(sprite.frame));
        }
        return seen.toString();
    }

    /**
     * Frames are joined by spaces. Unlike frames(), finishing is not marked, so it is checked on
     * its own.
     */
    private String santaFrames(SantaSprite santa, int count) {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < count; i++) {
            santa.update();
            seen.append(' ').append(santa.frame);
        }
        return seen.toString().trim();
    }
}
