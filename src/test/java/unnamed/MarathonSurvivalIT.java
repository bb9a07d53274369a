/*
 * Drives one emulated phone, booted once from a freshly deleted home, through the marathon and
 * survival modes and their record tables. Tests reach end screens quickly by writing game fields
 * directly, such as the score bonus, tick counters, health and stop tick. They then check the
 * saved scores, the time rows and the marked slot that the record menus show. mainMenu puts every
 * test at the main menu first. enterStage, play and waitEnd take a stage from its briefing to the
 * press-a-key screen, to the running stage and on to the end screen, in that order.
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

/** Marathon (menu 17, stage bests 21) and survival (menu 18, time tables 22), on one started phone. */
public class MarathonSurvivalIT {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        File home = new File("target/it/modes");
        Util.delete(home);
        phone = CampaignSteps.boot(home);
    }

    @AfterClass
    public static void stop() {
        phone.close();
    }

    /** Each test starts at the main menu. */
    @Before
    public void mainMenu() throws Exception {
        // Leaves whatever screen the previous test stopped on; the wait fails the test if the main
        // menu does not follow within five seconds.
        phone.call("canvas.screen.hud", "setCursor 0 0");
        phone.waitMenu(0, 5000);
    }

    @Test
    public void aMarathonStageClearedWithABetterScoreIsRecordedAndMarked() throws Exception {
        phone.set("canvas.screen.displayedLevel", 0); // no stage reached yet
        phone.key(Phone.FIRE);
        phone.waitMenu(14, 3000);
        choose(14, 1);
        phone.waitMenu(17, 3000);
        // With no stage reached, the marathon menu shows only text 41; whitespace is dropped on
        // both sides because the menu wraps the text into lines.
        assertEquals(phone.get("unnamed.Texts.strings[41]").replaceAll("\\s", ""), phone.menuText().replaceAll("\\s", ""));
        phone.key(Phone.SOFT_RIGHT);
        phone.waitMenu(14, 3000);
        phone.set("canvas.screen.displayedLevel", 1); // the first stage reached in the campaign
        phone.key(Phone.FIRE);
        phone.waitMenu(17, 3000);
        // Fire takes the first listed stage, index 0, into its briefing.
        phone.key(Phone.FIRE);
        enterStage();
        assertEquals("1", phone.get("canvas.screen.mode"));
        assertEquals("0", phone.get("canvas.screen.game.stageIndex"));
        // what the kills would score; the stage's time run out
        phone.set("canvas.screen.game.scoreBonus", 250);
        // Setting the tick counter to the phase start plus the stage's duration makes the stage's
        // time run out, so it ends as cleared rather than by death.
        phone.set("canvas.screen.game.frameTicks", phone.getInt("canvas.screen.game.phaseStartTick")
            + phone.getInt("unnamed.GameBoard.stageDurations[0]"));
        waitEnd();
        // After a better result, the left soft key on the end screen opens the stage bests, menu
        // 21.
        phone.key(Phone.SOFT_LEFT);
        phone.waitMenu(21, 5000);
        assertEquals("250", phone.get("canvas.screen.levelScores[0]"));
        assertEquals("0", phone.get("canvas.screen.pendingSlot"));
        // Stage 0's row is named by text 282 and is framed by "> " and " <" because pendingSlot
        // points at it.
        assertTrue(phone.menuText(), phone.menuText().contains("> " + phone.get("unnamed.Texts.strings[282]") + " 250 <"));
    }

    @Test
    public void aMarathonResultThatIsNotBetterRecordsNothingAndGoesBackToTheMenu() throws Exception {
        // Fakes the end of marathon stage 1 with a score equal to the stored best. An equal score
        // counts as not better, so the best stays and OK leads straight to the main menu instead
        // of to the bests.
        phone.set("canvas.screen.mode", 1);
        phone.set("canvas.screen.level", 1);
        phone.set("canvas.screen.levelScores[1]", 300);
        phone.set("canvas.screen.game.scoreBonus", 300);
        phone.call("canvas.screen.hud", "setCursor 13 -1"); // OK on the cleared end screen
        phone.waitMenu(0, 5000);
        assertEquals("300", phone.get("canvas.screen.levelScores[1]"));
    }

    @Test
    public void aSurvivalEpisodeRunsItsSubStagesAndRecordsTheTimeOfTheDeath() throws Exception {
        phone.set("canvas.screen.displayedLevel", 5); // episode 1 unlocked
        phone.key(Phone.FIRE);
        phone.waitMenu(14, 3000);
        choose(14, 2);
        phone.waitMenu(18, 3000);
        phone.key(Phone.FIRE);
        enterStage();
        assertEquals("2", phone.get("canvas.screen.mode"));
        assertEquals("0", phone.get("canvas.screen.game.pendingStage"));
        assertEquals("1000", phone.get("unnamed.GameBoard.stageDurations[0]")); // surv_ep1m1.xml
        // the first sub-stage's time run out: the next one follows
        int end = phone.getInt("canvas.screen.game.phaseStartTick") + 1000;
        phone.set("canvas.screen.game.frameTicks", end);
        long until = System.currentTimeMillis() + 30000;
        while (!phone.get("canvas.screen.state").equals("10")) {
            assertTrue("the second sub-stage did not start", System.currentTimeMillis() < until);
            phone.set("canvas.screen.game.board.health", 20);
            Thread.sleep(200);
        }
        assertEquals("1", phone.get("canvas.screen.game.pendingStage"));
        assertEquals("1200", phone.get("unnamed.GameBoard.stageDurations[0]")); // surv_ep1m2.xml
        // The episode's clock is not reset between sub-stages: the frame ticks go on from beyond
        // the first end.
        assertTrue(phone.getInt("canvas.screen.game.frameTicks") > end); // the time runs on
        play();
        // With health at 1 the next hit is fatal; survival ends by death, so the recorded time is
        // the stop tick at that moment.
        phone.set("canvas.screen.game.board.health", 1);
        phone.waitMenu(16, 60000); // the next hit kills
        int time = phone.getInt("canvas.screen.game.stopTick");
        assertTrue(time > end);
        phone.key(Phone.SOFT_LEFT);
        phone.waitMenu(22, 5000);
        // An empty row of ten zeros takes the time in slot 0 and keeps its other nine zeros.
        assertEquals("[" + time + ",0,0,0,0,0,0,0,0,0]", phone.get("canvas.screen.rankTable[0]"));
        assertEquals("0", phone.get("canvas.screen.pendingSlot"));
        // Times are shown as seconds: a stop tick of 23456, for example, gives "> 1. 23." before
        // its three decimals.
        assertTrue(phone.menuText(), phone.menuText().contains("> 1. " + time / 1000 + "."));
    }

    @Test
    public void aSurvivalTimeThatBeatsNoEntryRecordsAndMarksNothingAfterARecord() throws Exception {
        // A full row whose smallest entry, 1000, is still above the stop tick of 500 set below.
        String full = "[10000,9000,8000,7000,6000,5000,4000,3000,2000,1000]";
        setRow(2, full);
        phone.set("canvas.screen.mode", 2);
        // Level 10 sends this result to row 2, the row filled above, as the check below reads it.
        phone.set("canvas.screen.level", 10);
        phone.set("canvas.screen.pendingSlot", 3); // the slot of an earlier record
        phone.set("canvas.screen.game.stopTick", 500);
        phone.call("canvas.screen.hud", "setCursor 13 -1"); // OK on the end screen
        phone.waitMenu(0, 5000);
        assertEquals(full, phone.get("canvas.screen.rankTable[2]"));
        // A result that makes no record also clears the mark an earlier record left, so the table
        // shows no row as new.
        assertEquals("-1", phone.get("canvas.screen.pendingSlot"));
    }

    @Test
    public void theTimeTablesStayOrderedAndHoldTenEntries() throws Exception {
        setRow(1, "[0,0,0,0,0,0,0,0,0,0]");
        phone.set("canvas.screen.mode", 2);
        phone.set("canvas.screen.level", 5);
        // Twelve times for ten slots, with 1200 twice: the two smallest, 50 and 100, fall off.
        // Before the last time, 1000, the row is 1500,1200,1200,1100,900,800,700,400,300,100, so
        // 1000 goes in at index 4 and pushes 100 out.
        int[] times = {700, 1200, 300, 1200, 900, 100, 1500, 50, 800, 1100, 400, 1000};
        for (int t : times) {
            phone.set("canvas.screen.game.stopTick", t);
            phone.call("canvas.screen.hud", "setCursor 13 -1");
            // Each result must settle (hud state 0) before the next stop tick is written;
            // otherwise a new value could replace one before it is recorded.
            phone.waitFor("canvas.screen.hud.state", "0", 5000);
        }
        assertEquals("[1500,1200,1200,1100,1000,900,800,700,400,300]", phone.get("canvas.screen.rankTable[1]"));
        assertEquals("4", phone.get("canvas.screen.pendingSlot")); // the last, 1000, went in fifth
        phone.waitMenu(22, 5000);
        // Eleven lines: the new-record heading and all ten rows, since no slot holds zero.
        assertEquals(11, phone.menuText().split("\n").length); // "new record" and ten rows
    }

    /** Moves down to item n of the menu shown and selects it. */
    private static void choose(int menu, int n) throws Exception {
        // Presses down at most five times and never wraps, so n must lie within five items below
        // the current one; fire is pressed even if n was not reached.
        for (int i = 0; i < 5 && phone.getInt("canvas.screen.hud.indexes[" + menu + "]") != n; i++)
            phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
    }

    private static void setRow(int row, String values) throws Exception {
        // Takes a bracketed list such as "[1,2,...]", strips the brackets and writes exactly ten
        // cells one by one; fewer than ten values throw.
        String[] v = values.substring(1, values.length() - 1).split(",");
        for (int i = 0; i < 10; i++)
            phone.set("canvas.screen.rankTable[" + row + "][" + i + "]", v[i]);
    }

    /** From the briefing: skips it, waits for the stage and starts it. */
    private static void enterStage() throws Exception {
        // The briefing (state 9) takes keys only once hud state is 0, so both waits come before
        // the soft key that skips it.
        phone.waitFor("canvas.screen.state", "9", 5000);
        phone.waitFor("canvas.screen.hud.state", "0", 5000);
        phone.key(Phone.SOFT_RIGHT);
        phone.waitFor("canvas.screen.state", "10", 20000);
        play();
    }

    /** A key on the "press a key" screen; waits for the stage's time to run. */
    private static void play() throws Exception {
        phone.key(Phone.FIRE);
        phone.waitFor("canvas.screen.state", "4", 5000);
        // Waits for phase 1 so that frameTicks and phaseStartTick are live before a test writes to
        // them.
        phone.waitFor("canvas.screen.game.phase", "1", 5000);
    }

    /** Keeps the player alive until the end screen (menu 16). */
    private static void waitEnd() throws Exception {
        long until = System.currentTimeMillis() + 30000;
        // Both conditions must hold: the end menu index and state 3. Health is reset to 20 every
        // 200 ms so the stage cannot end in death first.
        while (!phone.get("canvas.screen.hud.index").equals("16") || !phone.get("canvas.screen.state").equals("3")) {
            assertTrue("the stage did not end", System.currentTimeMillis() < until);
            phone.set("canvas.screen.game.board.health", 20);
            Thread.sleep(200);
        }
        phone.waitMenu(16, 5000);
    }
}
