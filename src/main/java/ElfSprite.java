/*
 * Draws and times the enemy figures, where pose 1 to 8 picks the figure's sprite strip and its
 * rules. paint picks a cell from pose, returning, animStep and lane, clips it out of the strip
 * with drawFrame and usually advances animStep for the next paint. paint then calls update, which
 * moves the figure and runs the pose's timer. On that timer, pose 1 adds to
 * SnowdownCanvas.damageTaken, poses 2, 3, 4 and 7 finish after 35 updates, and poses 4 and 5 call
 * placeUmbrella on the canvas. Setting returning switches paint to a closing sequence whose last
 * cell sets finished.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ElfSprite extends BaseSprite {
    /**
     * One strip array shared by every elf. Slot n holds the strip for pose n+1, and loadImages
     * must fill it before any paint.
     */
    public static Image[] elfImages;
    private SnowdownCanvas game;
    /**
     * Counts updates for the timed poses. It is only ever increased, never reset, by the code
     * here.
     */
    public byte tickCount = 0;
    public byte animPhase = 0;
    /**
     * Any value outside 1 to 8 matches no case in paint or update, so nothing is drawn and no
     * timer runs.
     */
    public byte pose = 0;
    public boolean returning = false;
    /**
     * Stops pose 1 from adding to damageTaken more than once while it sits past the edge.
     */
    public boolean scored = false;

    public ElfSprite(int x, int y, int width, int height, int lane, boolean finished,
                     byte pose, int velX, int velY, int boundsWidth, int boundsHeight,
                     SnowdownCanvas game) {
        super(elfImages, x, y, width, height, lane, finished, velX, velY, boundsWidth, boundsHeight);
        this.game = game;
        this.pose = pose;
        this.width = width;
        this.height = height;
        frame = 0;
        tickCount = 0;
        returning = false;
        scored = false;
    }

    /**
     * Exceptions are caught and only printed. A failed load leaves that slot and every later slot
     * null.
     */
    public static void loadImages() throws IOException {
        try {
            elfImages = new Image[8];
            elfImages[0] = Image.createImage("/elf_walk.png");
            elfImages[1] = Image.createImage("/elf_tease.png");
            elfImages[2] = Image.createImage("/elf_satan.png");
            elfImages[3] = Image.createImage("/elf_snowball.png");
            elfImages[4] = Image.createImage("/elf_devil.png");
            elfImages[5] = Image.createImage("/elf_sledge.png");
            elfImages[6] = Image.createImage("/mrs_claus.png");
            elfImages[7] = Image.createImage("/raindeersledge.png");
        } catch (Exception e) {
            System.out.println("El -1- :" + e.toString());
        }
    }

    public boolean paint(Graphics g) {
        boolean status = true;
        try {
            switch (pose) {
                case 1:
                    if (!returning) {
                        // Forward walk: animStep runs 0, 1, 2, 3 and back to 0, showing the cells
                        // at 0, 39, 78 and 39. That is a four-step cycle that reuses the middle
                        // cell.
                        switch (animStep) {
                            case 0:
                                drawFrame(g, posX, posY, elfImages[0], 39, 35, 0, 0);
                                animStep = 1;
                                break;
                            case 1:
                                drawFrame(g, posX, posY, elfImages[0], 39, 35, 39, 0);
                                animStep = 2;
                                break;
                            case 2:
                                drawFrame(g, posX, posY, elfImages[0], 39, 35, 78, 0);
                                animStep = 3;
                                break;
                            default:
                                drawFrame(g, posX, posY, elfImages[0], 39, 35, 39, 0);
                                animStep = 0;
                                break;
                        }
                    } else {
                        // The closing cells 156, 197 and 234 all play only if returning starts
                        // with animStep 1. Starting at 2 begins at 197, and any other value jumps
                        // to the last cell. The last case sets finished but leaves animStep, so
                        // later paints keep drawing that cell.
                        switch (animStep) {
                            case 1:
                                drawFrame(g, posX, posY, elfImages[0], 41, 35, 156, 0);
                                animStep = 2;
                                break;
                            case 2:
                                drawFrame(g, posX, posY, elfImages[0], 37, 35, 197, 0);
                                animStep = 3;
                                break;
                            default:
                                drawFrame(g, posX, posY, elfImages[0], 34, 35, 234, 0);
                                finished = true;
                                break;
                        }
                    }
                    break;
                case 2:
                    if (!returning) {
                        // Alternates two cells. The second is 31 wide rather than 24 and is drawn
                        // 3 px left of posX.
                        switch (animStep) {
                            case 0:
                                drawFrame(g, posX, posY, elfImages[1], 24, 27, 0, 0);
                                animStep = 1;
                                break;
                            default:
                                drawFrame(g, posX - 3, posY, elfImages[1], 31, 27, 24, 0);
                                animStep = 0;
                                break;
                        }
                    } else {
                        // Both cases draw the same cell. Entering with animStep 1 shows it for two
                        // paints before finished; any other value shows it for one.
                        switch (animStep) {
                            case 1:
                                drawFrame(g, posX - 4, posY, elfImages[1], 31, 27, 55, 0);
                                animStep = 2;
                                break;
                            default:
                                drawFrame(g, posX - 4, posY, elfImages[1], 31, 27, 55, 0);
                                finished = true;
                                break;
                        }
                    }
                    break;
                case 3:
                    if (!returning) {
                        // A single still cell with animStep left untouched. Pose 3 ends only
                        // through update's 35-tick limit or the returning sequence.
                        drawFrame(g, posX, posY, elfImages[2], 36, 31, 0, 0);
                    } else {
                        switch (animStep) {
                            case 1:
                                drawFrame(g, posX, posY, elfImages[2], 30, 31, 36, 0);
                                animStep = 2;
                                break;
                            case 2:
                                drawFrame(g, posX, posY, elfImages[2], 30, 31, 66, 0);
                                animStep = 3;
                                break;
                            default:
                                drawFrame(g, posX, posY, elfImages[2], 23, 31, 96, 0);
                                finished = true;
                                break;
                        }
                    }
                    break;
                case 4:
                    if (!returning) {
                        // Lanes 0 and 1 use the cells at 0 and 26, with the second one 20 wide and
                        // drawn 6 px right; other lanes use 86 and 112. paint never advances
                        // animStep here; update sets it to 1 at tick 30, which switches the cell.
                        if (lane == 0 || lane == 1) {
                            switch (animStep) {
                                case 0:
                                    drawFrame(g, posX, posY, elfImages[3], 26, 28, 0, 0);
                                    break;
                                default:
                                    drawFrame(g, posX + 6, posY, elfImages[3], 20, 28, 26, 0);
                                    break;
                            }

                        } else {
                            switch (animStep) {
                                case 0:
                                    drawFrame(g, posX, posY, elfImages[3], 26, 28, 86, 0);
                                    break;
                                default:
                                    drawFrame(g, posX, posY, elfImages[3], 20, 28, 112, 0);
                                    break;
                            }

                        }
                    } else {
                        // The closing cell is 40 wide. Lanes 0 and 1 take it from 46 and draw it
                        // 10 px left; other lanes take it from 132. Entering with animStep 1 holds
                        // it for two paints before finished.
                        if (lane == 0 || lane == 1) {
                            switch (animStep) {
                                case 1:
                                    drawFrame(g, posX - 10, posY, elfImages[3], 40, 28, 46, 0);
                                    animStep = 2;
                                    break;
                                default:
                                    drawFrame(g, posX - 10, posY, elfImages[3], 40, 28, 46, 0);
                                    finished = true;
                                    break;
                            }
                        } else {
                            switch (animStep) {
                                case 1:
                                    drawFrame(g, posX, posY, elfImages[3], 40, 28, 132, 0);
                                    animStep = 2;
                                    break;
                                default:
                                    drawFrame(g, posX, posY, elfImages[3], 40, 28, 132, 0);
                                    finished = true;
                                    break;
                            }
                        }
                    }
                    break;
                case 5:
                    if (!returning) {
                        // Lane 0 walks on cells 0, 21 and 40, and other lanes on 104, 125 and 144.
                        // Steps 0, 1, 2 and then the default give a 0, 1, 2, middle cycle. Steps 5
                        // and 6 are set by update while the figure is stopped, and both lanes
                        // share their cells. paint does not change them, so they hold.
                        if (lane == 0) {
                            switch (animStep) {
                                case 0:
                                    drawFrame(g, posX, posY, elfImages[4], 21, 39, 0, 0);
                                    animStep = 1;
                                    break;
                                case 1:
                                    drawFrame(g, posX, posY, elfImages[4], 19, 39, 21, 0);
                                    animStep = 2;
                                    break;
                                case 2:
                                    drawFrame(g, posX, posY, elfImages[4], 20, 39, 40, 0);
                                    animStep = 3;
                                    break;
                                case 5:
                                    drawFrame(g, posX, posY, elfImages[4], 24, 39, 60, 0);
                                    break;
                                case 6:
                                    drawFrame(g, posX, posY, elfImages[4], 20, 39, 84, 0);
                                    break;
                                default:
                                    drawFrame(g, posX, posY, elfImages[4], 19, 39, 21, 0);
                                    animStep = 0;
                                    break;
                            }
                        } else {
                            switch (animStep) {
                                case 0:
                                    drawFrame(g, posX, posY, elfImages[4], 21, 39, 104, 0);
                                    animStep = 1;
                                    break;
                                case 1:
                                    drawFrame(g, posX, posY, elfImages[4], 19, 39, 125, 0);
                                    animStep = 2;
                                    break;
                                case 2:
                                    drawFrame(g, posX, posY, elfImages[4], 20, 39, 144, 0);
                                    animStep = 3;
                                    break;
                                case 5:
                                    drawFrame(g, posX, posY, elfImages[4], 24, 39, 60, 0);
                                    break;
                                case 6:
                                    drawFrame(g, posX, posY, elfImages[4], 20, 39, 84, 0);
                                    break;
                                default:
                                    drawFrame(g, posX, posY, elfImages[4], 19, 39, 125, 0);
                                    animStep = 0;
                                    break;
                            }
                        }
                    } else {
                        switch (animStep) {
                            case 1:
                                drawFrame(g, posX, posY, elfImages[4], 26, 39, 164, 0);
                                animStep = 2;
                                break;
                            default:
                                drawFrame(g, posX, posY, elfImages[4], 23, 39, 190, 0);
                                finished = true;
                                break;
                        }
                    }
                    break;
                case 6:
                    if (!returning) {
                        // Alternates a 71-wide cell at 0 and a 70-wide cell at 70 in the 13 px
                        // high strip.
                        switch (animStep) {
                            case 0:
                                drawFrame(g, posX, posY, elfImages[5], 71, 13, 0, 0);
                                animStep = 1;
                                break;
                            default:
                                drawFrame(g, posX, posY, elfImages[5], 70, 13, 70, 0);
                                animStep = 0;
                                break;
                        }
                    } else {
                        switch (animStep) {
                            case 1:
                                drawFrame(g, posX, posY, elfImages[5], 66, 13, 207, 0);
                                animStep = 2;
                                break;
                            default:
                                drawFrame(g, posX, posY, elfImages[5], 66, 13, 207, 0);
                                finished = true;
                                break;
                        }

                    }
                    break;
                case 7:
                    if (!returning) {
                        // The cases cover steps 0 to 3 only, so any other animStep draws nothing
                        // here. The cells 0, 30, 88 and 118 skip column 60, which holds the
                        // 28-wide closing cell.
                        switch (animStep) {
                            case 0:
                                drawFrame(g, posX, posY, elfImages[6], 30, 52, 0, 0);
                                animStep = 1;
                                break;
                            case 1:
                                drawFrame(g, posX, posY, elfImages[6], 30, 52, 30, 0);
                                animStep = 2;
                                break;
                            case 2:
                                drawFrame(g, posX, posY, elfImages[6], 30, 52, 88, 0);
                                animStep = 3;
                                break;
                            case 3:
                                drawFrame(g, posX, posY, elfImages[6], 30, 52, 118, 0);
                                animStep = 0;
                                break;
                        }
                    } else {
                        switch (animStep) {
                            case 1:
                                drawFrame(g, posX, posY, elfImages[6], 28, 52, 60, 0);
                                animStep = 2;
                                break;
                            default:
                                drawFrame(g, posX, posY, elfImages[6], 28, 52, 60, 0);
                                finished = true;
                                break;
                        }

                    }
                    break;
                case 8:
                    if (!returning) {
                        switch (animStep) {
                            case 0:
                                drawFrame(g, posX, posY, elfImages[7], 69, 15, 0, 0);
                                animStep = 1;
                                break;
                            default:
                                drawFrame(g, posX, posY, elfImages[7], 68, 15, 69, 0);
                                animStep = 0;
                                break;
                        }

                    } else {
                        switch (animStep) {
                            case 1:
                                drawFrame(g, posX, posY, elfImages[7], 61, 15, 198, 0);
                                animStep = 2;
                                break;
                            default:
                                drawFrame(g, posX, posY, elfImages[7], 61, 15, 198, 0);
                                finished = true;
                                break;
                        }

                    }
                    break;
            }
        } catch (Exception e) {
            game.handleError("El-5-  : " + e.toString(), true);
            status = false;
        }
        // This call sits outside the try block, so movement and the pose timers still advance
        // after a drawing error in this method.
        update();
        return status;
    }

    /**
     * Clips to a srcW by srcH box at the draw point, then draws the whole strip shifted left by
     * offsetX so only that column range shows. Example: offset 78 and width 39 draw the strip at
     * posX - 78, which exposes strip columns 78 to 116.
     */
    public void drawFrame(Graphics g, int drawX, int drawY, Image img, int srcW, int srcH, int offsetX, int offsetY) {
        try {
            g.setClip(drawX, drawY, srcW, srcH);
            g.drawImage(img, drawX - offsetX, drawY - offsetY, Graphics.TOP | Graphics.LEFT);
            // Restores the full-screen clip so later drawing is not confined to this cell.
            g.setClip(0, 0, SnowdownCanvas.screenWidth, SnowdownCanvas.screenHeight);
        } catch (Exception e) {
            game.handleError("El -6-::" + e.toString(), true);
        }
    }

    /**
     * Moves first through BaseSprite.update, so each pose rule below sees the position after this
     * step's move.
     */
    public boolean update() {
        boolean status = false;
        try {
            super.update();

            switch (pose) {
                case 1:
                    // With width 39, posX -40 gives -1 and scores once. For a figure crossing the
                    // edge, the score lands on the update that moves it past, and finished follows
                    // on the next. The delay comes from BaseSprite testing the pre-move position.
                    if (posX + width < 0 && !scored) {
                        scored = true;
                        SnowdownCanvas.damageTaken++;
                    }
                    break;
                case 2:
                    // Poses 2, 3 and 7 set finished on the 35th update, when tickCount goes from
                    // 34 to 35. Nothing here clears it afterwards.
                    tickCount++;
                    if (tickCount >= 35) {
                        finished = true;
                    }
                    break;
                case 3:
                    tickCount++;
                    if (tickCount >= 35) {
                        finished = true;
                    }
                    break;
                case 7:
                    tickCount++;
                    if (tickCount >= 35) {
                        finished = true;
                    }
                    break;
                case 4:
                    tickCount++;
                    // At tick 30 the cell switches and placeUmbrella gets this figure's lane.
                    // finished follows five updates later, at 35.
                    if (tickCount == 30) {
                        animStep = 1;
                        game.placeUmbrella(lane);
                    }
                    if (tickCount >= 35) {
                        finished = true;
                    }
                    break;
                case 5:
                    // Lane 0 acts only while posX is strictly between 86 and 134. Every update in
                    // that range zeroes the velocity, so the figure stops at the first position it
                    // reaches there. Ticks 1 to 19 show step 5, and tick 20 shows step 6 and calls
                    // placeUmbrella(4). Tick 25 restarts the walk at velX 2 and moves the figure
                    // to lane 1.
                    if (lane == 0) {
                        if (posX < 134 && posX > 86) {
                            tickCount++;
                            if (tickCount < 20) {
                                animStep = 5;
                            }
                            // Zeroing comes before the tick-25 test, so on that tick the new
                            // velocity wins.
                            setVelocity(0, 0);
                            if (tickCount == 20) {
                                animStep = 6;
                                game.placeUmbrella(4);
                            }
                            if (tickCount == 25) {
                                setVelocity(2, 0);
                                animStep = 0;
                                lane = 1;
                            }
                        }
                    } else {
                        // This mirror case uses the zone from 42 to 86, places umbrella 3 and
                        // leaves at velX -2 into lane 0. Neither exit can re-enter a zone: a
                        // lane-0 figure stops above 86 and leaves rightward past the lane-1 zone.
                        // A lane-1 figure stops below 86 and leaves leftward away from the lane-0
                        // zone.
                        if (posX > 42 && posX < 86) {
                            tickCount++;
                            if (tickCount < 20) {
                                animStep = 5;
                            }
                            setVelocity(0, 0);
                            if (tickCount == 20) {
                                animStep = 6;
                                game.placeUmbrella(3);
                            }
                            if (tickCount == 25) {
                                setVelocity(-2, 0);
                                animStep = 0;
                                lane = 0;
                            }
                        }
                    }
                    break;
            }

            status = true;
        } catch (Exception e) {
            System.out.println("E-2- : " + e);
        }
        return status;
    }
}
