/*
 * Drives the running game through one player job per test, entirely through Phone. Each test
 * presses keys through the host, waits for screenState to reach the expected value, and reads the
 * canvas's private fields by reflection. Work that touches game objects goes through
 * Phone.onPhone, so it runs on the event thread between paints. The tests share static fields and
 * the record store, so later ones rely on earlier ones. For example, a12 expects the 17500 that
 * a11 writes to be the top score.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * One test a job, each driving the MIDlet through the host's keys. The game keeps its state in
 * static fields, so the tests run in order; each after the sound test starts and ends at the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
    /**
     * Phone.start builds the canvas only once, so every test class that calls it in one JVM gets
     * this same instance.
     */
    static SnowdownCanvas game;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Blocks until the menu shows or 20 seconds pass, recording each screen state seen on the
        // way for a01.
        game = Phone.start();
    }

    @Test
    public void a01_startShowsBothSplashScreensThenTheMenu() throws Exception {
        // Phone.start adds a value only when the state changes, so this proves the menu state 2
        // came right after states 0 and 1 with nothing between them.
        assertEquals("[0, 1, 2]", Phone.startStates.toString());
        assertSame(game, Phone.current());
    }

    @Test
    public void a02_menuSelectionWrapsAndSkipsTheBlankContinue() throws Exception {
        // Item 0 is the Continue slot, blank on the main menu, so UP from 1 wraps straight to 7
        // and DOWN from 7 returns to 1.
        assertEquals(1, Phone.intOf("menuSelection"));
        Phone.press(Phone.UP);
        assertEquals(7, Phone.intOf("menuSelection"));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.intOf("menuSelection"));
        // Trace: 1 goes down to 2, down to 3, then up to 2, and the screen stays the menu
        // throughout.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.UP);
        assertEquals(2, Phone.intOf("menuSelection"));
        assertEquals(2, Phone.state());
    }

    @Test
    public void a03_soundSettingsSwitchTheSoundOffAndOn() throws Exception {
        // The intro Player is taken from the canvas field by reflection, so its MMAPI state can be
        // read directly.
        Player intro = (Player) Phone.get("introMusic");
        assertEquals("intro music started as the first splash ended", Player.STARTED, intro.getState());
        // Item 4 opens the sound screen, state 3. There DOWN alone turns soundOn off, UP turns it
        // back on, and RIGHT_SOFT returns to the menu.
        Phone.choose(4);
        Phone.awaitState(3);
        // In MMAPI a stopped Player falls back to PREFETCHED rather than closing, so it can start
        // again.
        assertEquals("choosing a menu item stops the intro", Player.PREFETCHED, intro.getState());

        Phone.press(Phone.DOWN);
        assertFalse(Phone.isTrue("soundOn"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(2);
        // With sound off, playSound(3) leaves elfHitMusic null. The call runs on the event thread,
        // as the game's own calls do.
        assertNull(Phone.onPhone(() -> {
            game.playSound(3);
            return Phone.get("elfHitMusic");
        }));

        Phone.choose(4);
        Phone.press(Phone.UP);
        // soundAvailable is checked too, because the next playSound is expected to start a real
        // player.
        assertTrue(Phone.isTrue("soundOn") && Phone.isTrue("soundAvailable"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(2);
        // This time playSound(3) fills elfHitMusic and starts it. The state is read after the task
        // has returned.
        Player hit = Phone.onPhone(() -> {
            game.playSound(3);
            return (Player) Phone.get("elfHitMusic");
        });
        assertEquals(Player.STARTED, hit.getState());
    }

    @Test
    public void a04_helpTurnsItsTwoPagesAndGoesBack() throws Exception {
        // Item 5 is help, state 4. helpPage is static, so it is read without reflection.
        Phone.choose(5);
        Phone.awaitState(4);
        assertEquals(1, SnowdownCanvas.helpPage);
        Phone.press(Phone.DOWN);
        assertEquals(2, SnowdownCanvas.helpPage);
        Phone.press(Phone.UP);
        assertEquals(1, SnowdownCanvas.helpPage);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(2);
    }

    @Test
    public void a05_aboutGoesBackToTheMenu() throws Exception {
        // Item 6 is About, state 5. RIGHT_SOFT leaves it, the same route Phone.leaveGame takes
        // from the pause menu.
        Phone.choose(6);
        Phone.awaitState(5);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(2);
    }

    @Test
    public void a06_newGameShowsTheStoryThenLoadsLevelOne() throws Exception {
        // A new game goes through the story (state 11), then state 14, then play (9). Waiting for
        // 14 before 9 checks that the loading screen comes between them.
        Phone.choose(1);
        Phone.awaitState(11);
        assertEquals(1, SnowdownCanvas.storyPage);
        Phone.press(Phone.DOWN);
        assertEquals(2, SnowdownCanvas.storyPage);
        Phone.press(Phone.UP);
        assertEquals(1, SnowdownCanvas.storyPage);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(14);
        Phone.awaitState(9);
        // The game starts at level 1 with score 0 and three lives. leaveGame then pauses and backs
        // out to the menu for the next test.
        assertEquals(1, SnowdownCanvas.level);
        assertEquals(0, Phone.intOf("score"));
        assertEquals(3, Phone.intOf("lives"));
        Phone.leaveGame();
    }

    @Test
    public void a07_playThrowsScoresAndTakesDamage() throws Exception {
        Phone.newGame();
        // Keys 49 to 57 are MIDP's keypad digit codes 1 to 9, each throwing in the direction at
        // the same index. The arrows reuse the digits around 5: UP is 2, DOWN 8, LEFT 4 and RIGHT
        // 6.
        int[] keys = {49, 50, 51, 52, 53, 54, 55, 56, 57, Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT};
        int[] directions = {1, 2, 3, 4, 5, 6, 7, 8, 9, 2, 8, 4, 6};
        for (int i = 0; i < keys.length; i++) {
            // read straight after the key, before Santa's throw pose ends
            Phone.host.keyPressed(keys[i]);
            // throwPoints is indexed by direction. Column 2 is matched against the ball's velX and
            // column 3 against velY less its phase.
            final int[] row = game.throwPoints[directions[i]];
            String thrown = Phone.onPhone(() -> {
                Snowball ball = game.snowballLeft;
                // Santa's frame must equal the direction and the ball must be in flight. velY is
                // compared less phase, so the check does not depend on how far the ball has flown
                // when the task runs.
                String seen = game.santa.frame + " " + ball.finished + " " + ball.velX + " " + (ball.velY - ball.phase);
                // Resetting on the event thread leaves snowballLeft idle for the next key.
                game.snowballLeft.reset();
                return seen;
            });
            assertEquals("key " + keys[i], directions[i] + " false " + row[2] + " " + row[3], thrown);
        }

        // Key 48 is keypad 0. It opens Santa's umbrella, frame 10 while opening and 11 once open,
        // and a second press brings him back to frame 0.
        Phone.press(48);
        assertTrue(game.santa.frame == 10 || game.santa.frame == 11);
        Phone.await("umbrella held open", () -> game.santa.frame == 11);
        Phone.press(48);
        Phone.await("umbrella closed", () -> game.santa.frame == 0);

        // a ground elf stands where the snowball thrown with 8 comes down
        Phone.press(56);
        // A one-element array lets the lambda hand the spawned elf back to the test.
        final ElfSprite[] elf = new ElfSprite[1];
        Phone.await("elf placed", () -> Phone.onPhone(() -> {
            Snowball ball = game.snowballLeft;
            // The elf is only placed while the ball is in phases 10 to 12. The rules test shows a
            // ball in phase 12 scores nothing, so the hit lands once the ball has flown on.
            if (ball.phase < 10 || ball.phase > 12) {
                return false;
            }
            game.spawnGroundElf();
            elf[0] = (ElfSprite) game.enemies.lastElement();
            // The elf is set just above and left of the ball and stilled, so the ball comes down
            // inside its box.
            elf[0].setPosition(ball.posX - 12, ball.posY - 10);
            elf[0].setVelocity(0, 0);
            return true;
        }));
        // A pose 1 ground elf is worth 50, so the score goes from 0 to 50 and the elf is sent
        // back.
        Phone.await("hit scored", () -> Phone.intOf("score") == 50);
        assertTrue(elf[0].returning);

        // a sled elf's umbrella comes down on Santa
        Phone.onPhone(() -> {
            game.spawnSledElf();
            ((ElfSprite) game.enemies.lastElement()).tickCount = 29;
            return null;
        });
        // The health bar starts 30 pixels wide, so any smaller width shows the umbrella struck
        // Santa.
        Phone.await("health bar shortened", () -> Phone.intOf("healthWidth") < 30);

        // a ground elf walks off the left edge
        Phone.onPhone(() -> {
            game.spawnGroundElf();
            ((ElfSprite) game.enemies.lastElement()).setPosition(-30, 150);
            return null;
        });
        Phone.await("strength lost", () -> SnowdownCanvas.damageTaken == 1);
        assertEquals(3, Phone.intOf("lives"));
        Phone.leaveGame();
    }

    @Test
    public void a08_losingEveryLifeEndsInGameOverAndAHighScore() throws Exception {
        Phone.newGame();
        // The records are reset to defaults. Setting damageTaken to maxStrength makes the next
        // frame take a life, with 120 points banked.
        Phone.onPhone(() -> {
            game.openRecords();
            game.initRecordStore();
            Phone.set("score", 120);
            SnowdownCanvas.damageTaken = SnowdownCanvas.maxStrength;
            return null;
        });
        Phone.await("a life lost to strength", () -> Phone.intOf("lives") == 2);
        Phone.await("next life", () -> !game.lifeLost);
        // The next life restores the full 30-pixel bar and clears damageTaken.
        assertEquals(30, Phone.intOf("healthWidth"));
        assertEquals(0, SnowdownCanvas.damageTaken);

        Phone.onPhone(() -> {
            // On the last life, an empty health bar ends the game in state 13 and lives falls to
            // 0.
            Phone.set("lives", 1);
            Phone.set("healthWidth", 0);
            return null;
        });
        Phone.awaitState(13);
        assertEquals(0, Phone.intOf("lives"));

        // 120 beats the default records, so RIGHT_SOFT on game over opens a TextBox for the name.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await("name entry", () -> Phone.current() instanceof TextBox);
        enterName("Elf");
        Phone.awaitState(6);
        Phone.await("canvas shown", () -> Phone.current() == game);
        // Records read as name*level:score. The new score takes slot 1, and slot 3 still holds a
        // default.
        assertEquals("Elf*1:120", SnowdownCanvas.readRecord(1));
        assertEquals("Player*0:0", SnowdownCanvas.readRecord(3));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(2);
    }

    @Test
    public void a09_loadGameResumesTheSavedLevelAndScore() throws Exception {
        // Before saveProgress, choosing item 2 shows state 7, which RIGHT_SOFT leaves. After
        // saveProgress(3, 1200), the same choice goes straight into play at level 3 with that
        // score.
        Phone.choose(2);
        Phone.awaitState(7);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(2);

        Phone.onPhone(() -> game.saveProgress(3, 1200));
        Phone.choose(2);
        Phone.awaitState(9);
        assertEquals(3, SnowdownCanvas.level);
        assertEquals(1200, Phone.intOf("score"));
        Phone.leaveGame();
    }

    @Test
    public void a10_pauseAndContinueKeepLevelAndScore() throws Exception {
        // RIGHT_SOFT in play opens the pause menu, state 10, on item 0, Continue. LEFT_SOFT picks
        // it, and play resumes through state 14.
        Phone.newGame();
        Phone.onPhone(() -> {
            Phone.set("score", 200);
            return null;
        });
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(10);
        assertEquals(0, Phone.intOf("menuSelection"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(14);
        Phone.awaitState(9);

        Phone.onPhone(() -> {
            // Showing another Displayable, as a call would, pauses the game by itself. Putting the
            // canvas back keeps it paused until Continue is chosen.
            Phone.display.setCurrent(new Form("Incoming call"));
            return null;
        });
        Phone.awaitState(10);
        assertEquals(0, Phone.intOf("menuSelection"));
        Phone.onPhone(() -> {
            Phone.display.setCurrent(game);
            return null;
        });
        Phone.await("canvas shown", () -> Phone.current() == game);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(9);
        assertEquals(1, SnowdownCanvas.level);
        assertEquals(200, Phone.intOf("score"));
        Phone.leaveGame();
    }

    @Test
    public void a11_levelCompleteSavesOnceAndGoesOnToTheWin() throws Exception {
        Phone.newGame();
        Phone.onPhone(() -> {
            // Reaching the first threshold completes the level (state 12). LEFT_SOFT writes record
            // 4 as next level and score joined by '#'. A second LEFT_SOFT after the score changes
            // leaves the record as it was.
            Phone.set("score", GameData.scoreThresholds[0]);
            return null;
        });
        Phone.awaitState(12);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("2#450", savedGame());
        Phone.set("score", 460);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("one save a level", "2#450", savedGame());

        // RIGHT_SOFT goes on to level 2 and keeps the score set after the save.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(9);
        assertEquals(2, SnowdownCanvas.level);
        assertEquals(460, Phone.intOf("score"));

        Phone.onPhone(() -> {
            // Level 10 with the last threshold completes the final level. No save is written, and
            // RIGHT_SOFT leads to name entry instead of a next level.
            SnowdownCanvas.level = 10;
            Phone.set("score", GameData.scoreThresholds[9]);
            return null;
        });
        Phone.awaitState(12);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("no save after the last level", "2#450", savedGame());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await("name entry", () -> Phone.current() instanceof TextBox);
        // An empty name is stored as Player, with level 10 and the last threshold's 17500.
        enterName("");
        Phone.awaitState(6);
        assertEquals("Player*10:17500", SnowdownCanvas.readRecord(1));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(2);
    }

    @Test
    public void a12_highScoresListTheRecordsAndReset() throws Exception {
        // Ann's 3000 at level 4 ranks below 17500, so 17500 stays on top. LEFT_SOFT then resets
        // every record to the default.
        Phone.onPhone(() -> {
            game.openRecords();
            SnowdownCanvas.level = 4;
            Phone.set("score", 3000);
            return game.saveHighScores("Ann");
        });
        Phone.choose(3);
        Phone.awaitState(6);
        Phone.await("top score shown", () -> Phone.intOf("topScore") == 17500);
        Phone.press(Phone.LEFT_SOFT);
        for (int i = 1; i <= 3; i++) {
            assertEquals("Player*0:0", SnowdownCanvas.readRecord(i));
        }
        Phone.await("reset shown", () -> Phone.intOf("topScore") == 0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(2);
    }

    @Test
    public void a13_exitEndsTheMidlet() throws Exception {
        Phone.choose(7);
        // Exit destroys the MIDlet, so the host stops reporting it as current and its canvas field
        // is cleared.
        Phone.await("host told", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNull(Phone.midlet.canvas);
    }

    /**
     * The name is confirmed by setting the TextBox text and firing the canvas's backCommand
     * through the host.
     */
    private static void enterName(String name) throws Exception {
        TextBox box = (TextBox) Phone.current();
        box.setString(name);
        Phone.host.commandAction((Command) Phone.get("backCommand"), box);
    }

    /**
     * Reads record 4, the saved game. The false argument opens the store without creating it.
     */
    private static String savedGame() throws Exception {
        RecordStore store = RecordStore.openRecordStore(GameData.recordStoreName, false);
        String saved = new String(store.getRecord(4));
        store.closeRecordStore();
        return saved;
    }
}
