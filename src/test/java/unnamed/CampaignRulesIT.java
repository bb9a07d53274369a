/*
 * Checks the campaign's decision rules one case at a time against a single game booted once for
 * the class, setting the screen's fields and calling its methods reflectively instead of playing.
 * Because the phone is shared, each test sets the fields its case reads, mostly through base,
 * which resets the rule inputs to a campaign with nothing due. Some rules remember that they
 * fired, so consecutive next calls without base can give different answers. Only the save test
 * uses its own folder and two fresh processes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** The rules the campaign rests on: rank names in dialogs, the next dialog, the campaign end's records, the save. */
public class CampaignRulesIT {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        File home = new File("target/it/campaign-rules");
        Util.delete(home);
        phone = CampaignSteps.boot(home);
    }

    @AfterClass
    public static void stop() {
        phone.close();
    }

    @Test
    public void everyRankTagIsReplacedByTheCampaignsRankAndOutsideTheCampaignByTheFirstRank() throws Exception {
        phone.set("canvas.screen.rankIndex", 3);
        phone.set("canvas.screen.mode", 0);
        // Rank names start at string 94: with rankIndex 3 each tag becomes string 97, while
        // outside the campaign (mode 1) it becomes string 94 whatever rankIndex holds.
        String rank = phone.get("unnamed.Texts.strings[97]");
        assertEquals("<" + rank + "," + rank + ">", phone.call("canvas.screen", "substituteRank <#rank,#rank>"));
        phone.set("canvas.screen.mode", 1);
        assertEquals("<" + phone.get("unnamed.Texts.strings[94]") + ">", phone.call("canvas.screen", "substituteRank <#rank>"));
    }

    @Test
    public void planNextStepOpensTheFirstDialogWhoseRuleHolds() throws Exception {
        // after the last stage with every rank given: no dialog, the menu, the top scores when a record was set
        base(15);
        phone.set("canvas.screen.rankIndex", 4);
        phone.set("canvas.screen.warned", true);
        phone.set("canvas.screen.pendingSlot", 0);
        // -1 means no dialog; with pendingSlot 0 the game goes to state 3 with menu 20, the top
        // scores, and savedLevel becomes -1.
        assertEquals("-1", next());
        assertEquals("3 20 -1", phone.get("canvas.screen.state") + " " + phone.get("canvas.screen.hud.index") + " " + phone.get("canvas.screen.savedLevel"));

        base(2);
        // The tutorial rule is checked before the shield lesson, so with both due the tutorial
        // (40) wins.
        phone.set("canvas.screen.tutorialDone", false);
        assertEquals("tutorial first", "40", next());
        base(2);
        assertEquals("shield lesson", "32", next());
        // Once the shield lesson counts as achieved, the briefing follows; in these cases its id
        // matches the level, as 2, 3, 4, 5 and 6 show.
        phone.set("canvas.screen.achieved[2]", true);
        assertEquals("then the briefing", "2", next());
        base(7);
        assertEquals("dive lesson", "30", next());
        base(4);
        phone.set("canvas.screen.roundB", 300);
        assertEquals("300 kills", "33", next());
        base(12);
        assertEquals("hurt in the city", "12", next());
        // base leaves hurt true, so the city stage first gives 12; clearing it gives 31.
        phone.set("canvas.screen.game.board.hurt", false);
        assertEquals("unhurt in the city", "31", next());
        base(4);
        assertEquals("first rank", "20", next());
        // With hasBonus already set, no second rank is given in the same round.
        phone.set("canvas.screen.hasBonus", true);
        assertEquals("one rank a round", "4", next());
        base(6);
        phone.set("canvas.screen.rankIndex", 1);
        // The dialog is 20 plus rankIndex: 1 gives 21 and 2 gives 22, while 3 gets no rank and the
        // briefing 6 follows.
        phone.set("canvas.screen.game.holding", true);
        phone.set("canvas.screen.game.board.health", 9);
        assertEquals("boss with little health", "21", next());
        phone.set("canvas.screen.rankIndex", 2);
        assertEquals("22", next());
        phone.set("canvas.screen.rankIndex", 3);
        assertEquals("6", next());
        base(6);
        phone.set("canvas.screen.rankIndex", 1);
        // Two accurate rounds also bring rank dialog 21, and giving it resets streak to 0.
        phone.set("canvas.screen.streak", 2);
        assertEquals("two accurate rounds", "21 0", next() + " " + phone.get("canvas.screen.streak"));
        base(5);
        // The chapter dialog comes once: a second call on the same state moves on to the briefing
        // 5.
        assertEquals("chapter 2 once", "15", next());
        assertEquals("5", next());
        base(10);
        assertEquals("chapter 3", "16", next());
        base(15);
        assertEquals("campaign end", "17", next());
        assertEquals("last rank", "23", next());
        base(3);
        phone.set("canvas.screen.mode", 1);
        assertEquals("marathon briefing", "3", next());
        phone.set("canvas.screen.mode", 2);
        assertEquals("survival intro", "41", next());
    }

    @Test
    public void theCampaignEndRecordsItsTotalOnlyWhereItBeatsAnEntry() throws Exception {
        phone.set("canvas.screen.topScores", "100,90,80,70,60,50,40,30,20,10");
        base(14);
        phone.set("canvas.screen.roundScore", 5000);
        // At level 14 the round is not the campaign's last, so even 5000 leaves pendingSlot -1 and
        // the table unchanged.
        phone.call("canvas.screen", "endRound");
        assertEquals("before the last stage", "-1 [100,90,80,70,60,50,40,30,20,10]", phone.get("canvas.screen.pendingSlot") + " " + phone.get("canvas.screen.topScores"));
        base(15);
        phone.set("canvas.screen.roundScore", 10);
        // 10 only ties the last entry, so nothing is entered.
        phone.call("canvas.screen", "endRound");
        assertEquals("no better than the last", "-1 [100,90,80,70,60,50,40,30,20,10]", phone.get("canvas.screen.pendingSlot") + " " + phone.get("canvas.screen.topScores"));
    }

    @Test
    public void theSaveHoldsEveryFieldItWritesAndTheNextStartReadsThemBack() throws Exception {
        File home = new File("target/it/campaign-save");
        Util.delete(home);
        String[][] fields = {{"soundOn", "true"}, {"vibrationOn", "false"}, {"topScores", "[10,9,8,7,6,5,4,3,2,1]"},
            {"rankTable[0]", "[1,2,3,4,5,6,7,8,9,10]"}, {"rankTable[1]", "[11,12,13,14,15,16,17,18,19,20]"},
            {"rankTable[2]", "[21,22,23,24,25,26,27,28,29,30]"}, {"levelScores", "[31,32,33,34,35,36,37,38,39,40,41,42,43,44,45]"},
            {"displayedLevel", "7"}, {"savedLevel", "6"}, {"savedA", "11"}, {"savedB", "55"}, {"roundScore", "1234"},
            {"roundA", "61"}, {"roundB", "62"}, {"roundC", "63"}, {"roundD", "64"}, {"roundE", "65"}, {"roundF", "66"},
            {"streak", "2"}, {"tutorialDone", "true"}, {"achieved", "[true,false,true,false]"}, {"rankIndex", "3"}};
        try (Phone first = CampaignSteps.boot(home)) {
            for (String[] f : fields)
                first.set("canvas.screen." + f[0], f[1].replaceAll("[\\[\\]]", ""));
            first.call("canvas.screen", "saveGame");
        }
        // A plain Phone rather than boot, since boot would answer that question.
        try (Phone second = new Phone(home)) {
            // read before the sound question is answered, which saves again
            second.waitMenu(30, 20000);
            for (String[] f : fields)
                assertEquals(f[0], f[1], second.get("canvas.screen." + f[0]));
        }
    }

    /** A campaign after stage level - 1 in which no lesson or rank is due. */
    private static void base(int level) throws Exception {
        phone.set("canvas.screen.mode", 0);
        phone.set("canvas.screen.level", level);
        phone.set("canvas.screen.tutorialDone", true);
        phone.set("canvas.screen.achieved", "false,false,false,false");
        phone.set("canvas.screen.roundB", 0);
        phone.set("canvas.screen.hasBonus", false);
        phone.set("canvas.screen.rankIndex", 0);
        phone.set("canvas.screen.streak", 0);
        phone.set("canvas.screen.warned", false);
        phone.set("canvas.screen.game.holding", false);
        phone.set("canvas.screen.game.board.health", 20);
        // The boss and city rules above turn on health, hurt and holding, so each is reset here.
        phone.set("canvas.screen.game.board.hurt", true);
        // pendingSlot -1 leaves no record waiting for the top scores table.
        phone.set("canvas.screen.pendingSlot", -1);
    }

    /**
     * selection holds the dialog id planNextStep chose, or -1 for none.
     */
    private static String next() throws Exception {
        phone.call("canvas.screen", "planNextStep");
        return phone.get("canvas.screen.selection");
    }
}
