package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/**
 * The ocean and city groups and the three boss fights, each picked in the marathon menu and played with the keys to
 * its end screen. The missions run a few seconds (Marathon.play); a boss's energy is lowered so that a few hits
 * destroy it.
 */
public class StageGroupsIT {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        // One emulator serves every test in this class, so each test starts from whatever the
        // previous one left; toMainMenu below brings it back.
        phone = Marathon.start("groups");
    }

    @AfterClass
    public static void stop() {
        if (phone != null)
            phone.close();
    }

    @Before
    public void toMainMenu() throws Exception {
        // Index "0" is taken as the main menu already, so no stop is sent when the phone is there.
        if (!phone.get("canvas.screen.hud.index").equals("0"))
            phone.call("canvas.screen", "stopToMenu");
    }

    @Test
    public void anOceanStageIsPlayedInTheSubmarineToItsEnd() throws Exception {
        // Stage indices count from 0 in groups of five (0-4 Alps, 5-9 ocean, 10-14 city), so 5 is
        // the first ocean stage.
        Marathon.play(phone, 5, 20);
        assertTrue(phone.get("canvas.screen.game.stage").startsWith("unnamed.OceanScene"));
        assertTrue(phone.get("canvas.screen.game.board.sprite").startsWith("unnamed.CharacterSprite"));
        int x = phone.getInt("canvas.screen.game.board.sprite.posX");
        phone.send("press " + Phone.RIGHT);
        Thread.sleep(500);
        phone.send("release " + Phone.RIGHT);
        // The 500 ms hold must move the sprite right by at least one unit of posX.
        assertTrue(phone.getInt("canvas.screen.game.board.sprite.posX") > x);
        int shots = phone.getInt("canvas.screen.game.dropCount");
        phone.key(Phone.FIRE);
        // Exactly one shot per FIRE press: dropCount counts shots.
        assertEquals(shots + 1, phone.getInt("canvas.screen.game.dropCount"));
        assertTrue(Marathon.end(phone, 40000));
        assertTrue(phone.getInt("canvas.screen.game.pieceCount") > 0);
    }

    @Test
    public void aCityStageIsPlayedWithTheLandControlsToItsEnd() throws Exception {
        // Stage 10 is the first of the city group.
        Marathon.play(phone, 10, 20);
        assertTrue(phone.get("canvas.screen.game.stage").startsWith("unnamed.CityBackdrop"));
        assertTrue(phone.get("canvas.screen.game.board.sprite").startsWith("unnamed.Walker2"));
        int x = phone.getInt("canvas.screen.game.board.sprite.posX");
        phone.send("press " + Phone.LEFT);
        Thread.sleep(300);
        phone.send("release " + Phone.LEFT);
        assertTrue(phone.getInt("canvas.screen.game.board.sprite.posX") < x);
        int shots = phone.getInt("canvas.screen.game.dropCount");
        phone.key(Phone.FIRE);
        assertEquals(shots + 1, phone.getInt("canvas.screen.game.dropCount"));
        assertTrue(Marathon.end(phone, 40000));
        assertTrue(phone.getInt("canvas.screen.game.pieceCount") > 0);
    }

    @Test
    public void theAlpsBossIsDestroyedAfterTheFifthStage() throws Exception {
        enterBossFight(4, "unnamed.ChaserSprite");
        shootDown("leadFrame", true);
        assertTrue(Marathon.end(phone, 20000));
    }

    @Test
    public void theOceanBossIsDestroyedThroughItsTurretsAndHatch() throws Exception {
        enterBossFight(9, "unnamed.BossSprite");
        assertTrue(phone.get("canvas.screen.game.board.sprite").startsWith("unnamed.Player"));
        String boss = "canvas.screen.game.heldPiece";
        // One hit per turret, so each turret part below costs one energy point.
        phone.set(boss + ".partHealth", "1,1");
        phone.set(boss + ".energy", 3);
        // the turrets come out now instead of after 3 s
        phone.set(boss + ".turretsActive", true);
        // at rest under a turret while it fires, the player is hit
        standUnder(Marathon.centre(phone, boss, boss + ".turretFrames[0]"));
        int health = phone.getInt("canvas.screen.game.board.health");
        // Waits up to 80 × 100 ms = 8 s for the turret's first hit.
        for (int i = 0; i < 80 && phone.getInt("canvas.screen.game.board.health") == health; i++)
            Thread.sleep(100);
        assertTrue(phone.getInt("canvas.screen.game.board.health") < health);
        // each turret is hit only while the turrets are out; the hatch once both are gone and it opens
        for (int part = 0; part < 3; part++) {
            String frame = part < 2 ? boss + ".turretFrames[" + part + "]" : boss + ".hatch";
            String open = part < 2 ? ".turretsActive" : ".hatchOpen";
            standUnder(Marathon.centre(phone, boss, frame));
            int energy = phone.getInt(boss + ".energy");
            // Up to 60 × 200 ms = 12 s per part; fire is only sent while that part is open.
            for (int i = 0; i < 60 && phone.getInt(boss + ".energy") == energy; i++) {
                if (phone.get(boss + open).equals("true"))
                    phone.key(Phone.FIRE);
                Thread.sleep(200);
            }
            // Energy falls by one per part: 3, then 2, 1 and 0.
            assertEquals(2 - part, phone.getInt(boss + ".energy"));
            // the time bar shows what is left of the boss's 90
            assertEquals(phone.getInt("unnamed.EmptyStage.timeBar[2]") * (2 - part) / 90,
                phone.getInt("canvas.screen.game.barWidth"));
        }
        assertTrue(Marathon.end(phone, 20000));
    }

    @Test
    public void theCityBossIsDestroyedAfterTheLastStage() throws Exception {
        enterBossFight(14, "unnamed.Hunter");
        shootDown("body", false);
        assertTrue(Marathon.end(phone, 20000));
    }

    /**
     * Puts the ocean player at rest with the middle of its pose under x, where its shots fly straight up (steering by
     * keys, it coasts on into a side pose whose shots fly aslant).
     */
    private void standUnder(int x) throws Exception {
        String player = "canvas.screen.game.board.sprite";
        phone.set(player + ".speedX", 0);
        // Shift binds looser than minus, so this is (x - width / 2) << 8, posX being in 1/256
        // pixel: x 100, width 20 gives 90 << 8 = 23040.
        phone.set(player + ".posX", x - Integer.parseInt(phone.call(player, "getWidth")) / 2 << 8);
        // Gives the game a few frames to take the new place before the first shot.
        Thread.sleep(200);
    }

    /** Plays the fifth stage of a group (cut short) and enters its holding stage, where the boss comes in. */
    private void enterBossFight(int stage, String boss) throws Exception {
        // Stages 4, 9 and 14 are the last of each group; the 1 cuts the mission short.
        Marathon.play(phone, stage, 1);
        phone.waitFor("canvas.screen.state", "10", 20000);
        assertEquals("true", phone.get("canvas.screen.game.holding"));
        assertEquals(stage, phone.getInt("canvas.screen.game.stageIndex"));
        // the boss may fire at will: this is about destroying it
        phone.set("canvas.screen.game.board.health", 1000);
        phone.key(Phone.FIRE);
        // The boss's entry must start within 5 s of the key.
        phone.waitFor("canvas.screen.game.phase", "1", 5000);
        // The pieces list prints each element with Object's default text (class name, "@", hash),
        // and the boss must come first.
        assertTrue(phone.get("canvas.screen.game.pieces").startsWith("[" + boss + "@"));
        // the full time bar
        assertEquals(phone.get("unnamed.EmptyStage.timeBar[2]"), phone.get("canvas.screen.game.barWidth"));
    }

    /**
     * Waits until the boss has come in (and sways from the middle, if it does), then follows it with the muzzle and
     * fires until its energy (lowered) is gone.
     */
    private void shootDown(String frame, boolean sways) throws Exception {
        String boss = "canvas.screen.game.heldPiece";
        // entering, the boss locks the fire key (the hint) until its muzzle reaches the middle; it comes in from
        // 8 pixels before that
        assertEquals("true", phone.get("canvas.screen.game.fireLocked"));
        // Shift binds looser than minus: (80 - offsetX / 256) << 8, so offsetX 2560 (10 px) gives
        // 70 << 8 = 17920.
        phone.set(boss + ".posX", 80 - phone.getInt(boss + ".spec.offsetX") / 256 << 8);
        phone.waitFor("canvas.screen.game.fireLocked", "false", 20000);
        if (sways) {
            int x = phone.getInt(boss + ".posX");
            Thread.sleep(300);
            // Checked only where the boss sways: after 300 ms it must have moved.
            assertTrue(phone.getInt(boss + ".posX") != x);
        }
        phone.set(boss + ".energy", 2);
        // Up to 60 rounds of steering and one shot each to take the 2 points off.
        for (int i = 0; i < 60 && phone.getInt(boss + ".energy") > 0; i++) {
            Marathon.steer(phone, Marathon.centre(phone, boss, boss + "." + frame));
            phone.key(Phone.FIRE);
        }
        assertEquals(0, phone.getInt(boss + ".energy"));
    }
}
