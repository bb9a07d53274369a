package unnamed;

import java.io.File;

import harness.Phone;

/** Starts the game and plays stages picked in the marathon menu (14 -> 17), as a player reaches them. */
final class Marathon {
    /** A fresh start (no sound) to the main menu, with all fifteen stages listed in the marathon menu. */
    static Phone start(String name) throws Exception {
        File home = new File("target/it/" + name);
        Util.delete(home);
        Phone phone = CampaignSteps.boot(home);
        // Level 15 lists every stage in the marathon menu.
        phone.set("canvas.screen.displayedLevel", 15);
        return phone;
    }

    /**
     * From the main menu: marathon, the stage (0..14), its briefing skipped, and the key that starts it. The mission
     * runs length ticks instead of its own length, set before the stage's first tick.
     */
    static void play(Phone phone, int stage, int length) throws Exception {
        phone.waitMenu(0, 10000);
        phone.key(Phone.FIRE);
        phone.waitMenu(14, 5000);
        // Item 1 of menu 14 leads to marathon (menu 17).
        choose(phone, 14, 1);
        phone.key(Phone.FIRE);
        phone.waitMenu(17, 5000);
        choose(phone, 17, stage);
        phone.key(Phone.FIRE);
        waitDialog(phone);
        phone.key(Phone.SOFT_RIGHT);
        phone.waitFor("canvas.screen.state", "10", 20000);
        // This is set on the "press a key" screen (state 10), before FIRE starts the stage.
        shorten(phone, length);
        phone.key(Phone.FIRE);
        phone.waitFor("canvas.screen.state", "4", 5000);
    }

    /** Every stage's mission runs length ticks (the stage being entered has already read its own). */
    static void shorten(Phone phone, int length) throws Exception {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 15; i++)
            b.append(i == 0 ? "" : ",").append(length);
        // For example, length 500 gives "500,500,...", fifteen values, one for each stage.
        phone.set("unnamed.GameBoard.stageDurations", b);
    }

    /** Moves the selection of the shown menu to item with the up/down keys, the short way round (the list wraps). */
    static void choose(Phone phone, int menu, int item) throws Exception {
        int n = Integer.parseInt(phone.call("canvas.screen.hud.items", "size"));
        for (int i = 0; i < 20; i++) {
            int now = phone.getInt("canvas.screen.hud.indexes[" + menu + "]");
            if (now == item)
                return;
            // (item - now + n) % n is the distance going down. With n 5, now 4 and item 1 it is 2
            // <= 2, so two downs beat three ups.
            phone.key((item - now + n) % n <= n / 2 ? Phone.DOWN : Phone.UP);
        }
        throw new AssertionError("menu " + menu + " does not select item " + item);
    }

    /** Waits for the dialog between stages (state 9) to take keys. */
    static void waitDialog(Phone phone) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // "90" is state 9 with hud state 0, the dialog taking keys.
        while (!(phone.get("canvas.screen.state") + phone.get("canvas.screen.hud.state")).equals("90")) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no dialog; game state " + phone.get("canvas.screen.state"));
            Thread.sleep(50);
        }
    }

    /** The end screen (menu 16) after a stage; true when the stage was cleared, false when the player died. */
    static boolean end(Phone phone, long millis) throws Exception {
        phone.waitMenu(16, millis);
        // A frozen game behind the end screen means the player died.
        return !phone.get("canvas.screen.game.frozen").equals("true");
    }

    /** Holds left or right until the player's muzzle (where its shots start) is within 3 pixels of x, standing still. */
    static void steer(Phone phone, int x) throws Exception {
        int held = 0;
        for (int i = 0; i < 300; i++) {
            // + binds before >>, so posX plus offsetX, both in 1/256 pixels, is shifted to pixels
            // as one sum.
            int d = x - (phone.getInt("canvas.screen.game.board.sprite.posX") + phone.getInt("canvas.screen.game.board.sprite.spec.offsetX") >> 8);
            int k = Math.abs(d) <= 3 ? 0 : d > 0 ? Phone.RIGHT : Phone.LEFT;
            // Keys change only when the wanted direction does, and the held key is released before
            // another is pressed.
            if (k != held) {
                if (held != 0)
                    phone.send("release " + held);
                if (k != 0)
                    phone.send("press " + k);
                held = k;
            }
            // Being within 3 pixels is not enough; speedX must also be 0.
            if (k == 0 && phone.getInt("canvas.screen.game.board.sprite.speedX") == 0)
                return;
            Thread.sleep(20);
        }
        // The key is released before failing, so no key stays held.
        if (held != 0)
            phone.send("release " + held);
        throw new AssertionError("the player does not reach x " + x);
    }

    /** Centre x in pixels of the frame at path drawn by the sprite at owner. */
    static int centre(Phone phone, String owner, String frame) throws Exception {
        // Only posX is in 1/256 pixels here; the frame's offset and width are already in pixels.
        return (phone.getInt(owner + ".posX") >> 8) + phone.getInt(frame + ".offsetX")
            + Integer.parseInt(phone.call(frame + ".image", "getWidth")) / 2;
    }
}
