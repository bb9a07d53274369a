/*
 * Runs a keypad driven list menu for MIDP Graphics, keeping a separate selection and scroll offset
 * for each of several slots, with index choosing the active one. The caller sets bounds, calls
 * clear, sets layout, adds ListItems and then calls relayout, which totals item heights and sizes
 * the text column and scroll bar. update and paint both read totalHeight, so relayout must follow
 * any change to the items. update moves the selection in layout 0 or scrolls freely in layout 1,
 * and turns a soft key press into setCursor, which queues an action for the subclass's perform on
 * the next update. paint draws the visible items inside a clip, then the scroll bar and the two
 * soft key labels.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract list/scroll control. One ScrollMenu holds several list slots: indexes[] and offsets[]
 * keep a selection and scroll position per slot, and "index" picks the active one. Subclasses
 * supply pressAt/perform to act on a chosen item.
 */
public abstract class ScrollMenu
{
    /** ScrollMenu control state. */
    public  int       state         = 0;
    /**
     * Repeat timer for held keys, counted in the same units as update's dt.
     */
    private int       tick;

    /** False while a started action has not finished yet. */
    public  boolean   completed;

    /** ScrollMenu control mode. */
    public  int       layout;

    /** ScrollMenu border/fill color */
    private static int borderColor  = 0xFF00;
    private static int fillColor    = 0xFF00;
    
    /** Current list slot and the first displayed Y of each slot. */
    public  int       index;
    public  int[]     offsets;

    /** X viewing position of this list */
    public  int       x;

    /** Y viewing position of ScrollMenu */
    public  int       y;

    /** Height of the clip area in pixels. */
    public  int       viewHeight;

    /** Maximum viewable width of ListItems. */
    public  int       width;

    /** Actual used width of ListItems. */
    public  int       textWidth;

    /** Scroll bar fields. */
    public  int       barX, barY, barWidth, barHeight;
    public  int       thumbOffset, thumbHeight;
    /**
     * Anchor X for drawing items: the centre of the text column when align has HCENTER, otherwise
     * the left edge x. It is set by clear and relayout.
     */
    private int       textX;
    public  int       align;

    /** Gap between the text area and the scroll bar. */
    private int       barGap;

    /** Container for ListItems. */
    public  Vector    items;

    /** Container for ListItem data */
    public  Vector    itemTags;
    /**
     * Selected item per slot, moved by update in layout 0 and highlighted by relayout.
     */
    public  int[]     indexes;
    private int[]     savedIndexes;
    
    /** The action and argument queued by setCursor. */
    public  int       pendingAction, pendingArg;
    
    private int       xOff, yOff;
    
    /** Left and right on screen buttons */
    private String[]  labels;
    /**
     * Values that focusLabel hands to setCursor as the action and argument; they are not used for
     * drawing, and -1 marks an unset label.
     */
    private int[]     labelXs, labelYs;

    /** Reference to GameCanvas to get keys */
    private GameCanvas keys;

    /** Number of list slots. */
    private int       menuCount;

    /**
     * Starts every slot at item 0 with offset 0, no soft keys, and the full 176 by 220 area.
     * barWidth and barGap are set before setBounds because setBounds reads barWidth to place the
     * bar.
     */
    public ScrollMenu(GameCanvas canvas, int numMenus)
    {
        menuCount = numMenus;
        completed = true;
        xOff     = 0;
        yOff     = 0;
        keys     = canvas;
        items    = null;
        itemTags = null;
        savedIndexes = new int[menuCount];
        indexes  = new int[menuCount];
        offsets  = new int[menuCount];

        for (int i = 0; i < menuCount; i++)
        {
            savedIndexes[i] = 0;
            indexes[i] = 0;
            offsets[i] = 0;
        }
        
        // The empty string marks an unset label, which focusLabel and paint skip.
        labels   = new String[]{ "", "" };
        labelXs  = new int[]{ -1, -1 };
        labelYs  = new int[]{ -1, -1 };

        items = new Vector();
        itemTags = new Vector();

        barWidth = 5;
        barGap   = 2;
        setBounds(0, 0, 176, 220);
        align = Graphics.TOP | Graphics.HCENTER;
    }
    
    /** 
     * Shows the given menu with no argument.
     */
    public final void show(int id)
    {
        // An argument of -1 stands for none.
        pressAt(id, -1);
    }
    
    public abstract void pressAt(int id, int arg);
    /**
     * update calls perform once in state 1 with the action and argument queued by setCursor;
     * perform may clear completed to hold the menu in state 2.
     */
    public abstract void perform(int id, int arg);

//------------------------------------------------------------------------------
// Update and key processing. 
//------------------------------------------------------------------------------
    
    public void update(long dt)
    {
        // State 0 takes input and draws. State 1 runs one perform and then returns to 0 if
        // completed or goes to 2 if not. State 2 waits until completed is set again.
        switch (state)
        {
            // Normal state.
            case 0:
            {
                // Reset the delay tick.
                if(keys.isPressed(16) || keys.isPressed(8) || keys.isPressed(512) || keys.isPressed(32768))
                    tick = 250;

                // A fresh press sets tick to 250 above, which already meets the 250 threshold of
                // layout 0 and the 50 threshold of layout 1, so the first step happens on the same
                // update and later steps repeat while the key is held.
                switch(layout)
                {                
                    // Traditional list.
                    case 0:                 
                    {
                        // Keys 8 and 512 move the selection up and keys 16 and 32768 move it down;
                        // this check keeps elementAt from running on an empty list.
                        if(items.size() > 0)
                        {
                            if(keys.isHeld(8) || keys.isPressed(8) || keys.isHeld(512) || keys.isPressed(512))
                            {
                                tick += dt;
                                if(tick >= 250)
                                {
                                    // Zeroing tick makes a held key repeat once per 250 of
                                    // accumulated dt.
                                    tick = 0;
                                    // The old item loses its highlight before the index changes,
                                    // and the new item gets it afterwards through highlight.
                                    unhighlight(indexes[index]);

                                    // When all items fit, only the index moves, wrapping from the
                                    // first item to the last; the offset is left unchanged.
                                    if(totalHeight <= viewHeight)
                                    {
                                        if(indexes[index] > 0)
                                            --indexes[index];
                                        else
                                            indexes[index] = items.size() - 1;
                                    }
                                    else
                                    {
                                        if(indexes[index] > 0)
                                        {
                                            --indexes[index];

                                            int scrollY = 0;

                                            // scrollY sums the heights of the items above the new
                                            // selection, giving its top edge in list coordinates.
                                            for(int i = 0; i < indexes[index]; i++)
                                                scrollY += ((ListItem)items.elementAt(i)).height;

                                            // Scrolls up only when the item's top is less than one
                                            // font height below the top of the view, then places
                                            // it exactly one font height down. For example, with
                                            // 20 pixel items, a 16 pixel font and the new
                                            // selection at index 3, scrollY is 60, so an offset
                                            // above 44 becomes 44 and an offset of 44 or less is
                                            // unchanged.
                                            if(offsets[index] > scrollY - Fonts.normal.getHeight())
                                            {
                                                offsets[index] = scrollY - Fonts.normal.getHeight();
                                                // Near the top the wanted offset can be negative,
                                                // and 0 is the smallest allowed.
                                                if(offsets[index] < 0)
                                                    offsets[index] = 0;
                                            }
                                        }
                                        else
                                        {
                                            indexes[index] = items.size() - 1;
                                            // Wrapping up from the first item selects the last one
                                            // and scrolls to the bottom. For any positive font
                                            // height this sum passes the bottom limit, so the
                                            // clamp sets totalHeight - viewHeight.
                                            offsets[index] = totalHeight + Fonts.normal.getHeight() - viewHeight;
                                            if(offsets[index] > totalHeight - viewHeight)
                                                offsets[index] = totalHeight - viewHeight;
                                        }
                                    }

                                    highlight(indexes[index]);
                                    updateThumb();
                                }
                            }

                            if(keys.isHeld(16) || keys.isPressed(16) || keys.isHeld(32768) || keys.isPressed(32768))
                            {
                                tick += dt;
                                if(tick >= 250)
                                {
                                    tick = 0;
                                    unhighlight(indexes[index]);

                                    if(totalHeight <= viewHeight)
                                    {
                                        if(indexes[index] < items.size() - 1)
                                            ++indexes[index];
                                        else
                                            indexes[index] = 0;
                                    }
                                    else
                                    {
                                        if(indexes[index] < items.size() - 1)
                                        {
                                            ++indexes[index];

                                            int scrollY = 0;

                                            // This loop includes the new selection itself, so
                                            // scrollY is that item's bottom edge.
                                            for(int i = 0; i < indexes[index] + 1; i++)
                                                scrollY += ((ListItem)items.elementAt(i)).height;

                                            // Scrolls down when the item's bottom plus one font
                                            // height would pass the bottom of the view, and lines
                                            // that point up with it. For example, 20 pixel items,
                                            // a 16 pixel font, viewHeight 100 and the new
                                            // selection at index 5 give a bottom of 120 and an
                                            // offset of 120 + 16 - 100 = 36.
                                            if((offsets[index] + viewHeight) < scrollY + Fonts.normal.getHeight())
                                            {
                                                offsets[index] = scrollY + Fonts.normal.getHeight() - viewHeight;
                                                // Capped at totalHeight - viewHeight, the largest
                                                // offset layout 0 uses.
                                                if(offsets[index] > totalHeight - viewHeight)
                                                    offsets[index] = totalHeight - viewHeight;
                                            }
                                        }
                                        else
                                        {
                                            // Wrapping down from the last item returns to the
                                            // first item and the top of the list.
                                            indexes[index] = 0;
                                            offsets[index] = 0;
                                        }
                                    }

                                    highlight(indexes[index]);
                                    updateThumb();
                                }
                            }
                        }
                        break;
                    }
                    
                    // Scrolling list.
                    case 1:                 
                    {
                        // Layout 1 has no selection and only scrolls when the items are taller
                        // than the view.
                        if(items.size() > 0 && totalHeight > viewHeight)
                        {
                            if(keys.isHeld(8) || keys.isPressed(8) || keys.isHeld(512) || keys.isPressed(512))
                            {
                                tick += dt;
                                // Scrolls 6 pixels for each 50 of accumulated dt while the key is
                                // held.
                                if(tick >= 50)
                                {
                                    tick = 0;
                                    if(offsets[index] > 0)
                                    {
                                        offsets[index] -= 6;
                                        if(offsets[index] < 0)
                                            offsets[index] = 0;
                                    }
                                    updateThumb();
                                }
                            }

                            if(keys.isHeld(16) || keys.isPressed(16) || keys.isHeld(32768) || keys.isPressed(32768))
                            {
                                tick += dt;
                                if(tick >= 50)
                                {
                                    tick = 0;
                                    // The lower limit here is totalHeight - 1 - viewHeight: with
                                    // totalHeight 300 and viewHeight 200 the offset stops at 99,
                                    // even when a 6 pixel step would pass it.
                                    if(offsets[index] < totalHeight - 1 - viewHeight)
                                    {
                                        offsets[index] += 6;
                                        if(offsets[index] > totalHeight - 1 - viewHeight)
                                            offsets[index] = totalHeight - 1 - viewHeight;
                                    }
                                    updateThumb();
                                }
                            }
                        }
                        break;
                    }
                }
               
                // Left and right on screen buttons.
                if(keys.isPressed(1) || keys.isPressed(4) || keys.isPressed(4096))
                    focusLabel(0);
                // Key 2 or 4194304 focuses the right label, while keys 1, 4 and 4096 above focus
                // the left. These checks run in every layout, including -1 after clear, and a set
                // label switches the menu to state 1.
                if(keys.isPressed(2) || keys.isPressed(4194304))
                    focusLabel(1);
                
               break;
            }

            // Transitioning state.
            case 1:
            {
                // pendingAction and pendingArg, stored by setCursor, are passed to perform as its id
                // and arg.
                perform(pendingAction, pendingArg);
               
                // completed is read after perform returns, so perform can clear it to keep the
                // menu waiting in state 2.
                if(completed)
                    state = 0;
                else
                    state = 2;
               
                break;
            }

            // Disabled state.
            case 2:
            {
                if(completed)
                    state = 0;

                break;
            }
        }
    }
    
//------------------------------------------------------------------------------
// Rendering code for ScrollMenu.
//------------------------------------------------------------------------------
    
    public void paint(Graphics g)
    {
        // Only state 0 draws; states 1 and 2 draw nothing.
        switch(state)
        {
            // Normal state.
            case 0:
            {
                ListItem li;
                int itemY = 0;
                int gap = 0;

                // The clip limits items to the text column, so partly visible items are cut at the
                // view edges and do not draw over the bar area.
                g.setClip(x, y, textWidth, viewHeight);
               
                // Lists shorter than the view are centred vertically: with viewHeight 200 and
                // totalHeight 120, gap is 40.
                if (totalHeight < viewHeight)
                	gap = (viewHeight - totalHeight) / 2;

                for(int i = 0; i < items.size(); i++)
                {
                    li = (ListItem)items.elementAt(i);
                
                    // Only draw items inside the draw area
                    if(li.isInView(y + gap + (itemY - offsets[index]), y, viewHeight))
                        li.draw(g, textX, y + gap + (itemY - offsets[index]), align);
                
                    // itemY is each item's top in list coordinates; subtracting the slot's offset
                    // and adding y and gap gives its screen Y.
                    itemY += li.height;
                }
               
                // Restores a clip covering the full 176 by 220 area before the bar and labels are
                // drawn outside the view.
                g.setClip(0, 0, 176, 220);
               
                // The bar is drawn only when scrolling is possible, the same split updateThumb
                // uses.
                if(totalHeight > viewHeight)
                {
                    g.setColor(borderColor);
                    g.drawRect(barX, barY, barWidth, barHeight - 1);
                    g.setColor(fillColor);
                    // The thumb sits 2 pixels inside the border, so with barWidth 5 it is 2 pixels
                    // wide.
                    g.fillRect(barX + 2, barY + 2 + thumbOffset, barWidth - 3, thumbHeight);
                }
                
                g.setFont(Fonts.normal);
                g.setColor(0xFF00);
            
                // Labels sit at y + viewHeight, in the font height strip that setBounds keeps
                // below the view: one left aligned at x and one right aligned at x + width.
                if(labels[0] != "")
                    g.drawString(labels[0], x, y + viewHeight, Graphics.TOP | Graphics.LEFT);
            
                if(labels[1] != "")
                    g.drawString(labels[1], x + width, y + viewHeight, Graphics.TOP | Graphics.RIGHT);
               
                break;
            }
        
            // Transition state.
            case 1:
                break;
        }
    }
    
//------------------------------------------------------------------------------
// Miscellaneous functions.
//------------------------------------------------------------------------------

    public void setCursor(int x, int y)
    {
        // Set new cursor values.
        pendingAction = x;
        // The x and y values become the action and argument passed to perform, and the state
        // change makes the next update call it.
        pendingArg = y;
        
        // Start transition state.
        state = 1;
    }
    
    /**
     * Stores a soft key label with the action and argument focusLabel will queue; id 0 is drawn on
     * the left and id 1 on the right.
     */
    public final void setSoftKey(int id, String s, int x, int y)
    {
        labels[id]   = s;
        labelXs[id]  = x;
        labelYs[id]  = y;
    }

    /**
     * A set label queues its stored values through setCursor, and an empty one is ignored.
     */
    public final void focusLabel(int id)
    {
        if(labels[id] != "")
            setCursor(labelXs[id], labelYs[id]);
    }

    /**
     * Scales the scroll offset and view height by (barHeight - 3) / totalHeight to get the thumb's
     * position and length. For example, totalHeight 400, viewHeight 200, barHeight 200 and offset
     * 100 give thumbOffset 100 * 197 / 400 = 49 and thumbHeight 98 after integer division. When
     * everything fits, the thumb fills the bar.
     */
    public final void updateThumb()
    {
        if(totalHeight > viewHeight)
        {
            thumbOffset = (offsets[index] * (barHeight - 3)) / totalHeight;
            thumbHeight = (viewHeight * (barHeight - 3)) / totalHeight;
        }
        else
        {
            thumbOffset = 0;
            thumbHeight = barHeight - 3;
        }
    }
    
    /**
     * Every item must be a FontLabel here. Its color field holds the highlight colour:
     * 0xFF0000 for selected, 0xFF00 otherwise.
     */
    public final void highlight(int index)
    {
        ((FontLabel)items.elementAt(index)).color = 0xFF0000;
    }
    
    public final void unhighlight(int index)
    {
        ((FontLabel)items.elementAt(index)).color = 0xFF00;
    }

//------------------------------------------------------------------------------
// Functions to take care of items container.
//------------------------------------------------------------------------------

    public final void clear()
    {
        // clear assumes a scroll bar is shown and narrows the text column; relayout widens it
        // again when the items fit.
        textWidth = width - barWidth - barGap;
        barX      = x + width - barWidth;
        
        if((align & Graphics.HCENTER) != 0)
            textX = x + (textWidth >> 1);
        else
            textX = x;
        
        // setSize(0) empties both vectors but keeps the Vector objects, so itemTags is not null
        // afterwards.
        items.setSize(0);
        itemTags.setSize(0);
        
        setSoftKey(0, "", -1, -1);
        setSoftKey(1, "", -1, -1);
        // Layout -1 matches neither list mode, so update ignores the scroll keys until a layout is
        // set.
        layout = -1;
    }
    
    /**
     * Sum of item heights, set by relayout and read by update, paint and updateThumb.
     */
    public  int totalHeight;
    private int maxItemWidth;
    /**
     * Recomputes totalHeight and the widest item, and sizes the text column depending on whether a
     * bar is needed. In layout 0 it also highlights the slot's selection.
     */
    public final void relayout()
    {
        totalHeight  = 0;
        maxItemWidth = 0;
        
        for(int i = 0; i < items.size(); i++)
        {
            ListItem li = (ListItem)items.elementAt(i);

            totalHeight += li.height;
            
            // Save width of widest item
            if(li.width > maxItemWidth)
                maxItemWidth = li.width;
        }
        
        if(totalHeight <= viewHeight)
            textWidth = width;
        else
            textWidth = width - barWidth - barGap;
        // textX is only recomputed for centred text; otherwise it keeps the value that clear set.
        if((align & Graphics.HCENTER) != 0)
            textX = x + (textWidth >> 1);
        
        // A negative offset is recomputed from the selected item.
        if(layout == 0)
        {
            // Mark the selected item
            if(items.size() > 0)
                highlight(indexes[index]);
            
            if(offsets[index] < 0)
            {
                if(totalHeight > viewHeight)
                {
                    // Work out offset of newly selected item
                    int newOffset = 0;
                    // newOffset is the selected item's top, and the offset places it one font
                    // height below the top of the view, clamped to 0 and totalHeight - viewHeight.
                    for(int i = 0; i < indexes[index]; i++)
                        newOffset += ((ListItem)items.elementAt(i)).height;

                    offsets[index] = newOffset - Fonts.normal.getHeight();
                    if(offsets[index] < 0)
                        offsets[index] = 0;
                    if(offsets[index] > totalHeight - viewHeight)
                        offsets[index] = totalHeight - viewHeight;
                }
                else
                {
                    offsets[index] = 0;
                }
            }
        }
        
        // Layout 1 returns to the top of its content on every relayout.
        if(layout == 1)
            offsets[index] = 0;
        
        // Update thumb dimensions
        updateThumb();
    }

    public final void add(ListItem item)
    {
        // An item with no tag values: both are -1.
        add(item, -1, -1);
    }

    public final void add(ListItem item, int value)
    {
        // value becomes the action, and the argument stays -1.
        add(item, value, -1);
    }

    public final void add(ListItem item, int action, int arg)
    {
        // Tags are only kept outside mode 1, so in that mode itemTags and items have different
        // lengths. Each tag holds {action, arg}, where -1 means unset.
        if(layout != 1)
        {
            if(itemTags == null)
                itemTags = new Vector();
            itemTags.addElement(new int[]{ action, arg });
        }
            items.addElement(item);
    }
    
//------------------------------------------------------------------------------
// Layout functions.
//------------------------------------------------------------------------------
    
    public final void setBounds(int x, int y, int width, int height)
    {
        this.x               = x;
        this.y               = y;
        this.width           = width;
        // One font height is taken off for the soft key labels that paint draws below the view;
        // for example, height 220 with a 16 pixel font gives viewHeight 204.
        this.viewHeight      = height - Fonts.normal.getHeight();

        this.barX            = this.x + this.width - barWidth;
        this.barY            = this.y;
        // The bar spans the view height; textWidth and textX are updated by clear and relayout,
        // not here.
        this.barHeight       = this.viewHeight;
    }
}
