package unnamed;

/**
 * Sways through its speeds: speedY falls from swingStart towards -limit, and speedX settles at
 * restOffset.
 */
public final class SwayActor extends MovingSprite {
  private Frame frame;
  public int level;

  private int elapsed;

  /*
   * lowest value speedY is driven to, grows with the level
   */
  private int limit;
  
  // resting value of speedX
  private static final int restOffset = GameBoard.scaleX(-6);
  
  /*
   * if current speedX is left of restOffset, add this, vice versa
   */
  private static final int returnSpeed = GameBoard.scaleX(3);
  
  /*
   * amount speedY is decreased by per step
   */
  private static final int swingSpeed = GameBoard.scaleY(3);
  private static final int swingStart = GameBoard.scaleY(-6); // initial speedY
  
  
  public SwayActor(GameBoard game, Frame frame, int level) {
    super(game);
    this.frame = frame;
    this.level = level;
  }

  public final void reset() {
    super.reset();
    speedY = swingStart;
    speedX = 0;
    elapsed = 0;
    // For example level 3 gives (4 * 6) >> 1 = 12.
    limit = (level + 1) * 6 >> 1;
  }    

  /**
   * The speeds change once per update that reaches 25 ms, not once per 25 ms, and elapsed then
   * resets to 0, so a long frame makes a single step.
   */
  public final void update(long delta) {
    super.update(delta);
    this.elapsed += delta;
       
    // adjust the speeds in steps of 25 ms
    if (elapsed >= 25) {
      if (speedY > -1 * limit) {
        speedY -= swingSpeed;
        if (speedY < -1 * limit) speedY = -1 * limit;
       }
       // move speedX towards restOffset, from either side
       if (speedX != restOffset) {    
         if (speedX > restOffset) {
           speedX -= returnSpeed;
           if (speedX < restOffset) speedX = restOffset;
         }
         else {
           speedX += returnSpeed;
           if (speedX > restOffset) speedX = restOffset;
         }
       }
       elapsed = 0;
    } 
  }

  public final Frame getSprite() {
    return frame;
  }
}
