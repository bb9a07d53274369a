/*
 * A parallax scrolling backdrop built in stages: advance() is called until it returns true, then
 * clear() resets scrolling and seeds nine drifting ShotSprites, and update() and render() run each
 * frame. Road, bushes and a front strip move 2 px per update, hills and fence 1 px every second
 * tick, clouds 1 px every fourth tick. Clouds and bushes are tiled from rings of image indices
 * whose head moves on each time a tile scrolls off, and actors cycle through an ObjectPool.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundScene extends BackgroundScene2 {
   private static final int[] layerIds = new int[]{9, 10, 11, 12, 13, 14};
   private Frame[] layers;
   private ObjectPool actorPool;
   private Vector actors;
   private Image skyImage;
   private Image groundImage;
   private Image[] cloudImages;
   private Image hillImage;
   private Image fenceImage;
   private Image[] bushImages;
   private Image roadImage;
   private int cloudY;
   private int bushY;
   /**
    * Each slot picks one of the two cloud images; cloudHead is the slot drawn leftmost and the
    * ring wraps to slot 0.
    */
   private int[] cloudIndices;
   private int[] bushIndices;
   private int cloudCount;
   private int bushCount;
   private int cloudHead;
   private int bushHead;
   /**
    * Pixel offsets of the leftmost tile of each layer; update wraps each one once it reaches minus
    * that layer's tile width.
    */
   private int bushX;
   private int cloudX;
   private int roadX;
   private int hillX;
   private int bushWidth;
   private int cloudWidth;
   private int roadWidth;
   private int hillWidth;
   private int scrollWidth;
   /**
    * Right edge of the front strip's first copy in pixels; it drifts left 2 px per update and is
    * pulled toward the board sprite's right edge.
    */
   private int scrollX;
   private Image scrollImage;
   private int state = 0;

   public BackgroundScene(GameBoard gameBoard) {
      super(gameBoard);
      this.resourcePath = "/background/alps.xml";
      this.bank = new AssetLoader("/background/alps.bin");
   }

   /**
    * Staged loader; returns false while work remains and true once, after which state resets to 0
    * so a later load starts over.
    */
   public final boolean advance() {
      switch(this.state) {
      case 0:
         // While super.advance() is not done the decrement cancels the increment at the end, so
         // state stays 0 and the next call retries; the fall-through into case 3 only reaches that
         // increment.
         if (!super.advance()) {
            --this.state;
         }
      // State 3 does no work and moves to 4, so only the call after it reaches default and returns
      // true.
      case 3:
         break;
      case 1:
         this.game.assetLoader.request(2);
         Frame[] frames = this.game.assetLoader.loadFrames();
         this.game.assetLoader.clearRequests();
         this.scrollImage = frames[0].image;
         this.scrollWidth = this.scrollImage.getWidth();
         this.bank.request(8);
         this.bank.request(7);
         this.bank.request(2);
         this.bank.request(3);
         this.bank.request(6);
         this.bank.request(5);
         this.bank.request(0);
         this.bank.request(1);
         this.bank.request(4);
         frames = this.bank.loadFrames();
         this.bank.clearRequests();
         // Frames are read by position as sky, ground, two clouds, hill, fence, two bushes and
         // road.
         this.skyImage = frames[0].image;
         this.groundImage = frames[1].image;
         this.cloudImages = new Image[2];
         this.cloudImages[0] = frames[2].image;
         this.cloudImages[1] = frames[3].image;
         this.cloudWidth = this.cloudImages[0].getWidth();
         // Enough tiles to span the 176-px screen while the row is shifted left by up to one tile;
         // e.g. a 40-px cloud gives 176/40 + 2 = 6 tiles.
         this.cloudCount = 176 / this.cloudWidth + 2;
         this.cloudIndices = new int[this.cloudCount];
         this.hillImage = frames[4].image;
         this.fenceImage = frames[5].image;
         this.hillWidth = this.hillImage.getWidth();
         this.bushImages = new Image[2];
         this.bushImages[0] = frames[6].image;
         this.bushImages[1] = frames[7].image;
         this.bushWidth = this.bushImages[0].getWidth();
         this.bushCount = 176 / this.bushWidth + 2;
         this.bushIndices = new int[this.bushCount];
         this.roadImage = frames[8].image;
         this.roadWidth = this.roadImage.getWidth();
         // Below the sky image, the 52-px filled band and the ground image; clouds are drawn
         // bottom-anchored and hills top-anchored at this y.
         this.cloudY = 52 + this.skyImage.getHeight() + this.groundImage.getHeight();
         this.bushY = 220 - this.roadImage.getHeight();

         int index;
         for(index = 0; index < this.cloudCount; ++index) {
            this.cloudIndices[index] = GameBoard.randomBelow(this.cloudImages.length);
         }

         for(index = 0; index < this.bushCount; ++index) {
            this.bushIndices[index] = GameBoard.randomBelow(this.bushImages.length);
         }

         // offset is the bottom y of the front strip in render, a third of the road height above y
         // 220; e.g. a 30-px road gives 210.
         this.offset = 220 - this.roadImage.getHeight() / 3;
         this.slot = this.cloudY;
         break;
      case 2:
         this.actors = new Vector();
         this.layers = new Frame[layerIds.length];

         for(int layer = 0; layer < layerIds.length; ++layer) {
            this.bank.request(layerIds[layer]);
         }

         this.layers = this.bank.loadFrames();
         this.bank.clearRequests();

         // Sort layers by image area, largest first
         for(int target = 0; target < layerIds.length - 1; ++target) {
            int largest = target;
            int largestArea = this.layers[largest].image.getWidth() * this.layers[largest].image.getHeight();

            for(int other = target + 1; other < layerIds.length; ++other) {
               int area = this.layers[other].image.getWidth() * this.layers[other].image.getHeight();
               if (area > largestArea) {
                  largest = other;
                  largestArea = area;
               }
            }

            if (largest != target) {
               Frame swapped = this.layers[target];
               this.layers[target] = this.layers[largest];
               this.layers[largest] = swapped;
            }
         }

         // At most nine actors are in the list at once, since clear and update only spawn while
         // the list holds fewer than nine.
         this.actorPool = new ObjectPool(12);
         break;
      default:
         this.state = 0;
         return true;
      }

      ++this.state;
      return false;
   }

   /**
    * Needs advance() to have finished, since actors and the loaded images are used here.
    */
   public final void clear() {
      super.clear();
      this.bushHead = 0;
      this.cloudHead = 0;
      this.bushX = 0;
      this.roadX = 0;
      this.cloudX = 0;
      this.hillX = 0;

      while(this.actors.size() < 9) {
         this.spawnActor();
      }

      this.scatterActors();
      int rightEdge = (this.game.board.sprite.posX >> 8) + this.game.board.sprite.getWidth();
      // Moves scrollX right in steps of 5 toward the board sprite's right edge; e.g. scrollX 0 and
      // edge 103 give 103/5*5 = 100, leaving the edge at most 5 px beyond scrollX.
      if (rightEdge > this.scrollX + 5) {
         int distance = rightEdge - this.scrollX;
         this.scrollX += distance / 5 * 5;
      }

   }

   public final void update(long time, int tick) {
      super.update(time, tick);

      int value;
      int other;
      ShotSprite actor;
      for(value = 0; value < this.actors.size(); ++value) {
         actor = (ShotSprite)this.actors.elementAt(value);
         actor.update(time);
         // Actors whose visible flag is set after updating are removed and returned to the pool;
         // the index steps back so the element shifted into this slot is not skipped.
         if (actor.visible) {
            this.actors.removeElementAt(value);
            --value;
            this.recycleActor(actor);
         }
      }

      if (this.actors.size() < 9) {
         this.spawnActor();
      }

      this.roadX -= 2;
      if (this.roadX <= -1 * this.roadWidth) {
         this.roadX = 0;
      }

      value = this.bushX - 2;
      this.bushX = value;
      if (value <= -1 * this.bushWidth) {
         this.bushX = 0;
         // The slot that just scrolled off the left becomes the rightmost tile: it copies the
         // image of the slot before it, the old rightmost, and re-rolls until it differs, so
         // neighbouring bushes never repeat an image.
         value = this.bushHead > 0 ? this.bushHead - 1 : this.bushCount - 1;
         this.bushIndices[this.bushHead] = this.bushIndices[value];

         for(other = this.bushIndices[this.bushHead]; this.bushIndices[this.bushHead] == other; this.bushIndices[this.bushHead] = GameBoard.randomBelow(this.bushImages.length)) {
         }

         if (this.bushHead < this.bushCount - 1) {
            ++this.bushHead;
         } else {
            this.bushHead = 0;
         }
      }

      this.scrollX -= 2;
      // Skipped while game.frozen; otherwise the same 5-px-step catch-up as in clear.
      if (!this.game.frozen && (value = (this.game.board.sprite.posX >> 8) + this.game.board.sprite.getWidth()) > this.scrollX + 5) {
         other = value - this.scrollX;
         this.scrollX += other / 5 * 5;
      }

      // Hills, and the fence drawn with hillX, move 1 px on even ticks; wrapping adds the tile
      // width back.
      if (tick % 2 == 0) {
         --this.hillX;
         if (hillX <= -1 * this.hillWidth) {
            this.hillX += this.hillWidth;
         }
      }

      if (tick % 4 == 0) {
         --this.cloudX;
         if (cloudX <= -1 * this.cloudWidth) {
            this.cloudX += this.cloudWidth;
            // tick is reused as the index of the slot before cloudHead; clouds rotate their ring
            // the same way as bushes.
            tick = this.cloudHead > 0 ? this.cloudHead - 1 : this.cloudCount - 1;
            this.cloudIndices[this.cloudHead] = this.cloudIndices[tick];

            for(value = this.cloudIndices[this.cloudHead]; this.cloudIndices[this.cloudHead] == value; this.cloudIndices[this.cloudHead] = GameBoard.randomBelow(this.cloudImages.length)) {
            }

            if (this.cloudHead < this.cloudCount - 1) {
               ++this.cloudHead;
            } else {
               this.cloudHead = 0;
            }
         }
      }

   }

   public final void render(Graphics graphics) {
      // Draws back to front: sky and ground, clouds, actors, hills, fence, super.render, road,
      // bushes, then the front strip.
      int skyHeight = this.skyImage.getHeight();
      graphics.setColor(7582961);
      graphics.fillRect(0, skyHeight, 176, 52);

      int step;
      for(step = 0; step < 176; step += this.skyImage.getWidth()) {
         graphics.drawImage(this.skyImage, step, 0, 20);
         graphics.drawImage(this.groundImage, step, skyHeight + 52, 20);
      }

      int cloudPos = this.cloudX;

      int index;
      int cursor;
      // Walks the ring from cloudHead, wrapping to slot 0, until the next tile would start at or
      // past x 176; anchor 36 is BOTTOM|LEFT, so each cloud's bottom sits on cloudY.
      for(cursor = this.cloudHead; cloudPos < 176; cursor = cursor < this.cloudCount - 1 ? cursor + 1 : 0) {
         graphics.drawImage(this.cloudImages[this.cloudIndices[cursor]], cloudPos, this.cloudY, 36);
         cloudPos += this.cloudWidth;
      }

      for(index = 0; index < this.actors.size(); ++index) {
         ((ShotSprite)this.actors.elementAt(index)).draw(graphics);
      }

      index = this.cloudY + this.hillImage.getHeight();

      for(int hillPos = this.hillX; hillPos < 176; hillPos += this.hillWidth) {
         graphics.drawImage(this.hillImage, hillPos, this.cloudY, 20);
      }

      step = this.fenceImage.getHeight();

      // Fence rows fill from the bottom of the hills down to bushY, stepping by fence height and
      // scrolling horizontally with hillX.
      for(int fenceY = index; fenceY < this.bushY; fenceY += step) {
         for(int fenceX = this.hillX; fenceX < 176; fenceX += this.hillWidth) {
            graphics.drawImage(this.fenceImage, fenceX, fenceY, 20);
         }
      }

      super.render(graphics);

      for(cursor = this.roadX; cursor < 176; cursor += this.roadWidth) {
         graphics.drawImage(this.roadImage, cursor, 220, 36);
      }

      cursor = this.bushX;

      for(index = this.bushHead; cursor < 176; index = index < this.bushCount - 1 ? index + 1 : 0) {
         graphics.drawImage(this.bushImages[this.bushIndices[index]], cursor, this.bushY, 36);
         cursor += this.bushWidth;
      }

      // Anchor 40 is BOTTOM|RIGHT, so the cursor is each copy's right edge; copies go leftwards
      // with a 2-px gap until the cursor passes minus the image width.
      for(cursor = this.scrollX; cursor >= -1 * this.scrollWidth; cursor = cursor - this.scrollWidth - 2) {
         graphics.drawImage(this.scrollImage, cursor, this.offset, 40);
      }

   }

   private void spawnActor() {
      int layer = GameBoard.randomBelow(this.layers.length);
      ShotSprite actor = this.obtainActor();
      // band splits 0..load() in 8.8 fixed point into one band per layer; e.g. load() 100 with six
      // layers gives 25600/6 = 4266, and layer 2 gets 8532 plus a draw from randomBelow(8532).
      int band = (this.load() << 8) / this.layers.length;
      int x = layer * band + GameBoard.randomBelow(band << 1);
      // With six layers speedStep is 9/6 = 1, so layer 0, the largest image after the sort, gets 5
      // plus a draw from randomBelow(2); any result under 3 becomes 3 plus a draw from
      // randomBelow(1).
      int speedStep = 9 / this.layers.length;
      int value = speedStep * (this.layers.length - 1 - layer) + GameBoard.randomBelow(speedStep << 1);
      if (value < 3) {
         value = 3 + GameBoard.randomBelow(speedStep);
      }

      actor.launch(this.layers[layer], x, value * -1);
      value = this.actors.size();

      // Inserts before the last actor whose speedX is below the new one's, or at the end when none
      // is, which sets the order render draws them in.
      for(int index = 0; index < this.actors.size(); ++index) {
         if (((ShotSprite)this.actors.elementAt(index)).speedX < actor.speedX) {
            value = index;
         }
      }

      this.actors.insertElementAt(actor, value);
   }

   public final int load() {
      return this.skyImage.getHeight() + 52;
   }

   private ShotSprite obtainActor() {
      ShotSprite actor = (ShotSprite)this.actorPool.obtain();
      // When the pool returns null a fresh ShotSprite is built and reset.
      if (actor == null) {
         actor = new ShotSprite(this.game);
         actor.reset();
      }

      return actor;
   }

   private void recycleActor(ShotSprite actor) {
      if (this.actorPool.release(actor)) {
         actor.reset();
      }
   }

   private void scatterActors() {
      for(int index = 0; index < this.actors.size(); ++index) {
         ShotSprite actor = (ShotSprite)this.actors.elementAt(index);
         // 45056 is the screen width (176) in 8.8 fixed point
         actor.setPosition(GameBoard.randomBelow(45056), actor.posY);
      }

   }
}
