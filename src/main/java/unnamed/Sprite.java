package unnamed;

/**
 * An animation that plays once: order[i] picks the frame of step i, shown for delays[i] ms. After
 * the last step it sets expired and stays on the last frame.
 */
public class Sprite extends Actor2
{
    public Frame[] frames;
    public int[] order;
    public int[] delays;
    public int index;
    public int timer;
    public boolean expired;

    public Sprite(GameBoard game)
    {
        super(game);
    }

    /**
     * The copy shares the frames, order and delays of src and starts at the first step.
     */
    public Sprite(Sprite src)
    {
        super(src);
        this.frames = src.frames;
        this.order = src.order;
        this.delays = src.delays;
        this.index = 0;
        this.timer = 0;
        this.expired = false;
    }

    public final void setAnimation(Frame[] frames, int[] order, int[] delays)
    {
        this.frames = frames;
        this.order = order;
        this.delays = delays;
        this.index = 0;
        this.timer = 0;
        this.expired = false;
    }

    public void reset()
    {
        super.reset();
        this.index = 0;
        this.timer = 0;
        this.expired = false;
    }

    public void update(long elapsedTime)
    {
        if (this.expired)
            return;
        this.timer += (int)elapsedTime;
        // delays is indexed by step like order, so both need order.length entries. One long update
        // can pass several steps: delays 50, 50, 50 and 120 ms end on step 2 with 20 ms.
        while (this.timer >= this.delays[this.index])
        {
            this.timer -= this.delays[this.index];
            // On the last step the leftover time is dropped and index stays put, so getSprite
            // keeps the last frame.
            if (this.index == this.order.length - 1)
            {
                this.expired = true;
                return;
            }
            this.index++;
        }
    }

    public Frame getSprite()
    {
        // order holds indices into frames, so one frame can appear in several steps.
        return this.frames[this.order[this.index]];
    }
}
