/*
 * Animates one falling flake that drifts left and right as it falls. update sets a fixed fall
 * speed and flips the sideways direction on a seven-update cycle. Once BaseSprite marks it
 * finished after leaving its bounds, the flake removes itself from the canvas's snowflakes
 * collection.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A falling flake; cell 1 to 4 picks its cell in the snow strip, and any other value draws cell
 * 1.
 */
public class Snowflake extends BaseSprite {
    public static Image[] snowImages;
    private byte cell;
    /**
     * Drives the sway. It starts at -1 so the first update reaches 0 and sets a direction at once.
     */
    private int state;
    private SnowdownCanvas game;

    public Snowflake(int x, int y, int width, int height, int lane, boolean finished,
                     int boundsWidth, int boundsHeight, int velX, int velY, byte cell,
                     SnowdownCanvas game) {
        super(snowImages, x, y, width, height, lane, finished, velX, velY, boundsWidth, boundsHeight);
        this.cell = cell;
        this.game = game;
        state = -1;
    }

    public static void loadImages() throws IOException {
        try {
            snowImages = new Image[1];
            snowImages[0] = Image.createImage("/snow.png");
        } catch (Exception e) {
            System.out.println("sn-1-:" + e.toString());
        }
    }

    public boolean paint(Graphics g) {
        boolean status = true;
        try {
            switch (cell) {
                case 1:
                    drawFrame(posX, posY, 8, 6, 0, 0, snowImages[0], g);
                    break;
                case 2:
                    drawFrame(posX, posY, 5, 6, 8, 0, snowImages[0], g);
                    break;
                case 3:
                    drawFrame(posX, posY, 4, 6, 16, 0, snowImages[0], g);
                    break;
                case 4:
                    // A 3 by 3 cell taken from the top-left corner of the strip, the same origin
                    // as cell 1.
                    drawFrame(posX, posY, 3, 3, 0, 0, snowImages[0], g);
                    break;
                default:
                    drawFrame(posX, posY, 8, 6, 0, 0, snowImages[0], g);
                    break;
            }
        } catch (Exception e) {
            game.handleError("sn-2-: " + e.toString(), true);
            status = false;
        }
        update();
        return status;
    }

    public void drawFrame(int drawX, int drawY, int srcW, int srcH, int offsetX, int offsetY, Image img, Graphics g) {
        try {
            g.setClip(drawX, drawY, srcW, srcH);
            g.drawImage(img, drawX - offsetX, drawY - offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, SnowdownCanvas.screenWidth, SnowdownCanvas.screenHeight);
        } catch (Exception e) {
            game.handleError("sn-3-:" + e.toString(), true);
        }
    }

    public boolean update() {
        boolean status = false;
        try {
            // sway sideways while falling
            state++;
            // Trace: states 0 to 3 move at (-1, 3), and state 4 switches to (1, 3) and jumps to
            // -3. States -2, -1 keep moving right until 0 turns it left again. The result is four
            // updates left and three right. Java's % gives -3, -2 and -1 for those states, so none
            // of them triggers.
            if (state % 4 == 0) {
                if (state >= 4) {
                    // The velocity is set before the move, so it applies on this same update. It
                    // overrides the constructor's velX and velY from the first update on.
                    setVelocity(1, 3);
                    state = -3;
                } else {
                    setVelocity(-1, 3);
                }
            }
            super.update();

            if (finished) {
                game.snowflakes.removeElement(this);
            }

            status = true;
        } catch (Exception e) {
            System.out.println("sn-4-: " + e);
        }
        return status;
    }
}
