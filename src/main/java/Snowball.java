/*
 * Moves and animates a snowball by one of two patterns. Pattern 1 speeds up its fall and steps
 * frame forward until it finishes. Pattern 2 steps frame down and finishes after nine updates.
 * Both start from zero velocity unless setVelocity is called.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Snowball extends BaseSprite {
    public static Image[] snowballImages;
    private SnowdownCanvas game;
    public byte phase = 0;
    public byte pattern = 0;

    public Snowball(int x, int y, int width, int height, int lane, boolean finished,
                    byte pattern, int boundsWidth, int boundsHeight, SnowdownCanvas game) {
        super(snowballImages, x, y, width, height, lane, finished, 0, 0, boundsWidth, boundsHeight);
        this.game = game;
        this.pattern = pattern;
        phase = 0;
        frame = 0;
    }

    /**
     * Unlike the other loaders shown, this one rethrows after printing, so the caller sees a
     * missing strip.
     */
    public static void loadImages() throws IOException {
        try {
            snowballImages = new Image[1];
            snowballImages[0] = Image.createImage("/snowball.png");
        } catch (Exception e) {
            System.out.println("sb-1-:" + e.toString());
            throw e;
        }
    }

    public boolean paint(Graphics g) {
        boolean status = true;
        try {
            // Frames 0 to 3 map to cells 20, 40, 60 and 0. Any other value, including negatives,
            // draws cell 80.
            switch (frame) {
                case 0:
                    drawFrame(g, posX, posY, snowballImages[0], 20, 20, 20, 0);
                    break;
                case 1:
                    drawFrame(g, posX, posY, snowballImages[0], 20, 20, 40, 0);
                    break;
                case 2:
                    drawFrame(g, posX, posY, snowballImages[0], 20, 20, 60, 0);
                    break;
                case 3:
                    drawFrame(g, posX, posY, snowballImages[0], 20, 20, 0, 0);
                    break;
                default:
                    drawFrame(g, posX, posY, snowballImages[0], 20, 20, 80, 0);
                    break;
            }
        } catch (Exception e) {
            game.handleError("sb-4-: " + e.toString(), true);
            status = false;
        }
        update();
        return status;
    }

    public void drawFrame(Graphics g, int drawX, int drawY, Image img, int srcW, int srcH, int offsetX, int offsetY) {
        try {
            g.setClip(drawX, drawY, srcW, srcH);
            g.drawImage(img, drawX - offsetX, drawY - offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, SnowdownCanvas.screenWidth, SnowdownCanvas.screenHeight);
        } catch (Exception e) {
            game.handleError("sb-5-:" + e.toString(), true);
        }
    }

    public boolean update() {
        boolean status = false;
        try {
            super.update();

            // Pattern 1 trace from frame 0: phases 4, 7, 12 and 15 raise frame to 1, 2, 3 and 4.
            // Phase 16 resets frame and phase and sets finished.
            if (pattern == 1) {
                phase++;
                if (phase == 4 || phase == 7 || phase == 12) {
                    frame++;
                }
                if (phase == 15) {
                    frame++;
                }
                if (phase == 16) {
                    frame = 0;
                    phase = 0;
                    finished = true;
                }
                // Raised after the move, so it takes effect on the next update. From velY 0 the
                // steps go 0, 1, 2 and so on, and 16 updates drop the ball 120 px unless its
                // bounds stop it first.
                velY++;
            } else if (pattern == 2) {
                phase++;
                // Example: a ball at frame 2 drops to 1 at phase 3 and to 0 at phase 5. It then
                // shows cell 80 from phase 7 and finishes at phase 9.
                if (phase == 3 || phase == 5) {
                    frame--;
                }
                if (phase == 7) {
                    frame = 4;
                }
                if (phase == 9) {
                    finished = true;
                    phase = 0;
                }
            }

            status = true;
        } catch (Exception e) {
            System.out.println("sb-6-: " + e);
        }
        return status;
    }

    /**
     * Zeroes frame and phase so the next run of either pattern starts from its first phase.
     */
    public void reset() {
        frame = 0;
        phase = 0;
        finished = true;
        setVelocity(0, 0);
    }
}
