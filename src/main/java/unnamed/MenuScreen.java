/*
 * Builds and drives the game's menu screens on top of ScrollMenu. pressAt turns a screen number
 * into wrapped text items and two soft keys, and tags them with action codes and arguments.
 * perform carries out those codes: it switches screens, starts, retries or saves games, toggles
 * settings and sends messages. setCursor defers every action except 11 to the next update, so wait
 * text (string 10) is painted first. When an action leaves completed false, as the message sends
 * do, update keeps the menu blank and blinks game.screen.pauseActive until onSendSucceeded or
 * onSendFailed shows a result screen and sets completed.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Screen numbers passed to pressAt also index the inherited per-screen offsets and indexes arrays.
 * The tags given to add and setSoftKey are (action, argument) pairs for perform, and action 0 with
 * argument n means show screen n.
 */
public final class MenuScreen extends ScrollMenu {

    /**
     * Milliseconds counted in the waiting phase (state 2). Each update adds 50, and the
     * pauseActive flag flips when the count reaches 500.
     */
    private int elapsed;
    /**
     * Which send is in flight: 8 for the order message, 11 for the message to a friend. The send
     * callbacks read it to choose the result screen.
     */
    private int nextAction;
    /**
     * Board whose running, stageIndex, stopTick, scoreBonus and needsSave values feed the main
     * menu, the end screen and the save checks in perform.
     */
    private GameBoard player;
    /**
     * Position in game.choice.texts of the last line added to screen 15, or -1 before the first
     * line is added.
     */
    private int listIndex;
    private MainGame game;
    /**
     * The 35 passed up equals the count of screen numbers pressAt handles, 0 through 34.
     */
    public MenuScreen(MainGame mainGame, GameCanvas gameCanvas, GameBoard gameBoard) {
        super(gameCanvas, 35);

        game = mainGame;
        player = gameBoard;
        elapsed = 0;

        // Gives the menu the same rectangle as the board reported by game.screen.
        setBounds(game.screen.getBoardX(), game.screen.getBoardY(), game.screen.getBoardWidth(), game.screen.getBoardHeight());
    }

    /**
     * Rebuilds the menu as screen type. It clears the old items, sets layout, adds items and soft
     * keys, then relayouts once at the end. Layout 0 goes with screens whose items carry action
     * tags, and 1 goes with plain text pages. The state parameter shadows the inherited field and
     * is read only by screens 16 (outcome), 22 (rankTable row), 24 and 25 (message offset).
     */
    public final void pressAt(int type, int state) {
        // perform later reads index to know which screen is up, for the highlighted-item lookup
        // and for the save checks tied to screen 16.
        index = type;
        clear();
        switch (index) {
            // Every item here carries (0, n) and opens screen n. The one exception is the site
            // item when Unlocks reports availability, which runs action 23 instead.
            case 0: { // main

                layout = 0;

                // While a game runs, the first item opens screen 6, which adds a (4, 0) start item
                // before a link to screen 14. Otherwise the first item goes straight to screen 14.
                if (player.running) {
                    add(new TextItem(TextWrap.wrap(Texts.strings[21], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00), 0, 6);
                } else {
                    add(new TextItem(TextWrap.wrap(Texts.strings[21], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00), 0, 14);
                }

                add(new TextItem(
                        TextWrap.wrap(Texts.strings[2], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 1);

                add(new TextItem(
                        TextWrap.wrap(Texts.strings[19], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 5);

                add(new TextItem(
                        TextWrap.wrap(Texts.strings[3], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 2);

                add(new TextItem(
                        TextWrap.wrap(Texts.strings[4], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 3);

                // The friend-message item appears only when noSmsText is null and friendText is
                // set.
                if (null == game.noSmsText && null != game.friendText) {
                    add(new TextItem(
                            TextWrap.wrap(Texts.strings[36], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00), 0, 11);
                }

                // The site item appears only with a siteUrl. Unlocks.isAvailable decides whether
                // choosing it runs action 23 or just shows the address on screen 19.
                if (null != game.siteUrl) {
                    if (Unlocks.isAvailable()) {
                        add(new TextItem(
                                TextWrap.wrap(Texts.strings[73], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00), 23, -1);
                    } else {
                        add(new TextItem(
                                TextWrap.wrap(Texts.strings[73], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00), 0, 19);
                    }
                }

                add(new TextItem(
                        TextWrap.wrap(Texts.strings[5], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 4);

                // The left key runs action 1, which performs the highlighted item's tag. The right
                // key opens the exit prompt, screen 4.
                setSoftKey(0, Texts.strings[7], 1, -1);
                setSoftKey(1, Texts.strings[5], 0, 4);
                break;
            }
            // The labels show the current values, so actions 7 and 17 call show(1) after toggling
            // to rebuild them.
            case 1: { // settings
                layout = 0;

                // Example: string 15, then ": ", then string 16 when sound is on or string 17 when
                // it is off.
                String s = new StringBuffer().append(Texts.strings[15]).append(": ").append(game.soundOn ? Texts.strings[16] : Texts.strings[17]).toString();

                // 7 is the sound toggle in perform, and 17 below is the vibration toggle.
                add(new TextItem(TextWrap.wrap(s, Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 7);

                s = new StringBuffer().append(Texts.strings[61]).append(": ").append(game.vibrationOn ? Texts.strings[16] : Texts.strings[17]).toString();

                add(new TextItem(TextWrap.wrap(s, Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 17);

                // The right key returns to the main menu, screen 0.
                setSoftKey(0, Texts.strings[13], 1, -1);
                setSoftKey(1, Texts.strings[12], 0, 0);
                break;
            }
            // Both items open the text pages 27 and 28, whose back keys return here to screen 2.
            case 2: {
                layout = 0;

                add(new TextItem(TextWrap.wrap(Texts.strings[57], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 27);

                add(new TextItem(TextWrap.wrap(Texts.strings[58], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 28);

                setSoftKey(0, Texts.strings[7], 1, -1);
                setSoftKey(1, Texts.strings[12], 0, 0);
                break;
            }
            case 3: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[11], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(1, Texts.strings[12], 0, 0);
                break;
            }
            // Yes runs action 2, which calls game.exit. No rebuilds the main menu.
            case 4: { // exit
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[6], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(0, Texts.strings[8], 2, -1);
                setSoftKey(1, Texts.strings[9], 0, 0);
                break;
            }
            // Clearing pendingSlot means the lists opened from here (20, 21 and, through 31, 22)
            // highlight no entry. Their back keys then lead back here instead of to the main menu.
            case 5: { // high score
                game.pendingSlot = -1;
                layout = 0;
                add(new TextItem(TextWrap.wrap(Texts.strings[42], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 20);
                add(new TextItem(TextWrap.wrap(Texts.strings[50], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 21);
                add(new TextItem(TextWrap.wrap(Texts.strings[51], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 31);
                setSoftKey(0, Texts.strings[7], 1, -1);
                setSoftKey(1, Texts.strings[12], 0, 0);
                break;
            }
            // Resetting offsets[6] and indexes[6] puts the view at the top and the cursor on the
            // first item each time this screen opens.
            case 6: {
                offsets[6] = 0;
                indexes[6] = 0;
                layout = 0;

                // (4, 0) runs game.startGame(false). The second item opens screen 14.
                add(new TextItem(TextWrap.wrap(Texts.strings[1], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 4, 0);

                add(new TextItem(TextWrap.wrap(Texts.strings[0], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 14);

                setSoftKey(0, Texts.strings[7], 1, -1);
                setSoftKey(1, Texts.strings[12], 0, 0);
                break;
            }
            // The second item opens the screen 26 prompt, and the right key returns to screen 14.
            case 7: {
                offsets[7] = 0;
                indexes[7] = 0;
                layout = 0;

                add(new TextItem(TextWrap.wrap(Texts.strings[52], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 5);

                add(new TextItem(TextWrap.wrap(Texts.strings[0], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 26);

                setSoftKey(0, Texts.strings[7], 1, -1);
                setSoftKey(1, Texts.strings[12], 0, 14);
                break;
            }
            // When noSmsText is null, the left key sends the order through action 8. Otherwise the
            // text carries the payment code and short number, and only the back key is set.
            case 8: { // order menu
                layout = 1;
                String s = Texts.strings[22];
                if (null == game.noSmsText) {
                    s += " " + Texts.strings[23];
                    setSoftKey(0, Texts.strings[31], 8, -1);
                    setSoftKey(1, Texts.strings[32], 0, 0);
                } else {
                    setSoftKey(1, Texts.strings[32], 0, 0);
                    s += " " + Texts.strings[24] + " " + game.paymentCode + " " +
                            Texts.strings[25] + " " + game.shortNumber;
                    
                }

                // Product lines follow, one for each non-null game name, each paired with its code
                // and preceded by string 27 and the short number.
                s += "\n";
                s += Texts.strings[26] + " " + game.paymentText;

                if (game.game1Name != null || game.game2Name != null || game.game3Name != null) {
                    s += "\n" + Texts.strings[27] + " " + game.shortNumber + "\n";
                    if (game.game1Name != null) {
                        s += "\n" + game.game1Name + " : " + game.game1Code;
                    }
                    if (game.game2Name != null) {
                        s += "\n" + game.game2Name + " : " + game.game2Code;
                    }
                    if (game.game3Name != null) {
                        s += "\n" + game.game3Name + " : " + game.game3Code;
                    }
                }

                // Wraps at width rather than textWidth, as screens 9 to 13 and 33 do.
                add(new TextItem(TextWrap.wrap(s, Fonts.normal, width),
                        Fonts.normal,
                        0xFF00));

                break;
            }
            // Shown after a failed order send, repeating the payment code and short number. The
            // left key returns to the main menu.
            case 9: { // sending failed
                layout = 1;
                String s = Texts.strings[28];
                s += "\n\n";
                s += Texts.strings[30] + " " + Texts.strings[24] + " " + game.paymentCode + " " +
                        Texts.strings[25] + " " + game.shortNumber;
                add(new TextItem(TextWrap.wrap(s, Fonts.normal, width),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(0, Texts.strings[34], 0, 0);
                break;
            }
            // Shown by onSendSucceeded after an order send.
            case 10: { // message sent
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[33], Fonts.normal, width),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(0, Texts.strings[34], 0, 0);
                break;
            }
            // The left key opens the text box through action 10. Its result arrives in
            // onTextEntered or onTextCancelled.
            case 11: { // send msg menu
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[37], Fonts.normal, width),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(0, Texts.strings[34], 10, -1);
                setSoftKey(1, Texts.strings[12], 0, 0);
                break;
            }
            // Shown by onSendFailed after a friend send.
            case 12: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[28], Fonts.normal, width),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(0, Texts.strings[34], 0, 0);
                break;
            }
            // Shown by onSendSucceeded after a friend send.
            case 13: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[29], Fonts.normal, width),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(0, Texts.strings[34], 0, 0);
                break;
            }
            // The first item opens screen 7 when a saved level exists (savedLevel >= 0) and the
            // screen 26 prompt otherwise. The other two items open the stage list (17) and the
            // challenge choice (18).
            case 14: {
                layout = 0;

                if (game.savedLevel >= 0) {
                    add(new TextItem(TextWrap.wrap(Texts.strings[42], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00), 0, 7);
                } else {
                    add(new TextItem(TextWrap.wrap(Texts.strings[42], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00), 0, 26);
                }
                add(new TextItem(TextWrap.wrap(Texts.strings[50], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 17);
                add(new TextItem(TextWrap.wrap(Texts.strings[51], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 0, 18);
                setSoftKey(0, Texts.strings[7], 1, -1);
                setSoftKey(1, Texts.strings[12], 0, 0);
                break;
            }
            case 15: { // scrolling list, filled line by line by action 11
                offsets[15] = 0;
                layout = 1;
                // -1 makes the first action 11 append texts[0]. The screen starts with no items.
                listIndex = -1;
                setSoftKey(0, Texts.strings[48], 11, -1);
                setSoftKey(1, Texts.strings[49], 12, -1);
                break;
            }
            case 16: { // game end screen
                layout = 1;
                // state 0 is one outcome and any other value is the other. The soft keys send mode
                // 0 to a retry (action 5), mode 2 to action 13, and other modes back to the menu.
                if (state == 0) {

                    // Win branch: the stage name is skipped in mode 2, which shows a time further
                    // down instead.
                    game.playWinCue();
                    if (game.mode != 2) {
                        // Stage names start at string 282, so player.stageIndex must be within the
                        // string table.
                        add(new TextItem(TextWrap.wrap(Texts.strings[282 + player.stageIndex], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00));
                        add(new SpacerItem(4, 4));
                    }
                    add(new TextItem(TextWrap.wrap(Texts.strings[18], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00));
                    add(new SpacerItem(4, 4));
                    if (game.mode == 0) {
                        setSoftKey(0, Texts.strings[39], 5, -1);
                        setSoftKey(1, Texts.strings[32], 0, 0);
                    } else {
                        if (game.mode == 2) {
                            setSoftKey(0, Texts.strings[34], 13, -1);
                        } else {
                            setSoftKey(0, Texts.strings[34], 0, 0);
                        }
                    }
                } else {
                    // Loss branch: the left key runs action 13 in every mode, and only mode 0 adds
                    // a retry on the right key.
                    if (game.mode != 2) {
                        add(new TextItem(TextWrap.wrap(Texts.strings[282 + player.stageIndex], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00));
                        add(new SpacerItem(4, 4));
                    }
                    add(new TextItem(TextWrap.wrap(Texts.strings[47], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00));
                    add(new SpacerItem(4, 4));
                    setSoftKey(0, Texts.strings[34], 13, -1);
                    if (game.mode == 0) {
                        setSoftKey(1, Texts.strings[39], 5, -1);
                    }
                }

                // The time is stopTick in milliseconds, shown as seconds.mmm. Example: 65043 gives
                // mms 43, padded to "043", so the line shows 65.043 followed by string 64.
                if (game.mode == 2) {
                    int mms = player.stopTick % 1000;
                    String time = "" + mms;
                    if (mms < 100) {
                        time = "0" + time;
                        if (mms < 10) {
                            time = "0" + time;
                        }
                    }
                    time = Texts.strings[71] + ": " + (player.stopTick / 1000) + "." + time + " " + Texts.strings[64];
                    add(new TextItem(TextWrap.wrap(time, Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00));
                }

                // Percentages use integer division, so they truncate, and they stay 0 when the
                // divisor is 0 so no division by zero occurs. Example: 7 lines from 9 pieces gives
                // 700 / 9 = 77%.
                int pc = 0;
                if (game.game.pieceCount > 0) {
                    pc = game.game.lineCount * 100 / game.game.pieceCount;
                }
                String s = Texts.strings[43] + ": " + pc + "% (" + game.game.lineCount + "/" + game.game.pieceCount + ")";
                add(new TextItem(TextWrap.wrap(s, Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));

                pc = 0;
                if (game.game.comboCount > 0) {
                    pc = game.game.mergeCount * 100 / game.game.comboCount;
                }
                s = Texts.strings[44] + ": " + pc + "% (" + game.game.mergeCount + "/" + game.game.comboCount + ")";
                add(new TextItem(TextWrap.wrap(s, Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));

                pc = 0;
                if (game.game.dropCount > 0) {
                    pc = game.game.hitCount * 100 / game.game.dropCount;
                }
                s = Texts.strings[45] + ": " + pc + "% (" + game.game.hitCount + "/" + game.game.dropCount + ")";
                add(new TextItem(TextWrap.wrap(s, Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));

                add(new SpacerItem(4, 4));

                // The closing line shows the board's scoreBonus after string 46.
                add(new TextItem(TextWrap.wrap(Texts.strings[46] + ": " + player.scoreBonus, Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));

                break;
            }
            // displayedLevel is how many stage names are listed. Item (14, i) starts stage i
            // through game.startGame(1, i).
            case 17: { // load game menu
                // With nothing listed, only a message and the back key remain, and offsets[17] is
                // reset so the text starts at the top. The left key is set only when the list
                // exists.
                if (game.displayedLevel <= 0) {
                    offsets[17] = 0;
                    layout = 1;
                    add(new TextItem(TextWrap.wrap(Texts.strings[41], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00));
                } else {
                    layout = 0;

                    for (int i = 0; i < game.displayedLevel; ++i) {
                        add(new TextItem(TextWrap.wrap(Texts.strings[282 + i], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00), 14, i);
                    }

                    setSoftKey(0, Texts.strings[34], 1, -1);
                }

                setSoftKey(1, Texts.strings[35], 0, 14);

                break;
            }
            // Challenges unlock every five displayed levels: 5 gives one, 10 gives two, and 15 or
            // more gives three. Item (20, i) starts challenge i through game.startGame(2, i).
            case 18: { // stage choice for a challenge game
                if (game.displayedLevel < 5) {
                    offsets[18] = 0;
                    layout = 1;
                    add(new TextItem(TextWrap.wrap(Texts.strings[70], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00));
                } else {
                    layout = 0;

                    if (game.displayedLevel >= 5) {
                        add(new TextItem(TextWrap.wrap(Texts.strings[65] + " " + 1 + ": " + Texts.strings[66], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00), 20, 0);
                    }
                    if (game.displayedLevel >= 10) {
                        add(new TextItem(TextWrap.wrap(Texts.strings[65] + " " + 2 + ": " + Texts.strings[67], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00), 20, 1);
                    }
                    if (game.displayedLevel >= 15) {
                        add(new TextItem(TextWrap.wrap(Texts.strings[65] + " " + 3 + ": " + Texts.strings[68], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00), 20, 2);
                    }

                    setSoftKey(0, Texts.strings[34], 1, -1);
                }

                setSoftKey(1, Texts.strings[35], 0, 14);
                break;
            }
            // Reached when Unlocks is unavailable or Unlocks.open returns a value other than 0 or
            // 1.
            case 19: { // url
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[74] + " " + game.siteUrl, Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));

                setSoftKey(1, Texts.strings[12], 0, 0);
                break;
            }
            // topScores is read for up to 10 entries. The first non-positive entry ends the list
            // by setting i past the loop bound.
            case 20: { // high score list
                layout = 1;

                if (game.topScores[0] > 0) {
                    // pendingSlot >= 0 marks a just-entered score: string 20 is added as a header,
                    // and that row is wrapped in "> " and " <".
                    if (game.pendingSlot >= 0) {
                        add(new TextItem(TextWrap.wrap(Texts.strings[20], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00));
                    }

                    for (int i = 0; i < 10; ++i) {
                        if (game.topScores[i] > 0) {
                            if (i == game.pendingSlot) {
                                add(new TextItem(TextWrap.wrap("> " + (i + 1) + ". " + game.topScores[i] + " <", Fonts.normal, textWidth),
                                        Fonts.normal,
                                        0xFF00));
                            } else {
                                add(new TextItem(TextWrap.wrap("" + (i + 1) + ". " + game.topScores[i], Fonts.normal, textWidth),
                                        Fonts.normal,
                                        0xFF00));
                            }
                        } else {
                            i = 11;
                        }
                    }
                } else {
                    add(new TextItem(TextWrap.wrap(Texts.strings[40], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00));
                }

                // After a new score the back key goes to the main menu. When the list was browsed
                // from screen 5, it goes back there.
                if (game.pendingSlot >= 0) {
                    setSoftKey(1, Texts.strings[12], 0, 0);
                } else {
                    setSoftKey(1, Texts.strings[12], 0, 5);
                }
                break;
            }
            // Lists stages by name (string 282 + i) with their positive levelScores. levelScores
            // must have at least as many entries as GameBoard.stageDurations.
            case 21: { // per-stage records
                layout = 1;
                // hasRecord starts true when a score is pending. Otherwise the loop searches for
                // any positive stage score and stops at the first one it finds.
                boolean hasRecord = game.pendingSlot >= 0;
                for (int i = 0; i < GameBoard.stageDurations.length && !hasRecord; ++i) {
                    hasRecord = game.levelScores[i] > 0;
                }
                if (hasRecord) {
                    if (game.pendingSlot >= 0) {
                        add(new TextItem(TextWrap.wrap(Texts.strings[20], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00));
                    }

                    for (int i = 0; i < GameBoard.stageDurations.length; ++i) {
                        if (game.levelScores[i] > 0) {
                            if (i == game.pendingSlot) {
                                add(new TextItem(TextWrap.wrap("> " + Texts.strings[282 + i] + " " + game.levelScores[i] + " <", Fonts.normal, textWidth),
                                        Fonts.normal,
                                        0xFF00));
                            } else {
                                add(new TextItem(TextWrap.wrap(Texts.strings[282 + i] + " " + game.levelScores[i], Fonts.normal, textWidth),
                                        Fonts.normal,
                                        0xFF00));
                            }
                        }
                    }
                } else {
                    add(new TextItem(TextWrap.wrap(Texts.strings[40], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00));
                }

                if (game.pendingSlot >= 0) {
                    setSoftKey(1, Texts.strings[12], 0, 0);
                } else {
                    setSoftKey(1, Texts.strings[12], 0, 5);
                }
                break;
            }
            // state chooses the rankTable row, passed as the challenge number from the screen 31
            // items through action 21. Entries are milliseconds, formatted as on screen 16, and
            // listing stops at the first non-positive entry.
            case 22: { // time table
                layout = 1;
                if (game.rankTable[state][0] > 0) {
                    if (game.pendingSlot >= 0) {
                        add(new TextItem(TextWrap.wrap(Texts.strings[20], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00));
                    }

                    for (int i = 0; i < 10; ++i) {
                        if (game.rankTable[state][i] > 0) {
                            int mms = game.rankTable[state][i] % 1000;
                            String time = "" + mms;
                            if (mms < 100) {
                                time = "0" + time;
                                if (mms < 10) {
                                    time = "0" + time;
                                }
                            }
                            if (i == game.pendingSlot) {
                                add(new TextItem(TextWrap.wrap("> " + (i + 1) + ". " + (game.rankTable[state][i] / 1000) + "." + time + " " + Texts.strings[64] + " <", Fonts.normal, textWidth),
                                        Fonts.normal,
                                        0xFF00));
                            } else {
                                add(new TextItem(TextWrap.wrap("" + (i + 1) + ". " + (game.rankTable[state][i] / 1000) + "." + time + " " + Texts.strings[64], Fonts.normal, textWidth),
                                        Fonts.normal,
                                        0xFF00));
                            }
                        } else {
                            i = 11;
                        }
                    }
                } else {
                    add(new TextItem(TextWrap.wrap(Texts.strings[40], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00));
                }

                if (game.pendingSlot >= 0) {
                    setSoftKey(1, Texts.strings[12], 0, 0);
                } else {
                    // The back key returns to the challenge choice on screen 31 unless a new time
                    // was just entered.
                    setSoftKey(1, Texts.strings[12], 0, 31);
                }
                break;
            }
            // Same ratio layout as screen 16, but built from the game's round counters and
            // roundScore. The left key ends the round through action 15.
            case 23: { // statistics
                layout = 1;

                add(new TextItem(TextWrap.wrap(Texts.strings[42] + ":", Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));
                add(new SpacerItem(4, 4));

                int pc = 0;
                if (game.roundA > 0) {
                    pc = game.roundB * 100 / game.roundA;
                }
                String s = Texts.strings[43] + ": " + pc + "% (" + game.roundB + "/" + game.roundA + ")";
                add(new TextItem(TextWrap.wrap(s, Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));

                pc = 0;
                if (game.roundC > 0) {
                    pc = game.roundD * 100 / game.roundC;
                }
                s = Texts.strings[44] + ": " + pc + "% (" + game.roundD + "/" + game.roundC + ")";
                add(new TextItem(TextWrap.wrap(s, Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));

                pc = 0;
                if (game.roundE > 0) {
                    pc = game.roundF * 100 / game.roundE;
                }
                s = Texts.strings[45] + ": " + pc + "% (" + game.roundF + "/" + game.roundE + ")";
                add(new TextItem(TextWrap.wrap(s, Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));

                add(new SpacerItem(4, 4));

                add(new TextItem(TextWrap.wrap(Texts.strings[46] + ": " + game.roundScore, Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));

                setSoftKey(0, Texts.strings[34], 15, -1);
                break;
            }
            // Shows message string 268 + state, so state 0 gives 268. State 7 leads to resetGame
            // through action 16. Every other state starts a game through startGame(true).
            case 24: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[268 + state], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));
                if (state == 7) {
                    setSoftKey(0, Texts.strings[34], 16, -1);
                } else {
                    setSoftKey(0, Texts.strings[34], 4, 1);
                }
                break;
            }
            // state counts from 1 here, so state 1 shows string 276.
            case 25: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[276 + state - 1], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(0, Texts.strings[34], 4, 1);
                break;
            }
            // Yes starts a game through action 3 as game.startGame(0, 0). No runs resetGame.
            case 26: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[56], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(0, Texts.strings[8], 3, 0);
                setSoftKey(1, Texts.strings[9], 16, -1);
                break;            
            }
            case 27: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[59], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(1, Texts.strings[12], 0, 2);
                break;
            }
            case 28: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[60], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(1, Texts.strings[12], 0, 2);
                break;
            }
            // Resets this screen's scroll and cursor. The first item (4, 1) runs
            // game.startGame(true).
            case 29: { // challenge menu
                offsets[29] = 0;
                indexes[29] = 0;
                layout = 0;
                add(new TextItem(TextWrap.wrap(Texts.strings[1], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 4, 1);
                add(new TextItem(TextWrap.wrap(Texts.strings[62], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00), 18);
                setSoftKey(0, Texts.strings[7], 1, -1);
                break;
            }
            // Both keys run action 19, with 1 or 0 as the new sound setting, and then land on the
            // main menu.
            case 30: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[63], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(0, Texts.strings[8], 19, 1);
                setSoftKey(1, Texts.strings[9], 19, 0);
                break;            
            }
            // Same unlock rule as screen 18, but item (21, i) opens challenge i's time table on
            // screen 22. The back key returns to screen 5.
            case 31: {
                if (game.displayedLevel < 5) {
                    offsets[18] = 0;
                    layout = 1;
                    add(new TextItem(TextWrap.wrap(Texts.strings[70], Fonts.normal, textWidth),
                            Fonts.normal,
                            0xFF00));
                } else {
                    layout = 0;

                    if (game.displayedLevel >= 5) {
                        add(new TextItem(TextWrap.wrap(Texts.strings[65] + " " + 1 + ": " + Texts.strings[66], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00), 21, 0);
                    }
                    if (game.displayedLevel >= 10) {
                        add(new TextItem(TextWrap.wrap(Texts.strings[65] + " " + 2 + ": " + Texts.strings[67], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00), 21, 1);
                    }
                    if (game.displayedLevel >= 15) {
                        add(new TextItem(TextWrap.wrap(Texts.strings[65] + " " + 3 + ": " + Texts.strings[68], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00), 21, 2);
                    }

                    setSoftKey(0, Texts.strings[7], 1, -1);
                }

                setSoftKey(1, Texts.strings[12], 0, 5);
                break;
            }
            // The left key runs action 22, game.goToTitle. That action does not read its argument.
            case 32: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[69], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(0, Texts.strings[34], 22, 1);
                break;
            }
            case 33: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[72], Fonts.normal, width),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(1, Texts.strings[12], 0, 14);
                break;
            }
            // Shown when Unlocks.open returns 1. OK returns to the main menu.
            case 34: {
                layout = 1;
                add(new TextItem(TextWrap.wrap(Texts.strings[75], Fonts.normal, textWidth),
                        Fonts.normal,
                        0xFF00));
                setSoftKey(0, Texts.strings[34], 0, 0);
                break;
            }
        }
        // Items get their positions only here, after all are added. Action 11, which adds outside
        // pressAt, calls relayout itself before reading totalHeight.
        relayout();
    }

    /**
     * State machine on the inherited state field. 0 is idle and passes through to ScrollMenu. 1
     * runs the action queued by setCursor. 2 waits for a send callback.
     */
    public final void update(long dt) {
        switch (state) {
            case 0:
                super.update(dt);
                break;
            case 1:     // pending action
                perform(pendingAction, pendingArg);
                // completed still true means the action finished at once. The screen flags are
                // restored only when game.state is 3; in other cases they stay as setCursor left
                // them.
                if (completed) {
                    state = 0;
                    if (game.state == 3) {
                        game.screen.pauseActive = false;
                        game.screen.soundOn = true;
                    }
                } else {
                    // The action cleared completed (action 8 does so before starting its send).
                    // The menu goes blank and starts blinking until a callback sets completed
                    // again.
                    elapsed = 0;
                    state = 2;
                    game.screen.pauseActive = true;
                    game.screen.soundOn = false;
                }
                break;
            case 2:     // blink the prompt while waiting
                // Counts 50 per update and ignores dt, so pauseActive flips on every tenth update.
                elapsed += 50;
                if (elapsed >= 500) {
                    elapsed = 0;
                    game.screen.pauseActive = !game.screen.pauseActive;
                }
                // The callbacks set completed after they have built the result screen, so
                // returning to phase 0 shows that screen.
                if (completed) {
                    state = 0;
                    game.screen.pauseActive = false;
                    game.screen.soundOn = true;
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                super.paint(g);
                break;
            case 1:
                g.setFont(Fonts.normal);
                g.setColor(0xFF00);
                // Centres string 10 horizontally at x + width / 2. Vertically the top sits at
                // (viewHeight - font height) >> 1, since the shift binds looser than the minus.
                // Example: viewHeight 200 and a font height of 20 place the top 90 below y.
                g.drawString(Texts.strings[10], x + (width >> 1), y + (viewHeight - g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
                break;
            // Nothing is drawn while waiting for a send result.
            case 2:
                break;
        }
    }

    /**
     * Queues an action so update runs it on the next tick, after string 10 has been painted. Sound
     * and the pause flag on game.screen stay switched until update restores them.
     */
    public final void setCursor(int type, int state) {

        if (type == 11) {
            perform(type, state); // runs at once, without the pending phase
            return;
        }

        pendingAction = type;
        pendingArg = state;
        this.state = 1;
        game.screen.soundOn = false;
        game.screen.pauseActive = true;
    }

    /**
     * Dispatches an action code. The state parameter is the action's argument, not the inherited
     * field. Codes 6 and 9 have no case and do nothing.
     */
    public final void perform(int type, int state) {

        switch (type) {
            case 0:
                // Leaving the end screen (16) with unsaved progress saves it before the next
                // screen is built.
                if (index == 16 && player.needsSave) {
                    game.saveGame();
                }
                show(state);
                break;
            case 1:
                // Reads the highlighted item's tag, {action, argument}, at the cursor position
                // stored for this screen in indexes, and performs it. Its items must have been
                // added with a tag.
                int[] tag = (int[]) itemTags.elementAt(indexes[index]);
                perform(tag[0], tag[1]);
                break;
            case 2:
                game.exit();
                break;
            case 3:
                game.startGame(state, 0);
                break;
            case 4:
                // Argument 1 gives startGame(true). Any other value gives startGame(false).
                game.startGame(state == 1);
                break;
            case 5:
                // Same save-on-leave rule as action 0, applied before the retry.
                if (index == 16 && player.needsSave) {
                    game.saveGame();
                }
                game.retryLevel();
                break;
            case 7:
                // Turning sound on plays sound 3 through both play overloads, and turning it off
                // stops and closes the player. The setting is saved, and screen 1 is rebuilt so
                // its label shows the new value.
                game.soundOn = !game.soundOn;
                if (game.soundOn) {
                    game.sound.play(3);
                    game.sound.play(3, -1);
                } else {
                    game.sound.stopAll();
                    game.sound.close();
                }
                game.saveGame();
                show(1);
                break;
            case 8:
                // Keeps update in the waiting phase until Dialogs reports back through
                // onSendSucceeded or onSendFailed.
                completed = false;
                nextAction = 8;
                Dialogs.send(this, game.paymentCode, game.shortNumber);
                break;
            case 10:
                TextBox textBox = new TextBox(this, Texts.strings[36], Texts.strings[38], "", 128, 3, Texts.strings[34], Texts.strings[35], true);
                // Hands the display to the text box. onTextEntered and onTextCancelled hand it
                // back to game.canvas.
                Display.getDisplay(game.canvas.midlet).setCurrent(textBox);
                break;

            case 11:    // advance the scrolling list
                // When the view already reaches the bottom, the next line is appended. Otherwise
                // the press only scrolls. Example scroll: totalHeight 300, viewHeight 100 and
                // offset 150 move by min(100, 50) = 50 to 200, exactly the bottom.
                if (offsets[15] + viewHeight >= totalHeight) {
                    if (listIndex < game.choice.texts.length - 1) {
                        ++listIndex;
                        add(new TextItem(TextWrap.wrap(" - " + game.choice.texts[listIndex], Fonts.normal, textWidth),
                                Fonts.normal,
                                0xFF00));
                        relayout();
                        if (totalHeight > viewHeight) {
                            // Scrolls so the new item shows at the bottom of the view. If the last
                            // item is taller than the view, its top is kept visible instead.
                            // Example: contentHeight 300, height 100, last item height 40 gives
                            // an offset of 200, because the max of 40 and 100 is 100.
                            offsets[15] = totalHeight - Math.max(((ListItem) items.elementAt(items.size() - 1)).height, viewHeight);
                        }
                        updateThumb();

                        // Lines of type 1 go to game.selector.setText. Any other type stops
                        // speech.
                        if (game.choice.types[listIndex] == 1) {
                            game.selector.setText(game.choice.texts[listIndex]);
                        } else {
                            game.selector.stopSpeaking();
                        }
                    } else {
                        // After the last line, applyChoice runs as action 12, queued through
                        // setCursor so the wait text shows first.
                        setCursor(12, -1);
                    }
                } else {
                    // scroll by at most one page
                    offsets[15] += Math.min(viewHeight, (totalHeight - offsets[15]) - viewHeight);
                    updateThumb();
                }
                break;

            case 12:
                game.applyChoice();
                break;

            case 13:
                // Saves after advanceLevel, so the record holds the progress it raises.
                boolean cleared = index == 16 && player.needsSave;
                game.advanceLevel();
                if (cleared) {
                    game.saveGame();
                }
                break;
            case 14:
                // Starts stage state, as chosen on screen 17.
                game.startGame(1, state);
                break;
            case 15:
                // Reached from the left key of the statistics screen, 23.
                game.endRound();
                break;
            case 16:
                game.resetGame();
                break;
            case 17:
                game.vibrationOn = !game.vibrationOn;
                game.saveGame();
                show(1);
                break;
            case 18:
                game.stopToMenu();
                break;
            case 19:
                // Argument 1 turns sound on and 0 turns it off, as sent by the screen 30 keys. The
                // setting is saved before the main menu is rebuilt.
                game.soundOn = (state == 1);
                game.playIdleMusic();
                game.saveGame();
                show(0);
                break;
            case 20:
                game.startGame(2, state);
                break;
            case 21:
                // Builds screen 22 directly, with the challenge number as its rankTable row.
                pressAt(22, state);
                break;
            case 22:
                game.goToTitle();
                break;
            case 23:
                // Unlocks.open returning 0 leads to the main menu and 1 leads to screen 34. Any
                // other value shows the address on screen 19.
                switch (Unlocks.open(game.canvas.midlet, game.siteUrl)) {
                    case 0:
                        show(0);
                    break;
                    case 1:
                        show(34);
                    break;
                    default:
                        show(19);
                    break;
                }
                break;
        }
    }

    /**
     * Ends the wait started by action 8 or onTextEntered. An order send shows screen 10 and a
     * friend send shows 13. completed is set after the screen is built, which lets update return
     * to phase 0.
     */
    public final void onSendSucceeded() {
        if (nextAction == 8) {
            show(10);
        } else if (nextAction == 11) {
            show(13);
        }
        completed = true;
    }

    /**
     * A failed order send shows 9, which repeats the code and number. A failed friend send shows
     * 12. completed is then set just as on success.
     */
    public final void onSendFailed() {
        if (nextAction == 8) {
            show(9);
        } else if (nextAction == 11) {
            show(12);
        }
        completed = true;
    }

    /**
     * Sets the waiting phase itself instead of going through setCursor, since the send starts here
     * rather than in perform. The number typed in the box becomes the recipient of friendText.
     */
    public final void onTextEntered(String number) {
        Display.getDisplay(game.canvas.midlet).setCurrent(game.canvas);
        completed = false;
        // The menu waits in phase 2 (input off, lamp blinking) until a send callback arrives.
        elapsed = 0;
        state = 2;
        game.screen.pauseActive = true;
        game.screen.soundOn = false;
        nextAction = 11;
        Dialogs.send(this, game.friendText, number);
    }

    /**
     * Restores the game canvas and drops back to the main menu without sending.
     */
    public final void onTextCancelled() {
        Display.getDisplay(game.canvas.midlet).setCurrent(game.canvas);
        show(0); // main menu
    }
}
