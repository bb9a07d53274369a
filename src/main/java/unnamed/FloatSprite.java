/*
 * A crossing sprite with a gun. In state 0 it picks a random target x, and in state 1 it waits
 * until the gun point passes that target. In state 2 it calls onHit every 250 ms. Once the gun is
 * 15018 fixed-point units past the target it enters state 3, where update does nothing more.
 */
package unnamed;

// Объект, летящий горизонтально; после случайной точки периодически вызывает onHit
public final class FloatSprite extends Shot
{
    private Frame frame;
    private int targetX;
    private int waitTimer;
    private int state;
    
    public FloatSprite(GameBoard board, int animation)
    {
        super(board, 13, animation);
        
        // animation picks both the frame, 95 or 96, and the direction of travel.
        if (animation == 0)
            game.tileLayer.unitCounter.request(95);
        else
            game.tileLayer.unitCounter.request(96);
        
        frame = game.tileLayer.unitCounter.loadFrames()[0];
        speedX = GameBoard.scaleX(12 * DIRECTIONS[animation]);
        spec.type = 14;
        spec.speed = GameBoard.scaleY(12);
        spec.setPosition(getWidth() / 2 << 8, getHeight() << 8);
        spec.variant = 3;
        spec.damage = 3;
        effectCount = 2;
        effectType = 4;
    }
    
    public FloatSprite(FloatSprite other)
    {
        super(other);
        frame = other.frame;
    }
    
    public final void reset()
    {
        super.reset();
        energy = 4;
        setPosition(posX, game.getImageHeight() << 8);
        state = 0;
    }
    
    public final void update(long deltaTime)
    {
        super.update(deltaTime);
        
        switch (state)
        {
            case 0:
                // For dir 1 the target is randomBelow(117) px from the left; dir 0 moves toward
                // smaller x and mirrors it to 176 minus that.
                targetX = GameBoard.randomBelow(117);
                if (dir == 0)
                    targetX = 176 - targetX;
                targetX <<= 8;
                state++;
                // Starting at 250 makes onHit fire on the first update of state 2.
                waitTimer = 250;
                break;
                
            case 1:
                if (dir == 0)
                {
                    if (posX + spec.offsetX <= targetX)
                        state++;
                }
                else if (posX + spec.offsetX >= targetX)
                    state++;
                break;
                
            case 2:
                
                waitTimer += deltaTime;
                if (waitTimer >= 250)
                {
                    onHit();
                    // Subtracting 250 instead of zeroing keeps the leftover time, so the 250 ms
                    // cadence does not drift.
                    waitTimer -= 250;
                }
                
                if (dir == 0)
                {
                    if (posX + spec.offsetX <= targetX - 15018)
                        state++;
                }
                else if (posX + spec.offsetX >= targetX + 15018)
                    state++;
                break;
        }
    }
    
    public final Frame getSprite()
    {
        return frame;
    }
}
