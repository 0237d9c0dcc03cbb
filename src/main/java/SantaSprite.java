/*
 * Draws the player figure from a frame number and plays its timed poses and death sequence. It is
 * built with zero velocity, so BaseSprite.update adds nothing to its position. paint draws the
 * cell for frame and calls update. Frames 1 to 9 fall back to 0, and frame 10 steps to 11 on
 * paint. While the canvas's lifeLost is true, update alternates frames 13 and 14 and sets finished
 * after six updates.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SantaSprite extends BaseSprite {
    public static Image[] santaImages;
    private SnowdownCanvas game;
    public byte poseTicks = 0;
    /**
     * Counts updates spent in the death sequence. It wraps back to 0 when it reaches 6.
     */
    public byte dieCount = 0;

    public SantaSprite(int x, int y, int width, int height, int lane, boolean finished,
                       int boundsWidth, int boundsHeight, SnowdownCanvas game) {
        super(santaImages, x, y, width, height, lane, finished, 0, 0, boundsWidth, boundsHeight);
        this.game = game;
        frame = 0;
    }

    public static void loadImages() throws IOException {
        try {
            santaImages = new Image[2];
            santaImages[0] = Image.createImage("/santa.png");
            santaImages[1] = Image.createImage("/santadie.png");
        } catch (Exception e) {
            System.out.println("Sa -1- :" + e.toString());
        }
    }

    public boolean paint(Graphics g) {
        boolean status = true;
        try {
            // paint leaves frames 0 to 9 unchanged; update returns 1 to 9 to 0. Frames 10 to 12
            // share cell 361. Frame 10 moves to 11, which paint holds. Frame 12 draws cell 361
            // again and returns to 0.
            switch (frame) {
                case 0:
                    drawFrame(g, posX, posY, santaImages[0], 35, 46, 0, 0);
                    break;
                case 1:
                    drawFrame(g, posX, posY, santaImages[0], 31, 46, 70, 0);
                    break;
                case 2:
                    drawFrame(g, posX, posY, santaImages[0], 33, 46, 101, 0);
                    break;
                case 3:
                    drawFrame(g, posX, posY, santaImages[0], 31, 46, 134, 0);
                    break;
                case 4:
                    drawFrame(g, posX, posY, santaImages[0], 32, 46, 165, 0);
                    break;
                case 5:
                    drawFrame(g, posX, posY, santaImages[0], 33, 46, 197, 0);
                    break;
                case 6:
                    drawFrame(g, posX, posY, santaImages[0], 32, 46, 230, 0);
                    break;
                case 7:
                    drawFrame(g, posX, posY, santaImages[0], 33, 46, 262, 0);
                    break;
                case 8:
                    drawFrame(g, posX, posY, santaImages[0], 33, 46, 295, 0);
                    break;
                case 9:
                    drawFrame(g, posX, posY, santaImages[0], 33, 46, 328, 0);
                    break;
                case 10:
                    drawFrame(g, posX - 1, posY, santaImages[0], 37, 46, 361, 0);
                    frame = 11;
                    break;
                case 11:
                    drawFrame(g, posX - 5, posY, santaImages[0], 44, 46, 398, 0);
                    break;
                case 12:
                    drawFrame(g, posX - 1, posY, santaImages[0], 37, 46, 361, 0);
                    frame = 0;
                    break;
                // Frame 13 draws the body cell at 34 plus a 57-wide overlay from the second strip,
                // 5 px right and 20 px up. Frame 14 swaps the body for that strip's cell 0, drawn
                // 11 px lower, and keeps the same overlay.
                case 13:
                    drawFrame(g, posX - 1, posY, santaImages[0], 34, 46, 34, 0);
                    drawFrame(g, posX + 5, posY - 20, santaImages[1], 57, 35, 70, 0);
                    break;
                case 14:
                    drawFrame(g, posX, posY + 11, santaImages[1], 34, 46, 0, 0);
                    drawFrame(g, posX + 5, posY - 20, santaImages[1], 57, 35, 70, 0);
                    break;
                // Any other value resets frame to 0 without drawing, so nothing of Santa appears
                // on that paint.
                default:
                    frame = 0;
                    break;
            }
        } catch (Exception e) {
            game.handleError("sa-4-  : " + e.toString(), true);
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
            game.handleError("sa-5-:" + e.toString(), true);
        }
    }

    public boolean update() {
        boolean status = false;
        try {
            super.update();

            // Poses 1 to 9 revert to frame 0 after two updates; poseTicks counts them.
            if (frame >= 1 && frame <= 9) {
                poseTicks++;
                if (poseTicks >= 2) {
                    poseTicks = 0;
                    frame = 0;
                }
            }
            // A frame 13 left over after lifeLost clears goes back to 0. This test runs before the
            // lifeLost block, so it never undoes that block's toggle.
            if (frame == 13 && !game.lifeLost) {
                frame = 0;
            }
            // From frame 0, six updates give 13, 14, 13, 14, 13, 14, and the sixth sets finished.
            // dieCount then restarts, so if lifeLost stays true the toggle continues and sets
            // finished again six updates later.
            if (game.lifeLost) {
                if (frame == 13) {
                    frame = 14;
                } else {
                    frame = 13;
                }
                dieCount++;
                if (dieCount == 6) {
                    finished = true;
                    dieCount = 0;
                }
            }

            status = true;
        } catch (Exception e) {
            System.out.println("sa-6-: " + e);
        }
        return status;
    }
}
