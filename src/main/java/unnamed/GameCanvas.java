/*
 * MIDP canvas that turns key events into per-tick input state and forwards painting, updates and
 * pause or resume to the current screen. keyPressed and keyReleased only OR key bits into
 * accumulators. tick latches these once per frame, updates the held mask and clears the
 * accumulators before the screen's update runs. As a result, isPressed, isHeld and anyPressed give
 * the same answer throughout one tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.lanvetia.general.MIDlet;

public final class GameCanvas extends BaseCanvas
{
	public MIDlet          midlet;
	private BaseScreen     screen;
	private AudioController soundPlayer;
	private AudioController musicPlayer;
	private int            pressedKeys;
	private int            releasedKeys;
	private int            heldKeys;
	private int            currentPressed;
	private int            currentReleased;
	private boolean        repeatPending;
	private int            repeatKey;

	public GameCanvas(MIDlet midlet)
	{
		this.midlet = midlet;
		this.screen = ScreenFactory.create(this);
		this.soundPlayer = GameLoop.sounds();
		this.musicPlayer = GameLoop.music();
		this.repeatPending = false;
	}

	@Override
	public final void keyPressed(int key)
	{
		this.pressedKeys |= Fonts.keyBit(key);
	}

	/**
	 * Auto-repeat events are ignored; a key kept down is reported through isHeld instead.
	 */
	@Override
	public final void keyRepeated(int key)
	{
	}

	@Override
	public final void keyReleased(int key)
	{
		this.releasedKeys |= Fonts.keyBit(key);
	}

	@Override
	public final void paint(Graphics g)
	{
		this.screen.paint(g);
		this.soundPlayer.update();
	}

	public final void tick(long time)
	{
		this.currentPressed = this.pressedKeys;
		this.currentReleased = this.releasedKeys;
		// Presses are added before releases are removed, so a key pressed and released within one
		// tick counts as pressed for that tick but is not left held.
		this.heldKeys |= this.currentPressed;
		this.heldKeys &= ~this.currentReleased;
		this.pressedKeys = 0;
		this.releasedKeys = 0;
		this.screen.update(time);
		if (this.repeatPending)
		{
			this.keyReleased(this.repeatKey);
			this.repeatPending = false;
		}
	}

	@Override
	public final void hideNotify()
	{
		this.musicPlayer.pause();
		this.screen.onPause();
	}

	@Override
	public final void showNotify()
	{
		this.screen.onResume();
		this.musicPlayer.resume();
	}

	public final boolean isPressed(int keys)
	{
		if ((this.currentPressed & keys) != 0)
			return true;
		return false;
	}

	public final boolean isHeld(int keys)
	{
		if ((this.heldKeys & keys) != 0)
			return true;
		return false;
	}

	public final void stopScreen()
	{
		if (this.screen != null)
			this.screen.stop();
	}

	public final void quit()
	{
		this.midlet.destroyApp(false);
	}

	public final boolean anyPressed()
	{
		if (this.currentPressed != 0)
			return true;
		return false;
	}
}
