package unnamed;

import java.io.File;

import harness.Phone;

/** The way into the first campaign stage, as a new user goes, and the in-game pause that rule tests stand on. */
final class Stages {
    static final String GAME = "canvas.screen.game";

    /** Starts the MIDlet on a fresh home, answers the start questions (no sound), and enters the first stage. */
    static Phone startFirstStage(File home) throws Exception {
        // A home left by an earlier run would skip the first-run questions.
        Util.delete(home);
        Phone phone = CampaignSteps.boot(home);
        // false: no tutorial (TutorialIT passes true).
        CampaignSteps.newCampaign(phone, false);
        CampaignSteps.waitDialog(phone, 0);
        CampaignSteps.skipIntoStage(phone);
        return phone;
    }

    /** The pause menu (a soft key in play): the stage stands still while the test works on it. */
    static void pause(Phone phone) throws Exception {
        // Only in play (state "4"); otherwise the call does nothing.
        if (!phone.get("canvas.screen.state").equals("4"))
            return;
        phone.key(Phone.SOFT_LEFT);
        phone.waitMenu(29, 5000);
    }

    /** "Continue" in the pause menu. */
    static void resume(Phone phone) throws Exception {
        // Already in play: nothing to do.
        if (phone.get("canvas.screen.state").equals("4"))
            return;
        phone.key(Phone.SOFT_LEFT);
        phone.waitFor("canvas.screen.state", "4", 5000);
    }
}
