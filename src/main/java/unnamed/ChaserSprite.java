/*
 * update runs three states: 0 flies in with fire locked until the gun point reaches pixel 88, and
 * 1 swings between the field edges and calls onHit every second. State 2 is entered from consume
 * once energy is gone; it scatters particles over the body and calls fire after 5 s. onHit aims
 * one bullet per grid cell across the 176 px field, leaving a gap whose place follows the swing
 * position. Positions and speeds are 8-bit fixed point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Враг, который выходит к середине поля, качается из стороны в сторону и периодически вызывает onHit;
// после уничтожения некоторое время выбрасывает частицы
public final class ChaserSprite extends Shot
{
    /**
     * Frame returned by getSprite; the other three loaded frames are cycled on top of it in draw.
     */
    public Frame leadFrame;
    
    private Frame frames[];
    
    private int state;
    
    private int moveTimer;
    
    // 8 bit fixed-point position
    private int offsetX;
    
    /**
     * Copied from speedX on entering state 1 and added to offsetX once per elapsed millisecond;
     * its sign flips at each edge.
     */
    private int velocity;
    
    private int frameIndex;
    
    private int fireTimer;
    
    private int fireDelay;
    
    public ChaserSprite(GameBoard board)
    {
        super(board, 16, 1);
        
        game.tileLayer.unitCounter.request(55);
        game.tileLayer.unitCounter.request(56);
        game.tileLayer.unitCounter.request(57);
        game.tileLayer.unitCounter.request(58);
        
        Frame[] loaded = game.tileLayer.unitCounter.loadFrames();
        leadFrame = loaded[0];
        frames = new Frame[3];
        frames[0] = loaded[1];
        frames[1] = loaded[2];
        frames[2] = loaded[3];
        // The gun point sits at the bottom centre of the sprite.
        spec.setPosition(getWidth() / 2 << 8, getHeight() << 8);
        spec.type = 1;
        spec.speed = GameBoard.scaleY(12);
        spec.damage = 3;
        spec.variant = 3;
        effectCount = 5;
        effectType = 0;
        targetKind = -2;
    }
    
    public final Frame getSprite()
    {
        return leadFrame;
    }
    
    public final void reset()
    {
        super.reset();
        setPosition(posX, game.getIconBarHeight()
                + GameBoard.scaleY(10) << 8);
        speedX = GameBoard.scaleX(3 * DIRECTIONS[1]);
        energy = 60;
        state = 0;
        moveTimer = 0;
        frameIndex = 0;
    }
    
    public final void update(long deltaTime)
    {
        super.update(deltaTime);
        if (frameIndex < frames.length - 1)
            frameIndex++;
        else
            frameIndex = 0;
        
        switch (state)
        {
            case 0:
                game.lockFire();
                if ((posX + spec.offsetX) >> 8 >= 88)
                {
                    offsetX = posX;
                    velocity = speedX;
                    speedX = 0;
                    moveTimer = 0;
                    state = 1;
                    game.unlockFire();
                }
                break;
                
            case 1:
        
                // Capping the tick at 150 ms keeps one slow frame from carrying the sprite far
                // past an edge before the bounce check.
                int deltaTick = (int) Math.min(deltaTime, 150L);                
                offsetX += velocity * deltaTick;
                if (offsetX <= 0 || offsetX >> 8 >= 176 - getWidth())
                    velocity *= -1;                
                setPosition(offsetX, posY);
                
                moveTimer += deltaTime;
                if (moveTimer >= 1000)
                {
                    onHit();
                    moveTimer = 0;
                }
                break;
                
            case 2:                
                fireDelay += deltaTime;
                // consume starts fireDelay at 250, so the first particle appears on the first
                // update in this state; each is centred on a random point inside the lead frame.
                if (fireDelay >= 250)
                {
                    fireDelay = 0;
                    Frame frame = leadFrame;
                    int sx = posX + (frame.offsetX << 8);
                    int sy = posY + (frame.offsetY << 8);
                    int mx = sx + (frame.image.getWidth() << 8);
                    int my = sy + (frame.image.getHeight() << 8);
                    CountedSprite particle = game.particleLayer.obtain(effectType);
                    particle
                            .setPosition(sx + GameBoard.randomBelow(mx - sx)
                            - (particle.width >> 1 << 8), sy
                            + GameBoard.randomBelow(my - sy)
                            - (particle.height >> 1 << 8));
                    game.addEffect(particle);
                }
                fireTimer += deltaTime;
                if (fireTimer >= 5000)
                    fire();
                break;
        }
    }
     
    public final void onHit()
    {
        // Returns at pixel 0 so the division below cannot divide by zero.
        if (offsetX >> 8 != 0)
        {
            int span = (176 - getWidth()) << 8;
            int cellSize = game.board.sprite.getWidth();
            int ratio;
            // ratio is 256 times the swing span over the current x, so gapX maps that x onto
            // 0..176-cellSize: with width 32, cellSize 16 and x 72, ratio is 512 and gapX is 80.
            if ((ratio = span / (offsetX >> 8)) != 0)
            {
                int gapX = (176 - cellSize << 8) / ratio;
                // A bullet is borrowed only to read its frame's bottom edge, then handed straight
                // back.
                Actor bullet = game.blockLayer.getBullet(spec);
                int bottom = bullet.getSprite().offsetY + bullet.getHeight();
                game.blockLayer.recycleBullet(bullet);
                
                // Cells step by cellSize from 0 to 176; with cellSize 16 and gapX 80 every cell
                // from 72 to 104 is skipped, leaving bullets at 0-64 and 112-176.
                for (int cellX = 0; cellX <= 176; cellX += cellSize)
                {
                    // Пропускаем ячейки рядом с расчётной точкой
                    if (cellX < gapX - (cellSize / 2) || cellX > gapX + cellSize + (cellSize / 2))
                    {
                        int bulletSpeed;
                        if ((bulletSpeed = spec.speed) != 0)
                        {
                            int distY;
                            distY = ((game.getStageType() - bottom) << 8)
                                    - (posY + spec.offsetY + (bottom << 8));
                            
                            // A zero bulletSpeed and a zero step count are both skipped to avoid
                            // division by zero.
                            int steps = distY / bulletSpeed;
                            // stepX is the horizontal move per speed step that carries the shot
                            // from the gun at offsetX to cellX within steps vertical steps.
                            int distX = (cellX << 8) - (offsetX + spec.offsetX);
                            if (steps != 0)
                            {
                                int stepX = distX / steps;
                                spec.fire(stepX);
                            }
                        }
                    }
                }
            }
        }
    }
    
    public final void draw(Graphics g)
    {
        super.draw(g);
        g.drawImage(
                frames[frameIndex].image,
                (posX >> 8) + frames[frameIndex].offsetX,
                (posY >> 8) + frames[frameIndex].offsetY, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void consume(int delta)
    {
        // Only the damage actually absorbed is scored: with 5 energy left, a delta of 8 adds 5 and
        // leaves 0.
        if (energy >= delta)
        {
            energy -= delta;
            score += delta;
        }
        else
        {
            score += energy;
            energy = 0;
        }
        // The state check makes the switch to state 2 happen once, so later hits do not restart
        // its timers.
        if (state != 2 && energy <= 0)
        {
            fireTimer = 0;
            fireDelay = 250;
            state = 2;
        }
    }
}
