/*
 * A unit (type 2 in the factory) drives to a random point, stops, calls onHit twice, then does the
 * same at a point in the opposite range, and finally speeds away. update first lets updatePhase
 * change speedX, then advances a state counter from 0 to 5. States 1 and 3 start braking near the
 * target, and states 2 and 4 count the stops. phase links the two: 1 accelerates, 2 brakes to zero
 * and 0 holds the speed.
 */
package unnamed;

public final class PatrolUnit extends BaseUnit
{
    /**
     * These are computed once, when the class initializes, from the scaleX results at that time.
     */
    private static final int MAX_SPEED = GameBoard.scaleX(18);
    private static final int ACCEL = GameBoard.scaleX(3);
    private static final int DECEL = GameBoard.scaleX(2);

    public PatrolUnit(GameBoard game, int dir)
    {
        super(game, 2, dir);

        // Direction 0 loads unit frames 0 to 2 and any other direction 3 to 5; the first becomes
        // frame and the other two go into animFrames.
        this.animFrames = new Frame[2];
        if (dir == 0) {
            this.game.tileLayer.unitCounter.request(0);
            this.game.tileLayer.unitCounter.request(1);
            this.game.tileLayer.unitCounter.request(2);
        }
        else {
            this.game.tileLayer.unitCounter.request(3);
            this.game.tileLayer.unitCounter.request(4);
            this.game.tileLayer.unitCounter.request(5);
        }
        Frame[] tmp = this.game.tileLayer.unitCounter.loadFrames();
        this.frame = tmp[0];
        this.animFrames[0] = tmp[1];
        this.animFrames[1] = tmp[2];

        this.spec.type = 9;
        this.spec.speed = GameBoard.scaleY(18);
        this.spec.setPosition(
            (this.getWidth()/2) << 8, this.getHeight() << 8);
        this.spec.damage = 3;
        this.spec.variant = 3;
    }
    
    public PatrolUnit(PatrolUnit src)
    {
        super(src);
    }

    private int state;
    private int target;
    private int phase;
    private int timer;
    private int cycles;

    public final void reset()
    {
        super.reset();

        this.spawnAt(this.game.getIconBarHeight()
                +GameBoard.scaleY(10), GameBoard.scaleY(24));
        this.energy = 3;
        this.state = 0;
        this.timer = 0;
        this.cycles = 0;
        this.phase = 1;
        // The unit starts at full speed in phase 1, so the first updatePhase call clamps it to
        // MAX_SPEED and switches to phase 0.
        this.speedX = PatrolUnit.MAX_SPEED*Actor.DIRECTIONS[this.dir];
    }

    public final void update(long elapsedTime)
    {
        super.update(elapsedTime);
        this.updatePhase();

        switch (this.state)
        {
        case 0:
            {
                // pick a random target position
                int x = this.spec.offsetX >> 8;
                // x is the spec offset and gameX the rest of the width. A dir 1 target is x plus
                // randomBelow(88 - x); for any other dir it is counted down from 176 - gameX.
                // Example: x 8 gives 8 + randomBelow(80).
                int gameX = this.getWidth()-x;
                if (this.dir == 1) {
                    this.target = x+GameBoard.randomBelow(88-x);
                }
                else {
                    this.target = 176-gameX-
                        GameBoard.randomBelow(88-gameX);
                }
                // Converts the target to the 8.8 fixed point used by posX and spec.offsetX.
                this.target <<= 8;
                ++this.state;
            }
            break;

        case 1:
            if (this.dir == 1)
            {
                // Braking begins MAX_SPEED pixels before the target, about the way the unit coasts
                // while it slows down, so it stops close to it.
                if (this.posX+this.spec.offsetX+(PatrolUnit.MAX_SPEED<<8)
                        > this.target) {
                    this.timer = 0;
                    this.cycles = 0;
                    this.phase = 2;
                    ++this.state;
                }
            }
            else
            {
                if (this.posX+this.spec.offsetX-(PatrolUnit.MAX_SPEED<<8)
                        < this.target) {
                    this.timer = 0;
                    this.cycles = 0;
                    this.phase = 2;
                    ++this.state;
                }
            }
            break;

        case 2:
            this.timer += elapsedTime;
            // The 800 count starts when braking begins, and onHit also waits for speedX to be
            // exactly 0, which updatePhase's clamp provides.
            if (this.timer >= 800 && this.speedX == 0)
            {
                // Resetting timer puts the second onHit at least 800 after the first.
                this.timer = 0;
                this.onHit();
                ++this.cycles;
                if (this.cycles >= 2)
                {
                    this.phase = 1;
                    {
                        // pick a random target position on the other side
                        int x = this.spec.offsetX >> 8;
                        int gameX = this.getWidth()-x;
                        if (this.dir == 1)
                        {
                            // The second target comes from the range the other direction uses in
                            // state 0.
                            this.target = 176-gameX-
                                GameBoard.randomBelow(88-gameX);
                        }
                        else
                        {
                            this.target = x+GameBoard.randomBelow(88-x);
                        }
                        this.target <<= 8;
                        // With phase 1 set, the unit accelerates again, and state 3 repeats state
                        // 1's braking check for the new target.
                        ++this.state;
                    }
                }
            }
            break;

        case 3:
            if (this.dir == 1)
            {
                if (this.posX+this.spec.offsetX+(PatrolUnit.MAX_SPEED<<8)
                        > this.target) {
                    this.timer = 0;
                    this.cycles = 0;
                    this.phase = 2;
                    ++this.state;
                }
            }
            else
            {
                if (this.posX+this.spec.offsetX-(PatrolUnit.MAX_SPEED<<8)
                        < this.target) {
                    this.timer = 0;
                    this.cycles = 0;
                    this.phase = 2;
                    ++this.state;
                }
            }
            break;

        case 4:
            this.timer += elapsedTime;
            if (this.timer >= 800 && this.speedX == 0)
            {
                this.timer = 0;
                this.onHit();
                ++this.cycles;
                if (this.cycles >= 2)
                {
                    this.phase = 1;
                    // State 5 matches no case, so from then on only updatePhase runs, taking the
                    // unit to MAX_SPEED.
                    ++this.state;
                }
            }
            break;
        }
    }

    // phase 1 speeds up, phase 2 slows down, phase 0 keeps the speed
    private void updatePhase()
    {
        switch (this.phase)
        {
        case 2:
            {
                int val = Actor.DIRECTIONS[this.dir];
                this.speedX -= PatrolUnit.DECEL*val;
                // Multiplying by val tests speed along the unit's direction. For example, with val
                // 1, DECEL 2 and speedX 3, speedX goes to 1, then -1, which is clamped to 0 with
                // phase 0.
                if (this.speedX*val <= 0)
                {
                    this.speedX = 0;
                    this.phase = 0;
                }
            }
            break;

        case 1:
            {
                int val = Actor.DIRECTIONS[this.dir];
                this.speedX += PatrolUnit.ACCEL*val;
                // Acceleration is capped the same way, snapping speedX to exactly MAX_SPEED*val.
                if (this.speedX*val >= PatrolUnit.MAX_SPEED)
                {
                    this.speedX = PatrolUnit.MAX_SPEED*val;
                    this.phase = 0;
                }
            }
            break;

        case 0:
            break;
        }
    }
}
