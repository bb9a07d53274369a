package unnamed;

/**
 * A creature that swings towards random target positions and is released
 * when it passes them.
 */
public final class PendulumActor extends Creature {
  private int phase;
  private int targetAngle;

  /**
   * direction selects sprite bank 35 or 36 and the sign of speedX through DIRECTIONS.
   */
  public PendulumActor(PlayerData game, int direction) {
    super(game, 0, direction);

    if (direction == 0)
      this.game.tileLayer.spriteBank.load(35);
    else
      this.game.tileLayer.spriteBank.load(36);

    super.frame = this.game.tileLayer.spriteBank.getFrames()[0];

    super.speedX = PlayerData.scaleX(21 * DIRECTIONS[direction]);
    super.mover.damping = 6;
    super.mover.wobble = PlayerData.scaleY(18);
    // positions are in 8.8 fixed point
    super.mover.placeAt((getWidth() / 2) << 8, getHeight() << 8);
    super.mover.spring = 3;
    super.mover.amplitude = 1;
  }

  public PendulumActor(PendulumActor copy) {
    super(copy);
  }

  public final void reset() {
    super.reset();
    super.setPosition(game.stage.width - game.stage.width / 2 - PlayerData.scaleY(10), PlayerData.scaleY(20));
    super.mode = 2;
    this.phase = 0;
  }

  /**
   * Phase 0 picks a target on the far side of 88 units, phases 1 and 2 release when passing it,
   * and phase 3 and beyond do nothing.
   */
  public final void update(long delta) {
    super.update(delta);

    switch (this.phase) {
      case 0:
        if (super.speedX > 0)
          this.targetAngle = PlayerData.randomBelow(88);
        else
          this.targetAngle = 88 + PlayerData.randomBelow(88);

        this.targetAngle <<= 8; // 8.8 fixed point

        this.phase++;
        return;
      case 1:
        if (super.speedX > 0) {
          // posX plus mover.x is compared with the 8.8 target, so both must be in 8.8 units.
          if (posX + super.mover.x > this.targetAngle) {
            super.release();
            this.targetAngle = 88 + PlayerData.randomBelow(88);
            this.targetAngle <<= 8;
            this.phase++;
            return;
          }
        } 
        else {
          if (posX + super.mover.x < this.targetAngle) {
            super.release();
            this.targetAngle = PlayerData.randomBelow(88);
            this.targetAngle <<= 8;
            this.phase++;
            return;
          }
        }
        break;
      case 2:
        if (super.speedX > 0) {
          if (posX + super.mover.x > this.targetAngle) {
            super.release();
            this.phase++;
          }
        } else {
          if (posX + super.mover.x < this.targetAngle) {
            super.release();
            this.phase++;
          }
        }
        break;
      default:
        break;
    }
  }
}
