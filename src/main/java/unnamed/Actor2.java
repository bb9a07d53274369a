package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor2
{
    // Valid directions.
    public static final int[] DIRECTIONS = { -1, 1, -1, 1, 0 };

    // position of actor on the game board
    public int posX, posY;

    public boolean visible;

    // back link
    public GameBoard game;

    public Actor2(GameBoard game)
    {
        this.game = game;
    }

    public Actor2(Actor2 src)
    {
        this.posX = src.posX;
        this.posY = src.posY;
        this.visible = src.visible;
        this.game = src.game;
    }

    public void reset()
    {
        this.posX = this.posY = 0;
        this.visible = false;
    }

    public abstract void update(long elapsedTime);

    public abstract Frame getSprite();

    public void draw(Graphics g)
    {
        Frame frame = this.getSprite();
        // Positions are in 8.8 fixed point, so they are shifted down to pixels for drawing.
        g.drawImage(frame.image,
            (this.posX>>8)+frame.offsetX,
            (this.posY>>8)+frame.offsetY, 0x14);
    }

    public final void setPosition(int x, int y)
    {
        this.posX = x;
        this.posY = y;
    }

    public final int getWidth() { return this.getSprite().image.getWidth(); }
    public final int getHeight() { return this.getSprite().image.getHeight(); }

    /**
     * The arguments are in 8.8 fixed point. Edges that only touch still count as a hit.
     */
    public boolean collidesWith(int x, int y, int width, int height)
    {
        // Find the bounding point values of the bounding
        // region relative to the game world
        int minX1, maxX1, minY1, maxY1;
        int minX2, maxX2, minY2, maxY2;

        // First calculate the position of this actor
        maxX1 = (this.getWidth()<<8);

        // This is the upper left corner of the actor.
        minX1 = this.posX+(this.getSprite().offsetX<<8);
        maxX1 += minX1;

        minX2 = x;
        maxX2 = x+width;

        if (minX2 > maxX1) {
            return false;
        }
        if (maxX2 < minX1) {
            return false;
        }

        // y-axis

        maxY1 = (this.getHeight()<<8);
        minY1 = this.posY+(this.getSprite().offsetY<<8);
        maxY1 += minY1;

        minY2 = y;
        maxY2 = y+height;

        if (minY2 > maxY1) {
            return false;
        }
        if (maxY2 < minY1) {
            return false;
        }
        return true;
    }
}
