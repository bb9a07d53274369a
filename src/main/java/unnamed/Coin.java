/*
 * A hazard that spawns on the stage's ground line and is moved left step by step in update. Both
 * frames are loaded once in the first constructor; the copy constructor reuses the same Frame
 * objects, so copies need no further loading.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Mine that drifts left and deals 4 damage when the player touches it, drawing a column of
 * shadow tiles down to near the ground.
 */
public final class Coin extends Shot {

    private Frame coinFrame;
    private Frame shadowFrame;

    public Coin(GameBoard board) {
        super(board, 12, 0);
        game.tileLayer.unitCounter.request(33);
        game.tileLayer.unitCounter.request(34);

        Frame[] frames = game.tileLayer.unitCounter.loadFrames();
        coinFrame = frames[0];
        shadowFrame = frames[1];
        effectCount = 3;
        effectType = 4;
    }

    public Coin(Coin source) {
        super(source);
        coinFrame = source.coinFrame;
        shadowFrame = source.shadowFrame;
    }

    public final void reset() {
        super.reset();
        // Spawns with the stage's slot less half the player's height, and with the player's
        // height. Speeds start at zero; the drift comes from the one-pixel step in update.
        spawnAt(game.stage.slot - game.board.sprite.getHeight() / 2, game.board.sprite.getHeight());
        energy = 5;
        speedX = 0;
        speedY = 0;
    }

    public final void update(long elapsed) {
        super.update(elapsed);

        // Positions are 8-bit fixed point, so 1 << 8 is one pixel; stepping only on even ticks
        // averages half a pixel per tick.
        if (game.frameTicks % 2 == 0) {
            setPosition(posX - (1 << 8), posY);
        }

        // Collision is skipped while frozen. The hit box is the sprite's own size in fixed point,
        // and on a hit the whole remaining energy goes to consume after the damage.
        if (!game.frozen) {
            int leftX = posX;
            int topY = posY;
            int width = getWidth() << 8;
            int height = getHeight() << 8;
            if (game.board.hitTest(leftX, topY, width, height)) {
                game.board.takeDamage(4);
                consume(energy);
            }
        }
    }

    public final void draw(Graphics graphics) {
        super.draw(graphics);

        // The shadow starts at the coin's bottom, centred one pixel left of exact centre. Example:
        // coin width 16 and shadow width 4 give shadowX = xPos + 5.
        int yPos = posY >> 8;
        int xPos = posX >> 8;
        int topY = yPos + getHeight();
        int shadowX = xPos + (getWidth() / 2 - shadowFrame.image.getWidth() / 2 - 1);
        // Clips the shadow column so the last tile stops short of the ground line.
        graphics.setClip(shadowX, topY, shadowFrame.image.getWidth(),
                220 - GameBoard.scaleY(5) - topY);

        for (int y = topY; y < 220 - GameBoard.scaleY(5); y += shadowFrame.image.getHeight()) {
            graphics.drawImage(shadowFrame.image, shadowX + shadowFrame.offsetX,
                    y + shadowFrame.offsetY, Graphics.TOP | Graphics.LEFT);
        }

        // The clip goes back to the full 176 by 220 screen; otherwise any later drawing would be
        // cut to the shadow column.
        graphics.setClip(0, 0, 176, 220);
    }

    public final Frame getSprite() {
        return coinFrame;
    }
}
