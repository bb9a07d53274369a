/*
 * A moving sprite with one Frame whose show and hide each spawn a particle effect when their
 * stored frame id is zero or more: the effect is taken from game.particleLayer, centred on the
 * sprite and handed to game.addEffect. Positions are 8.8 fixed point, so posX >> 8 gives pixels
 * and pixel offsets are shifted left by 8 before being added.
 */
package unnamed;

public class Actor extends MovingSprite {
   public Frame sprite;
   public int currentFrame;
   public int speed;
   public int startX;
   public int startY;
   private int showFrame;
   private int hideFrame;

   public Actor(GameBoard gameBoard, Frame sprite, int type, int variant, int showFrame, int hideFrame) {
      super(gameBoard);
      this.sprite = sprite;
      this.speedY = 0;
      this.speedX = 0;
      this.currentFrame = -1;
      // startX and startY hold the type and variant arguments exactly as passed.
      this.startX = type;
      this.startY = variant;
      this.showFrame = showFrame;
      this.hideFrame = hideFrame;
   }

   public void update(long deltaTime) {
      super.update(deltaTime);
   }

   /**
    * damage is stored into speed; flag is not used.
    */
   public final void reset(int x, int y, int speedX, int speedY, int damage, boolean flag) {
      this.setPosition(x, y);
      this.speedX = speedX;
      this.speedY = speedY;
      this.speed = damage;
   }

   public final boolean isOffScreen() {
      // Converts the fixed-point posY to pixels and adds the frame's vertical offset to get the
      // sprite's top; the result is true once top plus height reaches game.getStageType().
      int topY = (this.posY >> 8) + this.sprite.offsetY;
      return topY + this.getHeight() >= this.game.getStageType();
   }

   public final Frame getSprite() {
      return this.sprite;
   }

   public final void show() {
      this.visible = true;
      if (this.showFrame >= 0) {
         this.spawnEffect(this.showFrame);
      }
   }

   public final void hide() {
      this.visible = true;
      if (this.hideFrame >= 0) {
         this.spawnEffect(this.hideFrame);
      }
   }

   // Spawns the given effect centred on the sprite; effect 1 is aligned to the sprite's bottom edge
   private void spawnEffect(int effectId) {
      CountedSprite effect = this.game.particleLayer.obtain(effectId);

      // Shift binds looser than +, so offset plus half width is shifted as one value; e.g. offsetX
      // 2 and width 20 add (2+10)<<8 = 3072, and an 8-wide effect then moves back 8<<8>>1 = 1024.
      int targetX = this.posX + (this.sprite.offsetX + (this.getWidth() >> 1) << 8);
      int centerX = targetX - (effect.width << 8 >> 1);

      int targetY;
      int centerY;
      if (effectId == 1) {
         targetY = this.posY + (this.sprite.offsetY + this.getHeight() << 8);
         centerY = targetY - (effect.height << 8);
      } else {
         targetY = this.posY + (this.sprite.offsetY + (this.getHeight() >> 1) << 8);
         centerY = targetY - (effect.height << 8 >> 1);
      }

      effect.setPosition(centerX, centerY);
      this.game.addEffect(effect);
   }
}
