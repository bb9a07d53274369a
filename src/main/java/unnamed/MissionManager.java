/*
 * Schedules timed unit spawns for a stage from reusable step templates. Templates come from XML
 * via loadStep/parseTemplates or from a record store via restoreTemplates. loadMission turns a
 * mission file into {template index, start, end} entries and reserves unit/side pairs in
 * unitSlots. Each update call moves entries whose start has passed into activeSchedule and drops
 * an expired one. When no template is playing and the board is idle, it picks a random active
 * entry and plays that template one step per call, spawning or waiting. Templates must be loaded
 * before loadMission, since entries store indices into templates.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class MissionManager {
  /**
   * Number of filled rows at the front of unitSlots, from 0 to 16; loadMission stops reserving
   * once it reaches 16.
   */
  public int slotCount;
  
  /**
   * Sixteen rows of {unit type code, side 0 or 1}; reset fills every row with -2 and -1, and
   * update draws a random filled row for steps without a fixed unit.
   */
  public int[][] unitSlots;
  
  /**
   * NamedGroup templates, in load order; schedule entries refer to them by position in this list.
   */
  private Vector templates;
  
  /**
   * Pending int[3] entries {template index, start, end}, ascending by start; update only ever
   * inspects the head.
   */
  private Vector schedule;
  
  /**
   * Entries whose start has passed, ascending by end, so only the head needs an expiry check.
   */
  private Vector activeSchedule;
  
  /**
   * Template being played step by step, or null when none is running.
   */
  private NamedGroup currentTemplate;
  
  /**
   * Pause set by a wait step; while it is above zero and not yet elapsed, no step is played.
   */
  private int delayTime;
  
  /**
   * Time at which the last step was played; delayTime is measured from here.
   */
  private int lastUpdateTime;
  
  /**
   * Index of the last step played; -1 means the next step is step 0.
   */
  private int templateIndex;
  
  private GameBoard game;
  
  /**
   * Side of the last spawned unit, used to alternate for layer -2 steps; -1 after reset, so the
   * first alternating spawn takes side 0.
   */
  private int lastSide;
  
  /**
   * Counter driven by loadStep; templates are parsed only in state 0.
   */
  private int loadState;
  
  public MissionManager(GameBoard gameBoard) {
    this.game = gameBoard;
    this.templates = new Vector();
    this.schedule = new Vector();
    this.activeSchedule = new Vector();
    // Sixteen rows matches the cap that loadMission enforces on slotCount.
    this.unitSlots = new int[16][2];
    this.loadState = 0;
    reset();
  }
  
  /**
   * Does at most one expiry, one activation and one template step per call, so a burst of entries
   * sharing a start time is spread over several ticks.
   */
  public final void update(int totalTime) {
    if (this.activeSchedule.size() > 0) {
      int[] arrayOfInt = (int[])this.activeSchedule.elementAt(0);
      // An end below zero never expires, and only the head is tested because the list is ordered
      // by end.
      if (arrayOfInt[2] < totalTime && arrayOfInt[2] >= 0)
        this.activeSchedule.removeElementAt(0); 
    } 
    if (this.schedule.size() > 0) {
      int[] arrayOfInt = (int[])this.schedule.elementAt(0);
      // Start times equal to totalTime count as reached, while ends must be strictly passed.
      if (arrayOfInt[1] <= totalTime) {
        this.schedule.removeElementAt(0);
        // keep the active entries ordered by their end time
        int index = this.activeSchedule.size();
        // Backward scan stops at the first entry whose end is not greater, so equal ends keep
        // arrival order; ends {100, 300} with a new end 200 give index 1.
        for (int i = index - 1; i >= 0; i--) {
          int[] arrayOfInt1 = (int[])this.activeSchedule.elementAt(i);
          if (arrayOfInt1[2] > arrayOfInt[2]) {
            index = i;
          } else {
            i = -1;
          }
        } 
        this.activeSchedule.insertElementAt(arrayOfInt, index);
      } 
    } 
    // A delay of 30 set at time 100 is cleared at time 130 or later.
    if (this.delayTime > 0 && totalTime - this.lastUpdateTime >= this.delayTime)
      this.delayTime = 0; 
    if (this.delayTime <= 0)
      if (this.currentTemplate != null) {
        // Incremented before the read, so from -1 the first step played is step 0.
        this.templateIndex++;
        SpriteState spriteState = this.currentTemplate.get(this.templateIndex);
        this.lastUpdateTime = totalTime;
        // Step kind 0 spawns a unit, kind 1 sets a wait; any other kind only advances the index.
        switch (spriteState.frame) {
          case 0:
            int i;
            // A fixed unit is used unless the mirrored flag is set or the unit is -1, in which
            // case a random reserved slot supplies it.
            if (!spriteState.mirrored && spriteState.paletteIndex != -1) {
              i = spriteState.paletteIndex;
            } else {
              i = this.unitSlots[GameBoard.randomBelow(this.slotCount)][0];
            } 
            // Negative codes include -2, which parseTemplates logs as an unknown unit, so such
            // steps spawn nothing.
            if (i >= 0) {
              int j;
              // Layer -2 alternates sides from lastSide, -1 picks a side at random, any other
              // value is used as the side.
              if (spriteState.layer == -2) {
                j = (this.lastSide == 0) ? 1 : 0;
              } else if (spriteState.layer == -1) {
                j = (GameBoard.randomBelow(2) == 0) ? 0 : 1;
              } else {
                j = spriteState.layer;
              } 
              // Unit 14 ignores the step's side: posX shifted right by 8 plus half the sprite
              // width at or below 88 gives side 0, otherwise side 1.
              if (i == 14)
                j = ((this.game.board.sprite.posX >> 8) + this.game.board.sprite.getWidth() / 2 <= 88) ? 0 : 1; 
              Shot shot = this.game.spawnPiece(i, j);
              // An alignment of -1 leaves the spawned shot's targetKind as spawnPiece set it.
              if (spriteState.alignment != -1)
                shot.targetKind = spriteState.alignment; 
              this.lastSide = j;
              break;
            } 
            Log.warn("ERROR: unknown unit found in template!");
            break;
          case 1:
            // pose holds the "d" attribute; mirrored makes the wait a random value below it
            // instead of exactly it.
            if (spriteState.mirrored) {
              this.delayTime = GameBoard.randomBelow(spriteState.pose);
              break;
            } 
            this.delayTime = spriteState.pose;
            break;
        } 
        // The template ends once its last step has been played, resetting the index so the next
        // template starts at step 0.
        if (this.templateIndex >= this.currentTemplate.size() - 1) {
          this.currentTemplate = null;
          this.templateIndex = -1;
        } 
      } else if (this.game.isIdle() && this.activeSchedule.size() > 0) {
        // Any active entry may be picked, uniformly, and it stays active, so one template can
        // repeat until its end time passes.
        int[] arrayOfInt = (int[])this.activeSchedule.elementAt(GameBoard.randomBelow(this.activeSchedule.size()));
        this.currentTemplate = (NamedGroup)this.templates.elementAt(arrayOfInt[0]);
      }  
  }
  
  /**
   * Returns false while loading and true from the fifth call on: state 0 parses templates, states
   * 1 to 3 only count, and state 4 hits the default.
   */
  public final boolean loadStep() {
    switch (this.loadState) {
      case 0:
        parseTemplates("/missions/templates.xml");
      case 1:
      case 2:
      case 3:
        break;
      default:
        return true;
    } 
    this.loadState++;
    return false;
  }
  
  /**
   * Walks the markup stream for a templates-list element; each child t becomes a NamedGroup named
   * by its n attribute, and each u or w inside becomes a spawn or wait step. Kind 0 is an opening
   * tag and kind 1 a closing tag, and the inner loops run until the matching closing tag.
   * Attributes: d sets pose, u sets the unit via UnitFactory.typeCode, di maps l, r and o to layer
   * 0, 1 and -2 (other values keep the default), and r sets mirrored when nonzero.
   */
  private void parseTemplates(String path) {
    boolean bool = false;
    MarkupReader.setLowerCase(true);
    MarkupReader.open(path);
    while (!bool) {
      XmlNode xmlNode = MarkupReader.read();
      if (xmlNode == null) {
        bool = true;
        continue;
      } 
      if (xmlNode.kind == 0) {
        if (!xmlNode.name().equals("templates-list"))
          continue; 
        while (true) {
          if (xmlNode.kind == 1 && xmlNode.name().equals("templates-list"))
            break; 
          xmlNode = MarkupReader.read();
          if (xmlNode.kind != 0 || !xmlNode.name().equals("t"))
            continue; 
          // A t without an n attribute gets an empty name, which findTemplate can still match.
          String str = "";
          int i;
          for (i = 0; i < xmlNode.attributeCount(); i++) {
            if (xmlNode.attributeName(i).equals("n"))
              str = xmlNode.attributeValue(i); 
          } 
          NamedGroup namedGroup = new NamedGroup(str);
          while (xmlNode.kind != 1 || !xmlNode.name().equals("t")) {
            xmlNode = MarkupReader.read();
            if ((xmlNode.kind != 0 && xmlNode.kind != 1) || (
              !xmlNode.name().equals("u") && !xmlNode.name().equals("w")))
              continue; 
            SpriteState spriteState = new SpriteState();
            if (xmlNode.name().equals("u")) {
              spriteState.frame = 0;
            } else if (xmlNode.name().equals("w")) {
              spriteState.frame = 1;
            } 
            for (i = 0; i < xmlNode.attributeCount(); i++) {
              String str1 = xmlNode.attributeName(i);
              String str2 = xmlNode.attributeValue(i);
              if (str1.equals("d")) {
                spriteState.pose = Integer.parseInt(str2);
                continue;
              } 
              if (str1.equals("u")) {
                spriteState.paletteIndex = UnitFactory.typeCode(str2);
                if (spriteState.paletteIndex == -2)
                  Log.warn(new StringBuffer().append("Unknown unit found in ").append(namedGroup.name).append(": ").append(str2).toString()); 
                continue;
              } 
              if (str1.equals("di")) {
                if (str2.equals("l")) {
                  spriteState.layer = 0;
                  continue;
                } 
                if (str2.equals("r")) {
                  spriteState.layer = 1;
                  continue;
                } 
                if (str2.equals("o")) {
                  spriteState.layer = -2;
                  continue;
                } 
                continue;
              } 
              if (str1.equals("r")) {
                spriteState.mirrored = (Integer.parseInt(str2) != 0);
                continue;
              } 
            } 
            namedGroup.add(spriteState);
          } 
          this.templates.addElement(namedGroup);
        } 
      } 
      continue;
    } 
    MarkupReader.close();
  }
  
  /**
   * Reads the mission file, fills the start-sorted schedule, then reserves unit/side pairs in
   * unitSlots. Survival mode (mode 2) groups five missions per episode. Example: stage 7 with
   * pendingStage 0 gives surv_ep2m1.xml.
   */
  public final void loadMission(int stage) {
    boolean bool = false;
    MarkupReader.setLowerCase(true);
    if (this.game.gameHost.mode == 2) {
      MarkupReader.open(new StringBuffer().append("/missions/surv_ep").append(stage / 5 + 1).append("m").append(this.game.pendingStage + 1).append(".xml").toString());
    } else {
      MarkupReader.open(new StringBuffer().append("/missions/").append(stage + 1).append(".xml").toString());
    } 
    while (!bool) {
      XmlNode xmlNode = MarkupReader.read();
      if (xmlNode == null) {
        bool = true;
        continue;
      } 
      if (xmlNode.kind == 0) {
        if (!xmlNode.name().equals("mission"))
          continue; 
        // Defaults used when the mission element omits length, battery, fuel or coat.
        String str1 = "2048";
        String str2 = "6";
        String str3 = "4";
        String str4 = "8";
        int i;
        for (i = 0; i < xmlNode.attributeCount(); i++) {
          if (xmlNode.attributeName(i).equals("length")) {
            str1 = xmlNode.attributeValue(i);
            continue;
          } 
          if (xmlNode.attributeName(i).equals("battery")) {
            str2 = xmlNode.attributeValue(i);
            continue;
          } 
          if (xmlNode.attributeName(i).equals("fuel")) {
            str3 = xmlNode.attributeValue(i);
            continue;
          } 
          if (xmlNode.attributeName(i).equals("coat"))
            str4 = xmlNode.attributeValue(i); 
        } 
        // The stage length is stored scaled. Percent, "middle" and "end" bounds below are computed
        // from the scaled length, plain numbers are scaled as they are read.
        GameBoard.stageDurations[stage] = GameBoard.scaleX(Integer.parseInt(str1));
        // battery, fuel and coat are stored as read, without scaling.
        this.game.stageRows = Integer.parseInt(str2);
        this.game.stageCols = Integer.parseInt(str3);
        this.game.slotLimit = Integer.parseInt(str4);
        while (xmlNode.kind != 1 || !xmlNode.name().equals("mission")) {
          xmlNode = MarkupReader.read();
          if ((xmlNode.kind != 0 && xmlNode.kind != 1) || !xmlNode.name().equals("template"))
            continue; 
          // Start and end default to 0 when from or to is absent.
          int j = 0;
          int k = 0;
          String str = "";
          for (i = 0; i < xmlNode.attributeCount(); i++) {
            if (xmlNode.attributeName(i).equals("from")) {
              String str5 = xmlNode.attributeValue(i);
              // Percent bounds multiply before dividing: duration 4000 with "25%" gives 1000.
              if (str5.charAt(str5.length() - 1) == '%') {
                j = GameBoard.stageDurations[stage] * Integer.parseInt(str5.substring(0, str5.length() - 1)) / 100;
                continue;
              } 
              // from accepts a percent, "middle" or a number; to also accepts "end".
              if (str5.equals("middle")) {
                j = GameBoard.stageDurations[stage] / 2;
                continue;
              } 
              j = GameBoard.scaleX(Integer.parseInt(xmlNode.attributeValue(i)));
              continue;
            } 
            if (xmlNode.attributeName(i).equals("to")) {
              String str5 = xmlNode.attributeValue(i);
              if (str5.charAt(str5.length() - 1) == '%') {
                k = GameBoard.stageDurations[stage] * Integer.parseInt(str5.substring(0, str5.length() - 1)) / 100;
                continue;
              } 
              if (str5.equals("end")) {
                k = GameBoard.stageDurations[stage];
                continue;
              } 
              if (str5.equals("middle")) {
                k = GameBoard.stageDurations[stage] / 2;
                continue;
              } 
              k = GameBoard.scaleX(Integer.parseInt(xmlNode.attributeValue(i)));
              continue;
            } 
            if (xmlNode.attributeName(i).equals("name"))
              str = xmlNode.attributeValue(i); 
          } 
          int[] arrayOfInt = new int[3];
          // findTemplate yields -1 when no template has this name.
          arrayOfInt[0] = findTemplate(str);
          arrayOfInt[1] = j;
          arrayOfInt[2] = k;
          // Only the end is clamped to the stage duration; the start is kept as read.
          if (arrayOfInt[2] > GameBoard.stageDurations[stage])
            arrayOfInt[2] = GameBoard.stageDurations[stage]; 
          // keep the schedule ordered by start time
          int index = this.schedule.size();
          // Same backward insertion as in update, keyed on start; starts {0, 500} with a new start
          // 500 give index 2, after the existing one.
          for (i = index - 1; i >= 0; i--) {
            int[] arrayOfInt1 = (int[])this.schedule.elementAt(i);
            if (arrayOfInt1[1] > arrayOfInt[1]) {
              index = i;
            } else {
              i = -1;
            }
          } 
          this.schedule.insertElementAt(arrayOfInt, index);
        } 
      } 
      continue;
    } 
    MarkupReader.close();
    // Reserves slots for each fixed-unit spawn step of every scheduled template. Steps with layer
    // -1 or -2 need the unit on both sides, other steps only on their own side, and pairs already
    // present are skipped. Reaching 16 pushes j and i past their bounds to end both loops.
    // slotCount is not cleared here, so reservations add to whatever remains since the last reset.
    for (int i = 0; i < this.schedule.size(); i++) {
      int[] arrayOfInt2 = (int[])this.schedule.elementAt(i);
      NamedGroup namedGroup = (NamedGroup)this.templates.elementAt(arrayOfInt2[0]);
      for (int j = 0; j < namedGroup.size(); j++) {
        SpriteState spriteState = namedGroup.get(j);
        if (spriteState.frame == 0 && spriteState.paletteIndex >= 0)
          if (spriteState.layer == -1 || spriteState.layer == -2) {
            // The two flags record whether side 0 and side 1 are already reserved for this unit;
            // the scan stops early once both are found.
            boolean bool1 = false;
            boolean bool2 = false;
            for (int k = 0; k < this.slotCount; k++) {
              if (this.unitSlots[k][0] == spriteState.paletteIndex) {
                if (this.unitSlots[k][1] == 0) {
                  bool1 = true;
                  if (bool2)
                    k = this.slotCount; 
                } 
                if (this.unitSlots[k][1] == 1) {
                  bool2 = true;
                  if (bool1)
                    k = this.slotCount; 
                } 
              } 
            } 
            if (!bool1) {
              this.unitSlots[this.slotCount][0] = spriteState.paletteIndex;
              this.unitSlots[this.slotCount][1] = 0;
              this.slotCount++;
              if (this.slotCount >= 16) {
                j = namedGroup.size() + 1;
                i = this.schedule.size() + 1;
              } 
            } 
            if (!bool2 && this.slotCount < 16) {
              this.unitSlots[this.slotCount][0] = spriteState.paletteIndex;
              this.unitSlots[this.slotCount][1] = 1;
              this.slotCount++;
              if (this.slotCount >= 16) {
                j = namedGroup.size() + 1;
                i = this.schedule.size() + 1;
              } 
            } 
          } else {
            boolean found = false;
            for (int k = 0; k < this.slotCount; k++) {
              if (this.unitSlots[k][0] == spriteState.paletteIndex && this.unitSlots[k][1] == spriteState.layer) {
                found = true;
                k = this.slotCount;
              } 
            } 
            if (!found) {
              this.unitSlots[this.slotCount][0] = spriteState.paletteIndex;
              this.unitSlots[this.slotCount][1] = spriteState.layer;
              this.slotCount++;
              if (this.slotCount >= 16) {
                j = namedGroup.size() + 1;
                i = this.schedule.size() + 1;
              } 
            } 
          }  
      } 
    } 
  }
  
  /**
   * Clears schedules, playback and slot reservations but keeps the parsed templates, so a new
   * mission can load without reparsing.
   */
  public final void reset() {
    this.schedule.setSize(0);
    this.activeSchedule.setSize(0);
    this.currentTemplate = null;
    this.delayTime = 0;
    for (byte b = 0; b < 16; b++) {
      this.unitSlots[b][0] = -2;
      this.unitSlots[b][1] = -1;
    } 
    this.slotCount = 0;
    this.lastUpdateTime = -1;
    this.templateIndex = -1;
    this.lastSide = -1;
  }
  
  /**
   * Linear search returning the first exact name match, or -1.
   */
  private int findTemplate(String name) {
    for (byte b = 0; b < this.templates.size(); b++) {
      NamedGroup namedGroup = (NamedGroup)this.templates.elementAt(b);
      if (namedGroup.name.equals(name))
        return b; 
    } 
    return -1;
  }
  
  /**
   * Scans all 16 rows, not just the first slotCount, so unused rows holding -2 and -1 also count
   * as matches for those values.
   */
  public final boolean hasUnit(int unit, int side) {
    for (byte b = 0; b < this.unitSlots.length; b++) {
      if (this.unitSlots[b][0] == unit && this.unitSlots[b][1] == side)
        return true; 
    } 
    return false;
  }
  
  /**
   * A pending wait step does not count here; only an empty schedule, no active entries and no
   * playing template matter.
   */
  public final boolean isFinished() {
    return this.currentTemplate == null && this.activeSchedule.size() == 0 && this.schedule.size() == 0;
  }
  
  /**
   * Writes one record: the template count, then for each template its UTF name, its step count,
   * and per step frame, pose, paletteIndex and layer as ints, mirrored as a boolean and alignment
   * as an int. The store is created if absent, record 1 is added on the first save and overwritten
   * later, and any exception is logged.
   */
  public final void saveTemplates() {
    try {
      RecordStore recordStore = RecordStore.openRecordStore("backStabTemplatesList", true);
      if (recordStore != null) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        dataOutputStream.writeInt(this.templates.size());
        for (byte b = 0; b < this.templates.size(); b++) {
          NamedGroup namedGroup = (NamedGroup)this.templates.elementAt(b);
          dataOutputStream.writeUTF(namedGroup.name);
          int i = namedGroup.size();
          dataOutputStream.writeInt(i);
          for (byte b1 = 0; b1 < i; b1++) {
            SpriteState spriteState = namedGroup.get(b1);
            dataOutputStream.writeInt(spriteState.frame);
            dataOutputStream.writeInt(spriteState.pose);
            dataOutputStream.writeInt(spriteState.paletteIndex);
            dataOutputStream.writeInt(spriteState.layer);
            dataOutputStream.writeBoolean(spriteState.mirrored);
            dataOutputStream.writeInt(spriteState.alignment);
          } 
        } 
        byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
        if (recordStore.getNumRecords() == 0) {
          recordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
        } else {
          recordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
        } 
        byteArrayOutputStream.close();
        dataOutputStream.close();
        recordStore.closeRecordStore();
      } 
    } catch (Exception exception) {
      Log.error(new StringBuffer().append("saveTemplatesListToRms() : ").append(exception).toString());
    } 
  }
  
  /**
   * Reads record 1 in exactly the field order saveTemplates writes, appending groups to templates
   * without clearing them, so restoring after parsing leaves both sets in the list. Exceptions are
   * logged and the store is closed in the finally block.
   */
  public final void restoreTemplates() {
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore("backStabTemplatesList", true);
      if (recordStore != null && recordStore.getNumRecords() > 0) {
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
        int i = dataInputStream.readInt();
        for (byte b = 0; b < i; b++) {
          NamedGroup namedGroup = new NamedGroup(dataInputStream.readUTF());
          int j = dataInputStream.readInt();
          for (byte k = 0; k < j; k++) {
            SpriteState spriteState = new SpriteState();
            spriteState.frame = dataInputStream.readInt();
            spriteState.pose = dataInputStream.readInt();
            spriteState.paletteIndex = dataInputStream.readInt();
            spriteState.layer = dataInputStream.readInt();
            spriteState.mirrored = dataInputStream.readBoolean();
            spriteState.alignment = dataInputStream.readInt();
            namedGroup.add(spriteState);
          } 
          this.templates.addElement(namedGroup);
        } 
      } 
    } catch (Exception exception) {
      Log.error(new StringBuffer().append("loadTemplatesListFromRms() : ").append(exception).toString());
    } finally {
      try { recordStore.closeRecordStore(); } catch (Exception exception) {}
    } 
  }
  
  /**
   * Also the next index a newly added template would get.
   */
  public final int getTemplateCount() {
    return this.templates.size();
  }
}
