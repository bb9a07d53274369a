package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import harness.Phone;

/** The first Alps stage played to its end, and lost. */
public class StageIT {
    private static final String GAME = Stages.GAME;

    @Test
    public void theStagePlaysToItsEndAndTheEndScreenSaysClearedWithItsCounts() throws Exception {
        try (Phone phone = Stages.startFirstStage(new File("target/it/stage-cleared"))) {
            phone.key('1'); // aim left, fire, aim right, fire, aim up, fire
            phone.key(Phone.FIRE);
            phone.key('3');
            phone.key(Phone.FIRE);
            phone.key(Phone.UP);
            phone.key(Phone.FIRE);
            // The stage's length (in frames) nearly run: the rest must come from the game.
            int length = phone.getInt("unnamed.GameBoard.stageDurations[0]");
            // 40 frames are left: length 3000 at frameTicks 5000 gives phaseStartTick 2040, that
            // is 2960 frames already run.
            phone.set(GAME + ".phaseStartTick", phone.getInt(GAME + ".frameTicks") - length + 40);
            phone.key(Phone.DOWN); // the shield takes the hits until the field is empty
            phone.waitMenu(16, 40000);

            assertEquals("true", phone.call(GAME + ".goalTracker", "isFinished"));
            List<String> shown = texts(phone);
            assertTrue(shown.toString(), shown.contains(phone.get("unnamed.Texts.strings[47]")));
            int pieces = phone.getInt(GAME + ".pieceCount");
            int kills = phone.getInt(GAME + ".lineCount");
            // Checked before the percentage below, which divides by pieces.
            assertTrue(pieces > 0);
            assertTrue(shown.toString(), shown.contains(phone.get("unnamed.Texts.strings[43]") + ": "
                + kills * 100 / pieces + "% (" + kills + "/" + pieces + ")"));
            // At least the three FIRE presses above.
            assertTrue(phone.getInt(GAME + ".dropCount") >= 3);
            assertTrue(shown.toString(), shown.contains(phone.get("unnamed.Texts.strings[46]") + ": " + phone.get(GAME + ".scoreBonus")));
        }
    }

    @Test
    public void whenHealthRunsOutThePlayerExplodesTheStageFreezesAndRetryReplaysIt() throws Exception {
        try (Phone phone = Stages.startFirstStage(new File("target/it/stage-lost"))) {
            phone.set(GAME + ".board.health", 2); // the enemies' next hit ends it
            phone.waitFor(GAME + ".frozen", "true", 30000);
            assertTrue(phone.getInt(GAME + ".board.health") <= 0);
            // The player's explosion adds at least its effectCount effects.
            assertTrue("the player's explosion", Integer.parseInt(phone.call(GAME + ".effects", "size")) >= phone.getInt(GAME + ".board.sprite.effectCount"));
            phone.waitMenu(16, 5000);
            assertTrue(texts(phone).contains(phone.get("unnamed.Texts.strings[18]")));

            phone.key(Phone.SOFT_LEFT); // Retry: the briefing, then the same stage afresh
            CampaignSteps.waitDialog(phone, 0);
            CampaignSteps.skipIntoStage(phone);
            assertEquals("0", phone.get(GAME + ".stageIndex"));
            assertEquals("false", phone.get(GAME + ".frozen"));
            // Retry starts the stage afresh: full health 20, energy 100, no kills.
            assertEquals("20", phone.get(GAME + ".board.health"));
            assertEquals("100", phone.get(GAME + ".board.energy"));
            assertEquals("0", phone.get(GAME + ".lineCount"));
            phone.waitFor(GAME + ".phase", "1", 3000);
        }
    }

    /** The text lines of the menu shown, each item's wrapped lines joined again. */
    static List<String> texts(Phone phone) throws Exception {
        List<String> texts = new ArrayList<String>();
        int n = Integer.parseInt(phone.call("canvas.screen.hud.items", "size"));
        for (int i = 0; i < n; i++) {
            // Only text items count; other items are skipped.
            if (!phone.call("canvas.screen.hud.items", "elementAt " + i).startsWith("unnamed.TextItem"))
                continue;
            // "$" is the object the last call returned, here item i.
            String all = phone.get("$.lines");
            // lines prints as a bracketed list; the brackets are cut and every comma becomes a
            // space.
            texts.add(all.substring(1, all.length() - 1).replace(",", " ").trim());
        }
        return texts;
    }
}
