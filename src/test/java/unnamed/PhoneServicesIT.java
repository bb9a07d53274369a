package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/**
 * The main menu's entries that use the phone's services: tell a friend by SMS (menu 11, the TextBox, menus 13/12),
 * and the site link. Each test starts and ends on the main menu.
 */
public class PhoneServicesIT {
    /**
     * Indexes of these entries in the main menu, as select() counts them.
     */
    private static final int FRIEND = 5, SITE = 6;
    private static File home = new File("target/it/services");
    /**
     * The headless phone appends each sent SMS here as one line of number, tab, text. The file
     * grows across the tests of this class, so tests compare counts before and after.
     */
    private static File outbox = new File(home, "sms-outbox.txt");
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        Util.delete(home);
        phone = CampaignSteps.boot(home);
    }

    @AfterClass
    public static void stop() {
        phone.close();
    }

    /** Moves the main menu's cursor to item and selects it, as a player does. */
    private static void select(int item) throws Exception {
        phone.waitMenu(0, 5000);
        // This is capped at 10 presses, so a menu without the item fails on the assert below
        // rather than looping.
        for (int i = 0; i < 10 && phone.getInt("canvas.screen.hud.indexes[0]") != item; i++)
            phone.key(phone.getInt("canvas.screen.hud.indexes[0]") < item ? Phone.DOWN : Phone.UP);
        assertEquals(item, phone.getInt("canvas.screen.hud.indexes[0]"));
        phone.key(Phone.FIRE);
    }

    /** Main menu -> Tell a friend (menu 11) -> OK: the phone shows the TextBox. */
    private static void openTextBox() throws Exception {
        select(FRIEND);
        phone.waitMenu(11, 5000);
        phone.key(Phone.SOFT_LEFT);
        showsScreen("unnamed.TextBox");
    }

    /** Waits for the phone to show the screen of that class: setCurrent takes effect on the emulator's own thread. */
    private static void showsScreen(String name) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!phone.send("current").equals(name) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(name, phone.send("current"));
    }

    private static List<String> sent() throws Exception {
        // Before the first SMS the file does not exist, which counts as nothing sent.
        return outbox.exists() ? Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
    }

    @Test
    public void friendTextIsSentToTheNumberAndSentShows() throws Exception {
        String friendText = null;
        // The expected text is the built JAD's Friend-Text attribute.
        for (String line : Files.readAllLines(new File("target/game.jad").toPath(), StandardCharsets.UTF_8))
            if (line.startsWith("Friend-Text: "))
                friendText = line.substring("Friend-Text: ".length());
        int before = sent().size();
        openTextBox();
        phone.send("type +79001234567");
        // Command 0 is the TextBox's send command; command 1 is its cancel, as the next test uses
        // it.
        phone.send("command 0");
        phone.waitMenu(13, 5000);
        showsScreen("unnamed.GameCanvas");
        List<String> sent = sent();
        assertEquals(before + 1, sent.size());
        assertEquals("+79001234567\t" + friendText, sent.get(before));
        phone.key(Phone.SOFT_LEFT);
        phone.waitMenu(0, 5000);
    }

    @Test
    public void cancelReturnsToTheMainMenuAndAnEmptyNumberFails() throws Exception {
        openTextBox();
        phone.send("command 1");
        phone.waitMenu(0, 5000);
        showsScreen("unnamed.GameCanvas");

        int before = sent().size();
        openTextBox();
        // Typing nothing leaves the number empty. The send then fails with the IOException the log
        // shows, so menu 12 appears instead of 13 and nothing is added to the outbox.
        phone.send("type");
        phone.send("command 0");
        phone.waitMenu(12, 5000);
        assertEquals(before, sent().size());
        assertTrue(phone.log(), phone.log().contains("Dialogs: java.io.IOException: cannot deliver"));
        phone.key(Phone.SOFT_LEFT);
        phone.waitMenu(0, 5000);
    }

    @Test
    public void siteEntryAsksThePhoneToOpenTheAddressAndReturnsToTheMainMenu() throws Exception {
        String request = "handle the following URL: http://localhost/";
        // The request must not be logged yet, so finding it later proves this selection caused it.
        assertFalse(phone.log().contains(request));
        select(SITE);
        long end = System.currentTimeMillis() + 5000;
        // There is no sleep in this loop; each get is a round trip to the phone between log reads.
        while (!phone.log().contains(request) && System.currentTimeMillis() < end)
            phone.get("canvas.screen.hud.index");
        assertTrue(phone.log(), phone.log().contains(request));
        // The headless phone takes the request without exiting (platformRequest false): the main menu, not 34 or 19.
        phone.waitMenu(0, 5000);
    }
}
