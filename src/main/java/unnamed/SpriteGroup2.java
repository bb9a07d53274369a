/*
 * Builds a one-shot particle animation of eight frames lasting 725 ms in total, whose width and
 * height cover every frame. The second constructor copies an existing instance.
 */
package unnamed;

public final class SpriteGroup2 extends CountedSprite {

   public SpriteGroup2(GameBoard gameBoard) {
      super(gameBoard, 1);
      int[] sequence = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
      int[] durations = new int[]{75, 75, 75, 75, 75, 100, 125, 125};
      int[] spriteIds = new int[]{13, 14, 15, 16, 17, 18, 19, 20};
      this.game.particleLayer.effects.requestAll(spriteIds);
      Frame[] frames = this.game.particleLayer.effects.loadFrames();

      // size the group to the bounding box of all its frames
      for(int i = 0; i < spriteIds.length; ++i) {
         if(frames[i].offsetX + frames[i].image.getWidth() > this.width) {
            this.width = frames[i].offsetX + frames[i].image.getWidth();
         }

         if(frames[i].offsetY + frames[i].image.getHeight() > this.height) {
            this.height = frames[i].offsetY + frames[i].image.getHeight();
         }
      }

      this.setAnimation(frames, sequence, durations);
   }

   public SpriteGroup2(SpriteGroup2 other) {
      super(other);
   }
}
