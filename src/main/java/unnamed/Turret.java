/*
 * Drives a firing turret unit that enters from one side, stops once fully on screen, fires bursts
 * for a while and then moves back out. update steps through phase 0 (entering) and phase 1
 * (active); phase 2 has no case and only keeps the reversed speed. During phase 1 each burst fires
 * four shots through onHit, one at once and three more each stepDelay apart. burstInterval is
 * counted from the end of one burst to the start of the next.
 */
package unnamed;

public final class Turret extends Sprite2
{
    private int burstInterval    = 3000;
    private int elapsed;
    private int timer;
    private int phase;
    private int pauseTimer;
    private int stepDelay        = 250;
    private int step;

    private static final int speed   = GameBoard.scaleX(12);

    public Turret(GameBoard game, int id)
    {
        super(game, 21, id);
        
        // Load images from multi-asset.
        if(id == 1)
        {
            // id 1 and any other id load different three frame sets, which go to frame,
            // secondFrame and thirdFrame in array order.
            game.tileLayer.unitCounter.request(37);
            game.tileLayer.unitCounter.request(38);
            game.tileLayer.unitCounter.request(39);
        }
        else
        {
            game.tileLayer.unitCounter.request(40);
            game.tileLayer.unitCounter.request(41);
            game.tileLayer.unitCounter.request(42);
        }
        
        Frame[] sprite = game.tileLayer.unitCounter.loadFrames();
        
        // Assign the loaded sprite frames
        this.frame       = sprite[0];
        this.secondFrame = sprite[1];
        this.thirdFrame  = sprite[2];
        
        // Setup defence properties
        spec.type        = 7;
        spec.speed       = GameBoard.scaleX(18);
        spec.variant     = id;
        spec.damage      = 3;
        
        // Takes getSpawnY and subtracts the Y that reset gives the turret; inside, the subtraction
        // binds before the shift. The X set below is taken from the frame's right edge for dir 1
        // and its left edge otherwise.
        int y = (game.getSpawnY() - ((game.getStageType() - thirdFrame.image.getHeight() - thirdFrame.offsetY << 8) + 1024));

        // Set initial position depending on direction
        if(dir == 1)
            spec.setPosition((frame.offsetX + frame.image.getWidth()) << 8, y);
        else
            spec.setPosition(frame.offsetX << 8, y);

        this.effectType  = 1;
        this.effectCount = 3;
    }
    
    public Turret(Turret copy)
    {
        // Copies only what the parent copy constructor copies: burstInterval and stepDelay come
        // from their initialisers, and the timers stay zero until reset.
        super(copy);
    }
    
    public final void reset()
    {
        super.reset();
        
        setPosition(posX, (game.getStageType() - thirdFrame.image.getHeight() - thirdFrame.offsetY << 8) + 1024);
        
        // Moves in the direction given by dir; setting phase to 0 below restarts the entry.
        speedX = speed * DIRECTIONS[dir];
        energy = 3;
        
        elapsed = 0;
        phase   = 0;
    }
    
    public final void update(long dt)
    {
        super.update(dt);
        
        switch(phase)
        {
            // Waiting for sprite to become visible.
            case 0:
            {
                // dir 1 waits for the frame's left edge to reach x 0, and other directions wait
                // for its right edge to pass left of x 176.
                if((dir == 1 && posX + (frame.offsetX << 8) >= 0) || (dir != 1 && (posX >> 8) + frame.offsetX + frame.image.getWidth() < 176))
                {
                    speedX      = 0;
                    elapsed     = 0;
                    // Starting timer at burstInterval makes the first burst fire on the first
                    // active update.
                    timer       = burstInterval;
                    pauseTimer  = GameBoard.randomBelow(stepDelay);
                    step        = 0;

                    phase++;
                }
                break;
            }
            
            // Active state.
            case 1:
            {
                elapsed += dt;
                // After 9000 of dt the speed is reversed to leave the screen, and this update
                // still runs the firing code below.
                if(elapsed >= 9000)
                {
                    speedX = -1 * speed * DIRECTIONS[dir];
                    phase++;
                }

                // Firing a series of shots.
                if(step == 0)
                {
                    timer += dt;
                    if(timer >= burstInterval)
                    {
                        step      = 1;
                        pauseTimer= 0;
                        timer     = 0;
                        
                        onHit();
                    }
                }
                else
                {
                    pauseTimer += dt;
                    if(pauseTimer >= stepDelay)
                    {
                        onHit();
                        // step counts shots: the first is fired at step 1, then one more each time
                        // pauseTimer reaches stepDelay, and step 4 ends the burst after four
                        // shots.
                        step++;
                        pauseTimer = 0;
                        
                        // Completed burst, prepare for another.
                        if(step >= 4)
                        {
                            // timer restarts from 0, so the next burst waits a full burstInterval.
                            timer = 0;
                            step = 0;
                        }
                    }
                }
                break;
            }
        }
    }
}
