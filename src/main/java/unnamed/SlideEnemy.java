/*
 * An enemy that slides in from the side given by its animation and stops once its frame is fully
 * on the field. It stays 5 s, firing through onHit every 1250 ms with an extra upward shot every
 * second volley. Then its speed is reversed to slide back out. Phase 2 has no case in update, so
 * after that only the superclass update acts on it. Positions are 8-bit fixed point.
 */
package unnamed;

// Враг, который выезжает из-за края поля, стоит некоторое время и уезжает обратно
public final class SlideEnemy extends Sprite2
{
    private int stepInterval = 1250;
    
    // Фаза поведения slideEnemy
    private int phase;
    
    private int phaseTime;
    
    /**
     * Counts up to stepInterval; it starts at randomBelow(stepInterval), so the first volley comes
     * stepInterval minus that value after stopping.
     */
    private int stepTimer;
    
    /**
     * Volleys since the last upward shot; reaching 2 triggers it and resets the count to 0.
     */
    private int stepCount;
    
    private static final int FRAME_BODY = GameBoard.scaleX(18);
    
    private static final int FRAME_ALERT = GameBoard.scaleY(36);
    
    private static final int RISE_OFFSET = GameBoard.scaleX(12);
    
    // Конструктор.
    // board - игровая доска
    // animation - направление движения
    public SlideEnemy(GameBoard board, int animation)
    {
        super(board, 22, animation);
        
        if (animation == 1)
        {
            game.tileLayer.unitCounter.request(50);
            game.tileLayer.unitCounter.request(51);
            game.tileLayer.unitCounter.request(52);
        }
        else
        {
            game.tileLayer.unitCounter.request(47);
            game.tileLayer.unitCounter.request(48);
            game.tileLayer.unitCounter.request(49);
        }
        
        Frame[] loaded = game.tileLayer.unitCounter.loadFrames();
        frame = loaded[0];
        secondFrame = loaded[1];
        thirdFrame = loaded[2];
        
        spec.type = 4;
        spec.speed = FRAME_BODY;
        spec.variant = animation;
        spec.damage = 3;
        
        // The gun's y offset is getSpawnY minus the y that reset gives the sprite, so shots start
        // on the getSpawnY line.
        int initialY = game.getSpawnY()
                - (((game.getStageType()
                - thirdFrame.image.getHeight()) - thirdFrame.offsetY << 8) + 1024);
        
        // The muzzle is at the sprite's front: its right edge for direction 1, which slides in from
        // the left of the field.
        if (dir == 1)
            spec.setPosition((frame.offsetX + frame.image.getWidth()) << 8, initialY);
        else
            spec.setPosition(frame.offsetX << 8, initialY);
        
        effectType = 1;
        effectCount = 3;
    }
    
    // Конструктор.
    // other - копируемый объект
    public SlideEnemy(SlideEnemy other)
    {
        super(other);
    }
    
    public final void reset()
    {
        super.reset();
        // 1024 is 4 px in 8-bit fixed point, so this puts the bottom of thirdFrame 4 px below
        // getStageType().
        setPosition(posX, (game.getStageType()
                - thirdFrame.image.getHeight()
                - thirdFrame.offsetY << 8) + 1024);
        speedX = RISE_OFFSET * DIRECTIONS[dir];
        energy = 4;
        phaseTime = 0;
        phase = 0;
        stepCount = 0;
        // Restores the gun to type 4, FRAME_BODY speed and a variant equal to dir, the settings
        // ordinary volleys use.
        spec.type = 4;
        spec.speed = FRAME_BODY;
        spec.variant = dir;
    }
    
    // Обновить собственное состояние
    public final void update(long deltaTime)
    {
        super.update(deltaTime);
        
        switch (phase)
        {
            case 0:
                if (dir == 1)
                {
                    // Direction 1 enters from the left and stops once the frame's left edge
                    // reaches x 0.
                    if (posX + (frame.offsetX << 8) >= 0)
                    {
                        speedX = 0;
                        phaseTime = 0;
                        stepTimer = GameBoard.randomBelow(stepInterval);
                        stepCount = 0;
                        phase++;
                    }
                }
                else if ((posX >> 8) + frame.offsetX
                        + frame.image.getWidth()
                        < 176)
                {
                    // Other directions enter from the right and stop once the frame's right edge
                    // is left of 176 px.
                    speedX = 0;
                    phaseTime = 0;
                    stepTimer = GameBoard.randomBelow(stepInterval);
                    stepCount = 0;
                    phase++;
                }
                break;
                
            case 1:
                phaseTime += deltaTime;
                if (phaseTime >= 5000)
                {
                    // Reverses the entry speed so it slides back out the way it came.
                    speedX = -1 * RISE_OFFSET * DIRECTIONS[dir];
                    phase++;
                }
                stepTimer += deltaTime;
                if (stepTimer >= stepInterval)
                {
                    // Zeroed rather than reduced by the interval, so time beyond 1250 ms is
                    // dropped.
                    stepTimer = 0;
                    onHit();
                    stepCount++;
                    // Every second step also fires a type 10 bullet upward (variant 2).
                    // The usual gun settings are restored right after, so later onHit calls
                    // use the normal look.
                    if (stepCount == 2)
                    {
                        stepCount = 0;
                        spec.type = 10;
                        spec.speed = FRAME_ALERT;
                        spec.variant = 2;
                        onHit();
                        spec.variant = dir;
                        spec.type = 4;
                        spec.speed = FRAME_BODY;
                    }
                }
                break;
        }
    }
}
