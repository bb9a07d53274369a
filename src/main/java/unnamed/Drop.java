package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bonus left by a destroyed unit: it falls to the ground line, lies there for a while and is
 * collected when the player touches it. Kind 0 is a battery (energy), 1 a coat (health), 2 fuel
 * (both).
 */
public final class Drop extends MovingSprite
{
    public int   kind;
    private Frame frame;
    private int   timer;

    private static final int FALL_SPEED = GameBoard.scaleY(12);
    private static final int LIFE_TIME  = 4000;
    private static final int BLINK_TIME = 3000;

    public Drop(GameBoard game, int kind, Frame frame)
    {
        super(game);
        this.kind  = kind;
        this.frame = frame;
    }

    public final Frame getSprite()
    {
        return frame;
    }

    public final void reset()
    {
        super.reset();
        speedX = 0;
        speedY = FALL_SPEED;
        timer  = 0;
    }

    public final void update(long dt)
    {
        super.update(dt);
        // Positions are 8.8 fixed point; the frame's bottom rests on the ground line.
        int restY = game.getStageType() - frame.image.getHeight() - frame.offsetY << 8;
        if (posY >= restY)
        {
            setPosition(posX, restY);
            speedY = 0;
            // The lie timer counts only once it is on the ground.
            timer += (int)dt;
            if (timer >= LIFE_TIME)
                visible = true;
        }
    }

    /**
     * From 3000 to 4000 ms it shows only in even 100 ms slices: drawn at 3000-3099, hidden at
     * 3100-3199.
     */
    public final void draw(Graphics g)
    {
        // blinks every 100 ms before it goes
        if (timer < BLINK_TIME || (timer / 100) % 2 == 0)
            super.draw(g);
    }

    public final void collect()
    {
        // Once visible is set the drop has been collected or has run out, so a second touch gives
        // nothing.
        if (visible)
            return;
        PlayerController player = game.board;
        if (kind == 0)
            player.energy += 30;
        else if (kind == 1)
            player.health += 5;
        else
        {
            // Fuel fills energy to 100 and also adds health.
            player.energy = 100;
            player.health += 5;
        }
        // Whatever the kind, energy stops at 100 and health at 20.
        if (player.energy > 100)
            player.energy = 100;
        if (player.health > 20)
            player.health = 20;
        game.goalMet = true;
        visible = true;
    }
}
