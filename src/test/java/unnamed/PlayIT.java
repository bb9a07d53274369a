/*
 * Drives the running game through the Phone harness, which reads and sets fields by dotted paths,
 * calls methods with text arguments and sends key presses. The first test plays the live stage
 * with keys. The other tests pause the stage, which stops the game loop, empty the field, and then
 * step the game's own update methods by hand, so each result follows from the state the test set
 * up. Positions are pixels shifted left by 8, which is why values are written with << 8 and read
 * with >> 8. The path "$" is read right after a call such as lastElement or spawnPiece, so it
 * names what that call returned; no other call may come between.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/**
 * The first Alps stage: the player's controls, then the rules of play on the paused stage (the pause menu stops the
 * game loop, so the test steps the game's own update methods itself).
 */
public class PlayIT {
    /**
     * Every path below is built on the game object that Stages also uses.
     */
    private static final String GAME = Stages.GAME;
    private static final String PLAYER = GAME + ".board.sprite";
    /**
     * One emulator is shared by all tests, so field state carries over from one test to the next;
     * the paused tests start with clearField for that reason.
     */
    private static Phone phone;

    @BeforeClass
    public static void enterTheFirstStage() throws Exception {
        // Boots the phone in its own directory and leaves it on the first stage.
        phone = Stages.startFirstStage(new File("target/it/play"));
    }

    @AfterClass
    public static void close() {
        // If setup failed, phone is still null, and closing it would throw and hide the setup
        // error.
        if (phone != null)
            phone.close();
    }

    @Test
    public void theVehicleMovesAimsFiresAndRaisesItsShieldOnEnergyThatRecharges() throws Exception {
        // Health is set before the loop resumes, so the live part starts from a known value.
        phone.set(GAME + ".board.health", 20);
        Stages.resume(phone);
        int x = getInt(PLAYER + ".posX");
        // LEFT and '6' both move the vehicle while held; posX is compared before and after each
        // 300 ms hold.
        hold(Phone.LEFT, 300);
        assertTrue(getInt(PLAYER + ".posX") < x);
        x = getInt(PLAYER + ".posX");
        hold('6', 300);
        assertTrue(getInt(PLAYER + ".posX") > x);

        // '1', '3' and UP set the aim states 0, 1 and 2; the asserts on the newest bullet's speed
        // show that state 0 fires left and state 2 fires up.
        phone.key('1');
        assertEquals("0", phone.get(PLAYER + ".state"));
        int shots = getInt(GAME + ".dropCount");
        phone.key(Phone.FIRE);
        assertEquals(shots + 1, getInt(GAME + ".dropCount"));
        // The newest bullet is the last element of spawnedItems, at index size - 1.
        assertTrue("shot to the left", getInt(GAME + ".spawnedItems[" + (size(GAME + ".spawnedItems") - 1) + "].speedX") < 0);
        phone.key('3');
        assertEquals("1", phone.get(PLAYER + ".state"));
        phone.key(Phone.UP);
        assertEquals("2", phone.get(PLAYER + ".state"));
        phone.key('5');
        assertEquals(shots + 2, getInt(GAME + ".dropCount"));
        assertTrue("shot up", getInt(GAME + ".spawnedItems[" + (size(GAME + ".spawnedItems") - 1) + "].speedY") < 0);

        phone.set(GAME + ".board.energy", 50);
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE); // 3 shots, at most 2 recharge steps of 500 ms meanwhile
        // Two shots earlier plus three now give shots + 5.
        assertEquals(shots + 5, getInt(GAME + ".dropCount"));
        assertTrue("shots use energy", getInt(GAME + ".board.energy") < 50);
        // With energy at 0, a FIRE press adds no bullet, so dropCount stays at shots + 5.
        phone.set(GAME + ".board.energy", 0);
        phone.key(Phone.FIRE);
        assertEquals("no energy, no shot", shots + 5, getInt(GAME + ".dropCount"));

        phone.set(GAME + ".board.energy", 50);
        // DOWN raises the shield, which shows as grounded true, and '8' lowers it. Each 1500 ms
        // sleep lets the running loop drain or recharge energy.
        phone.key(Phone.DOWN);
        assertEquals("true", phone.get(GAME + ".board.grounded"));
        Thread.sleep(1500);
        int energy = getInt(GAME + ".board.energy");
        assertTrue("the shield drains energy: " + energy, energy < 50);
        phone.key('8');
        assertEquals("false", phone.get(GAME + ".board.grounded"));
        Thread.sleep(1500);
        assertTrue("energy recharges", getInt(GAME + ".board.energy") > energy);

        // From here the loop is stopped, and tick 0 recomputes the bars once without any time
        // passing.
        Stages.pause(phone);
        clearField();
        phone.set(GAME + ".board.health", 10);
        phone.set(GAME + ".board.energy", 25);
        phone.call(GAME, "tick 0");
        // With health 10 the left bar is half of leftBar[2], and with energy 25 the right bar is a
        // quarter of rightBar[2].
        assertEquals(getInt("unnamed.EmptyStage.leftBar[2]") / 2, getInt(GAME + ".leftBarLen"));
        assertEquals(getInt("unnamed.EmptyStage.rightBar[2]") / 4, getInt(GAME + ".rightBarLen"));
        int bar = getInt(GAME + ".barWidth");
        // Part of the stage has been played, so the progress bar lies strictly between empty and
        // full.
        assertTrue("stage progress " + bar, bar > 0 && bar < getInt("unnamed.EmptyStage.timeBar[2]"));
    }

    @Test
    public void playerBulletsHurtAUnitAndAKillScoresItsLifeAndSpawnsItsEffects() throws Exception {
        Stages.pause(phone);
        clearField();
        // spawnPiece returns the unit's reference; it is kept to show at 233 that a later spawn
        // reuses the same object from the pool.
        String unit = phone.call(GAME, "spawnPiece 11 1"); // a ground gun on the left
        // In state 0 the player's onHit fires one bullet into spawnedItems, and the unit is then
        // moved onto that bullet.
        phone.call(PLAYER, "setState 0");
        phone.call(PLAYER, "onHit");
        placeUnitOnBullet(GAME + ".spawnedItems");
        int hits = getInt(GAME + ".hitCount");
        // A step with 0 elapsed time moves nothing, so only the collision acts: the unit loses 1
        // energy, and the bullet is replaced by a flash effect.
        phone.call(GAME, "updateMoving 0");
        assertEquals("3 - 1", "2", unit("energy"));
        assertEquals(hits + 1, getInt(GAME + ".hitCount"));
        assertEquals("0", phone.call(GAME + ".spawnedItems", "size"));
        assertEquals("the bullet's flash", "1", phone.call(GAME + ".effects", "size"));

        // it gets away, back into the pool, and comes again as a new unit
        phone.set(GAME + ".pieces[0].visible", true);
        // The visible flag set above makes updatePieces drop the unit from the field.
        phone.call(GAME, "updatePieces 0");
        assertEquals("0", phone.call(GAME + ".pieces", "size"));
        // The same reference comes back from the pool, and its energy is refilled to 3.
        assertEquals(unit, phone.call(GAME, "spawnPiece 11 1"));
        assertEquals("3", unit("energy"));

        // Effects are emptied so that the count at 248 sees only what the kill spawns.
        phone.call(GAME + ".effects", "removeAllElements");
        phone.call(PLAYER, "onHit");
        placeUnitOnBullet(GAME + ".spawnedItems");
        // Two more bullets are fired from the same spot, so with the first one three hits land on
        // the unit's 3 energy.
        phone.call(PLAYER, "onHit");
        phone.call(PLAYER, "onHit");
        int score = getInt(GAME + ".scoreBonus");
        int kills = getInt(GAME + ".lineCount");
        phone.call(GAME, "updateMoving 0");
        // After the kill the unit reads visible true, the same flag that sent it off at 231.
        assertEquals("true", unit("visible"));
        assertEquals(kills + 1, getInt(GAME + ".lineCount"));
        // the kill scores 1, the 3 energy this life took, and its gun's damage 2
        assertEquals(score + 6, getInt(GAME + ".scoreBonus"));
        // Counts the effects whose reference starts with SpriteGroup2; the kill must spawn exactly
        // the unit's effectCount of them.
        int smoke = 0;
        for (int i = 0; i < Integer.parseInt(phone.call(GAME + ".effects", "size")); i++)
            if (phone.call(GAME + ".effects", "elementAt " + i).startsWith("unnamed.SpriteGroup2"))
                smoke++;
        assertEquals(getInt(GAME + ".pieces[0].effectCount"), smoke);
        // The killed unit is removed on the next pieces step.
        phone.call(GAME, "updatePieces 0");
        assertEquals("0", phone.call(GAME + ".pieces", "size"));
    }

    @Test
    public void enemyBulletsHurtThePlayerAndShakeTheScreenTheShieldTakesThemAndBulletsThatMeetCancelOut() throws Exception {
        Stages.pause(phone);
        clearField();
        phone.set(GAME + ".board.health", 20);
        phone.set(GAME + ".board.energy", 50);
        phone.set(GAME + ".board.grounded", false);
        // The timer is cleared first, so the assert at 271 shows that the hit started it.
        phone.set("canvas.screen.timerRunning", false);
        phone.call(GAME, "spawnPiece 11 1");
        // A unit's onHit fires one enemy bullet into movingItems.
        phone.call(GAME + ".pieces[0]", "onHit");
        assertEquals("an enemy's bullet", "1", phone.call(GAME + ".movingItems", "size"));
        placeOnPlayer(GAME + ".movingItems");
        phone.call(GAME, "updateMoving 0");
        // The player loses exactly the damage of the unit's gun.
        assertEquals(20 - getInt(GAME + ".pieces[0].spec.damage"), getInt(GAME + ".board.health"));
        assertEquals("true", phone.get("canvas.screen.timerRunning"));
        assertEquals("0", phone.call(GAME + ".movingItems", "size"));

        // With the shield up, the bullet costs 1 energy (50 to 49) instead of any health.
        phone.set(GAME + ".board.grounded", true);
        int health = getInt(GAME + ".board.health");
        phone.call(GAME + ".pieces[0]", "onHit");
        placeOnPlayer(GAME + ".movingItems");
        phone.call(GAME, "updateMoving 0");
        assertEquals(health, getInt(GAME + ".board.health"));
        assertEquals(49, getInt(GAME + ".board.energy"));
        phone.set(GAME + ".board.grounded", false);

        int merged = getInt(GAME + ".mergeCount");
        int score = getInt(GAME + ".scoreBonus");
        phone.call(GAME + ".pieces[0]", "onHit");
        phone.call(PLAYER, "setState 0");
        phone.call(PLAYER, "onHit");
        phone.call(GAME + ".movingItems", "lastElement"); // both in mid-air, away from the unit and the player
        phone.set("$.posX", 60 << 8);
        phone.set("$.posY", 100 << 8);
        phone.call(GAME + ".spawnedItems", "lastElement");
        phone.set("$.posX", 60 << 8);
        phone.set("$.posY", 100 << 8);
        phone.call(GAME, "updateMoving 0");
        assertEquals("0", phone.call(GAME + ".movingItems", "size"));
        assertEquals("0", phone.call(GAME + ".spawnedItems", "size"));
        // The meeting removes both bullets, counts one merge and adds the unit's damage to the
        // score.
        assertEquals(merged + 1, getInt(GAME + ".mergeCount"));
        assertEquals(score + getInt(GAME + ".pieces[0].spec.damage"), getInt(GAME + ".scoreBonus"));
    }

    @Test
    public void aKilledUnitDropsItsBonusThatFallsLiesAndGivesWhatItsKindGivesWhenTouched() throws Exception {
        Stages.pause(phone);
        // kind: {energy, health} before -> after touching it
        int[][] kinds = { { 40, 10, 70, 10 }, { 40, 10, 40, 15 }, { 40, 10, 100, 15 } };
        for (int kind = 0; kind < 3; kind++) {
            clearField();
            phone.set(GAME + ".board.energy", kinds[kind][0]);
            phone.set(GAME + ".board.health", kinds[kind][1]);
            // goalMet is cleared so that each pass shows the pickup sets it again.
            phone.set(GAME + ".goalMet", false);
            // The unit is killed on the player's position, so its bonus lands on the player and is
            // taken on the next step.
            killUnitAt(kind, getInt(PLAYER + ".posX"), getInt(PLAYER + ".posY"));
            phone.call(GAME + ".bonuses", "firstElement");
            // The dropped bonus carries the kind that was set as the unit's targetKind.
            assertEquals(String.valueOf(kind), phone.get("$.kind"));
            phone.call(GAME, "updateBonuses 0");
            assertEquals("energy, kind " + kind, kinds[kind][2], getInt(GAME + ".board.energy"));
            assertEquals("health, kind " + kind, kinds[kind][3], getInt(GAME + ".board.health"));
            assertEquals("0", phone.call(GAME + ".bonuses", "size"));
            assertEquals("true", phone.get(GAME + ".goalMet"));
        }

        // one out of the player's reach: it falls to the ground line, lies there, and goes
        clearField();
        // Puts the bonus at pixel 0 or 150, on whichever side is farther from the player; an x of
        // 88 pixels picks the side.
        int far = getInt(PLAYER + ".posX") > 88 << 8 ? 0 : 150 << 8;
        killUnitAt(1, far, 60 << 8);
        phone.call(GAME + ".bonuses", "firstElement");
        // Steps the bonus with 150 ms at a time, at most 40 times, until it lands with speedY 0.
        for (int i = 0; i < 40 && !phone.get("$.speedY").equals("0"); i++)
            phone.call("$", "update 150");
        // getStageType returns the ground line: the bonus's bottom edge, posY plus the frame
        // offset plus the image height, must equal it.
        assertEquals(phone.call(GAME, "getStageType"),
            String.valueOf((getInt("$.posY") >> 8) + getInt("$.frame.offsetY") + Integer.parseInt(phone.call("$.frame.image", "getHeight"))));
        // The bonus is still lying there after 3000 ms and is gone after 1000 more.
        phone.call(GAME, "updateBonuses 3000");
        assertEquals("1", phone.call(GAME + ".bonuses", "size"));
        phone.call(GAME, "updateBonuses 1000");
        assertEquals("0", phone.call(GAME + ".bonuses", "size"));
    }

    @Test
    public void theMissionScheduleSpawnsTheUnitsItsMissionNamesInTheirWindows() throws Exception {
        Stages.pause(phone);
        clearField();
        String missions = GAME + ".goalTracker";
        // stage 3: st_wa (st and wa from alternate sides) and bo from the start, fi from 50% of 1100 frames
        // a unit that was a practice target (no drop) waits in the pool
        phone.call(GAME, "spawnPiece 5 0");
        phone.set(GAME + ".pieces[0].targetKind", -2);
        phone.set(GAME + ".pieces[0].visible", true);
        phone.call(GAME, "updatePieces 0");
        Set<String> early = new HashSet<String>();
        Set<String> late = new HashSet<String>();
        // templates are picked at random among the open windows: run the mission again while a kind was not met
        for (int run = 0; run < 5 && !(early.size() == 3 && late.contains("0")); run++) {
            phone.call(missions, "reset");
            phone.call(missions, "loadMission 2");
            assertEquals(1100, getInt("unnamed.GameBoard.stageDurations[2]"));
            Set<String> slots = new HashSet<String>();
            for (int i = 0; i < getInt(missions + ".slotCount"); i++)
                slots.add(phone.get(missions + ".unitSlots[" + i + "]"));
            assertEquals(new HashSet<String>(Arrays.asList("[1,0]", "[1,1]", "[3,0]", "[3,1]", "[5,0]", "[5,1]", "[0,0]", "[0,1]")),
                slots);

            // Each 5-frame step records the kinds spawned in that step and then removes them, so
            // every unit is seen once.
            for (int t = 0; t <= 1100; t += 5) {
                phone.call(missions, "update " + t);
                int n = Integer.parseInt(phone.call(GAME + ".pieces", "size"));
                for (int i = 0; i < n; i++) {
                    String unit = GAME + ".pieces[" + i + "]";
                    String kind = phone.get(unit + ".kind");
                    (t < 550 ? early : late).add(kind);
                    assertEquals("drops by the mission's chances", "-1", phone.get(unit + ".targetKind"));
                    // each enters from its side, off the screen
                    assertTrue(phone.get(unit + ".dir").equals("0") ? getInt(unit + ".posX") >= 176 << 8 : getInt(unit + ".posX") < 0);
                }
                phone.call(GAME + ".pieces", "removeAllElements");
            }
            // Goes on past 1100, up to 1300, until the mission reports it is finished.
            for (int t = 1105; t < 1300 && phone.call(missions, "isFinished").equals("false"); t += 5) {
                phone.call(missions, "update " + t);
                phone.call(GAME + ".pieces", "removeAllElements");
            }
            assertEquals("true", phone.call(missions, "isFinished"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("1", "3", "5")), early);
        assertTrue(late.toString(), late.contains("0"));
    }

    @Test
    public void theFourNewLandKindsEnterMoveFireAndLeave() throws Exception {
        Stages.pause(phone);
        int[] kinds = { 1, 3, 9, 10 }; // SwarmUnit "st", RollerUnit "wa", BouncerUnit "sr", StalkerUnit "x1"
        for (int k = 0; k < kinds.length; k++) {
            for (int dir = 0; dir <= 1; dir++) {
                clearField();
                phone.call(GAME, "spawnPiece " + kinds[k] + " " + dir);
                String unit = GAME + ".pieces[0]";
                String what = phone.get(unit) + " dir " + dir;
                int type = getInt(unit + ".spec.type");
                int x = getInt(unit + ".posX");
                // Direction 0 starts right of 176 pixels, and direction 1 starts left of 0.
                assertTrue(what, dir == 0 ? x >= 176 << 8 : x < 0);
                int shots = 0;
                int steps = 0;
                // While visible reads false the unit is still on the field; each step is 50 ms,
                // with at most 600 steps.
                while (phone.get(unit + ".visible").equals("false") && steps++ < 600) {
                    phone.call(unit, "update 50");
                    int n = Integer.parseInt(phone.call(GAME + ".movingItems", "size"));
                    for (int i = 0; i < n; i++) {
                        // An enemy bullet's startX holds its unit's spec type; types 8 to 10 must
                        // fire LaserBullets.
                        assertEquals(what, type, getInt(GAME + ".movingItems[" + i + "].startX"));
                        assertEquals(what, "1", phone.get(GAME + ".movingItems[" + i + "].currentFrame"));
                        if (type >= 8 && type <= 10)
                            assertTrue(what, phone.get(GAME + ".movingItems[" + i + "]").startsWith("unnamed.LaserBullet"));
                    }
                    shots += n;
                    // Bullets are cleared each step so none is counted twice.
                    phone.call(GAME + ".movingItems", "removeAllElements");
                }
                assertTrue(what + " fires", shots > 0);
                x = getInt(unit + ".posX");
                // Having left, a direction-0 unit is past the left edge, and a direction-1 unit is
                // past 160 pixels.
                assertTrue(what + " crosses and leaves the screen: " + (x >> 8), dir == 0 ? x < 0 : x > 160 << 8);
            }
        }
    }

    private static int getInt(String path) throws Exception {
        return phone.getInt(path);
    }

    private static int size(String vector) throws Exception {
        return Integer.parseInt(phone.call(vector, "size"));
    }

    /** Holds a key down for a while (keys that act while held). */
    private static void hold(int code, long ms) throws Exception {
        // The press and release go to the running loop; the 100 ms pause after release lets it see
        // the key go up before the next read.
        phone.send("press " + code);
        Thread.sleep(ms);
        phone.send("release " + code);
        Thread.sleep(100);
    }

    private static String unit(String field) throws Exception {
        return phone.get(GAME + ".pieces[0]." + field);
    }

    /** Empties the field of the paused stage: units, bullets, effects and bonuses. */
    private static void clearField() throws Exception {
        String[] lists = { "pieces", "spawnedItems", "movingItems", "effects", "bonuses" };
        for (int i = 0; i < lists.length; i++)
            phone.call(GAME + "." + lists[i], "removeAllElements");
    }

    /** Puts the unit's body (its hit box) on the newest bullet of the list. */
    private static void placeUnitOnBullet(String list) throws Exception {
        // Sets "$" to the newest bullet, whose position is read right away.
        phone.call(list, "lastElement");
        int x = getInt("$.posX");
        int y = getInt("$.posY");
        // The frame offsets are pixels, so they are shifted into the same units as posX before
        // being subtracted; this lays the unit's hit box on the bullet.
        phone.set(GAME + ".pieces[0].posX", x - (getInt(GAME + ".pieces[0].frame.offsetX") << 8));
        phone.set(GAME + ".pieces[0].posY", y - (getInt(GAME + ".pieces[0].frame.offsetY") << 8));
    }

    /** Puts the newest bullet of the list on the player's body. */
    private static void placeOnPlayer(String list) throws Exception {
        // The player's body lies at its position plus its frame offset.
        int x = getInt(PLAYER + ".posX") + (getInt(PLAYER + ".frame.offsetX") << 8);
        int y = getInt(PLAYER + ".posY") + (getInt(PLAYER + ".frame.offsetY") << 8);
        phone.call(list, "lastElement");
        phone.set("$.posX", x);
        phone.set("$.posY", y);
    }

    /** A unit set to drop the given bonus kind, killed through its consume at (x, y). */
    private static void killUnitAt(int kind, int x, int y) throws Exception {
        // consume 99 is more than the unit's energy, so it dies at once, and exactly one bonus
        // must appear.
        phone.call(GAME, "spawnPiece 11 1");
        String unit = GAME + ".pieces[0]";
        phone.set(unit + ".posX", x);
        phone.set(unit + ".posY", y);
        phone.set(unit + ".targetKind", kind);
        phone.call(unit, "consume 99");
        assertEquals("1", phone.call(GAME + ".bonuses", "size"));
    }
}
