/*
 * Builds a face widget over several runStage calls, then animates it from timers. A blink timer
 * toggles the eyes. setText steps through text one character at a time, choosing random letter
 * frames. When no text is playing, an emote alternates two frames. tick only changes timers and
 * indices, and paint reads them to layer the body, mouth, blink, letter and emote frames. paint
 * needs runStage to have reached stage 3, because the frames are null until stage 2 loads them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A speech bubble widget with randomized blinking, speech and emote
 * animations drawn from layers of sprites.
 */
public final class SpeechBubble extends Widget {

  /**
   * Index into mouthFrames; it is 1 only while an emote runs, and paint then skips the blink and
   * letter layers.
   */
  private int mouthFrame;
  private Frame[] mouthFrames;

  private Frame bodyFrame;
  private Frame blinkFrame;
  /**
   * Selected by letterIndex, where -1 means no letter frame is drawn.
   */
  private Frame[] letterFrames;
  private Frame[] emoteFrames;
  
  private boolean eyesOpen;

  private int blinkTimer;

  private int letterIndex;
  /**
   * Position in text of the character being shown; -1 before the first one.
   */
  private int charIndex;
  private String text;
  /**
   * Time left before the next character, reduced by each tick's delta.
   */
  private int charDelay;
  private boolean speaking; // true while text is being spoken

  private int emoteTimer;
  /**
   * -1 means no emote is showing; otherwise 0 or 1 selects an emoteFrames entry.
   */
  private int emoteIndex;
  /**
   * Counts frame switches within one emote; the emote ends when it reaches 5.
   */
  private int emoteStep;
  /**
   * Next runStage step; each call runs one case and then advances it.
   */
  private int stage = 0;

  public final boolean runStage() {
    switch (stage) {
      // The stage-- here followed by stage++ below keeps the stage at 0 until the base widget
      // reports done.
      case 0:
        // init the widget & re-run to chain this
        if (!super.runStage())
          stage--;
        break;
      case 1:
        mouthFrames = new Frame[2];
        emoteFrames = new Frame[2];
        letterFrames = new Frame[2];
        text = "";
        letterIndex = -1;
        charIndex = -1;
        charDelay = 0;
        speaking = false;

        mouthFrame = 0;
        eyesOpen = true;
        // randomBelow(4500) makes the first open-eye period 1500..5999.
        blinkTimer = 1500 + GameBoard.randomBelow(4500);
        emoteIndex = -1;
        emoteStep = 0;
        emoteTimer = 5000 + GameBoard.randomBelow(5000);
        break;
      case 2:
        // load all the contents of the loading batch
        AssetLoader batch = new AssetLoader("/ui/face.bin");
        batch.request(0);
        batch.request(1);
        batch.request(4);
        batch.request(5);
        batch.request(6);
        batch.request(7);
        batch.request(2);
        batch.request(3);
        // Frames are taken by position in the returned array, so positions 0..7 become body,
        // blink, two mouth, two letter and two emote frames.
        Frame[] frames = batch.loadFrames();
        bodyFrame = frames[0];
        blinkFrame = frames[1];
        mouthFrames[0] = frames[2];
        mouthFrames[1] = frames[3];
        letterFrames[0] = frames[4];
        letterFrames[1] = frames[5];
        emoteFrames[0] = frames[6];
        emoteFrames[1] = frames[7];
        batch.clearRequests();
        break;
      case 3:
        // register all parts
        registerFrame(bodyFrame);
        registerFrame(blinkFrame);
        registerFrame(mouthFrames[0]);
        registerFrame(mouthFrames[1]);
        registerFrame(letterFrames[0]);
        registerFrame(letterFrames[1]);
        registerFrame(emoteFrames[0]);
        registerFrame(emoteFrames[1]);
        break;
      default:
        return true;
    }
    stage++;
    return false;
  }

  /**
   * Eyes stay open for 1.5 to 6 s and closed for 0.15 to 0.6 s. While text is spoken, emotes are
   * paused.
   */
  public final void tick(long delta) {
    // close the eyes time. open eyes close eyes..
    this.blinkTimer -= delta;
    if (this.blinkTimer <= 0) {
      eyesOpen = !eyesOpen;
      if (eyesOpen)
        blinkTimer = 1500 + GameBoard.randomBelow(4500);
      else
        blinkTimer = 150 + GameBoard.randomBelow(450);
    }
    
    // advance the spoken text
    if (speaking) {
      this.charDelay -= delta;
      // A space clears the letter frame for 500. Any other character shows letter 0 or 1 for
      // 100..199, or no letter for 50..149.
      if (this.charDelay <= 0) {
        // advance
        this.charIndex++;

        // check for continuation
        if (this.charIndex < text.length()) {

          // check spaces skipping the "letter" animation
          if (text.charAt(charIndex) == ' ') {
            this.letterIndex = -1;
            this.charDelay = 500;
            return;
          }

          // next letter
          int l; // local letter index
          // The loop forces a change of letter on every character; for example, after letter 0
          // only -1 or 1 can follow.
          do {
            // -1, 0 or 1, different from the current one
            l = GameBoard.randomBelow(3) - 1;
          } while (l == this.letterIndex);

          this.letterIndex = l;
          if (this.letterIndex >= 0)
            this.charDelay = 100 + GameBoard.randomBelow(100);
          else
            this.charDelay = 50 + GameBoard.randomBelow(100);

          return;
        }

        // reset
        letterIndex = -1;
        // Past the last character, speech ends and emotes resume after a fresh 5000..9999 wait.
        speaking = false;
        emoteIndex = -1;
        emoteTimer = 5000 + GameBoard.randomBelow(5000);
        mouthFrame = 0;
        text = "";
      }
    } else {

      this.emoteTimer -= delta;
      // An emote shows frame 0 for 600, then frames 1, 0, 1, 0 for 300 each as emoteStep goes
      // 1..4; at step 5 it stops.
      if (this.emoteTimer <= 0)
        if (emoteIndex < 0) {
          // start an emote
          emoteStep = 0;
          emoteIndex = 0;
          emoteTimer = 600;
          mouthFrame = 1;
        } else {
          // next emote
          this.emoteStep++;
          if (this.emoteStep < 5) {
            emoteIndex = 1 - emoteIndex;
            emoteTimer = 300;
          } else {
            // stop
            emoteIndex = -1;
            emoteTimer = 5000 + GameBoard.randomBelow(5000);
            mouthFrame = 0;
          }
        }
    }
  }

  public final void paint(Graphics g) {
    super.paint(g);
    
    // The origin sits one pixel inside the widget padding, and each frame's offset places it
    // relative to that point.
    int x = this.x + this.padX + 1;
    int y = this.y + this.padY + 1;

    g.drawImage(bodyFrame.image, x+bodyFrame.offsetX, y+bodyFrame.offsetY, Graphics.LEFT | Graphics.TOP);
    Frame fr = mouthFrames[mouthFrame]; 
    g.drawImage(fr.image, x+fr.offsetX, y+fr.offsetY, Graphics.LEFT | Graphics.TOP);
    
    if (mouthFrame == 0) {
      if (!eyesOpen)
        g.drawImage(blinkFrame.image, x+blinkFrame.offsetX, y+blinkFrame.offsetY, Graphics.LEFT | Graphics.TOP);
      if (this.letterIndex >= 0)
        g.drawImage(letterFrames[this.letterIndex].image, x+letterFrames[this.letterIndex].offsetX, y+letterFrames[this.letterIndex].offsetY, Graphics.LEFT | Graphics.TOP);
    }
    
    if (this.emoteIndex >= 0)
      g.drawImage(emoteFrames[this.emoteIndex].image, x+emoteFrames[this.emoteIndex].offsetX, y+emoteFrames[this.emoteIndex].offsetY, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Starts speaking the given text, replacing any current text or emote.
   */
  public final void setText(String text) {

    this.text = text;
    // Starting at -1 with a 500 delay means the first character, index 0, appears once 500 of
    // delta has passed.
    this.charIndex = -1;
    this.letterIndex = -1;
    this.charDelay = 500;
    this.speaking = true;

    // forget emote
    emoteIndex = -1;
    mouthFrame = 0;
  }
  
  public final void stopSpeaking() {
    // Does nothing unless text is playing; otherwise it performs the same reset that tick applies
    // after the last character.
    if (speaking) {
      letterIndex = -1;
      speaking = false;
      emoteIndex = -1;
      emoteTimer = 5000 + GameBoard.randomBelow(5000);
      mouthFrame = 0;            
      text = "";
    }
  }
}
