/*
 * Checks the submenus of the main menu and the list behaviour of the menu widget, on one emulated
 * phone started once with sound on. Tests move with key presses through select, choose and back,
 * read the shown text through menuText and compare it with the game's string table. Where a state
 * is hard to reach by keys, a test stops the game loop, calls the menu widget directly and starts
 * the loop again, so the calls do not race a running tick. mainMenu puts every test at menu 0
 * first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** The menus of the main menu: settings, help and about, records, and the list rules they rest on. */
public class MenusIT {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        File home = new File("target/it/menus");
        Util.delete(home);
        phone = new Phone(home);
        // A fresh home opens on menu 32, then menu 30, whose left soft key turns sound on, and
        // only then the main menu.
        phone.waitMenu(32, 20000);
        phone.key(Phone.SOFT_LEFT);
        phone.waitMenu(30, 20000);
        phone.key(Phone.SOFT_LEFT); // with sound
        phone.waitMenu(0, 5000);
    }

    /** Each test starts at the main menu, also when the one before failed elsewhere. */
    @Before
    public void mainMenu() throws Exception {
        // Acts only when another menu is shown; the loop is stopped around show 0 so the switch
        // does not race a tick.
        if (!phone.get("canvas.screen.hud.index").equals("0")) {
            phone.loop(false);
            phone.call("canvas.screen.hud", "show 0");
            phone.loop(true);
        }
        phone.waitMenu(0, 3000);
    }

    @AfterClass
    public static void stop() {
        phone.close();
    }

    /** Moves the selection of the shown menu to item with up and down. */
    private static void select(int item) throws Exception {
        // Reads the selection of the menu now shown and presses one key per item without using
        // wrap, so moving from 0 to the last item takes one down press per item.
        int at = phone.getInt("canvas.screen.hud.indexes[" + phone.get("canvas.screen.hud.index") + "]");
        for (; at < item; at++)
            phone.key(Phone.DOWN);
        for (; at > item; at--)
            phone.key(Phone.UP);
    }

    /** Selects item of the shown menu and waits for menu next. */
    private static void choose(int item, int next) throws Exception {
        select(item);
        phone.key(Phone.FIRE);
        phone.waitMenu(next, 3000);
    }

    private static void back(int next) throws Exception {
        phone.key(Phone.SOFT_RIGHT);
        phone.waitMenu(next, 3000);
    }

    private static String text(int i) throws Exception {
        return phone.get("unnamed.Texts.strings[" + i + "]");
    }

    /** A text as the menu shows it: wrapped lines and line breaks ('|' in the harness's answers) left out. */
    private static String flat(String s) {
        return s.replaceAll("[\\s|]", "");
    }

    @Test
    public void soundTogglesTheMenuMusicAndIsSaved() throws Exception {
        choose(1, 1);
        assertEquals(text(15) + ": " + text(16), phone.menuText().split("\n")[0]);
        select(0);
        phone.key(Phone.FIRE);
        phone.waitFor("canvas.screen.soundOn", "false", 3000);
        phone.waitMenu(1, 3000);
        assertEquals(text(15) + ": " + text(17), phone.menuText().split("\n")[0]);
        // Turning sound off leaves no menu music player at index 3.
        assertEquals("null", phone.get("canvas.screen.sound.players[3]"));
        // saved: what the record holds comes back over a changed field
        phone.set("canvas.screen.soundOn", true);
        // loadGame reads the saved record back, so soundOn returning to false shows the toggle was
        // saved and not only set in the field.
        phone.call("canvas.screen", "loadGame");
        assertEquals("false", phone.get("canvas.screen.soundOn"));
        phone.key(Phone.FIRE);
        phone.waitFor("canvas.screen.soundOn", "true", 3000);
        phone.waitMenu(1, 3000);
        assertEquals(text(15) + ": " + text(16), phone.menuText().split("\n")[0]);
        assertEquals("400", phone.call("canvas.screen.sound.players[3]", "getState")); // STARTED
        back(0);
    }

    @Test
    public void vibrationTogglesTheSettingTheMenuShowsAndTheSaveKeeps() throws Exception {
        // Starts from a known on state, so the change below always turns vibration off.
        phone.set("canvas.screen.vibrationOn", true);
        choose(1, 1);
        select(1);
        phone.key(Phone.SOFT_LEFT); // "Change"
        phone.waitFor("canvas.screen.vibrationOn", "false", 3000);
        phone.waitMenu(1, 3000);
        // The vibration setting is the second line, labelled by text 61.
        assertEquals(text(61) + ": " + text(17), phone.menuText().split("\n")[1]);
        phone.set("canvas.screen.vibrationOn", true);
        phone.call("canvas.screen", "loadGame");
        assertEquals("false", phone.get("canvas.screen.vibrationOn"));
        phone.key(Phone.SOFT_LEFT);
        phone.waitFor("canvas.screen.vibrationOn", "true", 3000);
        phone.waitMenu(1, 3000);
        assertEquals(text(61) + ": " + text(16), phone.menuText().split("\n")[1]);
        back(0);
    }

    @Test
    public void helpOpensItsTwoPagesAndAboutShowsItsTextAndBackReturns() throws Exception {
        // Main menu item 3 opens help, menu 2, whose items 0 and 1 open pages 27 and 28, showing
        // texts 59 and 60.
        choose(3, 2);
        choose(0, 27);
        assertEquals(flat(text(59)), flat(phone.menuText()));
        back(2);
        choose(1, 28);
        assertEquals(flat(text(60)), flat(phone.menuText()));
        back(2);
        back(0);
        // Main menu item 4 opens About, menu 3, whose text is string 11.
        choose(4, 3);
        assertEquals(flat(text(11)), flat(phone.menuText()));
        // About has no left soft key: pressing it does nothing
        phone.key(Phone.SOFT_LEFT);
        phone.waitMenu(3, 3000);
        back(0);
    }

    @Test
    public void recordTablesSaySoWhenEmpty() throws Exception {
        phone.set("canvas.screen.topScores", "0,0,0,0,0,0,0,0,0,0");
        phone.set("canvas.screen.levelScores", "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
        phone.set("canvas.screen.rankTable[0]", "0,0,0,0,0,0,0,0,0,0");
        phone.set("canvas.screen.displayedLevel", 5);
        // Records menu 5: item 0 opens the top scores (20), item 1 the stage bests (21) and item 2
        // the survival episodes (31), whose item 0 opens the times of the first episode (22).
        choose(2, 5);
        choose(0, 20);
        // Each empty table shows text 40 alone, on one line.
        assertEquals(text(40) + "\n", phone.menuText());
        back(5);
        choose(1, 21);
        assertEquals(text(40) + "\n", phone.menuText());
        back(5);
        choose(2, 31);
        choose(0, 22);
        assertEquals(text(40) + "\n", phone.menuText());
        back(31);
        back(5);
        back(0);
    }

    @Test
    public void recordTablesListBestFirstAndTimesAsSecondsWithThreeDecimals() throws Exception {
        phone.set("canvas.screen.topScores", "9000,4500,120,0,0,0,0,0,0,0");
        phone.set("canvas.screen.levelScores", "0,250,0,0,0,0,0,0,0,0,0,0,0,0,1500");
        phone.set("canvas.screen.rankTable[0]", "65042,5007,999,0,0,0,0,0,0,0");
        phone.set("canvas.screen.displayedLevel", 5);
        choose(2, 5);
        choose(0, 20);
        assertEquals("1. 9000\n2. 4500\n3. 120\n", phone.menuText());
        back(5);
        choose(1, 21);
        // Only stages with a best are listed, each named by text 282 plus its stage index: stage 1
        // gives text 283 and stage 14 gives text 296.
        assertEquals(text(283) + " 250\n" + text(296) + " 1500\n", phone.menuText());
        back(5);
        choose(2, 31);
        choose(0, 22);
        String unit = " " + text(64);
        // A stored time is shown divided by 1000 with three decimals and text 64 after it: 65042
        // gives 65.042 and 999 gives 0.999.
        assertEquals("1. 65.042" + unit + "\n2. 5.007" + unit + "\n3. 0.999" + unit + "\n", phone.menuText());
        back(31);
        back(5);
        back(0);
    }

    @Test
    public void recordListsEndAtTheFirstEmptySlotAndMarkANewRecordWhoseBackLeadsToTheMainMenu() throws Exception {
        // The zero in slot 2 ends the list, so the 120 in slot 3 is never shown.
        phone.set("canvas.screen.topScores", "9000,4500,0,120,0,0,0,0,0,0");
        phone.set("canvas.screen.rankTable[2]", "7000,6000,0,0,0,0,0,0,0,0");
        phone.set("canvas.screen.pendingSlot", 1);
        phone.loop(false);
        phone.call("canvas.screen.hud", "show 20");
        phone.loop(true);
        phone.waitMenu(20, 3000);
        // Heading text 20 for a new record, then the rows up to the first zero, with marked row 2
        // framed by "> " and " <".
        assertEquals(text(20) + "\n1. 9000\n> 2. 4500 <\n", phone.menuText());
        // With a mark set, back leads to the main menu and not to the records menu.
        back(0);
        phone.loop(false);
        // Opens menu 22 on survival row 2 directly; 7000 is shown as 7.000.
        phone.call("canvas.screen.hud", "pressAt 22 2");
        phone.loop(true);
        phone.waitMenu(22, 3000);
        String unit = " " + text(64);
        assertEquals(text(20) + "\n1. 7.000" + unit + "\n> 2. 6.000" + unit + " <\n", phone.menuText());
        back(0);
        // opening the records menu drops the mark
        choose(2, 5);
        // -1 means no slot is marked.
        assertEquals("-1", phone.get("canvas.screen.pendingSlot"));
        back(0);
    }

    @Test
    public void selectionWrapsAtBothEndsAndLongListsScroll() throws Exception {
        // the main menu fits: up from the first item wraps to the last, down from there back to the first
        select(0);
        int last = Integer.parseInt(phone.call("canvas.screen.hud.items", "size")) - 1;
        phone.key(Phone.UP);
        assertEquals(last, phone.getInt("canvas.screen.hud.indexes[0]"));
        phone.key(Phone.DOWN);
        assertEquals(0, phone.getInt("canvas.screen.hud.indexes[0]"));

        // a list taller than its view scrolls with the selection: one line is kept in view past it
        int line = Integer.parseInt(phone.call("unnamed.Fonts.normal", "getHeight"));
        int x = phone.getInt("canvas.screen.hud.x"), y = phone.getInt("canvas.screen.hud.y");
        // h restores the original bounds afterwards; the height given to setBounds is the view
        // height plus one line, just as the five-line call below leaves four lines in view.
        int w = phone.getInt("canvas.screen.hud.width"), h = phone.getInt("canvas.screen.hud.viewHeight") + line;
        try {
            phone.loop(false);
            phone.call("canvas.screen.hud", "setBounds " + x + " " + y + " " + w + " " + (4 * line + line));
            phone.call("canvas.screen.hud", "show 0"); // 4 lines in view
            phone.loop(true);
            int total = phone.getInt("canvas.screen.hud.totalHeight");
            phone.key(Phone.DOWN);
            phone.key(Phone.DOWN);
            // Items 0 to 2 end within three lines, and the one extra line still fits in four, so
            // there is no scroll yet.
            assertEquals(0, phone.getInt("canvas.screen.hud.offsets[0]"));
            phone.key(Phone.DOWN); // item 3's bottom plus a line is past the view
            // Item 3 ends at four lines; with the extra line kept below it, five lines are needed,
            // one past the view, so the offset becomes one line.
            assertEquals(line, phone.getInt("canvas.screen.hud.offsets[0]"));
            for (int i = 3; i < last; i++)
                phone.key(Phone.DOWN);
            // At the last item the offset stops at the total height less the four-line view
            // instead of going past the end of the list.
            assertEquals(total - 4 * line, phone.getInt("canvas.screen.hud.offsets[0]")); // capped at the end
            phone.key(Phone.DOWN);
            // Wrapping from the last item to the first resets the offset to the top.
            assertEquals(0, phone.getInt("canvas.screen.hud.indexes[0]"));
            assertEquals(0, phone.getInt("canvas.screen.hud.offsets[0]"));
            phone.key(Phone.UP);
            assertEquals(last, phone.getInt("canvas.screen.hud.indexes[0]"));
            assertEquals(total - 4 * line, phone.getInt("canvas.screen.hud.offsets[0]"));
            assertTrue(phone.getInt("canvas.screen.hud.thumbOffset") > 0);
        } finally {
            phone.loop(false);
            phone.call("canvas.screen.hud", "setBounds " + x + " " + y + " " + w + " " + h);
            phone.set("canvas.screen.hud.offsets[0]", 0);
            phone.call("canvas.screen.hud", "show 0");
            phone.loop(true);
        }

        // a text taller than the view (16 lines) scrolls by pixels while up or down is held
        phone.set("canvas.screen.levelScores", "100,200,300,400,500,600,700,800,900,1000,1100,1200,1300,1400,1500");
        phone.set("canvas.screen.pendingSlot", 3);
        phone.loop(false);
        phone.call("canvas.screen.hud", "show 21");
        phone.loop(true);
        phone.waitMenu(21, 3000);
        int total = phone.getInt("canvas.screen.hud.totalHeight"), view = phone.getInt("canvas.screen.hud.viewHeight");
        assertTrue(total > view);
        phone.send("press " + Phone.DOWN);
        Thread.sleep(600);
        phone.send("release " + Phone.DOWN);
        // Holding the key for 600 ms reaches the bottom, where the offset stops at the total less
        // one less the view height.
        assertEquals(total - 1 - view, phone.getInt("canvas.screen.hud.offsets[21]"));
        assertTrue(phone.getInt("canvas.screen.hud.thumbOffset") > 0);
        phone.send("press " + Phone.UP);
        Thread.sleep(600);
        phone.send("release " + Phone.UP);
        assertEquals(0, phone.getInt("canvas.screen.hud.offsets[21]"));
        back(0);
        // Clears the mark so later tests start with no pending record.
        phone.set("canvas.screen.pendingSlot", -1);
    }

    @Test
    public void aChosenActionWaitsOneTickWithThePleaseWaitTextAndTheBusyLamp() throws Exception {
        // Item 1 is settings; fire on it opens menu 1 only after one pending tick.
        select(1);
        // the game loop is stopped, so the test ticks the canvas itself
        phone.loop(false);
        try {
            phone.send("press " + Phone.FIRE);
            phone.send("release " + Phone.FIRE);
            phone.call("canvas", "tick 50");
            assertEquals("1", phone.get("canvas.screen.hud.state")); // pending: paints text 10
            assertEquals("0", phone.get("canvas.screen.hud.index"));
            assertEquals("false", phone.get("canvas.screen.screen.soundOn")); // ready lamp off
            assertEquals("true", phone.get("canvas.screen.screen.pauseActive")); // busy lamp on
            phone.call("canvas", "tick 50");
            assertEquals("0", phone.get("canvas.screen.hud.state"));
            // On the second tick the action runs: the settings menu is shown and both lamps swap
            // back.
            assertEquals("1", phone.get("canvas.screen.hud.index"));
            assertEquals("true", phone.get("canvas.screen.screen.soundOn"));
            assertEquals("false", phone.get("canvas.screen.screen.pauseActive"));
        } finally {
            // The loop restarts even after a failure, which back and the later tests need.
            phone.loop(true);
        }
        back(0);
    }
}
