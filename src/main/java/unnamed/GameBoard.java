/*
 * Runs one stage of play. It owns five pooled object lists (units, two kinds of item, effects and
 * bonus drops) and advances them each frame against the player controller. It draws them with the
 * HUD and moves through a timed phase machine that ends by setting needsSave and calling the
 * host's attemptLevel. Setup is split into resumable steps: advanceInit is called until it returns
 * true after construction, then enterStage is called with the same target until it returns true
 * each time a stage starts. After that the host alternates tick and paint, which share the phase,
 * frameTicks and the lists; stages come five to a group, and index / 5 picks the scene, board mode
 * and effect set.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard {
    /**
     * When set, a stage is played with heldPiece alone. No mission is loaded, stats and bonus
     * layers are left untouched on entry, the stage ends once the field is empty, and the time bar
     * shows the held unit's energy.
     */
    public boolean holding;
    /**
     * Unit kept across entries while holding; enterStage drops it unless its kind is 16, 18 or 23
     * for stage 4, 9 or 14, checked against the stage being left.
     */
    private Shot heldPiece;
	/**
	 * Energy of the held unit just after its reset on entry; the time bar divides by it while
	 * holding.
	 */
	private int heldTimeMax;
	/**
	 * Seeded once from the clock when the class loads and shared by all the static random helpers.
	 */
	private static Random random = new Random(System.currentTimeMillis());
	/**
	 * Frame counts that phase 1 runs before a mission may end, one per stage index 0 to 14. scaleX
	 * returns its input here, so the values are 1024, 1536 and then 2048.
	 */
	public static int[] stageDurations = new int[]
        {scaleX(1024), scaleX(1536), scaleX(2048), scaleX(2048), scaleX(2048), scaleX(2048), scaleX(2048), scaleX(2048), scaleX(2048), scaleX(2048), scaleX(2048), scaleX(2048), scaleX(2048), scaleX(2048), scaleX(2048)};
    /**
     * Per-stage counters cleared by resetStats: units spawned, items added to each list
     * (dropCount, comboCount), merges and hits. lineCount is never raised in this class, but the
     * finale reads it and clears it.
     */
    public int pieceCount;
    public int lineCount;
    public int comboCount;
    public int mergeCount;
    public int dropCount;
    public int hitCount;
    public MainGame gameHost;
    public boolean running;
    /**
     * Player controller; it is updated and drawn only while not frozen, is damaged by moving items
     * and collects bonuses.
     */
    public PlayerController board;
    /**
     * Pool for both item lists and for the per-type images that units use.
     */
    public BulletImageCache blockLayer;
    public UnitFactory tileLayer;
    public EffectFactory particleLayer;
    public BonusLayer bonusLayer;
    private GameCanvas input;
	/**
	 * Filled width of the time bar in pixels, recomputed every tick.
	 */
	private int barWidth;
	/**
	 * 0 waits 1000 ms, 1 plays, 2 waits 1000 ms and then saves, and 3 is a one-tick handoff set by
	 * freeze.
	 */
	private int phase;
	public BackgroundScene2 stage;
	/**
	 * Items added at frame 0; they hit units and can cancel moving items.
	 */
	private Vector spawnedItems;
	/**
	 * Items added at any other frame; they damage the board.
	 */
	private Vector movingItems;
    private Vector pieces;
    private Vector effects;
    private Vector bonuses;
	/**
	 * Counts tick calls, not milliseconds. The stage length, mission time and the mode-2 clock all
	 * read it, and entry resets it only when pendingStage is 0.
	 */
	public int frameTicks;
	/**
	 * frameTicks at the last freeze; cleared on entry.
	 */
	public int stopTick;
	private int leftBarLen;
	private int rightBarLen;
	/**
	 * -1 until the first entry. enterStage compares it with its target to decide what can be kept,
	 * and only sets it in step 7.
	 */
	public int stageIndex;
	/**
	 * Sum of the speeds of moving items cancelled by spawned items.
	 */
	public int scoreBonus;
	/**
	 * Millisecond accumulator used by phases 0 and 2.
	 */
	private int phaseTimer;
	public boolean frozen;
	/**
	 * frameTicks at the start of phase 1; mission time and the end check count from here.
	 */
	private int phaseStartTick;
	private MissionManager goalTracker;
	/**
	 * Cleared at finale step 13, and step 14 waits for it; nothing in this class sets it true.
	 */
	public boolean goalMet;
	/**
	 * Set once a stage has ended, so leaving the end screen (menu 16) saves the progress.
	 */
	public boolean needsSave;
	public boolean finishing;
	/**
	 * Finale step, 0 to 15; while finishing it also drives the time bar.
	 */
	private int scriptStep;
	/**
	 * startFinish sets all four flags. The finale clears hintShown at step 3, fireLocked at step
	 * 5, modeLocked at step 7 and groundLocked at step 11.
	 */
	public boolean hintShown;
	public boolean groundLocked;
	public boolean fireLocked;
	public boolean modeLocked;
	/**
	 * Reused by the finale: step 4 marks the left and right edges reached, and step 8 marks modes
	 * 0, 1 and then 2 seen.
	 */
	private boolean leftReached;
	private boolean rightReached;
	private boolean thirdReached;
	/**
	 * Finale step 12 progress: 0 waits for grounded, 1 waits for leaving the ground, 2 advances.
	 */
	private int waitState;
	/**
	 * Milliseconds spent in the current finale step; it drives the 5 s pause and the 10 s
	 * reminders.
	 */
	private int stepTimer;
	/**
	 * Frames 0 and 1 of the graphics file, shown for health 3 to 5 and for health below 3.
	 */
	private Image okIcon;
	private Image failIcon;
	/**
	 * 0 means no banner, 1 shows okIcon and 2 shows failIcon.
	 */
	public int bannerState;
	/**
	 * Centre of the banner, chosen once when it appears.
	 */
	public int bannerX;
	public int bannerY;
	/**
	 * When non-zero on entry, frameTicks carries over, and so do the stats unless holding is set.
	 */
	public int pendingStage;
	/**
	 * Set to 3, 1 and 7 on every entry; not read in this class.
	 */
	public int stageRows;
	public int stageCols;
	public int slotLimit;
	private int initStep;
	/**
	 * True once stored templates exist or the load in init step 7 has finished.
	 */
	private boolean loadDone;
	private int enterStep;
	public AssetLoader assetLoader;

    /**
     * Only stores the host and canvas. All other state comes from advanceInit, which must finish
     * before enterStage, tick or paint run.
     */
    public GameBoard(MainGame host, GameCanvas canvas) {
        gameHost = host;
        input = canvas;
        initStep = 0;
        enterStep = 0;
    }

	/**
	 * Performs one setup step per call and returns false while steps remain. After step 8 the
	 * default branch leaves initStep at 9 and returns true from then on. A step that must repeat
	 * lowers initStep, so the shared increment below leaves it unchanged.
	 */
	public final boolean advanceInit() {
        boolean handled;

		main:
        {
			handled = true;
			switch(initStep) {
            case 0:
                // Opens the packed graphics file that step 8 reads from.
                assetLoader = new AssetLoader("/gfx/game.bin");
                break;

            case 1:
                // The lists must exist before enterStage, tick or paint touch them.
                board = new PlayerController(this, input);
                board.initStats();
                pieces = new Vector();
                spawnedItems = new Vector();
                movingItems = new Vector();
                effects = new Vector();
                bonuses = new Vector();
                break;

            case 2:
                blockLayer = new BulletImageCache(this);
                bonusLayer = new BonusLayer(this);
                break;

            case 3:
                tileLayer = new UnitFactory(this);
                break;

            case 4:
                particleLayer = new EffectFactory(this);
                break;

            case 5:
                // stageIndex -1 marks that no stage has been entered, so the first enterStage
                // clears nothing and builds the scene, effect slots and images from scratch.
                running = false;
                stageIndex = -1;
                pendingStage = 0;
                resetStats();
                holding = false;
                heldPiece = null;
                goalTracker = new MissionManager(this);
                break;

            case 6:
                // Reuses stored mission templates when any exist; when there are none, the help
                // screen is shown and step 7 builds them.
                loadDone = false;
                goalTracker.restoreTemplates();
                if(goalTracker.getTemplateCount() > 0) {
                    loadDone = true;
                } else {
                    gameHost.showHelp();
                }
                break;

            case 7:
                if(!loadDone) {
                    // A false result from loadStep means more loading remains; the decrement and
                    // the shared increment keep the machine on this step. Templates are saved once
                    // the load finishes.
                    if(!goalTracker.loadStep()) {
                        initStep--;
                        break;
                    }
                    goalTracker.saveTemplates();
                    loadDone = true;
                }
                break;

            case 8:
                assetLoader.request(0);
                assetLoader.request(1);
                // Frames 0 and 1 must be read out before clearRequests() is called. The images are
                // kept as the two health banner icons.
                Frame frames[] = assetLoader.loadFrames();
                assetLoader.clearRequests();
                okIcon = (frames[0]).image;
                failIcon = (frames[1]).image;
                break;

            default:
                handled = false;
                break;
            }
		}

		if(handled) {
			initStep++;
		}
		// Inverted: true only when no step was handled.
		return !handled;
	}

	/**
	 * Prepares the board for stage nextstage, one step per call, and returns true on the call
	 * after step 8 with enterStep reset for the next entry. The caller must pass the same
	 * nextstage until then, because stageIndex holds the previous stage until step 7 and the
	 * earlier steps compare the two.
	 */
	public final boolean enterStage(int nextstage) {
		main:
        {
			switch(enterStep) {
            default:
                enterStep = 0;
                return true;

            case 0:
                // Step 0 returns every pooled object of the previous stage. Each drain loop always
                // takes element 0, so removal never skips an entry.
                if(stageIndex < 0) {
                    break;
                }
                do {
                    if(pieces.size() <= 0) {
                        break;
                    }
                    Shot droppedpiece = (Shot)pieces.elementAt(0);
                    tileLayer.release(droppedpiece);
                    pieces.removeElementAt(0);
                } while(true);

                do {
                    if(spawnedItems.size() <= 0) {
                        break;
                    }
                    Actor collidable = (Actor)spawnedItems.elementAt(0);
                    blockLayer.recycleBullet(collidable);
                    spawnedItems.removeElementAt(0);
                } while(true);

                do {
                    if(movingItems.size() <= 0) {
                        break;
                    }
                    Actor collidable1 = (Actor)movingItems.elementAt(0);
                    blockLayer.recycleBullet(collidable1);
                    movingItems.removeElementAt(0);
                } while(true);

                do {
                    if(effects.size() <= 0) {
                        break;
                    }
                    CountedSprite renderable = (CountedSprite)effects.elementAt(0);
                    particleLayer.release(renderable);
                    effects.removeElementAt(0);
                } while(true);

                do {
                    if(bonuses.size() <= 0) {
                        break;
                    }
                    Drop bonus = (Drop)bonuses.elementAt(0);
                    bonusLayer.recycle(bonus);
                    bonuses.removeElementAt(0);
                } while(true);
                break;

            case 1:
                // Step 1 builds a scene only when the five-stage group changes or no scene exists.
                // For example, going from stage 3 to 4 keeps the scene, while 4 to 5 builds an
                // OceanScene. The early returns raise enterStep themselves because they skip the
                // shared increment.
                if(stageIndex / 5 != nextstage / 5 || stage == null || stageIndex < 0) {
                    switch(nextstage / 5) {
                    case 0:
                        stage = new BackgroundScene(this);
                        break;

                    case 1:
                        stage = new OceanScene(this);
                        break;

                    case 2:
                        stage = new CityBackdrop(this);
                        break;

                    default:
                        enterStep++;
                        return false;
                    }
                } else {
                    enterStep++;
                    return false;
                }
                break;

            case 2:
                // Step 2 repeats (lowered, then raised again) until the new scene's advance
                // reports true; when the scene was kept it passes straight through.
                if((stageIndex / 5 == nextstage / 5 && stageIndex >= 0) || stage.advance()) {
                    break;
                }
                enterStep--;
                break;

            case 3:
                // Step 3: group 1 needs board mode 1, or mode 2 while holding; other groups need
                // mode 0. setMode is called only on a change.
                if(nextstage / 5 == 1) {
                    if(holding) {
                        if(board.mode != 2) {
                            board.setMode(2);
                        }
                    } else
                    if(board.mode != 1) {
                        board.setMode(1);
                    }
                } else
                if(board.mode != 0) {
                    board.setMode(0);
                }
                break;

            case 4:
                // Step 4 rebuilds the unit set. stageIndex is still the stage being left, so the
                // held unit is checked against that stage's kind.
                stageRows = 3;
                stageCols = 1;
                slotLimit = 7;
                goalTracker.reset();
                if(!holding) {
                    heldPiece = null;
                } else
                if(heldPiece != null) {
                    if(stageIndex == 4 && heldPiece.kind != 16) {
                        heldPiece = null;
                    } else
                    if(stageIndex == 9 && heldPiece.kind != 18) {
                        heldPiece = null;
                    } else
                    if(stageIndex == 14 && heldPiece.kind != 23) {
                        heldPiece = null;
                    }
                }
                if(!holding) {
                    goalTracker.loadMission(nextstage);
                }
                // Discards each of the 24 rows times 2 variants that the mission has no unit for.
                for(int row = 0; row < 24; row++) {
                    for(int variant = 0; variant <= 1; variant++) {
                        if(!goalTracker.hasUnit(row, variant)) {
                            tileLayer.discard(row, variant);
                        }
                    }

                }

                // Each slot holds a row and variant pair for one mission unit.
                if(!holding) {
                    for(int col = 0; col < goalTracker.slotCount; col++) {
                        tileLayer.recycle(goalTracker.unitSlots[col][0], goalTracker.unitSlots[col][1]);
                    }

                }
                // A holding entry with no held unit left takes the unit tied to the stage being
                // left; from any stage other than 4, 9 or 14 none is obtained.
                if(holding && heldPiece == null) {
                    if(stageIndex == 4) {
                        heldPiece = tileLayer.obtain(16, 0);
                    } else
                    if(stageIndex == 9) {
                        heldPiece = tileLayer.obtain(18, 0);
                    } else
                    if(stageIndex == 14) {
                        heldPiece = tileLayer.obtain(23, 0);
                    }
                }
                break;

            case 5:
                // Step 5 swaps effect slots only on the first entry or when entering or leaving
                // group 1. For example, 3 to 7 swaps them, while 2 to 12 keeps them because
                // neither stage is in group 1.
                if((stageIndex / 5 == nextstage / 5 || stageIndex / 5 != 1 && nextstage / 5 != 1) && stageIndex >= 0) {
                    break;
                }
                if(nextstage / 5 == 1) {
                    particleLayer.clearSlot(0);
                    particleLayer.clearSlot(1);
                    particleLayer.clearSlot(2);
                    particleLayer.spawn(4);
                    particleLayer.spawn(6);
                    particleLayer.spawn(5);
                } else {
                    particleLayer.clearSlot(4);
                    particleLayer.clearSlot(6);
                    particleLayer.clearSlot(5);
                    particleLayer.spawn(0);
                    particleLayer.spawn(1);
                    particleLayer.spawn(2);
                }
                break;

            case 6:
                // Step 6 clears the images for each of the 19 types that no slot unit or held unit
                // uses. Kinds 22 and 23 also keep type 10. Setting i to slotCount ends the scan at
                // the first match, but the type-10 test still runs for that unit.
                for(int piecetype = 0; piecetype < 19; piecetype++) {
                    boolean flag = false;
                    for(int i = 0; i < goalTracker.slotCount; i++) {
                        Shot onloadpiece;
                        if((onloadpiece = tileLayer.obtain(goalTracker.unitSlots[i][0], goalTracker.unitSlots[i][1])).spec.type == piecetype) {
                            flag = true;
                            i = goalTracker.slotCount;
                        }
                        if(piecetype == 10 && (onloadpiece.kind == 22 || onloadpiece.kind == 23)) {
                            flag = true;
                        }
                    }

                    if(heldPiece != null && heldPiece.spec.type == piecetype) {
                        flag = true;
                    }
                    if(!flag) {
                        blockLayer.clearType(piecetype);
                    }
                }

                // For kinds 22 and 23 the spec type is set to 10 for a second call and then
                // restored, so the unit's own type is unchanged afterwards.
                for(int index = 0; index < goalTracker.slotCount; index++) {
                    Shot piece1 = tileLayer.obtain(goalTracker.unitSlots[index][0], goalTracker.unitSlots[index][1]);
                    blockLayer.recycle(piece1.spec);
                    if(piece1.kind == 22 || piece1.kind == 23) {
                        int prevtype = piece1.spec.type;
                        piece1.spec.type = 10;
                        blockLayer.recycle(piece1.spec);
                        piece1.spec.type = prevtype;
                    }
                }

                if(heldPiece != null) {
                    blockLayer.recycle(heldPiece.spec);
                }
                break;

            case 7:
                // Step 7 resets per-stage state and only here commits stageIndex to the new stage.
                bannerState = 0;
                if(pendingStage == 0) {
                    frameTicks = 0;
                }
                stopTick = 0;
                stage.clear();
                board.reset();
                gameHost.resetTimers();
                stageIndex = nextstage;
                phaseStartTick = 0;
                if(!holding && pendingStage == 0) {
                    resetStats();
                }
                running = true;
                phaseTimer = 0;
                frozen = false;
                phase = 0;
                finishing = false;
                scriptStep = 0;
                stepTimer = 0;
                modeLocked = false;
                groundLocked = false;
                fireLocked = false;
                hintShown = false;
                // The held unit starts full, and that full energy becomes the time bar's scale.
                if(heldPiece != null) {
                    heldPiece.reset();
                    heldTimeMax = heldPiece.energy;
                }
                break;

            case 8:
                // Step 8 arms bonus layers 0 to 2 only for mission stages.
                if(!holding) {
                    bonusLayer.activate(0);
                    bonusLayer.activate(1);
                    bonusLayer.activate(2);
                }
                break;
            }
		}
		enterStep++;
		return false;
	}

    // -------- Logic update --------

    public final void tick(long elapsed) {

        // frameTicks counts calls while the phase timers add elapsed milliseconds, so stage length
        // depends on the call count but the intro and outro pauses depend on real time.
        frameTicks++;
        switch(phase) {
        default:
            break;

        case 0: // Initializing the stage
            // With 40 ms per call, the switch happens on the 25th call; at the switch a held unit
            // becomes the only unit on the field.
            phaseTimer = (int)(phaseTimer + elapsed);

            if(phaseTimer >= 1000) {
                phaseTimer = 0;
                phase = 1;
                phaseStartTick = frameTicks;

                if(holding) {
                    heldPiece.reset();
                    pieceCount++;
                    pieces.addElement(heldPiece);
                }
            }
            break;

        case 1: // Waiting for the stage to end
            // While the finale runs, its script replaces both end checks below.
            if(finishing) {
                updateFinale(elapsed);
                break;
            }

            if(holding) {
                // A holding stage ends once there are no units, moving items or effects; spawned
                // items and bonuses are not checked.
                if(pieces.size() == 0 && movingItems.size() == 0 && effects.size() == 0) {
                    phaseTimer = 0;
                    phase = 2;
                }
                break;
            }

            if(!frozen) {
                // Mission time counts from phase start; for example, frameTicks 1300 with
                // phaseStartTick 300 passes 1000.
                goalTracker.update(frameTicks - phaseStartTick);
            }

            // Once the duration has passed (for stage 0, 1024 ticks after phase start), the
            // tracker is reset each tick outside host mode 2. The stage ends when the field is
            // idle and the tracker reports finished.
            if(frameTicks >= stageDurations[stageIndex] + phaseStartTick) {

                if(gameHost.mode != 2) {
                    goalTracker.reset();
                }
                if(isIdle() && goalTracker.isFinished()) {
                    phaseTimer = 0;
                    phase = 2;
                }
            }
            break;

        case 2: // Finalizing the stage
            // phaseTimer is not reset here, so after 1000 ms every further tick sets needsSave and
            // calls attemptLevel again.
            phaseTimer = (int)(phaseTimer + elapsed);
            if(phaseTimer >= 1000) {
                needsSave = true;
                gameHost.attemptLevel();
            }
            break;

        case 3: // Frozen stage
			// Set by freeze; one tick later the stage moves to the outro with a fresh timer.
			phaseTimer = 0;
			phase = 2;
			break;
		}

		// Freezing stops only the controller; the lists and scene keep updating.
		if(!frozen) {
			board.update(elapsed);
		}

        updatePieces(elapsed);
        updateMoving(elapsed);
        updateEffects(elapsed);
        updateBonuses(elapsed);
		stage.update(elapsed, frameTicks);

		if(input.isPressed(1) || input.isPressed(2)) {
			gameHost.queueAction(29, 0);
		}

		// Health is capped at 20, so health 10 on a 40-px bar gives 20 px; energy is taken as a
		// share of 100.
		leftBarLen = Math.min(board.health, 20) * EmptyStage.leftBar[2] / 20;
		rightBarLen = board.energy * EmptyStage.rightBar[2] / 100;

		if(!holding) {
			if(finishing) {
				// scriptStep 6 of 15 on a 60-px bar fills 24 px.
				barWidth = EmptyStage.timeBar[2] * scriptStep / 15;
			} else
            if(gameHost.mode != 2) {
                // Share of the duration elapsed, capped at full. In host mode 2 the width is left
                // as it was and paintHud shows a clock instead.
                barWidth = Math.min(frameTicks, stageDurations[stageIndex]) * EmptyStage.timeBar[2] / stageDurations[stageIndex];
            }
        } else {
            // Remaining share of the held unit's energy; negative energy shows an empty bar.
            barWidth = EmptyStage.timeBar[2] * Math.max(heldPiece.energy, 0) / heldTimeMax;
        }

        // Health 6 or more hides the banner. Below that, the position is picked only while
        // bannerState is 0, so it stays put while the banner remains visible.
        if(board.health >= 6) {
            bannerState = 0;
            return;
        }

        if(bannerState == 0) {
            // Random centre inside the 176 by 220 screen and below the HUD image, keeping the
            // failIcon wholly inside; that icon's size is used for both icons.
            bannerX = failIcon.getWidth() / 2 + randomBelow(176 - failIcon.getWidth());
            bannerY = gameHost.image.getHeight() + failIcon.getHeight() / 2 + randomBelow((220 - gameHost.image.getHeight()) - failIcon.getHeight());
		}

        if(board.health >= 3 && board.health < 6) {
            bannerState = 1;
            return;
        }
        else {
            bannerState = 2;
            return;
        }
	}

    /**
     * Returns each unit whose visible flag is set to its pool. Stepping i back after a removal
     * keeps the element that moved into slot i from being skipped.
     */
    private void updatePieces(long elapsed) {
        for(int i = 0; i < pieces.size(); i++) {
            Actor2 shot;
            (shot = (Actor2)pieces.elementAt(i)).update(elapsed);
            if(shot.visible) {
				pieces.removeElementAt(i);
                i--;
				tileLayer.release((Shot)shot);
            }
		}
    }

    /**
     * A set visible flag marks an item as spent, so the unit and merge checks run only for items
     * still in play.
     */
    private void updateMoving(long elapsed) {
        for(int i = 0; i < spawnedItems.size(); i++) {
            Actor bullet;
            (bullet = (Actor)spawnedItems.elementAt(i)).update(elapsed);
            if(!bullet.visible) {
                int bulletX1 = bullet.posX;
                int bulletY1 = bullet.posY;
                // Sizes are shifted by 8 to match positions held in 1/256-pixel units.
                int bulletX2 = bullet.getWidth() << 8;
                int bulletY2 = bullet.getHeight() << 8;
                // The scan does not stop at a hit, so an item overlapping two active units damages
                // both and counts two hits.
                for(int j = 0; j < pieces.size(); j++) {
                    Shot shot;
                    if(!(shot = (Shot)pieces.elementAt(j)).visible && shot.collidesWith(bulletX1, bulletY1, bulletX2, bulletY2)) {
                        shot.consume(bullet.speed);
                        bullet.show();
                        hitCount++;
                    }
                }

            }
            if(!bullet.visible) {
                // An item still in play may cancel one overlapping moving item.
                mergeItem(bullet);
            }
            if(bullet.visible) {
				spawnedItems.removeElementAt(i);
                i--;
                blockLayer.recycleBullet(bullet);
            }
		}

		// Moving items damage the board by their speed unless the board is frozen; items that have
		// left the screen are hidden.
		for(int i = 0; i < movingItems.size(); i++) {
			Actor item;
			(item = (Actor)movingItems.elementAt(i)).update(elapsed);
			if(!item.visible && !frozen && hitsBlock(item)) {
				board.takeDamage(item.speed);
				item.show();
			}
			if(!item.visible && item.isOffScreen()) {
				item.hide();
			}
			if(item.visible) {
				movingItems.removeElementAt(i);
				i--;
				blockLayer.recycleBullet(item);
			}
		}
	}

    /**
     * Effects whose visible flag is set go back to the effect pool; stepping i back keeps the next
     * entry from being skipped.
     */
    private void updateEffects(long elapsed) {
        for(int i = 0; i < effects.size(); i++) {
            CountedSprite s;
            (s = (CountedSprite)effects.elementAt(i)).update(elapsed);
            if(s.visible) {
                effects.removeElementAt(i);
                i--;
                particleLayer.release(s);
            }
        }
    }

    /**
     * A bonus overlapping the controller is collected, and if its visible flag is then set it
     * returns to its pool in the same tick.
     */
    private void updateBonuses(long elapsed) {
        for(int i = 0; i < bonuses.size(); i++) {
            Drop bonus;
            (bonus = (Drop)bonuses.elementAt(i)).update(elapsed);
            if(board.hitTest(bonus.posX, bonus.posY, bonus.getWidth() << 8, bonus.getHeight() << 8)) {
                bonus.collect();
            }
            if(bonus.visible) {
                bonuses.removeElementAt(i);
                i--;
                bonusLayer.recycle(bonus);
            }
        }
    }

    // -------- Rendering --------

    public final void paint(Graphics g) {
        // Draws back to front over the full 176 by 220 screen: scene, player shells, units and
        // moving items, controller, spawned items, bonuses, effects, enemy shells, HUD, banner.
        g.setClip(0, 0, 176, 220);
	    stage.render(g);

        // Only group 1 draws shells, and these calls need the stage to be an OceanScene.
        if(stageIndex / 5 == 1) {
            ((OceanScene)stage).paintPlayerShells(g);
        }

        // In stage 9 with a held unit, moving items are drawn over units; otherwise units are
        // drawn over moving items.
        if(stageIndex == 9 && heldPiece != null) {
            for(int i = 0; i < pieces.size(); i++) {
                ((Actor2)pieces.elementAt(i)).draw(g);
            }

            for(int i = 0; i < movingItems.size(); i++) {
                ((Actor2)movingItems.elementAt(i)).draw(g);
			}

		} else {
            for(int i = 0; i < movingItems.size(); i++) {
                ((Actor2)movingItems.elementAt(i)).draw(g);
			}

            for(int i = 0; i < pieces.size(); i++) {
                ((Actor2)pieces.elementAt(i)).draw(g);
            }

        }
        if(!frozen) {
            board.paint(g);
        }
        for(int i = 0; i < spawnedItems.size(); i++) {
            ((Actor2)spawnedItems.elementAt(i)).draw(g);
        }

        for(int i = 0; i < bonuses.size(); i++) {
            ((Drop)bonuses.elementAt(i)).draw(g);
        }

        for(int i = 0; i < effects.size(); i++) {
			((Actor2)effects.elementAt(i)).draw(g);
        }

        if(stageIndex / 5 == 1) {
            ((OceanScene)stage).paintEnemyShells(g);
        }
        paintHud(g);
        if(bannerState <= 0) {
            return;
        }
        if(bannerState == 1) {
            // Anchor 17 is HCENTER | TOP, and subtracting half the height makes bannerY the icon's
            // vertical centre.
            g.drawImage(okIcon, bannerX, bannerY - (okIcon.getHeight() / 2), 17);
            return;
        }
        if(bannerState == 2) {
            g.drawImage(failIcon, bannerX, bannerY - (failIcon.getHeight() / 2), 17);
        }
    }

    private void paintHud(Graphics g) {
        int textY;
        // Anchor 20 is TOP | LEFT. The image's height also bounds the banner and is returned by
        // getImageHeight.
        g.drawImage(gameHost.image, 0, 0, 20);

		// In host mode 2 the time bar becomes a clock that prints frameTicks as thousandths; 12045
		// gives 12.045 followed by a text-table label.
		if(gameHost.mode == 2 && !holding) {
			g.setFont(EmptyStage.font);
			g.setColor(0x45e351);
			// Centres the text vertically on the time bar's row.
			textY = EmptyStage.timeBar[1] + EmptyStage.timeBar[3] / 2 - gameHost.menu.getTextHeight() / 2;
			int millis;
			String s2 = (new StringBuffer()).append("").append(millis = frameTicks % 1000).toString();
			// Pads the fraction to three digits, so 7 becomes 007 and 45 becomes 045.
			if (millis < 100) {
				s2 = (new StringBuffer()).append("0").append(s2).toString();
				if (millis < 10) {
					s2 = (new StringBuffer()).append("0").append(s2).toString();
				}
			}
            s2 = (new StringBuffer()).append("").append(frameTicks / 1000).append(".").append(s2).append(" ").append(Texts.strings[64]).toString();
            gameHost.menu.drawText(g, s2, EmptyStage.timeBar[0] + EmptyStage.timeBar[2] / 2, textY, 17);
        } else {
			// Draws every second column of the filled width with a dark body and a lighter bottom
			// strip, red while holding and green otherwise.
			for(int i = EmptyStage.timeBar[0]; i < EmptyStage.timeBar[0] + barWidth; i++) {
				if((i - EmptyStage.timeBar[0]) % 2 != 0) {
					continue;
				}
				if (holding) {
					g.setColor(0xab3840);
					g.drawLine(i, EmptyStage.timeBar[1], i, (EmptyStage.timeBar[1] + EmptyStage.timeBar[3]) - 2);
					g.setColor(0xe34551);
					g.drawLine(i, (EmptyStage.timeBar[1] + EmptyStage.timeBar[3]) - 2, i, (EmptyStage.timeBar[1] + EmptyStage.timeBar[3]) - 1);
				} else {
					g.setColor(0x38ab40);
					g.drawLine(i, EmptyStage.timeBar[1], i, (EmptyStage.timeBar[1] + EmptyStage.timeBar[3]) - 2);
					g.setColor(0x45e351);
					g.drawLine(i, (EmptyStage.timeBar[1] + EmptyStage.timeBar[3]) - 2, i, (EmptyStage.timeBar[1] + EmptyStage.timeBar[3]) - 1);
				}
			}
		}

        g.setColor(0xf50808);
        // The health bar grows right from the left edge as a ramp. toggle lets the height rise on
        // every other drawn column, so heights run 1, 1, 2, 2, 3 and so on, capped at the bar's
        // height.
        for(int barHeight = 1, toggle = 1, x = EmptyStage.leftBar[0]; x < EmptyStage.leftBar[0] + leftBarLen; x++) {
            if((x - EmptyStage.leftBar[0]) % 2 == 0) {
                g.drawLine(x, (EmptyStage.leftBar[1] + EmptyStage.leftBar[3]) - 1, x, (EmptyStage.leftBar[1] + EmptyStage.leftBar[3]) - barHeight);
                if(barHeight < EmptyStage.leftBar[3] && (toggle = toggle == 0 ? 1 : 0) != 0) {
                    barHeight++;
                }
            }
        }

        g.setColor(0x07EDBF);
        // The energy bar mirrors that ramp leftward from the right edge; the parity test skips the
        // rightmost column, so drawing starts two pixels in.
        for(int barHeight = 1, toggle = 1, x = (EmptyStage.rightBar[0] + EmptyStage.rightBar[2]) - 1; x >= (EmptyStage.rightBar[0] + EmptyStage.rightBar[2]) - rightBarLen; x--) {
            if(((EmptyStage.rightBar[0] + EmptyStage.rightBar[2]) - x) % 2 == 0) {
                g.drawLine(x, (EmptyStage.rightBar[1] + EmptyStage.rightBar[3]) - 1, x, (EmptyStage.rightBar[1] + EmptyStage.rightBar[3]) - barHeight);
                if(barHeight < EmptyStage.rightBar[3] && (toggle = toggle == 0 ? 1 : 0) != 0) {
                    barHeight++;
                }
            }
        }
    }

    // -------- Auxiliary functions --------

    public static final int randomBelow(int i) {
        // Reduces a random int modulo the magnitude of i, so the sign of i is ignored. i must not
        // be zero, because the modulo would throw ArithmeticException.
        return Math.abs(random.nextInt()) % Math.abs(i);
    }

    public static final int signOf(int i) {
        if(i == 0) {
            return 0;
        }
        if(i < 0) {
            return -1;
        } else {
            return 1;
        }
    }

    public static final int randomSign() {
        // Picks -1 or 1 from a randomBelow(2) draw.
        if(randomBelow(2) == 0) {
            return -1;
        } else {
            return 1;
        }
    }

    public static final int absDiff(int i, int j) {
        // Compares magnitudes: absDiff(-5, 3) is 2 and absDiff(-5, 5) is 0.
        return Math.abs(Math.abs(i) - Math.abs(j));
    }

    // -------- Delegate methods --------

    public final void addItem(Actor actor) {
        // Items at frame 0 go to the list that attacks units and count toward dropCount; any other
        // frame goes to the list that damages the board and counts toward comboCount.
        if(actor.currentFrame == 0) {
			spawnedItems.addElement(actor);
			dropCount++;
		} else {
            movingItems.addElement(actor);
            comboCount++;
		}
	}

    public final void addEffect(CountedSprite particle) {
        effects.addElement(particle);
	}

    public final void addBonus(Drop bonus) {
        bonuses.addElement(bonus);
	}

	/**
	 * Takes only the first active moving item that overlaps actor: both are marked, its speed is
	 * added to scoreBonus, and it is removed and pooled at once. The caller walks spawnedItems, so
	 * the removal does not disturb that loop.
	 */
	public final void mergeItem(Actor actor) {
        int posX = actor.posX;
        int posY = actor.posY;
        int sizeX = actor.getWidth() << 8;
        int sizeY = actor.getHeight() << 8;

        for(int i = 0; i < movingItems.size(); i++) {
            Actor collidable;
            if(!(collidable = (Actor)movingItems.elementAt(i)).visible && collidable.collidesWith(posX, posY, sizeX, sizeY)) {
                collidable.show();
                actor.show();
                scoreBonus += collidable.speed;
                mergeCount++;
                movingItems.removeElementAt(i);
                blockLayer.recycleBullet(collidable);
                return;
            }
        }
	}

	public final boolean hitsBlock(Actor actor) {
        int posX = actor.posX;
        int posY = actor.posY;
        int sizeX = actor.getWidth() << 8;
        int sizeY = actor.getHeight() << 8;
        // Bounds test of actor against the controller, in 1/256-pixel units.
        return board.hitTest(posX, posY, sizeX, sizeY);
    }

    public final int getStageType() {
        return stage.offset;
    }

    public final void fireShell(int x, int y, int speedX, int speedY) {
        ((OceanScene)stage).fireShell(x, y, speedX, speedY);
    }

    public final void clearBoard() {
        board.initStats();
    }

	public final void resetStats() {
		// Cleared on the first init and on entries that are neither holding nor pending.
		scoreBonus = 0;
        pieceCount = 0;
        lineCount = 0;
        dropCount = 0;
        hitCount = 0;
        comboCount = 0;
        mergeCount = 0;
    }

    /**
     * Stops the controller and mission timer at once. The next tick moves to phase 2, so the stage
     * still ends through the one-second outro.
     */
    public final void freeze() {
        frozen = true;
        phase = 0x3;
        stopTick = frameTicks;
    }

    public final Shot spawnPiece(int column, int row) {
        Shot shot = tileLayer.obtain(column, row);
        // A pooled unit keeps the drop setting of its last life (the finale's practice targets set
        // one); a spawned unit drops by the mission's chances unless its caller sets otherwise.
        shot.targetKind = -1;
        pieces.addElement(shot);
        pieceCount++;
        return shot;
    }

    public final boolean isIdle() {
        // Spawned items and bonuses are not checked; finale step 14 checks bonuses itself.
        if(pieces.size() == 0 && movingItems.size() == 0 && effects.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final static int scaleX(int i) {
        int j;
        // i * 176 / 176 returns i for inputs small enough not to overflow. The zero check would
        // map a non-zero input that rounds to 0 to its sign instead.
        return (j = i * 176 / 176) == 0 ? signOf(i) : j;
    }

    public final static int scaleY(int i) {
        int j;
        // Same scheme as scaleX, for the 220-pixel height.
        return (j = i * 220 / 220) == 0 ? signOf(i) : j;
    }

	public final int getIconBarHeight() {
		return gameHost.image.getHeight() - 2;
	}

	public final int getSpawnY() {
        return board.spawnY;
    }

    public final void startFinish() {
        // Switches phase 1 to the finale script from step 0 with all controls locked; the script
        // unlocks them one part at a time.
        finishing = true;
		scriptStep = 0;
		modeLocked = true;
		groundLocked = true;
		fireLocked = true;
        hintShown = true;
    }

    public final int getImageHeight() {
        return gameHost.image.getHeight();
    }

    public final void lockFire() {
        fireLocked = true;
    }

    public final void unlockFire() {
        fireLocked = false;
    }

    // -------- Finale script --------

    private void updateFinale(long elapsed) {
        // Runs one step per tick while finishing. Each part queues host action 24 with its part
        // number (0 to 7) and then waits for the player. While waiting, most parts queue action 25
        // with the same number every 10 s.
        switch(scriptStep) {
        case 0:
            // Step 0 only advances, so part 0 is queued one tick after startFinish.
            scriptStep++;
            break;

        case 1:
            gameHost.queueAction(24, 0);
            scriptStep++;
            stepTimer = 0;
            break;

        case 2:
            // Step 2 is a fixed 5 s pause before the next part.
            stepTimer = (int)(stepTimer + elapsed);
            if(stepTimer >= 5000) {
                stepTimer = 0;
                scriptStep++;
            }
            break;

        case 3:
            hintShown = false;
            leftReached = false;
            rightReached = false;
            gameHost.queueAction(24, 1);
            scriptStep++;
            stepTimer = 0;
            break;

        case 4:
            // Step 4 waits, in either order, until the sprite has touched the left edge (x under
            // 1024, i.e. 4 px) and the right edge (right side past 44032, i.e. 172 px).
            if(board.sprite.posX < 1024) {
                leftReached = true;
            }
            if(board.sprite.posX + (board.sprite.getWidth() << 8) > 44032) {
                rightReached = true;
            }
            if(leftReached && rightReached) {
                scriptStep++;
            } else {
                stepTimer = (int)(stepTimer + elapsed);
                if(stepTimer >= 10000) {
                    stepTimer = 0;
                    gameHost.queueAction(25, 1);
                }
            }
            break;

        case 5:
            gameHost.queueAction(24, 2);
            fireLocked = false;
            scriptStep++;
            stepTimer = 0;
            break;

        case 6:
            // Step 6 waits for a counted line and an empty field. Until a line counts, a practice
            // unit (0 with 0 or 1 at random) is spawned whenever the field empties, with
            // targetKind -2.
            if(lineCount > 0) {
                if(pieces.size() == 0 && movingItems.size() == 0 && effects.size() == 0) {
                    scriptStep++;
                }
            } else {
                stepTimer = (int)(stepTimer + elapsed);
                if(stepTimer > 10000) {
                    stepTimer = 0;
                    gameHost.queueAction(25, 2);
                }
                if(pieces.size() == 0 && movingItems.size() == 0 && effects.size() == 0) {
                    int i;
                    if((i = randomBelow(2)) == 0) {
                        i = 0;
                    } else {
                        i = 1;
					}
                    Shot piece = spawnPiece(0, i);
					piece.targetKind = -2;
                }
            }
            break;

        case 7:
            gameHost.queueAction(24, 3);
            modeLocked = false;
            stepTimer = 0;
            scriptStep++;
            thirdReached = false;
            rightReached = false;
            leftReached = false;
            break;

        case 8:
            // Step 8 needs modes 0 and 1 seen first; mode 2 counts only after both.
            if(board.getModeValue() == 0) {
                leftReached = true;
            }
            if(board.getModeValue() == 1) {
                rightReached = true;
            }
            if(leftReached && rightReached && board.getModeValue() == 2) {
                thirdReached = true;
            }
            if(leftReached && rightReached && thirdReached) {
                scriptStep++;
            } else {
                stepTimer = (int)(stepTimer + elapsed);
                if(stepTimer >= 10000) {
                    stepTimer = 0;
                    gameHost.queueAction(25, 3);
                }
            }
            break;

        case 9:
            gameHost.queueAction(24, 4);
            stepTimer = 0;
            // Clearing lineCount makes step 10 require a new line.
            lineCount = 0;
            scriptStep++;
            break;

        case 10:
            if(lineCount > 0) {
                if(pieces.size() == 0 && movingItems.size() == 0 && effects.size() == 0) {
                    scriptStep++;
                }
            } else {
                stepTimer = (int)(stepTimer + elapsed);
                if(stepTimer > 10000) {
                    stepTimer = 0;
                    gameHost.queueAction(25, 4);
                }
                if(pieces.size() == 0 && movingItems.size() == 0 && effects.size() == 0) {
                    int j;
                    if((j = randomBelow(2)) == 0) {
                        j = 0;
                    } else {
                        j = 1;
					}
                    // Same as step 6, but spawns with 11 as the first argument.
                    Shot piece = spawnPiece(11, j);
					piece.targetKind = -2;
                }
            }
            break;

        case 11:
            gameHost.queueAction(24, 5);
            stepTimer = 0;
            lineCount = 0;
            scriptStep++;
            waitState = 0;
            groundLocked = false;
            break;

        case 12:
            stepTimer = (int)(stepTimer + elapsed);
            if(stepTimer > 10000) {
                stepTimer = 0;
                gameHost.queueAction(25, 5);
            }
            // Step 12 waits for grounded and then not grounded, advancing one tick after the
            // controller leaves the ground.
            if(waitState == 0) {
                if(board.grounded) {
                    waitState = 1;
                }
            } else
            if(waitState == 1) {
                if(!board.grounded) {
                    waitState = 2;
                }
            } else
            if(waitState == 2) {
                scriptStep++;
            }
            break;

        case 13:
            gameHost.queueAction(24, 6);
            stepTimer = 0;
            lineCount = 0;
            goalMet = false;
            scriptStep++;
            break;

        case 14:
            if(goalMet) {
                if(pieces.size() == 0 && movingItems.size() == 0 && effects.size() == 0) {
                    scriptStep++;
                }
            } else {
                stepTimer = (int)(stepTimer + elapsed);
                if(stepTimer > 10000) {
                    stepTimer = 0;
                    gameHost.queueAction(25, 6);
                }
                // Step 14 also needs no bonuses before it spawns, and gives each practice unit a
                // random targetKind of 0, 1 or 2.
                if(bonuses.size() == 0 && pieces.size() == 0 && movingItems.size() == 0 && effects.size() == 0) {
                    int k;
                    if((k = randomBelow(2)) == 0) {
                        k = 0;
                    } else {
                        k = 1;
					}
                    Shot piece = spawnPiece(0, k);
					piece.targetKind = randomBelow(3);
                }
            }
            break;

        case 15:
            // Step 15 does not advance, so action 24 with part 7 is queued on every tick from here
            // on.
            gameHost.queueAction(24, 7);
            break;
        }
    }
}
