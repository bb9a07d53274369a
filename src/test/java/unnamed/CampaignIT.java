/*
 * Plays the game in the emulator across campaign stages and checks what each step shows. Each
 * stage is ended by running its time out, then soft keys move through the statistics menu (23) and
 * the dialogs after it while the game's fields are read and compared. Fields such as level,
 * roundScore or topScores are set directly to place the campaign at a later point without playing
 * it. Saving is checked by closing one phone and booting a second on the same home folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import harness.Phone;

/** The campaign between its stages: statistics, lesson dialogs, save and continue, its end and the top scores. */
public class CampaignIT {
    @Test
    public void aClearedStageShowsItsStatisticsThenTheLessonThatPlanNextStepChooses() throws Exception {
        File home = new File("target/it/lesson");
        Util.delete(home);
        try (Phone phone = CampaignSteps.boot(home)) {
            CampaignSteps.newCampaign(phone, false);
            CampaignSteps.waitDialog(phone, 0);
            phone.set("canvas.screen.level", 1); // the briefing leads into the second stage
            CampaignSteps.skipIntoStage(phone);
            CampaignSteps.runStageOut(phone);
            assertEquals("false", phone.get("canvas.screen.game.frozen"));
            phone.key(Phone.SOFT_LEFT);

            phone.waitMenu(23, 10000);
            String stats = phone.menuText();
            int kills = phone.getInt("canvas.screen.game.lineCount"), units = phone.getInt("canvas.screen.game.pieceCount");
            // The hit rate uses integer division and guards against zero units: 7 kills of 20
            // units give 7*100/20 = 35, so the line reads "...: 35% (7/20)", and no units shows
            // 0%.
            assertTrue(stats, stats.contains(phone.get("unnamed.Texts.strings[43]") + ": " + (units > 0 ? kills * 100 / units : 0)
                + "% (" + kills + "/" + units + ")"));
            assertTrue(stats, stats.contains(phone.get("unnamed.Texts.strings[46]") + ": " + phone.get("canvas.screen.game.scoreBonus")));
            phone.key(Phone.SOFT_LEFT);

            // after the second stage: the shield lesson with its key hint beside the guide
            CampaignSteps.waitDialog(phone, 32);
            assertEquals("[" + phone.get("unnamed.Texts.strings[78]") + "]", phone.get("canvas.screen.cursorPanel.lines"));
            // Each SOFT_LEFT press advances the lesson one line; after five of them the briefing,
            // dialog 2, follows.
            for (int line = 0; line < 5; line++)
                phone.key(Phone.SOFT_LEFT);
            CampaignSteps.waitDialog(phone, 2);
            // Having shown the shield lesson, the game sets the third achieved flag and removes
            // the hint panel.
            assertEquals("[false,false,true,false]", phone.get("canvas.screen.achieved"));
            assertEquals("null", phone.get("canvas.screen.cursorPanel"));
        }
    }

    @Test
    public void aCampaignLeftInTheNextStageAndStartedAgainContinuesThereWithTheHealthAndEnergyOfTheClearedStage() throws Exception {
        // Both phones below share this folder, so the second boot finds what the first left in its
        // record stores.
        File home = new File("target/it/continue");
        try (Phone phone = Stages.startFirstStage(home)) {
            CampaignSteps.runStageOut(phone);
            // the player leaves the first stage hurt and short of energy
            phone.set("canvas.screen.game.board.health", 13);
            phone.set("canvas.screen.game.board.energy", 40);
            phone.key(Phone.SOFT_LEFT);
            phone.waitMenu(23, 10000);
            phone.key(Phone.SOFT_LEFT);
            CampaignSteps.waitDialog(phone, 1);
            CampaignSteps.skipIntoStage(phone);
            phone.key(Phone.SOFT_RIGHT); // the pause menu's Main menu, with no save point in the second stage
            phone.waitMenu(29, 3000);
            // DOWN then FIRE picks the second entry of the pause menu (29), which leads back to
            // the main menu (0).
            phone.key(Phone.DOWN);
            phone.key(Phone.FIRE);
            phone.waitMenu(0, 10000);
        }
        try (Phone phone = CampaignSteps.boot(home)) {
            // With a save present, FIRE at menu 14 leads to menu 7 instead of the tutorial
            // question (26) that newCampaign waits for.
            phone.key(Phone.FIRE);
            phone.waitMenu(14, 5000);
            phone.key(Phone.FIRE);
            phone.waitMenu(7, 5000);
            phone.set("canvas.screen.game.pendingStage", 2); // as after two survival sub-stages
            phone.key(Phone.FIRE);
            CampaignSteps.waitDialog(phone, 1);
            // Continuing clears pendingStage to 0 and brings back the 13 health and 40 energy set
            // before the first stage was left.
            assertEquals("0", phone.get("canvas.screen.game.pendingStage"));
            assertEquals("13 40", phone.get("canvas.screen.game.board.health") + " " + phone.get("canvas.screen.game.board.energy"));
            CampaignSteps.skipIntoStage(phone);
            assertEquals("1", phone.get("canvas.screen.game.stageIndex"));
        }
    }

    @Test
    public void theEndOfTheCampaignEntersItsTotalIntoTheTopScoresMarkedAsTheNewRecord() throws Exception {
        File home = new File("target/it/campaign-end");
        try (Phone phone = Stages.startFirstStage(home)) {
            CampaignSteps.runStageOut(phone);
            phone.key(Phone.SOFT_LEFT);
            phone.waitMenu(23, 10000);
            // as if this were the statistics after the last stage, with a total between the first two entries
            phone.set("canvas.screen.level", 15);
            phone.set("canvas.screen.roundScore", 5000);
            // Entering 5000 into this table puts it second, behind 9000, and pushes 400 off the
            // end.
            phone.set("canvas.screen.topScores", "9000,3000,2000,1000,900,800,700,600,500,400");
            phone.key(Phone.SOFT_LEFT);

            // the dialogs of the end (a lesson may come first), each skipped, then the table
            String dialogs = "";
            // Each dialog is skipped with SOFT_RIGHT as it comes and its id recorded, until menu
            // 20 shows in state 3; after 60 seconds the test fails.
            long end = System.currentTimeMillis() + 60000;
            while (!(phone.get("canvas.screen.hud.index") + phone.get("canvas.screen.state")).equals("203")) {
                assertTrue("no top scores after the dialogs " + dialogs, System.currentTimeMillis() < end);
                if ((phone.get("canvas.screen.state") + phone.get("canvas.screen.hud.state")).equals("90")) {
                    dialogs += " " + phone.get("canvas.screen.selection");
                    phone.key(Phone.SOFT_RIGHT);
                }
                Thread.sleep(100);
            }
            // The last two dialogs must be the campaign end (17) and the last rank (23).
            assertTrue(dialogs, dialogs.endsWith(" 17 23"));
            phone.waitMenu(20, 5000);
            // The new entry is the one framed by "> <"; the campaign end also leaves rankIndex at
            // 4 and savedLevel at -1.
            assertEquals(phone.get("unnamed.Texts.strings[20]") + "\n1. 9000\n> 2. 5000 <\n3. 3000\n4. 2000\n5. 1000\n6. 900\n7. 800\n8. 700\n9. 600\n10. 500\n",
                phone.menuText());
            assertEquals("4 -1", phone.get("canvas.screen.rankIndex") + " " + phone.get("canvas.screen.savedLevel"));
        }
    }
}
