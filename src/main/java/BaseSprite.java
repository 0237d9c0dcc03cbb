/*
 * Keeps the position, size, velocity and rectangular bounds shared by the shown sprite types. Each
 * call to update moves the sprite by its velocity. Each shown subclass calls update from its own
 * paint. The finished flag marks a sprite that has left its bounds or ended its animation.
 */
import javax.microedition.lcdui.Image;

public class BaseSprite {
    protected Image[] images;

    protected int posX;
    protected int posY;

    protected int width;
    protected int height;

    public byte animStep;
    public int frame;
    public int lane;

    protected int velX;
    protected int velY;

    /**
     * The constructor sets minX and minY to 0, so the bounds span from the origin boundsWidth
     * across and boundsHeight down.
     */
    protected int minX;
    protected int minY;
    protected int boundsWidth;
    protected int boundsHeight;

    protected boolean finished = false;
    public boolean visible = false;

    public BaseSprite() {
    }

    public BaseSprite(Image[] images, int x, int y, int width, int height, int lane,
                      boolean finished, int velX, int velY, int boundsWidth, int boundsHeight) {
        this.images = images;
        this.width = width;
        this.height = height;
        this.lane = lane;
        this.finished = finished;
        minX = 0;
        minY = 0;
        this.boundsWidth = boundsWidth;
        this.boundsHeight = boundsHeight;
        animStep = 0;
        setVelocity(velX, velY);
        setPosition(x, y);
    }

    public void setVelocity(int velX, int velY) {
        this.velX = velX;
        this.velY = velY;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * The bounds are tested on the position from before this step's move. When the sprite is out,
     * its velocity is zeroed first, so the later add leaves it where it is. Example with width 20:
     * posX -21 gives -1 < 0 and finishes, while posX -20 gives 0 and stays in. Returns true unless
     * an exception is caught.
     */
    public boolean update() {
        boolean status = false;
        try {
            int newX = posX;
            int newY = posY;

            // leaving the bounds stops the sprite and marks it finished
            if (newX + width < minX || newX > minX + boundsWidth) {
                setVelocity(0, 0);
                finished = true;
            }
            if (newY + height < minY || newY > minY + boundsHeight) {
                setVelocity(0, 0);
                finished = true;
            }

            newX = posX + velX;
            newY = posY + velY;
            setPosition(newX, newY);
            status = true;
        } catch (Exception e) {
            System.out.println("Err in Sprite Update :" + e);
        }
        return status;
    }
}
