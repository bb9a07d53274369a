/*
 * Draws the field background and its frame: a 7 by 15 grid of randomly filled cells drifting in x
 * and y, four border images, and sound and pause icons, all shifted vertically by offsetY. update
 * drives a state machine: STATE_HIDE slides everything down from 220 px above the screen and then
 * scrolls the grid in STATE_RUN, while STATE_SHOW slides it back up and parks it in
 * STATE_HIDE_ICONBAR. hide and reveal start the slides. The getBoard methods give the inner area
 * between the borders, which moves with the slide.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Фон игрового поля: прокручивающаяся сетка, рамка и значки звука и паузы.
public final class ScrollingGrid
{
    private static final int WIDTH = 176;
    
    private static final int HEIGHT = 220;
    
    private static final int FRAME_WIDTH = 32;
    
    private static final int FRAME_HEIGHT = 16;
    
    /**
     * Only STATE_RUN scrolls the grid, and STATE_HIDE_ICONBAR has no update case, so it stays
     * where setState put it.
     */
    private static final int STATE_RUN = 0;
    
    private static final int STATE_HIDE = 1;
    
    private static final int STATE_SHOW = 2;
    
    private static final int STATE_HIDE_ICONBAR = 3;
    
    private static final int IDX_BORDER1D = 0;
    
    private static final int IDX_BORDER2D = 1;
    
    private static final int IDX_BORDER3D = 2;
    
    private static final int IDX_BORDER4D = 3;
    
    private static final int IDX_SOUND_OFF = 4;
    
    private static final int IDX_SOUND_ON = 5;
    
    private static final int IDX_PAUSE_OFF = 6;
    
    private static final int IDX_PAUSE_ON = 7;    
    
    private Image topBorder;
    
    private Image bottomBorder;
    
    private Image leftBorder;
    
    private Image rightBorder;
    
    private Image soundOnIcon;
    
    private Image soundOffIcon;
    
    private Image pauseOnIcon;
    
    private Image pauseOffIcon;
    
    private int state;
    
    /**
     * Both flags only pick which icon draw shows; setState overwrites them in every state except
     * STATE_HIDE_ICONBAR.
     */
    public boolean soundOn;
    
    public boolean pauseActive;
    
    /**
     * Vertical shift applied to everything drawn: 0 when in place and -220 when fully above the
     * screen.
     */
    private int offsetY; 
    
    /**
     * Cleared by hide and reveal and set again by the setState call that ends each slide, so
     * polling it tells when a slide is done.
     */
    public boolean busy;
    
    /**
     * Cell pattern indexed [row][column]; 7 columns of 32 px and 15 rows of 16 px make a 224 by
     * 240 px grid, wider and taller than the 176 by 220 screen.
     */
    private boolean[][] cells;
    
    private int columns;
    
    private int rows;
    
    // X position, 8 bit fixed-point
    private int scrollX;
    
    //Y position, 8 bit fixed-point
    private int scrollY;
    
    /**
     * Added to scrollX and scrollY once per update, not per millisecond, so 256 moves one pixel a
     * frame; values stay within -256..256.
     */
    private int velocityX;
    
    private int velocityY;
    
    /**
     * Per-axis phase: 1 accelerates, 0 cruises at full speed, 2 slows to zero before a new random
     * direction is picked.
     */
    private int stageX;
    
    private int stageY;
    
    /**
     * Cruise timers, seeded with randomBelow(10000) and counted up to 10000 ms of update time.
     */
    private int timerX;
    
    private int timerY;
    
    public ScrollingGrid(MainGame game)
    {
        // Frames come back in request order, so the IDX constants are positions in that order:
        // position 0 (asset 3) is the left border, and position 8 (asset 8) is handed to
        // game.image.
        AssetLoader builder = new AssetLoader("/ui/ui.bin");
        builder.request(3);
        builder.request(4);
        builder.request(5);
        builder.request(2);
        builder.request(0);
        builder.request(1);
        builder.request(6);
        builder.request(7);
        builder.request(8);
        Frame loaded[] = builder.loadFrames();
        builder.clearRequests();
        leftBorder = loaded[IDX_BORDER1D].image;
        rightBorder = loaded[IDX_BORDER2D].image;
        topBorder = loaded[IDX_BORDER3D].image;
        bottomBorder = loaded[IDX_BORDER4D].image;
        soundOffIcon = loaded[IDX_SOUND_OFF].image;
        soundOnIcon = loaded[IDX_SOUND_ON].image;
        pauseOffIcon = loaded[IDX_PAUSE_OFF].image;
        pauseOnIcon = loaded[IDX_PAUSE_ON].image;
        game.image = loaded[8].image;
        // Starts parked above the screen, with busy left true until the first hide or reveal.
        setState(STATE_HIDE_ICONBAR);
        soundOn = false;
        pauseActive = false;
        columns = 7;
        rows = 15;
        cells = new boolean[rows][columns];
        for (int row = 0; row < rows; row++)
            for (int col = 0; col < columns; col++)
                cells[row][col] = GameBoard.randomBelow(2) == 0;
        
        scrollX = 0;
        scrollY = 0;
        // Starting at ±1 in phase 1 means each axis first ramps up to full speed in a random
        // direction.
        velocityX = GameBoard.randomBelow(2) == 0 ? -1 : 1;
        velocityY = GameBoard.randomBelow(2) == 0 ? -1 : 1;
        timerX = 0;
        timerY = 0;
        stageX = 1;
        stageY = 1;
    }
    
    public final void update(long deltaTime)
    {
        switch (state)
        {
            case STATE_RUN:
                updateScroll(deltaTime);
                // nothing to do here, only scroll board
                break;
                
            case STATE_HIDE:
                // Sliding 16 px per update from -220 takes 14 updates; the overshoot to 4 is
                // undone because setState(STATE_RUN) sets offsetY to 0.
                offsetY += 16;
                if (offsetY >= 0)                    
                    setState(STATE_RUN);
                break;
                
            case STATE_SHOW:
                offsetY -= 16;
                if (offsetY <= -HEIGHT)
                    setState(STATE_HIDE_ICONBAR);
                break;
        }
    }
    
    public final void draw(Graphics g)
    {
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        
        g.setColor(0);
        g.fillRect(getBoardX(), getBoardY(), getBoardWidth(),
                getBoardHeight());
        
        clipX = getBoardX();
        clipY = getBoardY();
        clipWidth = getBoardWidth();
        clipHeight = getBoardHeight();
        
        // During a slide the board can lie partly above the screen, so the clip is trimmed to its
        // visible part.
        if (clipY < 0)
        {
            clipHeight += clipY;
            clipY = 0;
        }
        
        g.setClip(clipX, clipY, clipWidth, clipHeight);       
        
        for (int row = 0; row < rows; row++)
            for (int col = 0; col < columns; col++)
            {
                if (!cells[row][col])
                    continue;
                // Each flag is 1 when that side borders an off cell or the grid edge, so
                // neighbouring on cells merge into one outlined region: X1 top, X2 bottom, Y1
                // left, Y2 right.
                int drawX1 = 1;
                int drawX2 = 1;
                int drawY1 = 1;
                int drawY2 = 1;
                g.setColor(0x050A05);
                // Cells are placed in screen coordinates from the scroll offset; the clip keeps
                // them inside the board.
                int sx = (scrollX >> 8) + col * FRAME_WIDTH;
                int sy = (scrollY >> 8) + offsetY + row * FRAME_HEIGHT;
                g.fillRect(sx, sy, FRAME_WIDTH, FRAME_HEIGHT);
                
                if (row > 0)                
                    drawX1 = !cells[row - 1][col] ? 1 : 0;
                
                if (row < rows - 1)                
                    drawX2 = !cells[row + 1][col] ? 1 : 0;
                
                if (col > 0)                
                    drawY1 = !cells[row][col - 1] ? 1 : 0;
                
                if (col < columns - 1)
                    drawY2 = !cells[row][col + 1] ? 1 : 0;
                
                g.setColor(0x102010);
                if (drawY2 != 0)                
                    g.drawLine(sx + FRAME_WIDTH, sy, sx + FRAME_WIDTH, sy + FRAME_HEIGHT);
                
                if (drawX1 != 0)
                    g.drawLine(sx, sy, sx + FRAME_WIDTH, sy);
                
                if (drawY1 != 0)                
                    g.drawLine(sx, sy, sx, sy + FRAME_HEIGHT);
                
                if (drawX2 != 0)
                    g.drawLine(sx, sy + FRAME_HEIGHT, sx + FRAME_WIDTH, sy + FRAME_HEIGHT);
            }
        
        // The clip is widened back to the whole screen so the borders and icons, which lie outside
        // the board, can be drawn.
        g.setClip(0, 0, WIDTH, HEIGHT);
        g.drawImage(topBorder, 0, offsetY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(bottomBorder, 0, offsetY + HEIGHT, Graphics.LEFT
                | Graphics.BOTTOM);
        g.drawImage(leftBorder, 0, offsetY + topBorder.getHeight(),
                Graphics.LEFT | Graphics.TOP);
        g.drawImage(rightBorder, WIDTH,
                offsetY + topBorder.getHeight(), Graphics.RIGHT | Graphics.TOP);
        
        if (soundOn)        
            g.drawImage(soundOnIcon, leftBorder.getWidth(), offsetY,
                    Graphics.LEFT | Graphics.TOP);
        else
            g.drawImage(soundOffIcon, leftBorder.getWidth(), offsetY,
                    Graphics.LEFT | Graphics.TOP);
        
        if (pauseActive)
            g.drawImage(pauseOnIcon, leftBorder.getWidth() + 4
                    + soundOnIcon.getWidth(), offsetY, Graphics.LEFT
                    | Graphics.TOP);
        else
            g.drawImage(pauseOffIcon, leftBorder.getWidth() + 4
                    + soundOnIcon.getWidth(), offsetY, Graphics.LEFT
                    | Graphics.TOP);
    }
    
    /**
     * Starts the slide down into view; STATE_HIDE sets offsetY to -220, so the slide always begins
     * fully above the screen.
     */
    public final void hide()
    {
        setState(STATE_HIDE);
        busy = false;
    }
    
    public final void reveal()
    {
        setState(STATE_SHOW);
        busy = false;
    }
    
    public final int getBoardX()
    {
        return leftBorder.getWidth();
    }
    
    public final int getBoardY()
    {
        return offsetY + topBorder.getHeight();
    }
    
    public final int getBoardWidth()
    {
        return WIDTH - leftBorder.getWidth()
                - rightBorder.getWidth();
    }
    
    public final int getBoardHeight()
    {
        return HEIGHT - topBorder.getHeight()
                - bottomBorder.getHeight();
    }
    
    /**
     * Each state sets offsetY to its own starting value, so a slide always begins from a known
     * position.
     */
    private void setState(int s)
    {
        busy = true;
        state = s;
        switch (state)
        {
            case STATE_RUN:
                
                pauseActive = false;
                soundOn = true;
                offsetY = 0;
                break;
                
            case STATE_HIDE:
                
                pauseActive = true;
                soundOn = false;
                offsetY = -HEIGHT;
                break;
                
            case STATE_SHOW:
                
                pauseActive = true;
                soundOn = false;
                offsetY = 0;
                break;
                
            case STATE_HIDE_ICONBAR:
                
                offsetY = -HEIGHT;
                break;
        }
    }
    
    private void updateScroll(long deltaTime)
    {
        switch (stageX)
        {
            case 0:
                timerX += deltaTime;
                if (timerX >= 10000)                
                    stageX = 2;
                break;
                
            case 1:
                
                // Ramps by 16 per update away from zero: from 1 it takes 16 updates to reach 257,
                // which is clamped to 256 before a cruise begins.
                if (velocityX > 0)
                {
                    if ((velocityX += 16) >= 256)
                    {
                        velocityX = 256;
                        stageX = 0;
                        timerX = GameBoard.randomBelow(10000);
                    }
                }
                else if ((velocityX -= 16) <= -256)
                {
                    velocityX = -256;
                    stageX = 0;
                    timerX = GameBoard.randomBelow(10000);
                }
                break;
                
            case 2:
                
                // Ramps by 16 toward zero; on reaching or crossing 0 a fresh ±1 is chosen, so the
                // drift may reverse.
                if (velocityX > 0)
                {
                    if ((velocityX -= 16) <= 0)
                    {
                        velocityX = GameBoard.randomBelow(2) == 0 ? -1 : 1;
                        stageX = 1;
                    }
                }
                else
                {
                    if ((velocityX += 16) >= 0)
                    {
                        velocityX = GameBoard.randomBelow(2) == 0 ? -1 : 1;
                        stageX = 1;
                    }
                }
                break;
        }
        // The y axis runs the same three phases with its own velocity, stage and timer.
        switch (stageY)
        {
            case 0:
                
                timerY += deltaTime;
                if (timerY >= 10000)             
                    stageY = 2;
                break;
                
            case 1:
                
                if (velocityY > 0)
                {
                    if ((velocityY += 16) >= 256)
                    {
                        velocityY = 256;
                        stageY = 0;
                        timerY = GameBoard.randomBelow(10000);
                    }
                }
                else if ((velocityY -= 16) <= -256)
                {
                    velocityY = -256;
                    stageY = 0;
                    timerY = GameBoard.randomBelow(10000);
                }
                break;
                
            case 2:
                
                if (velocityY > 0)
                {
                    if ((velocityY -= 16) <= 0)
                    {
                        velocityY = GameBoard.randomBelow(2) == 0 ? -1 : 1;
                        stageY = 1;
                    }
                }
                else
                {
                    if ((velocityY += 16) >= 0)
                    {
                        velocityY = GameBoard.randomBelow(2) == 0 ? -1 : 1;
                        stageY = 1;
                    }
                }
                break;
        }
        
        scrollX += velocityX;
        scrollY += velocityY;        
        // Scrolling right, once the grid's left edge passes x 0 it steps back one column and the
        // columns shift right with a new random column 0, so the picture stays continuous.
        if (velocityX > 0)
        {
            if (scrollX > 0)
            {
                scrollX -= FRAME_WIDTH << 8;
                for (int row = 0; row < rows; row++)
                {
                    for (int k = columns - 2; k >= 0; k--)
                        cells[row][k + 1] = cells[row][k];
                    
                }
                
                for (int row = 0; row < rows; row++)
                {
                    cells[row][0] = GameBoard.randomBelow(2) == 0;
                }
            }
        }
        else if ((scrollX >> 8) + columns * FRAME_WIDTH < WIDTH)
        {
            // Scrolling left, once the grid's right end falls short of 176 px (scrollX >> 8 below
            // -48) it steps one column right and a new random last column is added.
            scrollX += FRAME_WIDTH << 8;            
            for (int row = 0; row < rows; row++)
            {
                for (int col = 0; col < columns - 1; col++)
                    cells[row][col] = cells[row][col + 1];
                
            }
            
            for (int row = 0; row < rows; row++)
            {
                cells[row][columns - 1] = GameBoard.randomBelow(2) == 0;
            }
        }
        
        // Rows behave the same way: moving down, past y 0 the grid steps back one row and a new
        // top row appears; moving up, a new bottom row is added once scrollY >> 8 drops below -20.
        if (velocityY > 0)
        {
            if (scrollY > 0)
            {
                scrollY -= FRAME_HEIGHT << 8;
                
                for (int col = 0; col < columns; col++)
                {
                    for (int k = rows - 2; k >= 0; k--)
                        cells[k + 1][col] = cells[k][col];
                    
                }
                
                for (int col = 0; col < columns; col++)
                {
                    cells[0][col] = GameBoard.randomBelow(2) == 0;
                }
            }
        }
        else if ((scrollY >> 8) + rows * FRAME_HEIGHT < HEIGHT)
        {
            scrollY += FRAME_HEIGHT << 8;
            
            for (int col = 0; col < columns; col++)
            {
                for (int row = 0; row < rows - 1; row++)
                    cells[row][col] = cells[row + 1][col];
                
            }
            
            for (int col = 0; col < columns; col++)
            {
                cells[rows - 1][col] = GameBoard.randomBelow(2) == 0;
            }
        }
    }
}
