/*
 * Draws and animates a scrolling ocean backdrop: a sky band, tiled wave, cloud, reef and
 * bottom-wave layers, ships crossing from right to left, and two lists of shells. advance loads
 * images and ship and shell frames over several calls and must return true before clear, update or
 * render use them. update scrolls each layer one pixel every 2, 4, 6 or 8 ticks, moves ships with
 * the wave layer and recycles ships and shells through pools keyed by kind. fireShell adds shells,
 * alternating between the two lists and capping the total.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OceanScene extends BackgroundScene2 {
  /**
   * Wave strip tiled at y 63; its height fixes the waterline on which ships sit.
   */
  private Image waveImage;
  
  private Image bottomWaveImage;
  
  private Image cloudImage;
  
  private Image reefImage;
  
  /**
   * Scroll offsets stay in the range from minus the tile width up to 0, so tiling from the offset
   * always covers x 0.
   */
  private int bottomWaveOffsetX;
  
  private int cloudOffsetX;
  
  private int reefOffsetX;
  
  private int waveOffsetX;
  
  private int bottomWaveWidth;
  
  private int waveWidth;
  
  /**
   * Load step for advance; set back to 0 after the last step so loading can run again.
   */
  private int stage = 0;
  
  private Vector ships;
  
  /**
   * Pool of idle ship views keyed by ship kind 0 to 3.
   */
  private ObjectPool2 shipPool;
  
  /**
   * One row of five bank ids per ship kind; the row index is the kind spawnShip picks.
   */
  private static final short[][] unitIdGroups = new short[][] { 
      { 8, 9, 10, 11, 12 }, { 13, 14, 15, 16, 17 }, { 18, 19, 20, 21, 22 }, { 23, 24, 25, 26, 27 } };
  
  private Frame[][] slotSprites;
  
  /**
   * Per kind, the largest offset plus image extent over its five frames, used to place ships and
   * to test whether they have left the screen.
   */
  private int[] groupWidths;
  
  private int[] groupHeights;
  
  private Frame[] shotSprites;
  
  /**
   * Pool of idle shells keyed by their level, the shell kind 0 to 3.
   */
  private ObjectPool2 shellPool;
  
  private Vector playerShells;
  
  private Vector enemyShells;
  
  public OceanScene(GameBoard paramGameBoard) {
    super(paramGameBoard);
    this.resourcePath = "/background/ocean.xml";
    this.bank = new AssetLoader("/background/ocean.bin");
    this.alwaysVisible = false;
  }
  
  /**
   * One load step per call. Stage 0 repeats until super.advance finishes, because the decrement
   * cancels the increment. Stages 1 to 4 load assets, stage 5 does nothing, and the next call
   * resets to 0 and returns true.
   */
  public final boolean advance() {
    switch (this.stage) {
      case 0:
        if (!super.advance())
          this.stage--; 
        break;
      case 1: {
        this.bank.request(4);
        this.bank.request(5);
        this.bank.request(7);
        this.bank.request(6);
        // loadFrames returns frames in load order, so indices 0 to 3 are the ids 4, 5, 7, 6, in
        // that order.
        Frame[] arrayOfFrame = this.bank.loadFrames();
        this.bank.clearRequests();
        this.waveImage = arrayOfFrame[0].image;
        this.bottomWaveImage = arrayOfFrame[1].image;
        // The waterline (63 plus the wave height) and the bottom-wave line less a scaled 18 are
        // stored in the inherited slot and offset fields.
        this.slot = 63 + this.waveImage.getHeight();
        this.offset = 220 - GameBoard.scaleY(18);
        this.cloudImage = arrayOfFrame[2].image;
        this.reefImage = arrayOfFrame[3].image;
        this.bottomWaveWidth = this.bottomWaveImage.getWidth();
        this.waveWidth = this.waveImage.getWidth();
        break;
      }
      case 2:
        this.ships = new Vector();
        this.shipPool = new ObjectPool2(4, 4);
        this.slotSprites = new Frame[4][];
        this.groupWidths = new int[4];
        this.groupHeights = new int[4];
        break;
      case 3: {
        for (byte b = 0; b < 4; b++) {
          this.slotSprites[b] = new Frame[(unitIdGroups[b]).length];
          this.groupWidths[b] = 0;
          this.groupHeights[b] = 0;
          for (byte b2 = 0; b2 < (unitIdGroups[b]).length; b2++)
            this.bank.request(unitIdGroups[b][b2]); 
        } 
        // The frames arrive flattened in the same group and id order as loaded, so frameIndex walks them
        // back into slotSprites. The group size is the largest offset plus extent over its five
        // frames.
        Frame[] arrayOfFrame = this.bank.loadFrames();
        this.bank.clearRequests();
        byte frameIndex = 0;
        for (byte b = 0; b < 4; b++) {
          for (byte b2 = 0; b2 < (unitIdGroups[b]).length; b2++) {
            this.slotSprites[b][b2] = arrayOfFrame[frameIndex];
            frameIndex++;
            if ((this.slotSprites[b][b2]).offsetX + (this.slotSprites[b][b2]).image.getWidth() > this.groupWidths[b])
              this.groupWidths[b] = (this.slotSprites[b][b2]).offsetX + (this.slotSprites[b][b2]).image.getWidth(); 
            if ((this.slotSprites[b][b2]).offsetY + (this.slotSprites[b][b2]).image.getHeight() > this.groupHeights[b])
              this.groupHeights[b] = (this.slotSprites[b][b2]).offsetY + (this.slotSprites[b][b2]).image.getHeight(); 
          } 
        } 
        break;
      }
      case 4:
        this.shotSprites = new Frame[4];
        this.bank.request(0);
        this.bank.request(1);
        this.bank.request(2);
        this.bank.request(3);
        // Replaces the array made above; the frame index equals the shell kind used by fireShell.
        this.shotSprites = this.bank.loadFrames();
        this.bank.clearRequests();
        this.shellPool = new ObjectPool2(4, 8);
        this.playerShells = new Vector();
        this.enemyShells = new Vector();
        break;
      case 5:
        break;
      default:
        this.stage = 0;
        return true;
    } 
    this.stage++;
    return false;
  }
  
  /**
   * Needs advance to have finished, since ships and the shell lists are created there. Tops ships
   * up to four, scatters them across the width and returns every shell to its pool.
   */
  public final void clear() {
    super.clear();
    this.bottomWaveOffsetX = 0;
    this.cloudOffsetX = 0;
    this.reefOffsetX = 0;
    this.waveOffsetX = 0;
    while (this.ships.size() < 4)
      spawnShip(); 
    updateShipPositions();
    while (this.playerShells.size() > 0) {
      SwayActor swayActor = (SwayActor)this.playerShells.elementAt(0);
      this.playerShells.removeElementAt(0);
      if (!this.shellPool.put(swayActor, swayActor.level));
    } 
    while (this.enemyShells.size() > 0) {
      SwayActor swayActor = (SwayActor)this.enemyShells.elementAt(0);
      this.enemyShells.removeElementAt(0);
      if (!this.shellPool.put(swayActor, swayActor.level));
    } 
  }
  
  /**
   * paramInt is a tick counter, so the bottom wave, reef, wave and clouds move one pixel every 2,
   * 4, 6 and 8 ticks, giving parallax; nothing scrolls while the game is holding.
   */
  public final void update(long paramLong, int paramInt) {
    super.update(paramLong, paramInt);
    updateShells(paramLong);
    if (!this.game.holding && paramInt % 2 == 0) {
      this.bottomWaveOffsetX--;
      // Wrapping adds the width, so a 40-pixel tile at offset -40 returns to 0 and the tiling
      // looks seamless.
      if (this.bottomWaveOffsetX <= -this.bottomWaveWidth)
        this.bottomWaveOffsetX += this.bottomWaveWidth; 
    } 
    if (!this.game.holding && paramInt % 4 == 0) {
      this.reefOffsetX--;
      if (this.reefOffsetX <= -this.reefImage.getWidth())
        this.reefOffsetX += this.reefImage.getWidth(); 
    } 
    if (!this.game.holding && paramInt % 6 == 0) {
      this.waveOffsetX--;
      if (this.waveOffsetX <= -this.waveWidth)
        this.waveOffsetX += this.waveWidth; 
      int i;
      for (i = 0; i < this.ships.size(); i++) {
        SpriteView spriteView = (SpriteView)this.ships.elementAt(i);
        spriteView.setPosition(spriteView.x - 1, spriteView.y);
        // Index i steps back after a removal, so the ship that follows still moves on this tick.
        if (spriteView.x + spriteView.groupWidth() <= 0) {
          this.ships.removeElementAt(i);
          this.shipPool.put(spriteView, spriteView.frame);
          i--;
        } 
      } 
      // On a wave tick, a new ship has a 1 in 32 chance, up to four ships, and only once the last
      // ship's x plus 32 is below 176, which keeps a gap behind it.
      if (this.ships.size() < 4 && GameBoard.randomBelow(32) == 0)
        if (this.ships.size() == 0) {
          spawnShip();
        } else {
          SpriteView spriteView = (SpriteView)this.ships.elementAt(this.ships.size() - 1);
          if (spriteView.x + 32 < 176)
            spawnShip(); 
        }  
    } 
    if (!this.game.holding && paramInt % 8 == 0) {
      this.cloudOffsetX--;
      if (this.cloudOffsetX <= -this.cloudImage.getWidth())
        this.cloudOffsetX += this.cloudImage.getWidth(); 
    } 
  }
  
  /**
   * Updates every shell and returns it to the pool once its visible flag is set; the index steps
   * back after each removal so the next shell is not skipped.
   */
  private void updateShells(long paramLong) {
    for (byte b = 0; b < this.playerShells.size(); b++) {
      SwayActor swayActor = (SwayActor)this.playerShells.elementAt(b);
      swayActor.update(paramLong);
      if (swayActor.visible) {
        this.playerShells.removeElementAt(b);
        this.shellPool.put(swayActor, swayActor.level);
        b--;
      } 
    } 
    for (byte b1 = 0; b1 < this.enemyShells.size(); b1++) {
      SwayActor swayActor = (SwayActor)this.enemyShells.elementAt(b1);
      swayActor.update(paramLong);
      if (swayActor.visible) {
        this.enemyShells.removeElementAt(b1);
        this.shellPool.put(swayActor, swayActor.level);
        b1--;
      } 
    } 
  }
  
  /**
   * Draws back to front: the sky rectangle above the waterline, wave tiles, clouds at y 32, ships,
   * reef at y 16, then bottom-wave tiles anchored by their bottom-left corner at y 220, and
   * finally the inherited layers. Anchor 20 is TOP|LEFT and 36 is BOTTOM|LEFT.
   */
  public final void render(Graphics paramGraphics) {
    paramGraphics.setColor(4370109);
    paramGraphics.fillRect(0, 0, 176, 63);
    paramGraphics.drawImage(this.waveImage, 0, 63, 20);
    int i;
    // Tiling starts at the negative offset and steps by the tile width until past x 176.
    for (i = this.waveOffsetX; i < 176; i += this.waveWidth)
      paramGraphics.drawImage(this.waveImage, i, 63, 20); 
    for (i = this.cloudOffsetX; i < 176; i += this.cloudImage.getWidth())
      paramGraphics.drawImage(this.cloudImage, i, 32, 20); 
    for (i = 0; i < this.ships.size(); i++) {
      SpriteView spriteView = (SpriteView)this.ships.elementAt(i);
      spriteView.draw(paramGraphics);
    } 
    for (i = this.reefOffsetX; i < 176; i += this.reefImage.getWidth())
      paramGraphics.drawImage(this.reefImage, i, 16, 20); 
    for (i = this.bottomWaveOffsetX; i < 176; i += this.bottomWaveWidth)
      paramGraphics.drawImage(this.bottomWaveImage, i, 220, 36); 
    super.render(paramGraphics);
  }
  
  /**
   * Shells are painted apart from render, so the caller chooses their place among other layers.
   */
  public final void paintPlayerShells(Graphics paramGraphics) {
    for (byte b = 0; b < this.playerShells.size(); b++) {
      SwayActor swayActor = (SwayActor)this.playerShells.elementAt(b);
      swayActor.draw(paramGraphics);
    } 
  }
  
  public final void paintEnemyShells(Graphics paramGraphics) {
    for (byte b = 0; b < this.enemyShells.size(); b++) {
      SwayActor swayActor = (SwayActor)this.enemyShells.elementAt(b);
      swayActor.draw(paramGraphics);
    } 
  }
  
  /**
   * Gives each ship a random x in 0 to 175 and keeps its y.
   */
  private void updateShipPositions() {
    for (byte b = 0; b < this.ships.size(); b++) {
      SpriteView spriteView = (SpriteView)this.ships.elementAt(b);
      spriteView.setPosition(GameBoard.randomBelow(176), spriteView.y);
    } 
  }
  
  /**
   * Picks a kind 0 to 3, reuses a pooled view of that kind or makes a new one, and places it at
   * the right edge with its group bottom on the waterline: wave height 20 and group height 30 give
   * y 53.
   */
  private void spawnShip() {
    int i = GameBoard.randomBelow(4);
    SpriteView spriteView = (SpriteView)this.shipPool.get(i);
    if (spriteView == null) {
      spriteView = new SpriteView(this);
      spriteView.frame = i;
    } 
    spriteView.setPosition(176, 63 + this.waveImage.getHeight() - this.groupHeights[i]);
    this.ships.addElement(spriteView);
  }
  
  /**
   * Frames for one ship kind, in the order of its unitIdGroups row.
   */
  public final Frame[] fillObjects(int group) {
    return this.slotSprites[group];
  }
  
  public final int getGroupWidth(int group) {
    return this.groupWidths[group];
  }
  
  /**
   * Above 24 live shells, the oldest shell is evicted: from the player list when it is longer and
   * the game is not holding, else from the enemy list. The new shell has a random kind and joins
   * the player list unless that list is longer, so the two lists alternate. Example: 13 player and
   * 12 enemy shells give 25, the oldest player shell is evicted to leave 12 and 12, and the new
   * shell makes 13 player shells.
   */
  public final void fireShell(int x, int y, int speedX, int speedY) {
    if (this.playerShells.size() + this.enemyShells.size() > 24) {
      Vector vector;
      if (this.playerShells.size() > this.enemyShells.size() && !this.game.holding) {
        vector = this.playerShells;
      } else {
        vector = this.enemyShells;
      } 
      SwayActor swayActor1 = (SwayActor)vector.elementAt(0);
      vector.removeElementAt(0);
      this.shellPool.put(swayActor1, swayActor1.level);
    } 
    int i = GameBoard.randomBelow(4);
    SwayActor swayActor = (SwayActor)this.shellPool.get(i);
    if (swayActor == null)
      swayActor = new SwayActor(this.game, this.shotSprites[i], i); 
    // Pooled shells keep old state, so reset runs before position and speed are set.
    swayActor.reset();
    swayActor.setPosition(x, y);
    swayActor.speedX = speedX;
    swayActor.speedY = speedY;
    if (this.playerShells.size() > this.enemyShells.size()) {
      this.enemyShells.addElement(swayActor);
    } else {
      this.playerShells.addElement(swayActor);
    } 
  }
}
