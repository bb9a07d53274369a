package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/**
 * The rules of the ocean stages: the submarine's controls and dive, the sea kinds written for this group, and the
 * ocean boss's hit parts. One ocean stage runs with its mission stopped, so the field holds only what a test puts on
 * it.
 */
public class SeaRulesIT {
    private static final String GAME = "canvas.screen.game", SUB = GAME + ".board.sprite";
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Marathon.start("searules");
        Marathon.play(phone, 5, 1000000);
        phone.waitFor(GAME + ".phase", "1", 5000);
        // Resetting the mission tracker stops spawns, and the high health keeps the submarine
        // alive for all tests.
        phone.call(GAME + ".goalTracker", "reset");
        phone.set(GAME + ".board.health", 1000);
    }

    @AfterClass
    public static void stop() {
        if (phone != null)
            phone.close();
    }

    @Before
    public void emptyField() throws Exception {
        phone.call(GAME + ".pieces", "removeAllElements");
        phone.call(GAME + ".movingItems", "removeAllElements");
    }

    @Test
    public void theSubmarineAimsAndRisesToAttackWhileItsEnergyDrainsAndSinksBackWhenUpIsReleased() throws Exception {
        // stage.slot is the submarine's resting y in pixels, compared with posY >> 8 in waitY.
        int rest = phone.getInt(GAME + ".stage.slot");
        waitY(rest);
        // 1 and 3 aim left and right, up aims up again: each shot flies that way
        int[][] aims = {{'1', -1, 0}, {'3', 1, 0}, {Phone.UP, 0, -1}};
        for (int[] aim : aims) {
            phone.key(aim[0]);
            // Clearing after the aim key and before FIRE makes element 0 this shot.
            phone.call(GAME + ".spawnedItems", "removeAllElements");
            phone.key(Phone.FIRE);
            phone.call(GAME + ".spawnedItems", "elementAt 0");
            assertEquals(aim[1], Integer.signum(phone.getInt("$.speedX")));
            assertEquals(aim[2], Integer.signum(phone.getInt("$.speedY")));
        }
        waitY(rest);
        phone.set(GAME + ".board.energy", 100);
        phone.send("press " + Phone.UP);
        Thread.sleep(2500);
        // risen to the attack line (y 110), and draining 2 energy a quarter second against 1 regained
        assertTrue(phone.getInt(SUB + ".posY") >> 8 <= 112);
        int energy = phone.getInt(GAME + ".board.energy");
        assertTrue(energy < 100);
        Thread.sleep(500);
        // While UP is held the net drain continues.
        assertTrue(phone.getInt(GAME + ".board.energy") < energy);
        phone.send("release " + Phone.UP);
        waitY(rest);
        energy = phone.getInt(GAME + ".board.energy");
        Thread.sleep(500);
        // Back at rest, energy rises again.
        assertTrue(phone.getInt(GAME + ".board.energy") > energy);
    }

    @Test
    public void theNewSeaKindsCrossTheScreenAndFireTheirOwnBullets() throws Exception {
        // kind, side, bullet type: WaveUnit "sc", HopperUnit "ss", CrawlerUnit "x2"
        int[][] kinds = {{14, 0, 13}, {15, 1, 15}, {17, 0, 17}};
        int[] x = new int[3];
        for (int i = 0; i < 3; i++) {
            phone.call(GAME, "spawnPiece " + kinds[i][0] + " " + kinds[i][1]);
            // "$" is the unit just spawned; its start x is kept to measure its movement.
            x[i] = phone.getInt("$.posX");
        }
        Set<String> fired = new HashSet<String>();
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            int n = Integer.parseInt(phone.call(GAME + ".movingItems", "size"));
            for (int i = 0; i < n; i++) {
                // The game loop runs live, so the list can shrink between size and elementAt.
                try {
                    phone.call(GAME + ".movingItems", "elementAt " + i);
                } catch (IOException e) {
                    break; // the game removed bullets meanwhile
                }
                fired.add(phone.get("$.startX"));
            }
            Thread.sleep(100);
        }
        for (int i = 0; i < 3; i++) {
            assertTrue("bullet type " + kinds[i][2] + " in " + fired, fired.contains("" + kinds[i][2]));
            phone.call(GAME + ".pieces", "elementAt " + i);
            assertEquals("" + kinds[i][0], phone.get("$.kind"));
            int moved = phone.getInt("$.posX") - x[i];
            // Side 0 must move left (x falls), side 1 right.
            assertTrue("kind " + kinds[i][0] + " moved " + moved, kinds[i][1] == 0 ? moved < 0 : moved > 0);
        }
    }

    @Test
    public void theOceanBossIsHurtOnlyOnItsActiveTurretsAndThenItsOpenHatch() throws Exception {
        // the boss stands on the sea bed, its parts above the submarine ("$" is the boss from here on)
        String boss = "$";
        phone.call(GAME, "spawnPiece 18 0");
        int left = Marathon.centre(phone, boss, boss + ".turretFrames[0]");
        int hatch = Marathon.centre(phone, boss, boss + ".hatch");
        // The point midway between the left turret and the hatch hits the body only.
        int body = (left + hatch) / 2;
        phone.set(boss + ".turretsActive", false);
        shoot(boss, left);
        // One entry per turret; with the turrets inactive a hit on one changes neither.
        assertEquals("[30,30]", phone.get(boss + ".partHealth"));
        phone.set(boss + ".turretsActive", true);
        shoot(boss, body);
        shoot(boss, hatch);
        assertEquals("[30,30]", phone.get(boss + ".partHealth"));
        shoot(boss, left);
        assertEquals("[29,30]", phone.get(boss + ".partHealth"));
        // One turret hit takes 1 from that turret (30 -> 29) and from the boss's energy.
        assertEquals(89, phone.getInt(boss + ".energy"));
        // with both turrets gone only the hatch counts, and only while it is open
        phone.set(boss + ".partHealth", "0,0");
        shoot(boss, hatch);
        assertEquals(89, phone.getInt(boss + ".energy"));
        phone.set(boss + ".hatchOpen", true);
        shoot(boss, left);
        assertEquals(89, phone.getInt(boss + ".energy"));
        shoot(boss, hatch);
        assertEquals(88, phone.getInt(boss + ".energy"));
    }

    /** Puts the submarine under x and fires one shot up at the boss, its own timers held so nothing else changes. */
    private void shoot(String boss, int x) throws Exception {
        // The boss's timers are zeroed so it neither cycles turrets, fires nor changes phase
        // between shots.
        phone.set(boss + ".turretCycleTimer", 0);
        phone.set(boss + ".turretFireTimer", 0);
        phone.set(boss + ".phaseTimer", 0);
        phone.call(GAME + ".movingItems", "removeAllElements");
        phone.set(SUB + ".speedX", 0);
        // This puts the submarine's offset point, its gun, under x.
        phone.set(SUB + ".posX", (x << 8) - phone.getInt(SUB + ".spec.offsetX"));
        phone.key(Phone.FIRE);
        // Waits up to 2 s for the shot to be gone before the caller checks the result.
        for (int i = 0; i < 40 && !phone.call(GAME + ".spawnedItems", "size").equals("0"); i++)
            Thread.sleep(50);
    }

    private void waitY(int y) throws Exception {
        // The y must settle within 2 pixels, waiting up to 5 s.
        for (int i = 0; i < 100 && Math.abs((phone.getInt(SUB + ".posY") >> 8) - y) > 2; i++)
            Thread.sleep(50);
        assertTrue(Math.abs((phone.getInt(SUB + ".posY") >> 8) - y) <= 2);
    }
}
