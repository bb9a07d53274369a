/*
 * Plays into the first campaign stage once, then checks pausing: both soft keys, and hiding then
 * showing the canvas, lead to pause menu 29. While paused the tick counter stays still, and the
 * menu and stage music change state. Tests share one phone and JUnit 4 does not fix their order,
 * so each begins with playing, which returns to the stage through the Play item and menu 6's
 * Continue when an earlier test left it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** Pause in play: the soft keys open menu 29, and so does the canvas coming back after it was hidden. */
public class PauseIT {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        File home = new File("target/it/pause");
        Util.delete(home);
        phone = new Phone(home);
        phone.waitMenu(32, 20000);
        phone.key(Phone.SOFT_LEFT);
        phone.waitMenu(30, 20000);
        phone.key(Phone.SOFT_LEFT); // with sound
        phone.waitMenu(0, 5000);
        phone.key(Phone.FIRE); // Play
        phone.waitMenu(14, 3000);
        phone.key(Phone.FIRE); // campaign
        phone.waitMenu(26, 3000);
        phone.key(Phone.SOFT_RIGHT); // without the tutorial
        phone.waitFor("canvas.screen.state", "9", 10000); // the briefing
        phone.waitFor("canvas.screen.hud.state", "0", 3000);
        phone.key(Phone.SOFT_RIGHT); // skip it
        phone.waitFor("canvas.screen.state", "10", 20000);
        // Fire on the press-a-key screen (state 10) starts play, which is state 4.
        phone.key(Phone.FIRE);
        phone.waitFor("canvas.screen.state", "4", 5000);
    }

    @AfterClass
    public static void stop() {
        phone.close();
    }

    /** Back into the stage when a test left it at the main menu: Play opens menu 6, whose Continue resumes. */
    private static void playing() throws Exception {
        // Already in play, so there is nothing to do.
        if (phone.get("canvas.screen.state").equals("4"))
            return;
        phone.waitMenu(0, 3000);
        // Stops at item 0, Play, before a further up press could wrap to the last item.
        while (phone.getInt("canvas.screen.hud.indexes[0]") > 0)
            phone.key(Phone.UP);
        phone.key(Phone.FIRE);
        phone.waitMenu(6, 3000);
        phone.key(Phone.FIRE);
        phone.waitFor("canvas.screen.state", "4", 5000);
    }

    private static int ticks() throws Exception {
        return phone.getInt("canvas.screen.game.frameTicks");
    }

    @Test
    public void aSoftKeyPausesAndContinueGoesOnWhereThePlayStopped() throws Exception {
        playing();
        phone.key(Phone.SOFT_LEFT);
        phone.waitMenu(29, 3000);
        // The tick count read once the menu is shown must not change while the menu stays open,
        // even though the game stays marked as running.
        int stopped = ticks();
        Thread.sleep(300);
        assertEquals(stopped, ticks());
        assertEquals("true", phone.get("canvas.screen.game.running"));
        phone.key(Phone.FIRE); // Continue
        phone.waitFor("canvas.screen.state", "4", 3000);
        int now = ticks();
        // Continue resumes from the stopped count: if play stopped at 500, the first read may be
        // 500 to 519, and after that the count must grow.
        assertTrue(now + " after " + stopped, now >= stopped && now < stopped + 20);
        Thread.sleep(300);
        assertTrue(ticks() > now);
    }

    @Test
    public void mainMenuLeavesTheStageForTheMenuMusic() throws Exception {
        playing();
        // The stage's player is fixed by its index before leaving, so the later check reads that
        // player whatever plays next.
        String stageMusic = "canvas.screen.sound.players[" + phone.get("canvas.screen.sound.current") + "]";
        phone.key(Phone.SOFT_RIGHT);
        phone.waitMenu(29, 3000);
        // Down moves to item 1 of the pause menu, Main menu.
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE); // Main menu
        phone.waitMenu(0, 3000);
        assertEquals("400", phone.call("canvas.screen.sound.players[3]", "getState")); // STARTED
        // 300 and 400 are the Mobile Media API Player states PREFETCHED and STARTED: the stage
        // music is stopped but its player is kept.
        assertEquals("300", phone.call(stageMusic, "getState")); // PREFETCHED: stopped
        // Ticks stay still at the main menu, and since the state is no longer 4, the next test's
        // playing goes through menu 6.
        int ticks = ticks();
        Thread.sleep(300);
        assertEquals(ticks, ticks());
    }

    @Test
    public void hidingTheCanvasPausesTheMusicAndShowingItOpensThePauseMenu() throws Exception {
        playing();
        String music = "canvas.screen.sound.players[" + phone.get("canvas.screen.sound.current") + "]";
        assertEquals("400", phone.call(music, "getState"));
        // The test makes the canvas hidden and shown calls itself; hiding it must stop the stage
        // music.
        phone.call("canvas", "hideNotify");
        assertEquals("300", phone.call(music, "getState"));
        phone.call("canvas", "showNotify");
        // Showing the canvas again opens pause menu 29 instead of resuming play, and restarts the
        // music.
        phone.waitMenu(29, 3000);
        assertEquals("400", phone.call(music, "getState"));
        phone.key(Phone.FIRE);
        phone.waitFor("canvas.screen.state", "4", 3000);
    }
}
