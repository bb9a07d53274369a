/*
 * Each update runs two state machines. updateSpeed first ramps speedX according to moveState: 0
 * holds, 1 accelerates to stepHeight, 2 brakes to zero. The phase switch then picks a stop point,
 * starts braking as the walker reaches it, fires two shots once stopped, and sets it accelerating
 * again. After phase 3 no case matches, so the walker keeps its speed. side chooses which five
 * frames are loaded, and draw layers a hop frame over the base sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy that enters from one side, stops at a random spot, fires twice, then carries on in the same
 * direction.
 */
public final class Walker extends BaseUnit {

    private int phase;
    private int targetX;
    private int waitTimer;
    private int hopCount;
    /**
     * stepHeight is the cruising speed; accelStep and decelStep are how much speedX changes per
     * update while speeding up or braking.
     */
    private static final int stepHeight = GameBoard.scaleX(15);
    private static final int accelStep = GameBoard.scaleX(5);
    private static final int decelStep = GameBoard.scaleX(5);
    private int moveState;
    private Frame[] hopFrames;

    public Walker(GameBoard board, int side) {
        super(board, 20, side);
        animFrames = new Frame[2];
        hopFrames = new Frame[2];

        if (side == 0) {
            game.tileLayer.unitCounter.request(107);
            game.tileLayer.unitCounter.request(110);
            game.tileLayer.unitCounter.request(111);
            game.tileLayer.unitCounter.request(108);
            game.tileLayer.unitCounter.request(109);
        } else {
            game.tileLayer.unitCounter.request(112);
            game.tileLayer.unitCounter.request(115);
            game.tileLayer.unitCounter.request(116);
            game.tileLayer.unitCounter.request(113);
            game.tileLayer.unitCounter.request(114);
        }

        Frame[] frames = game.tileLayer.unitCounter.loadFrames();
        frame = frames[0];
        animFrames[0] = frames[1];
        animFrames[1] = frames[2];
        hopFrames[0] = frames[3];
        hopFrames[1] = frames[4];

        spec.type = 10;
        spec.speed = GameBoard.scaleY(18);
        // The shot's spawn point sits at half the walker's width and one and a half times its
        // height, in the same 8-bit fixed point as posX.
        spec.setPosition(getWidth() / 2 << 8, getHeight() * 3 / 2 << 8);
        spec.damage = 4;
        spec.variant = 3;
    }

    public Walker(Walker source) {
        super(source);
        // The copy shares the source's hop frame array rather than loading it again.
        hopFrames = source.hopFrames;
    }

    public final void reset() {
        super.reset();
        spawnAt(game.getIconBarHeight() + GameBoard.scaleY(60), GameBoard.scaleY(12));
        energy = 3;
        phase = 0;
        waitTimer = 0;
        hopCount = 0;
        moveState = 1;
        // speedX starts at full speed already, so on the first update moveState 1 just clamps it
        // and drops to 0.
        speedX = stepHeight * DIRECTIONS[dir];
    }

    public final void update(long elapsed) {
        super.update(elapsed);
        updateSpeed();

        switch (phase) {
            case 0: {
                // Pick a random stop point, starting off-screen on the entry side
                targetX = getWidth() + GameBoard.randomBelow(176 - getWidth() * 2);
                targetX <<= 8;
                if (dir == 0) {
                    targetX += stepHeight * 40;
                } else {
                    targetX -= stepHeight * 40;
                }
                phase += 1;
                break;
            }

            case 1: {
                if (dir == 1) {
                    // dir 1 moves right, so braking starts once the walker passes targetX; the
                    // other direction starts braking when it falls below it. The wait timer and
                    // shot count are cleared for phase 2.
                    if (posX + spec.offsetX + (stepHeight >> 8) > targetX) {
                        waitTimer = 0;
                        hopCount = 0;
                        moveState = 2;
                        phase += 1;
                    }
                    break;
                }

                if (posX + spec.offsetX - (stepHeight >> 8) < targetX) {
                    waitTimer = 0;
                    hopCount = 0;
                    moveState = 2;
                    phase += 1;
                    break;
                }

                break;
            }

            case 2: {
                waitTimer = (int) (waitTimer + elapsed);
                // A shot is fired only after 800 ms and once the walker has fully stopped. Its
                // sideways drift is random, from -spec.speed to just under +spec.speed.
                if (waitTimer >= 800 && speedX == 0) {
                    // Resetting waitTimer keeps at least 800 ms between the two shots. After the
                    // second shot, moveState 1 speeds the walker up again in its original
                    // direction.
                    waitTimer = 0;
                    spec.fire(-1 * spec.speed + GameBoard.randomBelow(spec.speed * 2));
                    hopCount += 1;
                    if (hopCount >= 2) {
                        moveState = 1;
                        phase += 1;
                    }
                }

                break;
            }
        }
    }

    /**
     * Both ramps clamp any overshoot, so speedX never exceeds stepHeight or crosses zero. Example,
     * braking rightwards with stepHeight 15 and decelStep 5: 15, 10, 5, 0, then moveState 0. The
     * walker stops in three updates, and from then on phase 2 may fire.
     */
    private void updateSpeed() {
        switch (moveState) {
            case 0:
                break;
            case 1: {
                int sign = DIRECTIONS[dir];
                speedX += accelStep * sign;
                if (speedX * sign >= stepHeight) {
                    speedX = stepHeight * sign;
                    moveState = 0;
                }
                break;
            }
            case 2: {
                int sign = DIRECTIONS[dir];
                speedX -= decelStep * sign;
                if (sign * speedX <= 0) {
                    speedX = 0;
                    moveState = 0;
                }
                break;
            }
            default:
                break;
        }
    }

    public final void draw(Graphics graphics) {
        super.draw(graphics);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT; the hop frame picked by animIndex is drawn
        // over the base sprite at its own offsets.
        Frame zone = hopFrames[animIndex];
        int baseX = posX >> 8;
        int baseY = posY >> 8;
        graphics.drawImage(zone.image, baseX + zone.offsetX, baseY + zone.offsetY, 20);
    }
}
