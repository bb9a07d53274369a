/*
 * A three-frame effect: the main constructor loads effect frames 36, 37 and 38, plays them in
 * order with duration 75 each, and grows width and height to the largest offset plus image size
 * among them so the box covers every frame. The second constructor passes another instance to the
 * parent constructor.
 */
package unnamed;

public final class SpriteGroup extends CountedSprite {
   public SpriteGroup(GameBoard gameBoard) {
      super(gameBoard, 5);
      int[] frameOrder = new int[]{0, 1, 2};
      int[] durations = new int[]{75, 75, 75};
      int[] frameIds = new int[]{36, 37, 38};
      this.game.particleLayer.effects.requestAll(frameIds);
      Frame[] frames = this.game.particleLayer.effects.loadFrames();

      for(int index = 0; index < frameIds.length; ++index) {
         if (frames[index].offsetX + frames[index].image.getWidth() > this.width) {
            this.width = frames[index].offsetX + frames[index].image.getWidth();
         }

         if (frames[index].offsetY + frames[index].image.getHeight() > this.height) {
            this.height = frames[index].offsetY + frames[index].image.getHeight();
         }
      }

      this.setAnimation(frames, frameOrder, durations);
   }

   public SpriteGroup(SpriteGroup other) {
      super(other);
   }
}
