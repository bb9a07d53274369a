/*
 * Draws a scrolling street scene with a moon, and loads its images in stages. advance must be
 * called until it returns true; only then do update and render have the images and layout rings
 * they read. update moves each layer left at its own rate: bushes every call, houses every second
 * frame, trees every fourth, and the ground, lamps and sun trail two pixels per call. It also runs
 * a timer-driven flicker for one lamp. render paints sky, moon, fences and the inherited scene,
 * then trees, houses, bushes, ground, lamps and trail, back to front.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CityBackdrop extends BackgroundScene2 {

    /**
     * Layer scroll positions in pixels: each is the x of the first tile drawn in its layer, and it
     * goes negative as that tile leaves the left edge.
     */
    private int groundOffsetX;
    private int bushOffsetX;
    private int houseOffsetX;
    private int treeOffsetX;
    private int lampOffsetX;

    private int groundTileWidth;
    private int sunWidth;

    /**
     * Narrowest frame width of each layer. It sizes that layer's ring, and for bushes and houses
     * it also bounds the random gap drawn after each tile.
     */
    private int bushMinWidth;
    private int houseMinWidth;
    private int treeMinWidth;

    private Image skyTopImage;
    private Image skyBandImage;
    private Image groundImage;
    private Image lampOffImage;
    private Image lampOffGlowImage;
    private Image lampOnGlowImage;
    private Image lampOnImage;
    private Image fenceLeftImage;
    private Image fenceRightImage;
    private Image[] bushImages;
    private Frame[] houseTiles;
    private Frame[] treeTiles;

    /**
     * Ring of bushes laid across the screen: each row holds an image index and the gap after that
     * image, and bushIndex is the row drawn first, at bushOffsetX.
     */
    private int[][] bushLayout;
    private int bushCount;
    private int bushIndex;

    /**
     * Same ring form as the bushes, for houses.
     */
    private int[][] houseLayout;
    private int houseCount;
    private int houseIndex;

    /**
     * Ring of tree image indices, drawn edge to edge with no gaps.
     */
    private int[] treeLayout;
    private int treeCount;
    private int treeIndex;

    private Image sunImage;
    /**
     * x of the right edge of the rightmost sun image; the other images are drawn to its left.
     */
    private int sunOffsetX;
    /**
     * Next loading step for advance, from 0 to 4.
     */
    private int stage;

    private Image moonImage;

    /**
     * Slot, counted in lamps from the left edge, of the one lamp that flickers; it may lie past
     * the right edge before it scrolls into view.
     */
    private int flagIndex;
    /**
     * While rising is true the flickering lamp stays off; while false, flagActive toggles each
     * time phaseTimer runs out.
     */
    private boolean rising;
    private boolean flagActive;

    /**
     * Milliseconds left in the current rising or flicker period, and until the next toggle.
     */
    private int pauseTimer;
    private int phaseTimer;

    /**
     * No images are read here; they come from the bank only as advance runs.
     */
    public CityBackdrop(GameBoard board) {
        super(board);
        active = false;
        bank = new AssetLoader("/background/city.bin");
    }

    /**
     * Offsets return to zero, so each ring restarts with its current first entry at the left edge.
     * sunOffsetX is not zeroed, only moved right to catch up with the player.
     */
    public final void clear() {
        super.clear();
        groundOffsetX = 0;
        lampOffsetX = 0;
        bushOffsetX = 0;
        houseOffsetX = 0;
        treeOffsetX = 0;

        // Snap the trail behind the player in steps of 5 pixels
        int rightEdge = (game.board.sprite.posX >> 8) + game.board.sprite.getWidth();
        // Example: sunOffsetX 10 and rightEdge 33 give 33 > 15 and steps 4, so sunOffsetX becomes
        // 30, 3 pixels short of the player's right edge. After such a move the gap is always 0 to
        // 4 pixels.
        if (rightEdge > sunOffsetX + 5) {
            int steps = (rightEdge - sunOffsetX) / 5;
            sunOffsetX += steps * 5;
        }
    }

    public final void update(long elapsed, int frames) {
        super.update(elapsed, frames);

        // Once the first bush has scrolled fully off, the offset jumps forward by its width and
        // gap, so the next row becomes first. The retired row gets a new random image and gap, and
        // since the index wraps it comes back at the far end of the ring.
        bushOffsetX--;
        if (bushOffsetX <= -1 * bushImages[bushLayout[bushIndex][0]].getWidth()) {
            bushOffsetX += bushImages[bushLayout[bushIndex][0]].getWidth()
                    + bushLayout[bushIndex][1];
            bushLayout[bushIndex][0] = GameBoard.randomBelow(bushImages.length);
            bushLayout[bushIndex][1] = GameBoard.randomBelow(bushMinWidth);
            if (bushIndex < bushCount - 1) {
                bushIndex += 1;
            } else {
                bushIndex = 0;
            }
        }

        // Houses move every second frame and trees every fourth, so the farther layers scroll more
        // slowly; their ring handling matches the bushes, trees without a gap.
        if (frames % 2 == 0) {
            houseOffsetX--;
            if (houseOffsetX <= -1 * houseTiles[houseLayout[houseIndex][0]].image.getWidth()) {
                houseOffsetX += houseTiles[houseLayout[houseIndex][0]].image.getWidth()
                        + houseLayout[houseIndex][1];
                houseLayout[houseIndex][0] = GameBoard.randomBelow(houseTiles.length);
                houseLayout[houseIndex][1] = GameBoard.randomBelow(houseMinWidth);
                if (houseIndex < houseCount - 1) {
                    houseIndex += 1;
                } else {
                    houseIndex = 0;
                }
            }
        }

        if (frames % 4 == 0) {
            treeOffsetX--;
            if (treeOffsetX <= -1 * treeTiles[treeLayout[treeIndex]].image.getWidth()) {
                treeOffsetX += treeTiles[treeLayout[treeIndex]].image.getWidth();
                treeLayout[treeIndex] = GameBoard.randomBelow(treeTiles.length);
                if (treeIndex < treeCount - 1) {
                    treeIndex += 1;
                } else {
                    treeIndex = 0;
                }
            }
        }

        // The trail drifts left two pixels each update. Unless the game is frozen it is pulled
        // back behind the player in 5-pixel steps, as in clear; while frozen it keeps drifting
        // away.
        sunOffsetX -= 2;
        if (!game.frozen) {
            int rightEdge = (game.board.sprite.posX >> 8) + game.board.sprite.getWidth();
            if (rightEdge > sunOffsetX + 5) {
                int steps = (rightEdge - sunOffsetX) / 5;
                sunOffsetX += steps * 5;
            }
        }

        // Setting the offset back to 0 instead of adding the width still looks seamless, because
        // the tiles repeat every groundTileWidth pixels.
        groundOffsetX -= 2;
        if (groundOffsetX <= -1 * groundTileWidth) {
            groundOffsetX = 0;
        }

        // During a flicker period the lamp holds each state for randomBelow(800) ms before
        // toggling.
        if (!rising) {
            phaseTimer = (int) (phaseTimer - elapsed);
            if (phaseTimer < 0) {
                flagActive = !flagActive;
                phaseTimer = GameBoard.randomBelow(800);
            }
        }

        // Two periods alternate: a rising period with the lamp off, lasting randomBelow(800) ms,
        // then a flicker period lasting randomBelow(1600) ms that starts with the lamp on.
        pauseTimer = (int) (pauseTimer - elapsed);
        if (pauseTimer <= 0) {
            if (rising) {
                rising = false;
                flagActive = true;
                pauseTimer = GameBoard.randomBelow(1600);
                phaseTimer = GameBoard.randomBelow(800);
            } else {
                rising = true;
                flagActive = false;
                pauseTimer = GameBoard.randomBelow(800);
            }
        }

        // Lamps stand 64 pixels apart, so each 64-pixel wrap drops every lamp's slot by one, and
        // decrementing flagIndex keeps the flicker on the same lamp. Slot 4 sits at x =
        // lampOffsetX + 256, above 192 and past the right edge. When the lamp leaves on the left,
        // the new one is chosen at slot 4 or beyond and so always enters from the right.
        lampOffsetX -= 2;
        if (lampOffsetX <= -64) {
            lampOffsetX = 0;
            flagIndex--;
            if (flagIndex < 0) {
                flagIndex = 4 + GameBoard.randomBelow(2);
                rising = true;
                flagActive = false;
                pauseTimer = GameBoard.randomBelow(800);
            }
        }
    }

    public final void render(Graphics graphics) {
        graphics.setColor(0x6E00A7);
        // The screen is taken as 176 by 220; the solid fill covers the 88 pixels directly above
        // the ground image.
        int skyBottom = 220 - groundImage.getHeight() - 88;
        graphics.fillRect(0, skyBottom, 176, 88);

        // The band image is tiled in a row just above that fill and the top image at y 0, with a
        // darker fill covering whatever lies between them.
        int topY = skyBottom - skyBandImage.getHeight();
        for (int i = 0; i < 176; i += skyBandImage.getWidth()) {
            graphics.drawImage(skyBandImage, i, topY, Graphics.LEFT | Graphics.TOP);
        }

        graphics.setColor(0x57009C);
        graphics.fillRect(0, skyTopImage.getHeight(), 176, topY - skyTopImage.getHeight());
        for (int i = 0; i < 176; i += skyTopImage.getWidth()) {
            graphics.drawImage(skyTopImage, i, 0, Graphics.LEFT | Graphics.TOP);
        }

        // Draw moon
        graphics.drawImage(moonImage, 176 - GameBoard.scaleX(24), GameBoard.scaleY(21), Graphics.RIGHT | Graphics.TOP);

        // The fences split the leftover width into three equal gaps: one before, one between and
        // one after them. Example: widths 40 and 50 give a gap of 28, so the fences start at 28
        // and 96, and the right margin is 30, taking the 2 pixels lost to division.
        int fenceGap = (176 - fenceLeftImage.getWidth() - fenceRightImage.getWidth()) / 3;
        int leftX = fenceGap;
        graphics.drawImage(fenceLeftImage, leftX, 220 - groundImage.getHeight() - 88, Graphics.LEFT | Graphics.TOP);
        int rightX = leftX + fenceLeftImage.getWidth() + fenceGap;
        graphics.drawImage(fenceRightImage, rightX, 220 - groundImage.getHeight() - 88, Graphics.LEFT | Graphics.TOP);

        // The inherited scene is painted over the sky and fences. The layers below then start at
        // their first ring entry and wrap the index until the width is filled, nearer layers
        // covering farther ones.
        super.render(graphics);

        int drawX = treeOffsetX;
        int idx = treeIndex;
        while (drawX < 176) {
            Image treeImage = treeTiles[treeLayout[idx]].image;
            graphics.drawImage(treeImage, drawX, 220 - groundImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            drawX += treeImage.getWidth();
            if (idx < treeCount - 1) {
                idx += 1;
            } else {
                idx = 0;
            }
        }

        drawX = houseOffsetX;
        idx = houseIndex;
        while (drawX < 176) {
            Image houseImage = houseTiles[houseLayout[idx][0]].image;
            graphics.drawImage(houseImage, drawX, 220 - groundImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            drawX += houseImage.getWidth() + houseLayout[idx][1];
            if (idx < houseCount - 1) {
                idx += 1;
            } else {
                idx = 0;
            }
        }

        drawX = bushOffsetX;
        idx = bushIndex;
        while (drawX < 176) {
            Image bushImage = bushImages[bushLayout[idx][0]];
            graphics.drawImage(bushImage, drawX, 220 - groundImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            drawX += bushImage.getWidth() + bushLayout[idx][1];
            if (idx < bushCount - 1) {
                idx += 1;
            } else {
                idx = 0;
            }
        }

        for (int i = groundOffsetX; i < 176; i += groundTileWidth) {
            graphics.drawImage(groundImage, i, 220, Graphics.BOTTOM | Graphics.LEFT);
        }

        // lampIndex counts slots from the left edge; only the slot equal to flagIndex, and only
        // while flagActive is set, shows the lit images. Each glow is anchored by its bottom-right
        // corner, half a ground tile right of its lamp's left edge.
        int lampIndex = 0;
        for (int i = lampOffsetX; i < 176; i += 64) {
            if (flagActive && lampIndex == flagIndex) {
                graphics.drawImage(lampOnImage, i, 220 - groundImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(lampOnGlowImage, i + groundImage.getWidth() / 2, 220 - groundImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                graphics.drawImage(lampOffImage, i, 220 - groundImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(lampOffGlowImage, i + groundImage.getWidth() / 2, 220 - groundImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            }
            lampIndex += 1;
        }

        // The trail repeats leftward from sunOffsetX with 2-pixel gaps until a right edge falls
        // below -sunWidth. offset, set in advance, puts the image bottoms a third of the ground
        // height above the screen bottom.
        for (int i = sunOffsetX; i >= -1 * sunWidth; i = i - sunWidth - 2) {
            graphics.drawImage(sunImage, i, offset, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Each call performs one loading step and returns false; the call after the last step returns
     * true and resets stage, so a later load starts over. A full load therefore takes at least
     * five calls.
     */
    public final boolean advance() {
        switch (stage) {
            case 0: {
                // Undoing the increment made at the end keeps stage at 0, so the inherited loading
                // runs again on the next call.
                if (!super.advance()) {
                    stage -= 1;
                    break;
                }
                break;
            }
            case 1: {
                int i;

                // The sun image comes from the game's shared loader, whose request list is cleared
                // straight after.
                game.assetLoader.request(2);
                sunImage = game.assetLoader.loadFrames()[0].image;
                game.assetLoader.clearRequests();
                sunWidth = sunImage.getWidth();

                bank.request(11);
                bank.request(10);
                bank.request(12);
                bank.request(14);
                bank.request(15);
                bank.request(16);
                bank.request(13);
                bank.request(7);
                bank.request(8);
                bank.request(26);
                bank.request(27);
                bank.request(9);

                // The frames are read below by position, in the order requested: sky top, sky
                // band, ground, four lamp images, two fences, two bushes and the moon.
                Frame[] frames = bank.loadFrames();
                bank.clearRequests();

                skyTopImage = frames[0].image;
                skyBandImage = frames[1].image;
                groundImage = frames[2].image;
                lampOffImage = frames[3].image;
                lampOffGlowImage = frames[4].image;
                lampOnGlowImage = frames[5].image;
                lampOnImage = frames[6].image;
                fenceLeftImage = frames[7].image;
                fenceRightImage = frames[8].image;
                // offset is the baseline of the sun trail; slot is the y of the ground's top edge.
                offset = 220 - (groundImage.getHeight() / 3);
                bushImages = new Image[2];
                bushImages[0] = frames[9].image;
                bushImages[1] = frames[10].image;
                moonImage = frames[11].image;

                groundTileWidth = groundImage.getWidth();
                slot = 220 - groundImage.getHeight();

                // Starting at 176 caps the narrowest width at the screen width.
                bushMinWidth = 176;
                for (i = 0; i < bushImages.length; i += 1) {
                    if (bushImages[i].getWidth() < bushMinWidth) {
                        bushMinWidth = bushImages[i].getWidth();
                    }
                }

                // Every entry advances drawX by at least bushMinWidth, and the first one ends
                // right of x 0. A render pass therefore draws at most 176 / bushMinWidth + 2
                // entries, the ring length, so no row shows twice. Example: narrowest width 30
                // gives 5 + 2 = 7 rows. Every bush frame must be at least 1 pixel wide, since the
                // width divides.
                bushCount = 176 / bushMinWidth + 2;
                bushLayout = new int[bushCount][2];
                bushIndex = 0;
                for (i = 0; i < bushCount; i += 1) {
                    bushLayout[i][0] = GameBoard.randomBelow(bushImages.length);
                    bushLayout[i][1] = GameBoard.randomBelow(bushMinWidth);
                }
                break;
            }
            case 2: {
                bank.request(17);
                bank.request(18);
                bank.request(19);
                bank.request(20);
                bank.request(21);
                bank.request(22);
                bank.request(23);
                bank.request(24);
                bank.request(25);
                houseTiles = bank.loadFrames();
                bank.clearRequests();

                // Same ring setup as the bushes, for the nine house frames.
                houseMinWidth = 176;
                for (int i = 0; i < houseTiles.length; i += 1) {
                    if (houseTiles[i].image.getWidth() < houseMinWidth) {
                        houseMinWidth = houseTiles[i].image.getWidth();
                    }
                }

                houseCount = 176 / houseMinWidth + 2;
                houseLayout = new int[houseCount][2];
                houseIndex = 0;

                for (int i = 0; i < houseCount; i += 1) {
                    houseLayout[i][0] = GameBoard.randomBelow(houseTiles.length);
                    houseLayout[i][1] = GameBoard.randomBelow(houseMinWidth);
                }
                break;
            }
            case 3: {
                bank.request(0);
                bank.request(1);
                bank.request(2);
                bank.request(3);
                bank.request(4);
                bank.request(5);
                bank.request(6);
                treeTiles = bank.loadFrames();
                bank.clearRequests();

                // Same ring setup again for the seven tree frames, without gaps.
                treeMinWidth = 176;
                for (int i = 0; i < treeTiles.length; i += 1) {
                    if (treeTiles[i].image.getWidth() < treeMinWidth) {
                        treeMinWidth = treeTiles[i].image.getWidth();
                    }
                }

                treeCount = 176 / treeMinWidth + 2;
                treeLayout = new int[treeCount];
                treeIndex = 0;

                for (int i = 0; i < treeCount; i += 1) {
                    treeLayout[i] = GameBoard.randomBelow(treeTiles.length);
                }

                // Lamp state starts in a rising period with the lamp off, and the flickering lamp
                // is placed past the right edge.
                flagIndex = 4 + GameBoard.randomBelow(2);

                rising = true;
                flagActive = false;

                pauseTimer = GameBoard.randomBelow(800);
                phaseTimer = 0;
                break;
            }
            default: {
                stage = 0;
                return true;
            }
        }
        stage += 1;
        return false;
    }
}
