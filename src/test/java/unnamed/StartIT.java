/*
 * Runs the app twice on one home folder. The first run waits for menu 32, accepts it, answers menu
 * 30 with the left soft key, and expects sound on at menu 0. The second run goes straight to menu
 * 30 and answers with the right soft key, so sound is off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import harness.Phone;

/** The start: boot, first-run notice, sound question, main menu. */
public class StartIT {
    @Test
    public void freshStartAnswersTheSoundQuestionAndReachesTheMainMenuAndASecondStartSkipsTheNotice() throws Exception {
        File home = new File("target/it/start");
        // Clears stored records so the first run starts fresh.
        Util.delete(home);
        try (Phone phone = new Phone(home)) {
            phone.waitMenu(32, 20000);
            phone.key(Phone.SOFT_LEFT);
            phone.waitMenu(30, 20000);
            phone.key(Phone.SOFT_LEFT);
            phone.waitMenu(0, 5000);
            assertEquals("true", phone.get("canvas.screen.soundOn"));
            assertEquals("3", phone.get("canvas.screen.state"));
        }
        // Reuses the same home, so menu 32 is not expected again.
        try (Phone phone = new Phone(home)) {
            phone.waitMenu(30, 20000);
            phone.key(Phone.SOFT_RIGHT);
            phone.waitMenu(0, 5000);
            assertEquals("false", phone.get("canvas.screen.soundOn"));
        }
    }
}
