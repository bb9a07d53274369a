/*
 * Drives the whole application as a numbered state machine: update advances the current state by
 * one tick and paint draws according to the same state value. Boot runs in state 0, then in state
 * 2, which spreads initialisation over one call per step: defaults, sound, saved data, rank names,
 * then board and menu panel. State 7 waits for the screen transition and then jumps to nextState.
 * Dialogs are built step by step in state 8 and shown in state 9, a level is entered in state 6
 * and flashed in state 10, and play runs in state 4. Settings and progress persist as one
 * RecordStore record that saveGame writes and loadGame reads in the same field order, and
 * planNextStep decides after each round which dialog opens next.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The core application controller.
// It acts as a state machine that coordinates the specialized sub-systems
// (screen, board, menu panel, sound and dialogs).
public final class MainGame extends BaseScreen{
  /**
   * Only in campaign does substituteRank use rankIndex, and only campaign resets and accumulates
   * the profile fields in startGame and advanceLevel.
   */
  public int mode;// 0: Campaign, 1: Marathon, 2: Speed Dash
  private static final int MODE_CAMPAIGN = 0;
  private static final int MODE_MARATHON = 1;
  private static final int MODE_DASH = 2;
  public ResourcePathTable menu;
  public ChoiceItem choice;// current dialog
  public GameBoard game;// board
	/**
	 * Read by both update and paint: 0 boots, 2 initialises in steps, 3 shows the menu panel, 4
	 * plays, 5 runs a queued action, 6 enters a level, 7 waits for the screen, 8 builds a dialog,
	 * 9 shows it, 10 flashes before play.
	 */
	public int state = 0;
  public boolean vibrationOn;
  public boolean soundOn;
  public SoundPlayer sound;
  public ScrollingGrid screen;
  public Image image;
  public SpeechBubble selector;// guide
  private MenuScreen hud;// in-game menu panel
  public CursorPanel cursorPanel;// overlay in tutorial
  public InfoPanel infoPanel;// overlay
  /**
   * Toggled every 500 ms in state 10; while true, paint draws the prompt line.
   */
  private boolean flashing;
  /**
   * State that state 7 switches to once the screen reports busy; it is then set to -1. Paint in
   * state 7 also draws the board underneath only when this is 4.
   */
  private int nextState;
  /**
   * Sub-step counter shared by states 2 and 8; each call increments it at the end, and a step that
   * is not ready decrements it first so the same step runs again on the next tick.
   */
  private int step;
  /**
   * Milliseconds accumulated in state 10 since the last flash toggle.
   */
  private int flashTimer;
  /**
   * Ten best campaign totals, highest first; endRound inserts into it.
   */
  public int[] topScores;
  public int displayedLevel;
  /**
   * Board health and energy at the start of the saved campaign level, restored by retryLevel.
   */
  private int savedA;
  private int savedB;
  /**
   * Campaign totals summed by advanceLevel from each level's board counters; a roundB of 300 or
   * more makes planNextStep open a tutorial dialog.
   */
  public int roundScore;
  public int roundA;
  public int roundB;
  public int roundC;
  public int roundD;
  public int roundE;
  public int roundF;
  /**
   * Campaign level to resume, or -1 when there is none.
   */
  public int savedLevel;
  // user's progress through the tutorial's milestones.
  private boolean[] achieved; // features that have already been taught
  public boolean tutorialDone; // completing tutorial
  public int pendingSlot; // index of the new high score entry, or -1
  private boolean pendingRefund;// when set, the next stage is entered with game.startFinish()
  /**
   * These descriptor values come from getAppProperty during the first init step, which returns
   * null for a key the descriptor lacks.
   */
  public String paymentText;
  public String paymentCode;
  public String shortNumber;
  public String noSmsText;
  public String game1Name;
  public String game1Code;
  public String game2Name;
  public String game2Code;
  public String game3Name;
  public String game3Code;
  public String friendText;
  public String siteUrl;
  // --- TEXT FORMATTER (replaces the #rank tag) ---
  private String[] rankNames;// text captured from .lng file
  /**
   * Replaces every "#rank" in text with a rank name: entry rankIndex in campaign, entry 0 in other
   * modes. Each pass rebuilds the string and searches again from the start, so "A #rank B #rank"
   * takes two passes. rankNames is filled in the fourth init step, so this needs that step to have
   * run.
   */
  public final String substituteRank(String text) {
      String key = "#rank"; // Define the specific tag format we are hunting for in the text
      int rank;
    if(mode == MODE_CAMPAIGN) {
      rank = rankIndex;
    }else {
      rank = 0;
    }
      int start = text.indexOf(key);// Get the starting index of the tag within the string
          while(start >= 0) {
          String first = text.substring(0,start);
          String last = text.substring(start + key.length(),text.length());
          String newText = rankNames[rank];// Look up the corresponding string from the pre-loaded resource array
          text = first + newText + last;//stitches together
          start = text.indexOf(key);// Search the newly assembled text from the very beginning to see if there are any duplicate tags left to process
          }
      return text;
  }
  /**
   * Milliseconds until the next shake jolt; refilled to 150 each time it runs out.
   */
  private int countdown;
  /**
   * Current shake offset, which paint applies once through translate whenever needsTranslate is
   * set.
   */
  private int shakeX;
  private int shakeY;
  /**
   * Index into rankNames, 0 to 4; applyChoice sets it from a dialog's infoIndex.
   */
  private int rankIndex;
  /**
   * Set when a dialog grants a rank; planNextStep then skips every rank dialog until endRound
   * clears it.
   */
  private boolean hasBonus;
  /**
   * Number of campaign levels in a row finished with at least 90 lines per 100 pieces.
   */
  private int streak;
  /**
   * Remaining shake time in milliseconds; state 7 zeroes it on every transition.
   */
  private long elapsedTime;
  private boolean timerRunning;
  /**
   * Tells paint to shift the drawing origin once; paint clears it after the shift.
   */
  private boolean needsTranslate;  
  /**
   * Current level index; dash mode multiplies its group by 5, so level / 5 always gives the group.
   */
  private int level;  
  /**
   * Three groups of ten stopTick values, highest first, indexed by level / 5.
   */
  public int[][]rankTable;
  /**
   * Best marathon score for each level.
   */
  public int[]levelScores;
  /**
   * Action handed to hud.pressAt when state 5 runs.
   */
  private int actionId;    
  private int actionParam;    
  /**
   * Dialog id chosen by planNextStep; -1 means none yet, and each check there tests it so only the
   * first match opens.
   */
  private int selection;
  /**
   * Copied into game.holding when state 6 enters a level, and cleared once the level is entered.
   */
  private boolean pendingAction;
  /**
   * Marks that this round's chapter or end dialog was already shown; endRound clears it.
   */
  private boolean warned;

  public MainGame(GameCanvas parent) {
 		super(parent);
	}
  
  /**
   * Runs one tick of interval milliseconds for the current state; each branch either returns or
   * breaks, so a state does only its own work per call.
   */
  public final void update(long interval) {
    switch(state) {
    	case 0:
        // initalises CRC
	   		Crc32.init();
	   		// The screen starts hidden, and state 7 hands over to the stepped initialisation in
	   		// state 2 once the screen reports busy.
	   		screen = new ScrollingGrid(this);
	   		screen.hide();
	   		state = 7;
	   		nextState = 2;
        this.step = 0;
        // Translating resources
        try{ // grabbing game language 
                // A failed load is only logged, and boot goes on.
                Texts.load("/lang/ru.lng");
            } catch(Exception e) { 
                Log.write("Error loading lng : " + e);
            }
  			return;
	   	case 2:
        // Flips the screen's pause flag on every init call; the final step sets it to false
        // explicitly.
        screen.pauseActive = !(screen.pauseActive);
        switch(step) {
        case 0:
        // initializing variables
        screen.soundOn = false;
        soundOn = true;
        vibrationOn = true;
        // store top-10 global high scores
        topScores = new int[10];
        // store best score per level
        levelScores = new int[GameBoard.stageDurations.length];
        // store top-10 scores per group of five levels
        rankTable = new int[3][10];
        int s0;
        for(s0 = 0; s0 < 10; s0++) {
            topScores[s0] = 0;
            rankTable[0][s0] = 0;
            rankTable[1][s0] = 0; 
            rankTable[2][s0] = 0;
        }
        for(s0 = 0; s0 < GameBoard.stageDurations.length; s0++) {
            levelScores[s0] = 0;
        }
        displayedLevel = 0;
        savedA = 0;
        savedB = 0;
        // -1 here, in level and in pendingSlot means no saved level, no level and no new
        // high-score entry.
        savedLevel = -1;
        roundScore = 0;
        roundA = 0;
        roundB = 0;
        roundC = 0;
        roundE = 0;
        roundD = 0;
        roundF = 0;
        rankIndex = 0;
        streak = 0;
        tutorialDone = false;
        level = -1;
        pendingSlot = -1;
        // One flag per tutorial dialog, indexed by a dialog's cursorIndex.
        achieved = new boolean[4];
        for(s0 = 0; s0 < 4; s0++) {
            achieved[s0] = false;
        }
        pendingRefund = false;
        pendingAction = false;
        timerRunning = false;
        needsTranslate = false;
       // read the application properties from the .jad
       MIDlet midlet = canvas.midlet;
        paymentText = midlet.getAppProperty("Payment-Text");
        paymentCode = midlet.getAppProperty("Code");
        shortNumber = midlet.getAppProperty("Short-Number");
        noSmsText = midlet.getAppProperty("No-SMS");
        game1Name = midlet.getAppProperty("Game1-Name");
        game1Code = midlet.getAppProperty("Game1-Code");
        game2Name = midlet.getAppProperty("Game2-Name");
        game2Code = midlet.getAppProperty("Game2-Code");
        game3Name = midlet.getAppProperty("Game3-Name");
        game3Code = midlet.getAppProperty("Game3-Code");
        friendText = midlet.getAppProperty("Friend-Text");
        siteUrl = midlet.getAppProperty("SiteURL");
        break;
        case 1:
        // --- Audio Engine Startup ---
        sound = new SoundPlayer(Fonts.soundNames,Fonts.soundFiles,Fonts.soundTypes);
        break;
        case 2:
        // loadGame writes into the arrays created in step 0, so it must come after that step; with
        // no saved record the defaults stay.
        loadGame();//loading all data
      // set up the menu table
        menu = new ResourcePathTable();
        menu.setRegion(1);
        menu.setLayout(1);
        break;
        case 3:
        // stores the actual text strings fetched from the dot-lng file into the rankNames array. 
        this.rankNames = new String[5];
        this.rankNames[0] = Texts.strings[94];
        this.rankNames[1] = Texts.strings[95];
        this.rankNames[2] = Texts.strings[96];
        this.rankNames[3] = Texts.strings[97];
        this.rankNames[4] = Texts.strings[98];
        break;
        case 4:
        // THE CORE ENGINE INITIALIZATION
        // create the board and the menu panel
        this.game = new GameBoard(this, this.canvas);
        this.hud = new MenuScreen(this, this.canvas, this.game);
        break;
        case 5:
        // advanceInit returns false until the board is ready; the decrement cancels the increment
        // below, so this step repeats on the next tick.
        if (!this.game.advanceInit()) {
            this.step--;
        }
        break;
        case 6:
        this.hud.show(30);
        break;
        default:
              // finishing all initializations
        screen.pauseActive = false;
        screen.soundOn = true;
        state = 3;
        break;
        }
        step++;
        return;
    case 7:
        this.screen.update(interval);
        // Once the screen reports busy, the shake timer is cleared and control passes to
        // nextState; resetting nextState to -1 keeps a later state 7 from reusing an old target.
        if (this.screen.busy) {
            this.elapsedTime = 0;
            this.state = this.nextState;
            this.nextState = -1;
            return;
        }
        break;
    case 3:
      // menu panel shown over the screen
        this.screen.update(interval);
        this.hud.update(interval);
        return;
   
    case 4:
      // PRIMARY GAMEPLAY LOOP
        this.game.tick(interval);
        // elapsedTime counts down the whole shake and countdown the time to the next jolt. When
        // the shake ends, the offsets are negated for one last shift and the timer stops.
        if (this.timerRunning) {
            this.elapsedTime -= interval;
            this.countdown = (int)(this.countdown - interval);
            if (this.elapsedTime <= 0) {
                this.shakeX *= -1;
                this.shakeY *= -1;
                this.needsTranslate = true;
                this.timerRunning = false;
                return;
            }
            if (this.countdown <= 0) {
                this.countdown = 150;
                // The new offset is a random signed step minus the previous offset; for example, a
                // previous shakeX of 2 and a random part of -3 give -5.
                this.shakeX = (1 + GameBoard.randomBelow(3)) * GameBoard.randomSign() - this.shakeX;
                this.shakeY = (1 + GameBoard.randomBelow(3)) * GameBoard.randomSign() - this.shakeY;
                this.needsTranslate = true;
                return;
            }
        }
        break;
    case 5:
      // executes the queued action
        if (this.actionId != 29) {
          if(actionId != 24 || actionParam == 5) {
            if(actionId != 25) {
                if(actionId != 16 || actionParam != 0) {
                    playIdleMusic();
                }
              }
          }
        }
        // The menu panel handles the queued action, and control then returns to the menu state.
        hud.pressAt(this.actionId, this.actionParam);
        this.state = 3;
        return;
    case 6:
      //  INITIALIZATION FOR A NEW LEVEL
        this.screen.soundOn = false;
        this.screen.pauseActive = !(this.screen.pauseActive);
        // pendingAction from attemptLevel becomes the board's holding flag for the level being
        // entered.
        this.game.holding = this.pendingAction;
        if (this.game.enterStage(this.level)) {
            this.pendingAction = false;
            // A refund chosen in the last dialog is applied once, right after the stage is
            // entered.
            if (this.pendingRefund) {
                this.game.startFinish();
                this.pendingRefund = false;
            }
            this.playLevelMusic();
            this.state = 10;
            this.flashing = true;
            this.flashTimer = 0;
            this.screen.soundOn = true;
            this.screen.pauseActive = false;
            return;
        }
        break;
    case 8:
      // TUTORIAL DIALOG SYSTEM
        this.screen.pauseActive = !(this.screen.pauseActive);
        switch(this.step) {
        case 0:
             this.screen.soundOn = false;
           this.screen.pauseActive = !(this.screen.pauseActive);
            // An existing bubble is reused; applyChoice drops it when a level follows.
            if (this.selector == null) {
                this.selector = new SpeechBubble();
            }
            break;
        case 1:
            // runStage returns false while the bubble is still preparing, so this step repeats.
            if (!this.selector.runStage()) {
                this.step--;
                break;
            }
            // The bubble sits at the board's left edge, one pixel below its top.
            this.selector.setPosition(this.screen.getBoardX(), this.screen.getBoardY() + 1);
            break;
        case 2:
            this.choice = ChoiceFactory.create(this.selection);
            if (this.choice != null && this.choice.texts != null) {
                // Every text of the dialog has its #rank tags replaced with the current rank name.
                for(int index=0; index < this.choice.texts.length; index++) {
                    this.choice.texts[index] = substituteRank(this.choice.texts[index]);
                }
            }
            break;
        case 3:
            // At most one overlay is built: the cursor panel when cursorIndex is set, otherwise
            // the info panel when infoIndex is set.
            if (this.choice.cursorIndex >= 0) {
                if (this.cursorPanel == null) {
                    this.cursorPanel = new CursorPanel(this.choice.cursorIndex);
                }
                if (!this.cursorPanel.ready()) {
                    this.step--;
                    break;
                }
                this.cursorPanel.place(this.selector.width, this.selector.height);
                // Right-aligns the panel inside the board: with the board at x 0, width 176 and a
                // panel 60 wide, x is 0 + 176 - 1 - 60 = 115.
                this.cursorPanel.moveTo(this.screen.getBoardX() + this.screen.getBoardWidth() - 1 - this.cursorPanel.width, this.screen.getBoardY() + 1);
            } else {
                if (this.choice.infoIndex >= 0) {
                    if (this.infoPanel == null) {
                        this.infoPanel = new InfoPanel(this.choice.infoIndex);
                    }
                    if (!this.infoPanel.ready()) {
                        this.step--;
                        break;
                    }
                    this.infoPanel.place(this.selector.width, this.selector.height);
                    this.infoPanel.moveTo(this.screen.getBoardX() + this.screen.getBoardWidth() - 1 - this.infoPanel.width, this.screen.getBoardY() + 1);
                }
            }
            break;
        default:
            // The cue follows the overlay: the bonus cue with a cursor panel, the fail cue with an
            // info panel.
            if (this.choice.cursorIndex >= 0) {
                playBonusCue();
            } else if (this.choice.infoIndex >= 0) {
                playFailCue();
            }
            // The menu panel fills the board below the bubble, so its top and height both shift by
            // the bubble height plus one.
            this.hud.setBounds(this.screen.getBoardX(), this.screen.getBoardY() + this.selector.height + 1, this.screen.getBoardWidth(), this.screen.getBoardHeight() - this.selector.height - 1);
            this.hud.align = 20;
            this.hud.show(15);
            this.hud.setCursor(11, -1);
            this.state = 9;
            this.screen.pauseActive = false;
            this.screen.soundOn = true;
            break;
        }
        this.step++;
        return;
    case 9:
      // dialog shown; updates its widgets
        this.screen.update(interval);
        this.selector.tick(interval);
        if (this.cursorPanel != null && this.choice.cursorIndex >= 0) {
            this.cursorPanel.update(interval);
        }
        this.hud.update(interval);
        return;
    case 10:
      // pre game flash, waits for a key press
        this.screen.update(interval);
        this.flashTimer = ((int)(this.flashTimer + interval));
        if (this.flashTimer >= 500) {
            this.flashTimer = 0;
            this.flashing = !(this.flashing);
        }
        if (this.canvas.anyPressed()) {
            this.screen.reveal();
            this.state = 7;
            this.nextState = 4;
        }
    }
}

/**
 * Draws the frame for the current state after applying any pending shake offset once. Text is
 * centred at x 88, half the 176-pixel width, with anchor 17 (top, horizontally centred) or 33
 * (bottom, horizontally centred).
 */
public final void paint(Graphics gfx) {
    if (this.needsTranslate) {
        gfx.translate(gfx.getTranslateX() - this.shakeX, gfx.getTranslateY() - this.shakeY);
        this.needsTranslate = false;
    }
    // The clip is reset on every frame to the full 176 by 220 area.
    gfx.setClip(0, 0, 176, 220);
    switch(this.state) {
    case 0:
        gfx.setColor(0x000000);
        gfx.fillRect(0, 0, 176, 220);
        return;
    case 7:
        // The board is drawn under the transition only when it leads into play.
        if (this.nextState == 4) {
            this.game.paint(gfx);
        }
        this.screen.draw(gfx);
        return;
    case 3:
        this.screen.draw(gfx);
        this.hud.paint(gfx);
        return;
    case 4:
        this.game.paint(gfx);
        return;
    case 9:
        this.screen.draw(gfx);
        this.selector.paint(gfx);
        if (this.cursorPanel != null && this.choice.cursorIndex >= 0) {
            this.cursorPanel.draw(gfx);
        }
        if (this.infoPanel != null && this.choice.infoIndex >= 0) {
            this.infoPanel.draw(gfx);
        }
        this.hud.paint(gfx);
        return;
    case 2:
    case 5:
    case 6:
    case 8:
        this.screen.draw(gfx);
        // State 5 draws only the screen; states 2, 6 and 8 also draw the green footer text.
        if (this.state != 5) {
            gfx.setColor(0xFF00);
            gfx.setFont(Fonts.normal);
            // The level name appears only when entering a level outside dash mode, and in campaign
            // only once the tutorial is done; its text index is 282 plus level.
            if (this.state == 6 && this.mode != 2 && (this.tutorialDone || this.mode != 0)) {
                gfx.drawString(Texts.strings[282 + this.level], 88, this.screen.getBoardY(), 17);
            }
            gfx.drawString(Texts.strings[53], 88, this.screen.getBoardY() + this.screen.getBoardHeight(), 33);
            return;
        }
        break;
    case 10:
        this.screen.draw(gfx);
        gfx.setColor(0xFF00);
        gfx.setFont(Fonts.normal);
        if (this.mode != 2 && (this.tutorialDone || this.mode != 0)) {
            gfx.drawString(Texts.strings[282 + this.level], 88, this.screen.getBoardY(), 17);
        }
        if (this.flashing) {
            gfx.drawString(Texts.strings[54], 88, this.screen.getBoardY() + this.screen.getBoardHeight(), 33);
        }
    }
}

/**
 * Writes all settings and progress as one record: two booleans, ten rows of four ints interleaving
 * the global and group tables, one int per level, twelve progress ints, tutorialDone, four
 * tutorial flags, then rankIndex. That comes to 219 bytes plus 4 per level, and the order must
 * match loadGame exactly. Any failure is logged and the save is dropped.
 */
public final void saveGame() {
      try {
      // initialize record storage
          RecordStore storage = RecordStore.openRecordStore("backSTABStorage",true);
          if(storage != null) {
          // setup a byte stream
              ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
          // Initialize the data output stream
              DataOutputStream out = new DataOutputStream(outputStream);
              // write basic gameplay and audio preferences
              out.writeBoolean(this.soundOn);
              out.writeBoolean(this.vibrationOn);
              int count = 0;
              // top 10 global high scores
              while(count < 10) {
                  out.writeInt(this.topScores[count]);
                  out.writeInt(this.rankTable[0][count]);
                  out.writeInt(this.rankTable[1][count]);
                  out.writeInt(this.rankTable[2][count]);
                  ++count;
              }
              // level scores
              count = 0;
              while(count < GameBoard.stageDurations.length) {
                  out.writeInt(this.levelScores[count]);
                  ++count;
              }
              // serializes current profile progress
              out.writeInt(this.displayedLevel);
              out.writeInt(this.savedLevel);
              out.writeInt(this.savedA);
              out.writeInt(this.savedB);
              out.writeInt(this.roundScore);
              out.writeInt(this.roundA);
              out.writeInt(this.roundB);
              out.writeInt(this.roundC);
              out.writeInt(this.roundD);
              out.writeInt(this.roundE);
              out.writeInt(this.roundF);
              out.writeInt(this.streak);
              out.writeBoolean(this.tutorialDone);
              // iterate through the tutorial flowchart checklist
              for(int loop = 0; loop < 4; loop++) {
                  out.writeBoolean(this.achieved[loop]);
              }
              // rank reached
              out.writeInt(this.rankIndex);
          // save byte array and outputs
              byte[] recordData = outputStream.toByteArray();
              // An empty store gets the record through addRecord, which gives it ID 1, the ID that
              // setRecord and getRecord address from then on.
              if(storage.getNumRecords() == 0) {
                  storage.addRecord(recordData, 0, recordData.length);
              } else {
                  storage.setRecord(1, recordData, 0, recordData.length);
              }
          // close all open data streams
              outputStream.close();
              out.close();
              storage.closeRecordStore();
          }
      } catch(Exception loadError) {
          Log.write("saveGameData() : " + loadError);
      }
  }

/**
 * Reads the record written by saveGame in the same order into the existing arrays, so those arrays
 * must already exist. A store without records leaves every field at its default. If the record
 * ends early, reading throws, the fields read so far keep their new values, and the error is
 * logged. The close in finally swallows its own exception, including when the store never opened.
 */
public final void loadGame() {
        RecordStore storage = null;
        try {
            // open storage
            if((storage = RecordStore.openRecordStore("backSTABStorage",true)) != null) {
                if(storage.getNumRecords() > 0) {
                     // retrieve buffer block
                    byte[] outputData = storage.getRecord(1);
                    // open a data input stream
                    DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(outputData));
                    // read config values
                    soundOn = inputStream.readBoolean();
                    vibrationOn = inputStream.readBoolean();
                    int count = 0;
                    // load top score values
                    while(count < 10) {
                        topScores[count] = inputStream.readInt();
                        rankTable[0][count] = inputStream.readInt();
                        rankTable[1][count] = inputStream.readInt();
                        rankTable[2][count] = inputStream.readInt();
                        ++count;
                    }
                    // best score per level
                    count = 0;
                    while(count < GameBoard.stageDurations.length) {
                        levelScores[count] = inputStream.readInt();
                        ++count;
                    }
                    // read profile progress and statistics
                    displayedLevel = inputStream.readInt();
                    savedLevel = inputStream.readInt();
                    savedA = inputStream.readInt();
                    savedB = inputStream.readInt();
                    roundScore = inputStream.readInt();
                    roundA = inputStream.readInt();
                    roundB = inputStream.readInt();
                    roundC = inputStream.readInt();
                    roundD = inputStream.readInt();
                    roundE = inputStream.readInt();
                    roundF = inputStream.readInt();
                    streak = inputStream.readInt();
                    tutorialDone = inputStream.readBoolean();
                    // restore the tutorial flags
                    for(int i = 0; i < 4; i++) {
                        achieved[i] = inputStream.readBoolean();
                    }
                    // rank reached
                    rankIndex = inputStream.readInt();
                }
            }
        } catch(Exception loadError) {
            Log.write("loadGameData() : " + loadError);
        } finally {
            // close the record store
            try { storage.closeRecordStore(); } catch(Exception closeError) {}
        }
    }

	/**
	 * Hides the screen and passes through state 7 to state 5, which hands id and param to the menu
	 * panel.
	 */
	public final void queueAction(int id, int param) {
   		screen.hide();
   		state=0x7;
   		nextState=5;
   		actionId=id;    
   		actionParam=param;
 	}
	
  /**
   * Returning to the app during play queues action 29, so the menu panel takes over instead of
   * play resuming at once.
   */
  public final void onResume() {
   		if(soundOn) {
     		sound.resume();
   		}
   		if(state == 4) {
     		queueAction(29, 0);
   		}
 	}
	
	/**
	 * Sound is paused only while the menu panel or play is active.
	 */
	public final void onPause() {
   		if(state!=3 && state!=4) {
     		return;
   		}
   		if(soundOn) {
     		sound.pause();
   		}
 	}

	/**
	 * The application is ending: its players are closed.
	 */
	public final void stop() {
   		if(sound != null) {
     		sound.close();
   		}
 	}
 

 /**
  * Campaign starts a fresh profile: it stores the board's health and energy for retries, zeroes
  * the totals, and clears the tutorial flags, so planNextStep opens the first tutorial dialog.
  * Dash turns a group number into that group's first level (group 2 becomes level 10), while
  * marathon keeps level as given.
  */
 public final void startGame(int mode,int level) {
    this.mode = mode;
    this.level = level;
    this.game.clearBoard();
    this.game.pendingStage = 0;
    if (this.mode == MODE_CAMPAIGN) {
      this.savedLevel = this.level;
      this.savedA = this.game.board.health;
      this.savedB = this.game.board.energy;
      this.roundScore = 0;
      this.roundA = 0;
      this.roundB = 0;
      this.roundC = 0;
      this.roundD = 0;
      this.roundE = 0;
      this.roundF = 0;
      this.streak = 0;
      this.tutorialDone = false;
      for (int i = 0; i < 4; i++) {
              this.achieved[i] = false;
      }
          this.rankIndex = 0;
  } else {
      if (this.mode == MODE_DASH) {
          this.level *= 5;
      }
  }
    this.planNextStep();
}

  /**
   * Applies what the shown dialog granted: cursorIndex marks a tutorial as taught, and infoIndex
   * sets the rank and hasBonus, each saved at once. A dialog with no message and no refund leads
   * straight to planNextStep; otherwise the level is entered through state 6, with the refund
   * carried in pendingRefund.
   */
  public final void applyChoice() {
     if(this.choice.cursorIndex >= 0) {
          this.achieved[this.choice.cursorIndex] = true;
          this.saveGame();
      }
      if(this.choice.infoIndex >= 0) {
          this.hasBonus = true;
          this.rankIndex = this.choice.infoIndex;
          this.saveGame();
      }
      if(this.choice.cursorIndex >= 0 || this.choice.infoIndex >= 0) {
          this.playIdleMusic();
      }
      // lose the visual overlays entirely
      this.cursorPanel = null;
      this.infoPanel = null;
      if(!this.choice.needsMessage && !this.choice.refund) {
          this.planNextStep();
          return;
      }
      this.pendingRefund = this.choice.refund;
      this.choice = null;
      this.selector = null;
      this.state = 6;
      this.hud.setBounds(this.screen.getBoardX(), this.screen.getBoardY(), this.screen.getBoardWidth(), this.screen.getBoardHeight());
      this.hud.align = 17;
  }

  /**
   * Level music starts only if it is not already playing, then the screen transition leads into
   * play.
   */
  public final void startGame(boolean musicPlaying) {
    if (!musicPlaying) {
        this.playLevelMusic();
    }
    this.screen.reveal();
    this.state = 7;
    this.nextState = 4;
  }

  /**
   * Restores the last saved campaign level and board limits, then opens the dialog for that level.
   */
  public final void retryLevel() {
    this.mode = this.MODE_CAMPAIGN;
    this.level = this.savedLevel;
    this.game.board.health = this.savedA;
    this.game.board.energy = this.savedB;
    // The retried level starts with no score bonus and from its first stage.
    this.game.scoreBonus = 0;
    this.game.pendingStage = 0;
    this.openDialog(resolveScreen(this.level));
}

  /**
   * Queues action 16 through state 5. A frozen board stops with parameter 0. Otherwise, at levels
   * 4, 9 and 14 in campaign or marathon without holding, the next stage is entered directly in
   * state 6 with pendingAction set. Dash always advances pendingStage and enters the next stage.
   */
  public final void attemptLevel() {
    this.screen.hide();
    this.state = 7;
    this.pendingAction = false;
    this.nextState = 5;
    this.actionId = 16;
    if (this.game.frozen) {
        this.game.running = false;
        this.actionParam = 0;
        return;
    }
    this.actionParam = 1;
    // Checking conditions for starting Campaign stages
    if(this.mode == this.MODE_CAMPAIGN) {
        // Outside those levels, or while holding, campaign keeps action 16 with parameter 1,
        // whereas marathon also stops the board.
        if(this.level != 4 && this.level != 9 && this.level != 14 || this.game.holding) {
        } else {
            this.pendingAction = true;
            this.nextState = 6;
        }
    } else if(this.mode == this.MODE_MARATHON) {
        // Checking conditions for starting Marathon mode stages.
        if(this.level != 4 && this.level != 9 && this.level != 14 || this.game.holding) {
            this.game.running = false;
            return;
        }
        this.pendingAction = true;
        this.nextState = 6;
    } else if(this.mode == this.MODE_DASH) {
        this.game.pendingStage++;
        this.nextState = 6;
    }
}

  /**
   * Campaign moves to the next level, raises health, stores the retry values, adds the level
   * counters and updates streak. Marathon records a new best for the level, and dash inserts
   * stopTick into the level's group table.
   */
  public final void advanceLevel() {
    if (this.mode == this.MODE_CAMPAIGN) {
        this.level++;
        this.displayedLevel = this.level;
        // Every fifth level raises board.health to at least 10; other levels raise it to at least 6.
        // It is never lowered.
        if (this.level % 5 == 0) {
            if (this.game.board.health < 10) {
                this.game.board.health = 10;
            }
        } else if (this.game.board.health < 6) {
            this.game.board.health = 6;
        }
        this.savedA = this.game.board.health;
        this.savedB = this.game.board.energy;
        this.roundScore += this.game.scoreBonus;
        this.roundA += this.game.pieceCount;
        this.roundB += this.game.lineCount;
        this.roundC += this.game.comboCount;
        this.roundD += this.game.mergeCount;
        this.roundE += this.game.dropCount;
        this.roundF += this.game.hitCount;
        if (this.game.pieceCount > 0) {
            // Lines per piece as an integer percent: 45 lines over 50 pieces gives 90 and extends
            // the streak, 44 gives 88 and resets it; zero pieces resets it without dividing.
            if (this.game.lineCount * 100 / this.game.pieceCount >= 90) {
                this.streak++;
            } else {
                this.streak = 0;
            }
        } else {
            this.streak = 0;
        }
        this.savedLevel = this.level;
        this.hud.show(23);
        return;
    }
    this.game.running = false;
    // leaderboard Score Tracking
    if (this.mode == this.MODE_MARATHON) {
        if (this.levelScores[this.level] < this.game.scoreBonus) {
            this.pendingSlot = this.level;
            this.levelScores[this.pendingSlot] = this.game.scoreBonus;
            this.hud.show(21);
            this.saveGame();
            return;
        }
        this.hud.show(0);
        return;
    }
    // Finds the first slot the new value beats; setting slot to 11 breaks the loop. pendingSlot
    // is reset to -1 first, so the check below means "no slot".
    this.pendingSlot = -1;
    for(int slot = 0; slot < 10; slot++) {
        if(this.rankTable[this.level / 5][slot] < this.game.stopTick) {
            this.pendingSlot = slot;
            slot = 11;
        }
    }
    if (this.pendingSlot >= 0) {
        // Moves entries down from slot 8 to pendingSlot, dropping slot 9; for pendingSlot 3, slots
        // 3 to 8 move to 4 to 9 and the new value takes slot 3.
        for(int copy = 8; copy >= this.pendingSlot; copy--) {
            this.rankTable[this.level / 5][copy + 1] = this.rankTable[this.level / 5][copy];
        }
        this.rankTable[this.level / 5][this.pendingSlot] = this.game.stopTick;
        this.hud.pressAt(22, this.level / 5);
        this.saveGame();
    } else {
        this.hud.show(0);
    }
}

  /**
   * Once level has passed the last stage the round is over: the resume point is cleared and
   * roundScore is inserted into topScores by the same shift-down insert, then saved even without a
   * new entry. Every call clears the per-round flags and plans the next step.
   */
  public final void endRound() {
    if(this.level < GameBoard.stageDurations.length) {
    } else {
        this.game.running = false;
        this.savedLevel = -1;
        this.pendingSlot = -1;
        for(int slot = 0; slot < 10; slot++) {
            if(this.topScores[slot] < this.roundScore) {
                this.pendingSlot = slot;
                slot = 11;
            }
        }
        if (this.pendingSlot >= 0) {
            for(int copy = 8; copy >= this.pendingSlot; copy--) {
                this.topScores[copy + 1] = this.topScores[copy];
            }
            this.topScores[this.pendingSlot] = this.roundScore;
        }
        this.saveGame();
    }
    this.hasBonus = false;
    this.warned = false;
    this.planNextStep();
}

  /**
   * startGame already planned with tutorialDone false; the second planNextStep replaces that
   * choice now that the tutorial is marked done.
   */
  public final void resetGame() {
    this.startGame(this.MODE_CAMPAIGN, 0);
    this.tutorialDone = true;
    this.saveGame();
    this.planNextStep();
}
  // SOUND UTILITIES
  public final void playLevelMusic() {
    if (this.soundOn) {
        this.sound.stopAll();
        int profile = this.level / 5;
        if(profile == 0) {
            profile = 0;
        } else if(profile == 1) {
            profile = 1;
        } else if(profile == 2) {
            profile = 2;
        }
        this.sound.play(profile);
        this.sound.play(profile, -1);
    }
}

  /**
   * Stops all sound and starts sound 3, used here for menus and queued actions.
   */
  public final void playIdleMusic() {
      if(this.soundOn) {
          this.sound.stopAll();
          this.sound.play(3);
          this.sound.play(3,-1);
    }
}

  /**
   * Stops all sound and starts sound 4, played when a dialog shows the cursor panel.
   */
  public final void playBonusCue() {
      if(this.soundOn) {
          this.sound.stopAll();
          this.sound.play(4);
          this.sound.play(4,0);
    }
}

  /**
   * Stops all sound and starts sound 5, played when a dialog shows the info panel.
   */
  public final void playFailCue() {
      if(this.soundOn) {
          this.sound.stopAll();
          this.sound.play(5);
          this.sound.play(5,0);
    }
}

  public final void playWinCue() {
      if(this.soundOn) {
          this.sound.stopAll();
          this.sound.play(6);
          this.sound.play(6,0);
    }
}

  public final void stopToMenu() {
    this.playIdleMusic();
    this.hud.show(0);
}

  /**
   * Re-enters state 2, which continues from the current step value rather than from 0.
   */
  public final void goToTitle() {
    this.state = 2;
}

  public final void exit() {
    this.canvas.quit();
}

  public final void showHelp() {
    this.hud.show(32);
    this.state = 3;
}

  /**
   * Ends any shake at once, without the final opposite shift that update applies.
   */
  public final void resetTimers() {
    this.timerRunning = false;
    this.needsTranslate = false;
    this.shakeY = 0;
    this.shakeX = 0;
    this.countdown = 0;
    this.elapsedTime = 0;
}

  /**
   * The remaining time only grows, so asking for 300 ms while 500 remain keeps 500; only a new
   * shake picks fresh offsets and a 150 ms countdown.
   */
  public final void startShake(long duration) {
    if(duration > this.elapsedTime) {
        this.elapsedTime = duration;
    }
    if (!this.timerRunning) {
        this.countdown = 150;
        this.timerRunning = true;
        this.needsTranslate = true;
        this.shakeX = (1 + GameBoard.randomBelow(3)) * GameBoard.randomSign();
        this.shakeY = (1 + GameBoard.randomBelow(3)) * GameBoard.randomSign();
    }
}

    /**
     * Picks the next dialog. Every check needs selection still below 0, so the first match wins
     * and the order sets priority: tutorials, then rank dialogs, then the level or end dialogs,
     * then the menu. A round that opens no dialog leaves state unchanged.
     */
    private void planNextStep() {
    this.selection = -1;

    if (this.mode == MODE_CAMPAIGN) {
        
        // --- TUTORIAL DIALOGS, each shown once ---
        if (this.selection < 0 && !this.tutorialDone) {
            this.openDialog(40); 
        }
        if (this.selection < 0 && this.level == 2 && !this.achieved[2]) {
            this.openDialog(32); 
        }
        if (this.selection < 0 && this.level == 7 && !this.achieved[0]) {
            this.openDialog(30); 
        }
        if (this.selection < 0 && this.roundB >= 300 && !this.achieved[3]) { 
            this.openDialog(33); 
        }
        // (level - 1) / 5 equals 2 for levels 11 to 15.
        if (this.selection < 0 && (this.level - 1) / 5 == 2 && !this.game.board.hurt && !this.achieved[1]) {
            this.openDialog(31); 
        }

        // --- RANK DIALOGS, skipped once a rank was granted this round ---
        if (!this.hasBonus) {
            if (this.selection < 0 && this.level == 4 && this.rankIndex < 1) {
                this.openDialog(20);
            }
            
            // Holding with health under 10 offers the next rank, dialog 21 from rank 1 and dialog
            // 22 otherwise.
            if (this.selection < 0 && this.rankIndex < 3 && this.game.holding && this.game.board.health < 10) {
                if (this.rankIndex == 1) {
                    this.openDialog(21);
                } else {
                    this.openDialog(22);
                }
            }

            // two rounds in a row with at least 90% lines per piece
            if (this.selection < 0 && this.streak >= 2 && this.rankIndex > 0 && this.rankIndex < 3) {
                if (this.rankIndex == 1) {
                    this.openDialog(21);
                } else {
                    this.openDialog(22);
                }
                // The streak restarts, so another two qualifying levels are needed for the next
                // offer.
                this.streak = 0; 
            }
        }

        if (this.selection < 0) {
            if (this.level < GameBoard.stageDurations.length) {
                
                // chapter dialog before every fifth level, shown once
                if (!this.warned && this.level > 0 && this.level % 5 == 0) {
                    if ((this.level - 1) / 5 == 0) {
                        this.openDialog(15);
                    } else if ((this.level - 1) / 5 == 1) {
                        this.openDialog(16);
                    }
                    this.warned = true;
                } else {
                    this.openDialog(this.resolveScreen(this.level));
                }
                return;
            }

            // --- CAMPAIGN COMPLETED ---
            if (!this.warned) {
                this.openDialog(17);
                this.warned = true;
            }

            if (this.selection < 0 && this.rankIndex < 4) {
                this.openDialog(23);
            }

            if (this.selection < 0) {
                this.savedLevel = -1; 
                
                // back to the menu panel
                this.state = 3; 
                this.cursorPanel = null; 
                this.infoPanel = null; 
                this.selector = null; 
                this.hud.setBounds(this.screen.getBoardX(), this.screen.getBoardY(), this.screen.getBoardWidth(), this.screen.getBoardHeight());
                this.hud.align = 17; 
                // A pendingSlot of 0 or more means endRound placed a new top score.
                if (this.pendingSlot >= 0) {
                    this.hud.show(20);
                } else {
                    this.hud.show(0);
                }
            }
        }
        return;
    }

    // --- OTHER MODES ---
    if (this.mode == MODE_MARATHON) {
        this.openDialog(this.resolveScreen(this.level));
    } else if (this.mode == MODE_DASH) {
        this.openDialog(41); 
    }
}

  /**
   * Resetting step makes state 8 build the dialog from its first step on the next tick.
   */
  private void openDialog(int sel){
		this.step = 0;
		this.state = 8;
		this.selection = sel;
	}

	/**
	 * Returns mapId while the field level is a valid stage index and 50 otherwise; every caller
	 * here passes that same field.
	 */
	private int resolveScreen(int mapId) {
		if(level>=0 && level<GameBoard.stageDurations.length) {
			return mapId;
		}
		return 50;
	}
}
