package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import harness.Phone;

/** A new campaign with the tutorial: its intro dialog, each lesson step waiting for its action, then the first stage. */
public class TutorialIT {
    private Phone phone;

    @Test
    public void theTutorialTeachesEachActionInTurnAndEndsAtTheFirstStage() throws Exception {
        File home = new File("target/it/tutorial");
        Util.delete(home);
        phone = CampaignSteps.boot(home);
        try {
            CampaignSteps.newCampaign(phone, true);

            // the instructor's intro (dialog 40): the bubble with the face, "#rank" replaced, one line per "Next"
            CampaignSteps.waitDialog(phone, 40);
            String first = phone.get("canvas.screen.choice.texts[0]");
            assertTrue(first, first.contains(phone.get("unnamed.Texts.strings[94]")) && !first.contains("#rank"));
            assertEquals("unnamed.SpeechBubble", phone.get("canvas.screen.selector").replaceAll("@.*", ""));
            for (int line = 1; line < 8; line++) {
                phone.key(Phone.SOFT_LEFT);
                assertEquals("" + line, phone.get("canvas.screen.hud.listIndex"));
            }
            // The eighth Next leaves the intro and enters the tutorial stage.
            phone.key(Phone.SOFT_LEFT);
            phone.waitFor("canvas.screen.state", "10", 20000);
            // finishing is true in the tutorial stage and must be false in the first stage below.
            assertEquals("true", phone.get("canvas.screen.game.finishing"));
            phone.key(Phone.FIRE);

            message(0);
            // reach both edges; the next text waits for it
            message(1);
            // Holds of 300 ms until the edge counts as reached; the step cannot pass before.
            while (!phone.get("canvas.screen.game.leftReached").equals("true"))
                phone.hold(Phone.LEFT, 300);
            // Still step 1 after one edge: both are needed.
            assertEquals("1", phone.get("canvas.screen.actionParam"));
            while (!phone.get("canvas.screen.game.rightReached").equals("true"))
                phone.hold(Phone.RIGHT, 300);
            // shoot down the flying target
            message(2);
            shoot("canvas.screen.game.lineCount");
            // turn the gun left, right and up
            message(3);
            phone.key('1');
            phone.key('3');
            // Still step 3 after left and right: the up turn is needed as well.
            assertEquals("3", phone.get("canvas.screen.actionParam"));
            phone.key(Phone.UP);
            // the target on the ground
            message(4);
            shoot("canvas.screen.game.lineCount");
            // shield on, then off
            message(5);
            phone.hold(Phone.DOWN, 200);
            // The shield sets grounded and keeps step 5 open until it is lowered again.
            assertEquals("true", phone.get("canvas.screen.game.board.grounded"));
            assertEquals("5", phone.get("canvas.screen.actionParam"));
            phone.hold(Phone.DOWN, 200);
            // shoot down a target and pick up what it drops
            message(6);
            phone.key(Phone.UP);
            shoot("canvas.screen.game.goalMet");
            message(7);

            // the tutorial is done and the first stage's briefing leads into the first stage
            CampaignSteps.waitDialog(phone, 0);
            assertEquals("true", phone.get("canvas.screen.tutorialDone"));
            CampaignSteps.skipIntoStage(phone);
            assertEquals("0", phone.get("canvas.screen.game.stageIndex"));
            assertFalse(phone.get("canvas.screen.game.finishing").equals("true"));
        } finally {
            phone.close();
        }
    }

    /** Waits for tutorial text n (menu 24), then OK: back into the stage, after the last text on to the campaign. */
    private void message(int n) throws Exception {
        phone.waitMenu(24, 30000);
        // Joined into one string so a failure shows both values.
        assertEquals("24 " + n, phone.get("canvas.screen.actionId") + " " + phone.get("canvas.screen.actionParam"));
        phone.key(Phone.SOFT_LEFT);
        if (n < 7)
            phone.waitFor("canvas.screen.state", "4", 10000);
    }

    /**
     * Fires until the counter or flag at path changes. A target on the ground is put a little left of the tank and the
     * gun turned left; a flying one is kept above the tank, so the shots meet it and what it drops falls on the tank.
     */
    private void shoot(String path) throws Exception {
        String before = phone.get(path);
        // 40 s for a hit, however many rounds that takes.
        long end = System.currentTimeMillis() + 40000;
        while (phone.get(path).equals(before)) {
            assertTrue("nothing hit in time", System.currentTimeMillis() < end);
            if (phone.get("canvas.screen.hud.index").equals("25") && phone.get("canvas.screen.state").equals("3")) {
                phone.key(Phone.SOFT_LEFT); // the reminder of the step
                phone.waitFor("canvas.screen.state", "4", 10000);
            }
            if (!phone.get("canvas.screen.game.pieces").equals("[]")) {
                // Sets "$" to the first piece for the lines below.
                phone.call("canvas.screen.game.pieces", "elementAt 0");
                // The tank's middle in 1/256 pixel: posX plus half its width (128 × width).
                int tank = phone.getInt("canvas.screen.game.board.sprite.posX") + 128 * Integer.parseInt(phone.call("canvas.screen.game.board.sprite", "getWidth"));
                int half = 128 * Integer.parseInt(phone.call("$", "getWidth"));
                if (phone.get("$.kind").equals("11")) {
                    // 40 * 256 puts the piece 40 pixels left of the tank's middle; the gun is then
                    // turned left with '1'.
                    phone.set("$.posX", tank - 40 * 256 - half);
                    phone.key('1');
                } else {
                    phone.set("$.posX", tank - half);
                }
            }
            phone.key(Phone.FIRE);
        }
    }
}
