/*
 * Drives the player sprite: it loads its pose and animation frames, keeps its position clamped to
 * x from 0 to 176 and to non-negative y, and picks a left, right or middle pose from its centre x.
 * posX and posY hold pixels shifted left by 8. update() toggles the animation frame, clamps,
 * chooses the pose and calls steer() to place the BulletSpec for that pose. onHit() fires the spec
 * with a speed whose sign depends on the pose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Player extends Shot
{
    public Player(GameBoard game)
    {
        super(game, 19, 1);

        // The slices below take frames by position, so this request order decides which image
        // becomes each pose and animation frame.
        this.game.tileLayer.unitCounter.request(65);
        this.game.tileLayer.unitCounter.request(71);
        this.game.tileLayer.unitCounter.request(68);
        this.game.tileLayer.unitCounter.request(66);
        this.game.tileLayer.unitCounter.request(67);
        this.game.tileLayer.unitCounter.request(72);
        this.game.tileLayer.unitCounter.request(73);
        this.game.tileLayer.unitCounter.request(69);
        this.game.tileLayer.unitCounter.request(70);
        Frame[] frames = this.game.tileLayer.unitCounter.loadFrames();
        // frames[0..2] are the still frames for LEFT, RIGHT and MID; animFrames[pose] holds that
        // pose's two alternating frames.
        this.frames = new Frame[3];
        this.frames[0] = frames[0];
        this.frames[1] = frames[1];
        this.frames[2] = frames[2];
        animFrames = new Frame[3][2];
        animFrames[0][0] = frames[3];
        animFrames[0][1] = frames[4];
        animFrames[1][0] = frames[5];
        animFrames[1][1] = frames[6];
        animFrames[2][0] = frames[7];
        animFrames[2][1] = frames[8];

        pose = MID;

        //power state
        spec = new BulletSpec(this.game, this);
        // These spec fields are set once here; steer() later changes only the spec's position.
        spec.type = 18;
        spec.speed = GameBoard.scaleY(30);
        spec.damage = 1;
        spec.variant = 2;
        effectCount = 4;
        effectType = 4;

        active = true;
    }


    // frame index
    private int frame;
    // animation index
    private int pose;
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int MID = 2;
    // animation storage
    private Frame[] frames;
    private Frame[][] animFrames;


    public final void reset()
    {
        super.reset();

        frame = 0;
        speedX = 0;
        speedY = 0;
        pose = MID;
        // 88 << 8 gives 22528 in fixed point, and y places the sprite's bottom at 216.
        int x = 88;
        int y = 216 - this.getHeight();
        setPosition(x << 8, y << 8);
        steer();
    }


    public final void update(long dt)
    {
        super.update(dt);

        // Alternates 0 and 1 on each update, choosing the animFrames column that draw() and the
        // centre getters use.
        frame = 1 - frame;

        if (posX < 0)
        {
            setPosition(0, posY);
        }
        // This clamp uses the previous pose's frame; with offsetX 0 and width 24, x is held at
        // 152, stored as 152 << 8.
        if ((posX >> 8) + frames[pose].offsetX + frames[pose].image.getWidth() > 176)
        {
            setPosition(((176 - frames[pose].image.getWidth() - frames[pose].offsetX) << 8), posY);
        }
        if (posY < 0)
        {
            setPosition(posX, 0);
        }
        // update the player pose first so that we can steer properly
        if ((posX >> 8) + getWidth() / 2 < 58)
        {
            // A centre below 58 gives LEFT, above 117 gives RIGHT, and 58 to 117 gives MID; posX
            // 40 px with width 24 has centre 52, so LEFT.
            pose = LEFT;
        }
        else if ((posX >> 8) + getWidth() / 2 > 117)
        {
            pose = RIGHT;
        }
        else
        {
            pose = MID;
        }
        steer();
    }


    public final void draw(Graphics canvas)
    {
        super.draw(canvas);

        // Draws the current animation frame over whatever Shot.draw() produced, at the frame's
        // offsets.
        int x = (posX >> 8);
        int y = (posY >> 8);
        canvas.drawImage(animFrames[pose][frame].image,
               x + animFrames[pose][frame].offsetX,
               y + animFrames[pose][frame].offsetY,
               Graphics.TOP | Graphics.LEFT);
    }


    public final Frame getSprite()
    {
        // Returns the still frame for the pose, not the animated one.
        return frames[pose];
    }


    private void steer()
    {
        // Offsets are fixed point; 1024 is 4 << 8. With width 24, MID puts the spec at x 12 px,
        // LEFT at 20 px and RIGHT at 4 px, each 4 px down.
        if (pose == MID)
        {
            spec.setPosition((getWidth() / 2) << 8, 1024);
        }
        else if (pose == LEFT)
        {
            spec.setPosition((getWidth() - 4) << 8, 1024);
        }
        else
        {
            spec.setPosition(1024, 1024);
        }
    }


    public final int getCenterX()
    {
        // Example: offsetX 2 and width 20 add (2 + 10) << 8 = 3072 to posX; the result stays in
        // fixed point.
        return posX + ((animFrames[pose][frame].offsetX +
                        (animFrames[pose][frame].image.getWidth() >> 1)) << 8);
    }


    public final int getCenterY()
    {
        return posY + ((animFrames[pose][frame].offsetY +
                        (animFrames[pose][frame].image.getHeight() >> 1)) << 8);
    }


    public final void onHit()
    {
        // LEFT fires with the positive spec speed, RIGHT with its negation, and MID uses fire()
        // with no argument.
        if (pose == LEFT)
        {
            spec.fire(spec.speed);
        }
        else if (pose == RIGHT)
        {
            spec.fire(-1 * spec.speed);
        }
        else
        {
            spec.fire();
        }
    }

} // class Player
