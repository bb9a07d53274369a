/*
 * A unit that, after reset, picks a random target within 0..175 (stored in 8.8 fixed point) and
 * calls onHit when its position plus spec offset crosses it. It then repeats this once with a
 * target in the other half of that range. The phase field orders these steps: 0 picks the target,
 * 1 and 2 wait for a crossing, and from 3 on update only runs the base behaviour.
 */
package unnamed;

/**
 * A creature that swings towards random target positions and is released
 * when it passes them.
 */
public final class PendulumActor extends BaseUnit {
  private int phase;
  private int targetAngle;

  public PendulumActor(GameBoard game, int direction) {
    super(game, 0, direction);

    // Direction 0 requests frame 35 and any other direction requests 36; only the first loaded
    // frame is kept as the sprite.
    if (direction == 0)
      this.game.tileLayer.unitCounter.request(35);
    else
      this.game.tileLayer.unitCounter.request(36);

    super.frame = this.game.tileLayer.unitCounter.loadFrames()[0];

    super.speedX = GameBoard.scaleX(21 * DIRECTIONS[direction]);
    super.spec.type = 6;
    super.spec.speed = GameBoard.scaleY(18);
    // positions are in 8.8 fixed point
    super.spec.setPosition((getWidth() / 2) << 8, getHeight() << 8);
    super.spec.variant = 3;
    super.spec.damage = 1;
  }

  public PendulumActor(PendulumActor copy) {
    super(copy);
  }

  public final void reset() {
    super.reset();
    // 176 - 176 / 2 is 88, so the spawn x is 88 minus scaleY(10); setting phase to 0 makes the
    // next update choose a fresh target.
    super.spawnAt(176 - 176 / 2 - GameBoard.scaleY(10), GameBoard.scaleY(20));
    super.energy = 2;
    this.phase = 0;
  }

  public final void update(long delta) {
    super.update(delta);

    switch (this.phase) {
      case 0:
        // Positive speedX picks a target in 0..87, otherwise in 88..175; for example, randomBelow
        // returning 40 with non-positive speed gives 128, which becomes 32768 after the shift.
        if (super.speedX > 0)
          this.targetAngle = GameBoard.randomBelow(88);
        else
          this.targetAngle = 88 + GameBoard.randomBelow(88);

        this.targetAngle <<= 8; // 8.8 fixed point

        this.phase++;
        return;
      case 1:
        if (super.speedX > 0) {
          // posX plus spec.offsetX is compared with the 8.8 target, so both must be in 8.8 units.
          if (posX + super.spec.offsetX > this.targetAngle) {
            super.onHit();
            // The second target lies in the half not used by the first, so the unit must travel
            // across the middle before the next hit.
            this.targetAngle = 88 + GameBoard.randomBelow(88);
            this.targetAngle <<= 8;
            this.phase++;
            return;
          }
        } 
        else {
          if (posX + super.spec.offsetX < this.targetAngle) {
            super.onHit();
            this.targetAngle = GameBoard.randomBelow(88);
            this.targetAngle <<= 8;
            this.phase++;
            return;
          }
        }
        break;
      // After this second crossing the phase becomes 3, which falls to default, so onHit is not
      // triggered from here again.
      case 2:
        if (super.speedX > 0) {
          if (posX + super.spec.offsetX > this.targetAngle) {
            super.onHit();
            this.phase++;
          }
        } else {
          if (posX + super.spec.offsetX < this.targetAngle) {
            super.onHit();
            this.phase++;
          }
        }
        break;
      default:
        break;
    }
  }
}
