/*
 * A controllable sprite built on Shot that loads six frames: one idle frame used as its bounding
 * sprite, three run frames chosen by facing and two jump frames that alternate on every update.
 * setFacing stores the facing in the BulletSpec's variant and moves the spec's origin to the
 * matching edge of the run frame; update keeps the sprite on screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharacterSprite extends Shot {
   private Frame idleSprite;
   private Frame[] runSprites;
   private Frame[] jumpSprites;
   private int blinkPhase;
   public int facing;

   public CharacterSprite(GameBoard gameBoard) {
      super(gameBoard, 6, 1);
      this.game.tileLayer.unitCounter.request(59);
      this.game.tileLayer.unitCounter.request(60);
      this.game.tileLayer.unitCounter.request(61);
      this.game.tileLayer.unitCounter.request(62);
      this.game.tileLayer.unitCounter.request(63);
      this.game.tileLayer.unitCounter.request(64);
      Frame[] frames = this.game.tileLayer.unitCounter.loadFrames();
      this.idleSprite = frames[0];
      this.runSprites = new Frame[3];
      this.runSprites[0] = frames[1];
      this.runSprites[1] = frames[2];
      this.runSprites[2] = frames[3];
      this.jumpSprites = new Frame[2];
      this.jumpSprites[0] = frames[4];
      this.jumpSprites[1] = frames[5];
      this.spec = new BulletSpec(this.game, this);
      this.spec.type = 11;
      this.spec.speed = GameBoard.scaleY(30);
      this.spec.damage = 1;
      this.effectCount = 4;
      this.effectType = 4;
      this.active = true;
   }

   public final void reset() {
      super.reset();
      // In 8.8 fixed point this is pixel (88, 165).
      this.setPosition(22528, 42240);
      this.blinkPhase = 0;
      this.setFacing(2);
      this.speedX = 0;
      this.speedY = 0;
   }

   public final void update(long time) {
      super.update(time);
      // Toggles between 0 and 1, so draw and the centre getters alternate between the two jump
      // frames each update.
      this.blinkPhase = 1 - this.blinkPhase;
      if (this.posX < 0) {
         this.setPosition(0, this.posY);
      }

      // Clamps the idle frame's right edge to x 176; e.g. width 20 and offsetX 2 put posX at
      // (176-20-2)<<8 = 39424.
      if ((this.posX >> 8) + this.idleSprite.offsetX + this.idleSprite.image.getWidth() > 176) {
         this.setPosition(176 - this.idleSprite.image.getWidth() - this.idleSprite.offsetX << 8, this.posY);
      }

      if (this.posY < 0) {
         this.setPosition(this.posX, 0);
      }

   }

   public final void draw(Graphics graphics) {
      super.draw(graphics);
      int x = this.posX >> 8;
      int y = this.posY >> 8;
      // The run frame is drawn first and the current jump frame over it; anchor 20 is TOP|LEFT.
      graphics.drawImage(this.runSprites[this.facing].image, x + this.runSprites[this.facing].offsetX, y + this.runSprites[this.facing].offsetY, 20);
      graphics.drawImage(this.jumpSprites[this.blinkPhase].image, x + this.jumpSprites[this.blinkPhase].offsetX, y + this.jumpSprites[this.blinkPhase].offsetY, 20);
   }

   public final Frame getSprite() {
      return this.idleSprite;
   }

   public final void setFacing(int facing) {
      this.facing = facing;
      this.spec.variant = this.facing;
      this.applyFacing();
   }

   private void applyFacing() {
      int originX = this.runSprites[this.facing].offsetX << 8;
      int originY = this.runSprites[this.facing].offsetY << 8;
      // Facing 0 puts the origin at the left edge's midpoint, 1 at the right edge's midpoint and 2
      // at the top edge's midpoint, all in fixed point relative to the sprite's position.
      switch(this.facing) {
      case 0:
         originY += this.runSprites[this.facing].image.getHeight() << 8 >> 1;
         break;
      case 1:
         originX += this.runSprites[this.facing].image.getWidth() << 8;
         originY += this.runSprites[this.facing].image.getHeight() << 8 >> 1;
         break;
      case 2:
         originX += this.runSprites[this.facing].image.getWidth() << 8 >> 1;
      }

      this.spec.setPosition(originX, originY);
   }

   /**
    * The centre follows whichever jump frame is current, so it can change as blinkPhase toggles.
    */
   public final int getCenterX() {
      return this.posX + (this.jumpSprites[this.blinkPhase].offsetX + (this.jumpSprites[this.blinkPhase].image.getWidth() >> 1) << 8);
   }

   public final int getCenterY() {
      return this.posY + (this.jumpSprites[this.blinkPhase].offsetY + (this.jumpSprites[this.blinkPhase].image.getHeight() >> 1) << 8);
   }
}
