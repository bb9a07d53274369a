package unnamed;

import java.io.File;

import harness.Phone;

/** The way into the first campaign stage, as a new user goes, and the in-game pause that rule tests stand on. */
final class Stages {
    static final String GAME = "canvas.screen.game";

    /** Starts the MIDlet on a fresh home, answers the start questions (no sound), and enters the first stage. */
    static Phone startFirstStage(File home) throws Exception {
        Util.delete(home);
        Phone phone = new Phone(home);
        phone.waitMenu(32, 20000);
        phone.key(Phone.SOFT_LEFT);
        phone.waitMenu(30, 20000);
        phone.key(Phone.SOFT_RIGHT);
        phone.waitMenu(0, 5000);
        phone.key(Phone.FIRE); // campaign menu
        phone.waitMenu(14, 5000);
        phone.key(Phone.FIRE); // new campaign: tutorial?
        phone.waitMenu(26, 5000);
        phone.key(Phone.SOFT_RIGHT); // no: the first briefing
        skipBriefing(phone);
        return phone;
    }

    /** From the briefing dialog: Skip, then any key on the stage's title screen starts play. */
    static void skipBriefing(Phone phone) throws Exception {
        phone.waitFor("canvas.screen.state", "9", 20000);
        phone.waitFor("canvas.screen.hud.state", "0", 5000);
        phone.key(Phone.SOFT_RIGHT);
        phone.waitFor("canvas.screen.state", "10", 20000);
        phone.key(Phone.FIRE);
        phone.waitFor("canvas.screen.state", "4", 5000);
    }

    /** The pause menu (a soft key in play): the stage stands still while the test works on it. */
    static void pause(Phone phone) throws Exception {
        if (!phone.get("canvas.screen.state").equals("4"))
            return;
        phone.key(Phone.SOFT_LEFT);
        phone.waitMenu(29, 5000);
    }

    /** "Continue" in the pause menu. */
    static void resume(Phone phone) throws Exception {
        if (phone.get("canvas.screen.state").equals("4"))
            return;
        phone.key(Phone.SOFT_LEFT);
        phone.waitFor("canvas.screen.state", "4", 5000);
    }
}
