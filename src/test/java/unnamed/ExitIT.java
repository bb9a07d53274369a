package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import harness.Phone;

/** Exit (menu 4): No goes back to the main menu, Yes ends the MIDlet and its game loop. */
public class ExitIT {
    @Test
    public void noReturnsToTheMainMenuAndYesEndsTheMidletAndItsLoop() throws Exception {
        File home = new File("target/it/exit");
        Util.delete(home);
        try (Phone phone = new Phone(home)) {
            // Menu 32 comes first, then the sound question (menu 30), which is answered with no
            // sound.
            phone.waitMenu(32, 20000);
            phone.key(Phone.SOFT_LEFT);
            phone.waitMenu(30, 20000);
            phone.key(Phone.SOFT_RIGHT);
            phone.waitMenu(0, 5000);
            phone.key(Phone.SOFT_RIGHT); // "Exit"
            phone.waitMenu(4, 3000);
            phone.key(Phone.SOFT_RIGHT); // No
            phone.waitMenu(0, 3000);
            // After No, the right soft key opens Exit again.
            phone.key(Phone.SOFT_RIGHT);
            phone.waitMenu(4, 3000);
            // The loop object is kept as $, so its running flag can still be read after the MIDlet
            // has ended.
            phone.send("keep gameLoop");
            // Yes; the key goes up before the game acts on it, as the canvas is gone after
            phone.send("press " + Phone.SOFT_LEFT);
            phone.send("release " + Phone.SOFT_LEFT);
            phone.waitFor("$.running", "false", 3000);
            // the emulator took the MIDlet down: its own screen is current again
            assertTrue(phone.get("").startsWith("org.microemu."));
        }
    }
}
