/*
 * Draws and animates the walker at the bottom of the stage: it alternates two body frames on a
 * timer, shows one of three state frames that also sets where shots start, and blinks a light
 * under itself while the board is grounded. setState() and the private setSide() keep the current
 * frame, the shot variant, the shot origin and the vertical compensation in step. update() keeps
 * the sprite inside the 176 px width before running the timers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Walker2 extends Sprite2 {

   private Frame[] bodyFrames;
   private Frame[] stateFrames;
   private Frame baseFrame;
   private Frame overlayFrame;
   private Frame[] blinkFrames;
   private Frame lightFrame;
   private int side;
   private int frameOffsetY;
   private int turnTimer;
   private int blinkIndex;
   public int state;
   public int blinkTimer;
   public boolean blinking;


   public Walker2(GameBoard gameBoard) {
      super(gameBoard, 4, 1);
      this.game.tileLayer.unitCounter.request(76);
      this.game.tileLayer.unitCounter.request(77);
      this.game.tileLayer.unitCounter.request(78);
      this.game.tileLayer.unitCounter.request(79);
      this.game.tileLayer.unitCounter.request(74);
      this.game.tileLayer.unitCounter.request(75);
      this.game.tileLayer.unitCounter.request(84);
      this.game.tileLayer.unitCounter.request(85);
      this.game.tileLayer.unitCounter.request(80);
      this.game.tileLayer.unitCounter.request(81);
      this.game.tileLayer.unitCounter.request(82);
      this.game.tileLayer.unitCounter.request(83);
      // Frames come back in request order: three state frames, a second frame, two body frames,
      // base, overlay, three blink frames and the light.
      Frame[] frames = this.game.tileLayer.unitCounter.loadFrames();
      this.stateFrames = new Frame[3];
      this.stateFrames[0] = frames[0];
      this.stateFrames[1] = frames[1];
      this.stateFrames[2] = frames[2];
      this.secondFrame = frames[3];
      this.bodyFrames = new Frame[2];
      this.bodyFrames[0] = frames[4];
      this.bodyFrames[1] = frames[5];
      this.baseFrame = frames[6];
      this.overlayFrame = frames[7];
      this.thirdFrame = this.baseFrame;
      this.blinkFrames = new Frame[3];
      this.blinkFrames[0] = frames[8];
      this.blinkFrames[1] = frames[9];
      this.blinkFrames[2] = frames[10];
      this.lightFrame = frames[11];
      this.spec.type = 3;
      this.spec.speed = GameBoard.scaleY(30);
      this.spec.damage = 1;
      this.setSide(0);
      this.thirdFrame = this.baseFrame;
      this.effectCount = 4;
      this.effectType = 1;
      this.active = true;
   }

   public final void reset() {
      super.reset();
      this.blinkIndex = 0;
      this.blinkTimer = 0;
      this.blinking = false;
      this.setState(2);
      this.setSide(0);
      this.turnTimer = 0;
      // 22528 is 88 px in 1/256-pixel units; y places the base frame's bottom at the
      // getStageType() value.
      this.setPosition(22528, (this.game.getStageType() - this.thirdFrame.image.getHeight() - this.thirdFrame.offsetY) * 256);
      this.speedX = 0;
      this.speedY = 0;
   }

   public final void update(long elapsed) {
      super.update(elapsed);
      // keep the sprite inside the 176 px wide screen
      if(this.posX < 0) {
         this.setPosition(0, this.posY);
      }

      int interval;
      // The right edge is measured from the current body frame's offset and width, so x is clamped
      // to keep that frame inside 176 px.
      if((this.posX >> 8) + this.frame.offsetX + this.frame.image.getWidth() > 176) {
         this.setPosition(176 - this.frame.image.getWidth() - this.frame.offsetX << 8, this.posY);
      }

      this.turnTimer = (int)(this.turnTimer + elapsed);
      // The body frames swap every 300 ms at rest, every 150 ms when moving right and every 450 ms
      // when moving left.
      interval = 300;
      if(this.speedX > 0) {
         interval = 150;
      }

      if(this.speedX < 0) {
         interval = 450;
      }

      if(this.turnTimer >= interval) {
         this.setSide(1 - this.side);
         this.turnTimer = 0;
      }

      if(!this.game.board.grounded) {
         return;
      } else {
         this.blinkTimer = (int)(this.blinkTimer + elapsed);
         // Not blinking, the blink frames advance every 50 ms; once blinking is set, the light
         // frame shows for 300 ms before cycling resumes.
         if(this.blinking && this.blinkTimer >= 300 || !this.blinking && this.blinkTimer >= 50) {
            if(this.blinking) {
               this.blinking = false;
            } else if(this.blinkIndex < this.blinkFrames.length - 1) {
               ++this.blinkIndex;
            } else {
               this.blinkIndex = 0;
            }

            this.blinkTimer = 0;
         }

      }
   }

   public final void draw(Graphics graphics) {
      super.draw(graphics);
      int drawX = this.posX >> 8;
      int drawY = this.posY >> 8;
      // frameOffsetY is added only here, lifting or lowering the state frame to match whichever
      // body frame is shown.
      graphics.drawImage(this.stateFrames[this.state].image, drawX + this.stateFrames[this.state].offsetX, drawY + this.stateFrames[this.state].offsetY + this.frameOffsetY, 20);

      if(this.movingDown) {
            graphics.drawImage(this.overlayFrame.image, drawX + this.overlayFrame.offsetX, drawY + this.overlayFrame.offsetY, 20);
      }

      if(this.game.board.grounded) {
            // The light's centre is horizontally centred on the body frame and sits 2 px below the
            // second frame; anchor 33 (BOTTOM|HCENTER) hangs the image upward from that point.
            drawX = (this.posX >> 8) + this.frame.offsetX + this.frame.image.getWidth() / 2;
            drawY = (this.posY >> 8) + this.secondFrame.offsetY + this.secondFrame.image.getHeight() + 2;
            if(this.blinking) {
               graphics.drawImage(this.lightFrame.image, drawX, drawY, 33);
            } else {
               graphics.drawImage(this.blinkFrames[this.blinkIndex].image, drawX, drawY, 33);
            }
      }

   }

   public final void setState(int state) {
      this.state = state;
      // The state also becomes the shot variant, so the shot type follows the pose shown.
      this.spec.variant = this.state;
      this.alignFrame();
   }

   private void alignFrame() {
      int offsetX = this.stateFrames[this.state].offsetX << 8;
      int offsetY = this.stateFrames[this.state].offsetY << 8;
      switch(this.state) {
      case 0:
         // State 0 puts the shot origin at the left edge's midpoint, state 1 at the right edge's
         // midpoint and state 2 at the top edge's centre; for example, state 1 with offsetX 2 and
         // width 10 gives x = 12 << 8 = 3072.
         offsetY += this.stateFrames[this.state].image.getHeight() << 8 >> 1;
         break;
      case 1:
         offsetX += this.stateFrames[this.state].image.getWidth() << 8;
         offsetY += this.stateFrames[this.state].image.getHeight() << 8 >> 1;
         break;
      case 2:
         offsetX += this.stateFrames[this.state].image.getWidth() << 8 >> 1;
      }

      this.spec.setPosition(offsetX, offsetY);
   }

   private void setSide(int side) {
      this.side = side;
      this.frame = this.bodyFrames[this.side];
      if(this.side == 0) {
         // Side 0 shifts the state frame down by the height difference between the two body
         // frames, and side 1 needs none.
         this.frameOffsetY = this.bodyFrames[1].image.getHeight() - this.bodyFrames[0].image.getHeight();
      } else {
         this.frameOffsetY = 0;
      }

   }
}
