/*
 * A unit (type 5 in the factory) moves sideways at scaled speed 12 and calls onHit three times, as
 * its spec point passes three lines set by the board sprite. update drives a step counter. Step 0
 * waits for the first line, then a 120 countdown runs before step 1 checks the second line. A 400
 * countdown runs before step 2 checks the third, and from step 3 on nothing happens. reset must
 * run first because it zeroes step; waitTimer is always set before any step reads it.
 */
package unnamed;

// a unit that acts each time it passes points around the player
public final class ChargerUnit extends BaseUnit
{
    public ChargerUnit(GameBoard game, int dir)
    {
        super(game, 5, dir);

        // Direction 0 uses unit frame 25 and any other direction uses frame 26; only the first
        // loaded frame is kept.
        if (dir == 0) {
            this.game.tileLayer.unitCounter.request(25);
        }
        else {
            this.game.tileLayer.unitCounter.request(26);
        }
        this.frame = this.game.tileLayer.unitCounter.loadFrames()[0];
        this.speedX = GameBoard.scaleX(12*Actor.DIRECTIONS[dir]);

        this.spec.type = 1;
        this.spec.speed = GameBoard.scaleY(12);
        // The spec point sits at half the unit's width and at its full height, both shifted left
        // by 8 like posX.
        this.spec.setPosition(
            (this.getWidth()/2) << 8, this.getHeight() << 8);
        this.spec.variant = 3;
        this.spec.damage = 2;
    }

    public ChargerUnit(ChargerUnit src)
    {
        super(src);
    }

    private int step;
    private int waitTimer;

    public final void reset()
    {
        super.reset();

        this.spawnAt(176-GameBoard.scaleY(20),
            GameBoard.scaleY(16));
        this.step = 0;
        this.energy = 3;
    }

    public final void update(long elapsedTime)
    {
        super.update(elapsedTime);

        if (this.step < 3)
        {
            switch (this.step)
            {
            case 0:
                if (this.speedX > 0)
                {
                    // << binds looser than +, so this is posX plus ((offsetX - width) << 8), one
                    // sprite width before its left edge. Moving right, the three lines are that
                    // edge minus one width, minus half a width, and plus 1.5 widths: with the edge
                    // at 100 and width 16 they fall at 84, 92 and 124.
                    int x = this.game.board.sprite.posX+
                        (this.game.board.sprite.getSprite()
                        .offsetX+ - this.game.board.sprite.getWidth()
                        << 8);
                    if (this.posX+this.spec.offsetX > x) {
                        this.onHit();
                        ++this.step;
                        this.waitTimer = (120);
                    }
                }
                else
                {
                    // Moving left, the lines mirror: the edge plus two widths, plus 1.5 widths,
                    // then minus half a width, e.g. 132, 124 and 92.
                    int x = this.game.board.sprite.posX+
                        (this.game.board.sprite.getSprite()
                        .offsetX+(this.game.board.sprite.getWidth()<<1)
                        << 8);
                    if (this.posX+this.spec.offsetX < x) {
                        this.onHit();
                        ++this.step;
                        this.waitTimer = (120);
                    }
                }
                break;

            case 1:
                // Threshold checks start only once the 120 countdown is used up.
                this.waitTimer -= elapsedTime;
                if (this.waitTimer <= 0)
                {
                    if (this.speedX > 0)
                    {
                        int x = this.game.board.sprite.posX+
                            (this.game.board.sprite.getSprite().offsetX-
                            (this.game.board.sprite.getWidth()>>1)
                            << 8);
                        if (this.posX+this.spec.offsetX > x) {
                            this.onHit();
                            ++this.step;
                            this.waitTimer = (400);
                        }
                    }
                    else
                    {
                        int x = this.game.board.sprite.posX+
                            (this.game.board.sprite.getSprite().offsetX+
                            this.game.board.sprite.getWidth()+
                            (this.game.board.sprite.getWidth()>>1)
                            << 8);
                        if (this.posX+this.spec.offsetX < x) {
                            this.onHit();
                            ++this.step;
                            this.waitTimer = (400);
                        }
                    }
                }
                break;

            case 2:
                // The frame that pushes waitTimer below zero still breaks out, so the check first
                // runs on the next frame.
                if (this.waitTimer >= 0)
                {
                    this.waitTimer -= elapsedTime;
                    break;
                }
                if (this.speedX > 0)
                {
                    int x = this.game.board.sprite.posX+
                        (this.game.board.sprite.getSprite().offsetX+
                        this.game.board.sprite.getWidth()+
                        (this.game.board.sprite.getWidth()>>1)
                        << 8);
                    if (this.posX+this.spec.offsetX > x) {
                        this.onHit();
                        ++this.step;
                    }
                }
                else
                {
                    int x = this.game.board.sprite.posX+
                        (this.game.board.sprite.getSprite().offsetX-
                        (this.game.board.sprite.getWidth()>>1)
                        << 8);
                    if (this.posX+this.spec.offsetX < x)
                    {
                        this.onHit();
                        ++this.step;
                    }
                }
                break;
            }
        }
    }
}
