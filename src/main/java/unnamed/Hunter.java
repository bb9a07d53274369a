/*
 * Runs a boss-like enemy as a phase machine driven by update(): it enters from the left with
 * firing locked (0), fires volleys (1), flies to a random point (2), rises above the top edge and
 * waits (3), dives onto the player and sits there (4), or explodes (5). Phases 2 and 4 both end in
 * chooseTarget or return to volley phase 1, and phase 1 randomly picks between a dive and a new
 * target. consume() drains energy from outside and switches to phase 5 at zero. Positions, speeds
 * and targets are in 1/256-pixel units, as the shifts by 8 show.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hunter extends Shot {

   /**
    * Movement step used by phases 2, 3 and 4; phase 4 dives at four times this value.
    */
   private static final int SPEED = GameBoard.scaleX(12);
   public Frame body;
   private Frame[] frames;
   private int phase;
   private int phaseTimer;
   private int mode;
   private int shots;
   private int timer;
   private int frameIndex;
   private int explodeTimer;
   private int flashTimer;
   private boolean movingLeft;
   private boolean movingDown;
   private int targetX;
   private int targetY;


   public Hunter(GameBoard gameBoard) {
      super(gameBoard, 23, 1);
      this.game.tileLayer.unitCounter.request(43);
      this.game.tileLayer.unitCounter.request(44);
      this.game.tileLayer.unitCounter.request(45);
      this.game.tileLayer.unitCounter.request(46);
      // The four requested frames come back as the body plus the three animation frames that
      // update() cycles through.
      Frame[] loaded = this.game.tileLayer.unitCounter.loadFrames();
      this.body = loaded[0];
      this.frames = new Frame[3];
      this.frames[0] = loaded[1];
      this.frames[1] = loaded[2];
      this.frames[2] = loaded[3];
      // Places the shot origin at the centre of the sprite, converted to 1/256-pixel units.
      this.spec.setPosition(this.getWidth() / 2 << 8, this.getHeight() / 2 << 8);
      this.spec.type = 1;
      this.spec.speed = GameBoard.scaleY(12);
      this.spec.damage = 1;
      this.spec.variant = 3;
      this.effectCount = 5;
      this.effectType = 0;
      this.targetKind = -2;
   }

   public final Frame getSprite() {
      return this.body;
   }

   public final void reset() {
      super.reset();
      // Starts just below the icon bar, moving horizontally until phase 0 sees it reach 88 px.
      this.setPosition(this.posX, this.game.getIconBarHeight() + GameBoard.scaleY(10) << 8);
      this.speedX = GameBoard.scaleX(3 * this.DIRECTIONS[1]);
      this.energy = 100;
      this.phase = 0;
      this.phaseTimer = 0;
      this.frameIndex = 0;
   }

   public final void update(long elapsed) {
      super.update(elapsed);
      // Steps the overlay frame 0, 1, 2, 0 on each update, independent of elapsed time.
      if(this.frameIndex < this.frames.length - 1) {
         ++this.frameIndex;
      } else {
         this.frameIndex = 0;
      }

      int top;
      int left;
      CountedSprite effect;
      switch(this.phase) {
      case 0:
         this.game.lockFire();
         // Firing stays locked while entering and is unlocked only here, once the shot origin
         // reaches x = 88 px.
         if(this.posX + this.spec.offsetX >> 8 >= 88) {
            this.speedX = 0;
            this.phaseTimer = 0;
            this.phase = 1;
            // Mode 0 uses shot type 1 and fires two shots per volley; mode 1 uses type 10, one
            // shot, and ends the phase after three volleys.
            this.mode = GameBoard.randomBelow(2);
            if(this.mode == 0) {
               this.spec.type = 1;
            } else {
               this.spec.type = 10;
            }

            this.shots = 0;
            this.game.unlockFire();
            // The timer starts at a random value and the phase ends at 5000, so the wait is
            // random; a start of 3000 gives 2000 ms of volleys.
            this.timer = GameBoard.randomBelow(5000);
         }
         break;
      case 1:
         // A volley every 250 ms, so mode 1 reaches its three shots after about 750 ms.
         if((this.phaseTimer = (int)(this.phaseTimer + elapsed)) >= 250) {
            this.onHit();
            this.phaseTimer = 0;
            ++this.shots;
         }

         this.timer = (int)(this.timer + elapsed);
         if(this.timer < 5000 && (this.mode != 1 || this.shots < 3)) {
            return;
         }

         // One chance in six to climb off-screen for a later dive; otherwise a new random target
         // is picked.
         if(GameBoard.randomBelow(6) == 0) {
            this.targetX = this.posX;
            // Target y is minus the combined body and frame height minus one, so the whole sprite
            // ends up above the screen top.
            this.targetY = -1 * (this.body.image.getHeight() + this.frames[this.frameIndex].image.getHeight() + 1);
            this.targetY <<= 8;
            this.speedX = 0;
            this.speedY = -1 * SPEED;
            this.phase = 3;
            this.timer = GameBoard.randomBelow(5000);
            return;
         }

         this.chooseTarget();
         break;
      case 2:
         // Each axis stops when it is within one step of the target (SPEED times elapsed) or has
         // passed it, judged by the direction recorded in chooseTarget.
         if(Math.abs(this.posX - this.targetX) <= SPEED * elapsed) {
            this.speedX = 0;
         }

         if(Math.abs(this.posY - this.targetY) <= SPEED * elapsed) {
            this.speedY = 0;
         }

         if(this.movingLeft && this.posX < this.targetX || !this.movingLeft && this.posX > this.targetX) {
            this.speedX = 0;
         }

         if(this.movingDown && this.posY < this.targetY || !this.movingDown && this.posY > this.targetY) {
            this.speedY = 0;
         }

         // Both axes stopped means arrival, so the volley phase restarts with a fresh mode and a
         // random timer.
         if(this.speedX == 0 && this.speedY == 0) {
            this.phaseTimer = 0;
            this.timer = GameBoard.randomBelow(5000);
            this.mode = GameBoard.randomBelow(2);
            if(this.mode == 0) {
               this.spec.type = 1;
            } else {
               this.spec.type = 10;
            }

            this.shots = 0;
            this.phase = 1;
            return;
         }
         break;
      case 3:
         // speedY is zero only after the climb has ended, so this branch is the off-screen wait,
         // which ends at 5000 ms on the random timer.
         if(this.speedY == 0) {
            if((this.timer = (int)(this.timer + elapsed)) >= 5000) {
               // drop onto the player from above
               left = this.game.board.sprite.posX + (this.game.board.sprite.getWidth() << 8) / 2 - (this.getWidth() << 8) / 2;
               top = this.posY;
               this.setPosition(left, top);
               this.phase = 4;
               this.speedY = SPEED * 4;
               // Lands so the hunter's bottom sits above the player's top edge, with a quarter of
               // the overlay frame's height overlapping it.
               this.targetY = this.game.board.sprite.posY + (this.game.board.sprite.getSprite().offsetY << 8) - (this.getHeight() << 8) - (this.frames[this.frameIndex].image.getHeight() << 8) / 4;
               this.timer = 0;
               return;
            }
         } else if(this.posY < this.targetY) {
            this.speedY = 0;
            return;
         }
         break;
      case 4:
         if(this.speedY == 0) {
            // After landing, every update whose overlay frame overlaps the player calls
            // takeDamage(1), for up to 1000 ms before moving on.
            if(this.game.board.hitTest(this.posX + (this.frames[this.frameIndex].offsetX << 8), this.posY + (this.frames[this.frameIndex].offsetY << 8), this.frames[this.frameIndex].image.getWidth() << 8, this.frames[this.frameIndex].image.getHeight() << 8)) {
               this.game.board.takeDamage(1);
            }

            this.timer = (int)(this.timer + elapsed);
            if(this.timer >= 1000) {
               this.chooseTarget();
            }
         } else if(this.posY >= this.targetY) {
            this.speedY = 0;
            return;
         }
         break;
      case 5:
         // flashTimer starts at 250 in consume(), so the first particle appears on the first
         // update of this phase.
         if((this.flashTimer = (int)(this.flashTimer + elapsed)) >= 250) {
            this.flashTimer = 0;
            effect = this.game.particleLayer.obtain(this.effectType);
            left = this.posX + (this.body.offsetX << 8);
            top = this.posY + (this.body.offsetY << 8);
            int right = left + (this.body.image.getWidth() << 8);
            int bottom = top + (this.body.image.getHeight() << 8);
            // Puts the effect's centre at a random point inside the body image's rectangle.
            effect.setPosition(left + GameBoard.randomBelow(right - left) - (effect.width >> 1 << 8), top + GameBoard.randomBelow(bottom - top) - (effect.height >> 1 << 8));
            this.game.addEffect(effect);
         }

         this.explodeTimer = (int)(this.explodeTimer + elapsed);
         if(this.explodeTimer >= 5000) {
            this.fire();
         }
      }

   }

   public final void onHit() {
      // Passes a random value from about -speed up to speed; mode 0 adds a second shot with its
      // own value.
      this.spec.fire(-1 * this.spec.speed + GameBoard.randomBelow(this.spec.speed * 2));
      if(this.mode == 0) {
         this.spec.fire(-1 * this.spec.speed + GameBoard.randomBelow(this.spec.speed * 2));
      }

   }

   public final void draw(Graphics graphics) {
      super.draw(graphics);
      graphics.drawImage(this.frames[this.frameIndex].image, (this.posX >> 8) + this.frames[this.frameIndex].offsetX, (this.posY >> 8) + this.frames[this.frameIndex].offsetY, 20);
   }

   public final void consume(int amount) {
      // The score gains only the energy actually removed: with energy 3 and amount 5, the score
      // rises by 3 and energy drops to 0.
      if(this.energy >= amount) {
         this.energy -= amount;
         this.score += amount;
      } else {
         this.score += this.energy;
         this.energy = 0;
      }

      // Checking the phase keeps later hits from restarting the explosion timers.
      if(this.phase != 5 && this.energy <= 0) {
         this.explodeTimer = 0;
         this.flashTimer = 250;
         this.phase = 5;
      }

   }

   public final boolean isInBounds() {
      // Returns true in every phase, including while phase 3 holds the hunter above the top edge.
      return true;
   }

   private void chooseTarget() {
      this.targetX = GameBoard.randomBelow(176 - this.getWidth());
      // y ranges from minus half the body height up to a bottom limit; that limit is the
      // getStageType() value minus the player sprite's height, the overlay frame's height, half
      // the body height and one.
      this.targetY = -1 * this.body.image.getHeight() / 2 + GameBoard.randomBelow(this.game.getStageType() - this.game.board.sprite.getHeight() - this.frames[this.frameIndex].image.getHeight() - this.body.image.getHeight() / 2 - 1);
      this.targetX <<= 8;
      this.targetY <<= 8;
      this.phase = 2;
      this.speedX = GameBoard.signOf(this.targetX - this.posX) * SPEED;
      this.speedY = GameBoard.signOf(this.targetY - this.posY) * SPEED;
      // Records the starting direction on each axis so phase 2 can tell when a target has been
      // overshot; movingDown is true when the current y is greater than the target's.
      this.movingLeft = this.posX > this.targetX;
      this.movingDown = this.posY > this.targetY;
   }
}
