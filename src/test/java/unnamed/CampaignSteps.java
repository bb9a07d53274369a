package unnamed;

import java.io.File;

import harness.Phone;

/** The steps of a campaign as a player takes them, shared by the campaign tests. */
final class CampaignSteps {
    /** Starts the game in home and answers its questions (no sound) up to the main menu. */
    static Phone boot(File home) throws Exception {
        Phone phone = new Phone(home);
        // The whole wait for the sound question is bounded by 30 seconds of wall time.
        long end = System.currentTimeMillis() + 30000;
        // The values are joined as strings with no separator, so "303" stands for menu 30 in state
        // 3.
        while (!(phone.get("canvas.screen.hud.index") + phone.get("canvas.screen.state")).equals("303")) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no sound question");
            // Menu 32 in state 3, taking keys (hud state 0), may come first; its left soft key
            // leads on.
            if ((phone.get("canvas.screen.hud.index") + phone.get("canvas.screen.state") + phone.get("canvas.screen.hud.state")).equals("3230"))
                phone.key(Phone.SOFT_LEFT);
            Thread.sleep(100);
        }
        phone.waitMenu(30, 5000);
        // The right soft key answers the sound question with no sound.
        phone.key(Phone.SOFT_RIGHT);
        phone.waitMenu(0, 5000);
        return phone;
    }

    /** From the main menu: Play, the campaign entry, then the tutorial question answered yes or no. */
    static void newCampaign(Phone phone, boolean tutorial) throws Exception {
        phone.key(Phone.FIRE);
        phone.waitMenu(14, 5000);
        phone.key(Phone.FIRE);
        phone.waitMenu(26, 5000);
        phone.key(tutorial ? Phone.SOFT_LEFT : Phone.SOFT_RIGHT);
    }

    /** Waits until dialog id is shown with its first line and takes keys. */
    static void waitDialog(Phone phone, int id) throws Exception {
        phone.waitFor("canvas.screen.selection", "" + id, 20000);
        phone.waitFor("canvas.screen.state", "9", 10000);
        // Hud state 0 is checked last, because keys are taken only then.
        phone.waitFor("canvas.screen.hud.state", "0", 5000);
    }

    /** From a dialog: Skip, then the key that the stage's title waits for; returns once it plays. */
    static void skipIntoStage(Phone phone) throws Exception {
        phone.key(Phone.SOFT_RIGHT);
        phone.waitFor("canvas.screen.state", "10", 20000);
        phone.key(Phone.FIRE);
        phone.waitFor("canvas.screen.state", "4", 5000);
        phone.waitFor("canvas.screen.game.phase", "1", 5000);
    }

    /**
     * Runs the stage's time out and waits for its end screen (menu 16); the player cannot die meanwhile and has
     * the health of before at the end.
     */
    static void runStageOut(Phone phone) throws Exception {
        String health = phone.get("canvas.screen.game.board.health");
        // 999 keeps the player alive while the clock is pushed far past the stage's length.
        phone.set("canvas.screen.game.board.health", 999);
        phone.set("canvas.screen.game.frameTicks", 100000);
        phone.waitMenu(16, 30000);
        // The health is restored only after the end screen, so the next stage starts with the
        // health of before.
        phone.set("canvas.screen.game.board.health", health);
    }
}
