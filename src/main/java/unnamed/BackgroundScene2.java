/*
 * Builds and runs a vertically scrolling band of scenery objects read from a markup resource.
 * advance() is called repeatedly: it creates the object list and pool, then parses the resource.
 * After that, update() moves every object by one unit on even ticks, recycles those that scroll
 * out and appends new ones until 176 is covered again, while render() draws them and clear()
 * restarts the band. The parser fills the definitions and fills arrays, and from their frequencies
 * builds two weighted index tables: spawnTable drives pickType() for new objects and getImage()
 * draws from fillTable. Objects leave and return through an ObjectPool so that scrolled-out
 * objects can be reused.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BackgroundScene2
{
    /**
     * Sets only game and the flags; load() reads bank and resourcePath, so both must be assigned
     * before the second advance() call.
     */
    public BackgroundScene2(GameBoard game)
    {
        this.game = game;
        this.state = 0;
        this.active = true;
        this.alwaysVisible = true;
    }

    // loads the scene step by step; returns true once all steps are done
    public boolean advance()
    {
        // Each call performs one step: call 1 creates the list and pool, call 2 parses the
        // resource, and call 3 rewinds state to 0 and returns true, so a caller loops until true.
        // When active is false the steps are skipped but still counted, and objects stays null.
        switch (state)
        {
            case 0:
                if (active)
                {
                    objects = new Vector();
                    pool = new ObjectPool(32);
                }
                break;
            case 1:
                if (active)
                {
                    load();
                }
                break;
            default:
                state = 0;
                return true;
        }
        state++;
        return false;
    }

    public void update(long dt, int tick)
    {
        // Objects move one unit every two ticks; while the game is holding, only a scene marked
        // alwaysVisible keeps moving.
        if (active && (!game.holding || alwaysVisible) && tick % 2 == 0)
        {
            // scroll every other tick and recycle objects that left the screen
            for (int i = 0; i < objects.size(); i++)
            {
                SceneObject object = (SceneObject)objects.elementAt(i);
                object.y--;
                // An object is dropped once its right edge is off the left side, i.e. y + height < 0.
                if (object.y + object.height < 0)
                {
                    objects.removeElementAt(i);
                    recycle(object);
                    // Step back because removeElementAt shifted the next object into slot i.
                    i--;
                }
            }
            // New objects start right after the last one, or at 0 when the list is empty.
            int position = 0;
            if (objects.size() > 0)
            {
                SceneObject last = (SceneObject)objects.elementAt(objects.size() - 1);
                position = last.y + last.height;
            }
            fillObjects(position);
        }
    }

    public void render(Graphics canvas)
    {
        // Same gate as update() but without the tick parity, so a paused, non-alwaysVisible scene
        // is not drawn at all.
        if (active && (!game.holding || alwaysVisible))
        {
            for (int i = 0; i < objects.size(); i++)
            {
                ((SceneObject)objects.elementAt(i)).render(canvas);
            }
        }
    }

    public void clear()
    {
        if (active)
        {
            // Removing from the front shifts the rest down, so index 0 is always the next object;
            // each one goes back through recycle().
            while (objects.size() > 0)
            {
                SceneObject object = (SceneObject)objects.elementAt(0);
                objects.removeElementAt(0);
                recycle(object);
            }
            // Refills from a random offset, negated so filling begins at or before 0 when
            // randomBelow yields a non-negative value, which varies where the first object sits.
            fillObjects(-1 * GameBoard.randomBelow(32));
        }
    }


    /**
     * index is a position in definitions, such as the values pickType() draws from spawnTable.
     */
    public final SpriteDef getSprite(int index)
    {
        // just for convenience
        return definitions[index];
    }

    /**
     * Holds released SceneObjects for reuse; it is created in advance() with argument 32.
     */
    private ObjectPool pool;

    private SceneObject obtainObject()
    {
        // When obtain() returns null, a fresh object is allocated, so callers always get a
        // non-null object.
        SceneObject o = (SceneObject)pool.obtain();
        if (o == null)
        {
            o = new SceneObject();
        }
        return o;
    }


    private void recycle(SceneObject obj)
    {
        // Only an object the pool accepts is reset; when release() returns false the object is not
        // reset and this class keeps no reference to it.
        if (!pool.release(obj))
        {
            return;
        }
        obj.reset();
    }


    public AssetLoader bank;
    public GameBoard game;
    public int offset;
    public int slot;
    public String resourcePath;
    /**
     * SceneObjects in scroll order: index 0 is nearest to leaving, and the last one ends where the
     * next new object begins.
     */
    public Vector objects;
    public boolean active;
    public boolean alwaysVisible;
    /**
     * Step counter for advance(), running 0, 1, 2 and back to 0.
     */
    private int state;

    public FillDef fills[];
    /**
     * Indices into the sorted fills array, each repeated as many times as that fill's frequency.
     */
    private int fillTable[];
    public SpriteDef definitions[];
    /**
     * Indices into definitions, built the same way from each definition's frequency.
     */
    private int spawnTable[];

    private void load()
    {
        // MarkupReader is used through static calls, so open, the read loop and close run as one
        // pass over a single shared reader.
        MarkupReader.setLowerCase(true);
        MarkupReader.open(resourcePath);
        XmlNode node;
        boolean done;

        // node kinds: 0 opens a tag, 1 closes it
        done = false;
        // Reads until read() returns null; only nodes between an opening and a closing background
        // tag are used, and the rest are skipped.
        while (!done)
        {
            if ((node = MarkupReader.read()) == null)
            {
                done = true;
                continue;
            }
            if ((node.kind == 0) && node.name().equals("background"))
            {
                // The label lets the objects branch jump back to this loop test when it meets the
                // closing objects tag; that node is not a closing background tag, so reading
                // continues.
                background:
                while ((node.kind != 1) || !node.name().equals("background"))
                {
                    if ((node = MarkupReader.read()).kind == 0)
                    {
                        if (node.name().equals("objects"))
                        {
                            int index;
                            String name, value;
                            int i, j, k;
                            /* attribute count */
                            for (i = 0; i < node.attributeCount(); i++)
                            {
                                name = node.attributeName(i);
                                if (name.equals("count"))
                                {
                                    // definitions is sized from count, so an object element beyond
                                    // that count throws ArrayIndexOutOfBoundsException at
                                    // definitions[j].
                                    definitions = new SpriteDef[Integer.parseInt(node.attributeValue(i))];
                                }
                            }
                            j = 0;
                            while (true)
                            {
                                // The test comes before the read, so the closing objects tag read
                                // at the bottom of one pass ends the section on the next pass.
                                if ((node.kind == 1) && node.name().equals("objects"))
                                {
                                    continue background;
                                }
                                if (((node = MarkupReader.read()).kind == 0) && node.name().equals("object"))
                                {
                                    /* attributes */
                                    definitions[j] = new SpriteDef();
                                    // k counts this object's fill entries and indexes the four
                                    // arrays sized by its fills attribute, which must appear
                                    // before any fill child is read.
                                    k = 0;
                                    for (i = 0; i < node.attributeCount(); i++)
                                    {
                                        name = node.attributeName(i);
                                        value = node.attributeValue(i);
                                        if (name.equals("name"))
                                        {
                                            definitions[j].name = value;
                                        }
                                        else if (name.equals("fills"))
                                        {
                                            index = Integer.parseInt(value);
                                            definitions[j].lefts = new int[index];
                                            definitions[j].tops = new int[index];
                                            definitions[j].widths = new int[index];
                                            definitions[j].heights = new int[index];
                                        }
                                        else if (name.equals("index"))
                                        {
                                            definitions[j].index = Integer.parseInt(value);
                                        }
                                        else if (name.equals("y"))
                                        {
                                            definitions[j].y = Integer.parseInt(value);
                                        }
                                        else if (name.equals("frequency"))
                                        {
                                            definitions[j].frequency = Integer.parseInt(value);
                                        }
                                    }
                                    /* children: fills */
                                    while ((node.kind != 1) || !node.name().equals("object"))
                                    {
                                        // A fill node of either kind, opening or closing, supplies
                                        // attributes for slot k and advances k, so the fills count
                                        // must cover every such node.
                                        if ((((node = MarkupReader.read()).kind == 0) ||
                                            (node.kind == 1)) &&
                                            node.name().equals("fill"))
                                        {
                                            for (i = 0; i < node.attributeCount(); i++)
                                            {
                                                name = node.attributeName(i);
                                                value = node.attributeValue(i);
                                                if (name.equals("left"))
                                                {
                                                    definitions[j].lefts[k] = Integer.parseInt(value);
                                                }
                                                else if (name.equals("top"))
                                                {
                                                    definitions[j].tops[k] = Integer.parseInt(value);
                                                }
                                                else if (name.equals("width"))
                                                {
                                                    definitions[j].widths[k] = Integer.parseInt(value);
                                                }
                                                else if (name.equals("height"))
                                                {
                                                    definitions[j].heights[k] = Integer.parseInt(value);
                                                }
                                            }
                                            k++;
                                        }
                                    } /* while */
                                    j++;
                                }
                            }
                        }
                        // Reached only for nodes other than objects, because the objects branch
                        // leaves only through continue background.
                        if (node.name().equals("fills"))
                        {
                            int i, j;
                            String name, value;
                            /* attribute count */
                            for (i = 0; i < node.attributeCount(); i++)
                            {
                                name = node.attributeName(i);
                                if (name.equals("count"))
                                {
                                    fills = new FillDef[Integer.parseInt(node.attributeValue(i))];
                                }
                            }
                            j = 0;
                            // Each node named object inside fills, opening or closing, creates a
                            // new FillDef at j, so count must cover all of them.
                            while ((node.kind != 1) || !node.name().equals("fills"))
                            {
                                if ((((node = MarkupReader.read()).kind == 0) ||
                                    (node.kind == 1)) &&
                                    node.name().equals("object"))
                                {
                                    /* attributes */
                                    fills[j] = new FillDef();
                                    for (i = 0; i < node.attributeCount(); i++)
                                    {
                                        name = node.attributeName(i);
                                        value = node.attributeValue(i);
                                        if (name.equals("name"))
                                        {
                                            fills[j].name = value;
                                        }
                                        else if (name.equals("frequency"))
                                        {
                                            fills[j].frequency = Integer.parseInt(value);
                                        }
                                    }
                                    j++;
                                }
                            }
                        }
                    }
                }
            }
        } // while
        MarkupReader.close();

        int index;
        // load images
        for (int i = 0; i < definitions.length; i++)
        {
            // A negative index means imageIndex() knows no image for the name; nothing is
            // requested and the definition gets no frame below.
            if ((index = imageIndex(definitions[i].name)) >= 0)
            {
                bank.request(index);
            }
            else
            {
                Log.warn("image for " + definitions[i].name + " not found!");
            }
        }
        for (int i = 0; i < fills.length; i++)
        {
            if ((index = imageIndex(fills[i].name)) >= 0)
            {
                bank.request(index);
            }
        }
        // The assignment loops below repeat the same name tests in the same order as the requests,
        // so the frame counter pairs frame n with the nth request; the request and assignment
        // loops must change together.
        Frame frames[] = bank.loadFrames();
        bank.clearRequests();
        // assign frames
        int frame = 0;
        for (int i = 0; i < definitions.length; i++)
        {
            if ((index = imageIndex(definitions[i].name)) >= 0)
            {
                definitions[i].image = frames[frame].image;
                frame++;
            }
        }
        // i runs past the definitions, so i - definitions.length is the fill index; with 3
        // definitions and 2 fills, i = 3 and 4 address fills 0 and 1.
        for (int i = definitions.length; i < definitions.length + fills.length; i++)
        {
            if ((index = imageIndex(fills[i - definitions.length].name)) >= 0)
            {
                fills[i - definitions.length].setImage(frames[frame].image);
                frame++;
            }
        }

        // build tables
        int defs[] = new int[definitions.length];
        //copy in initial frequencies
        for (int i = 0; i < definitions.length; i++)
        {
            defs[i] = definitions[i].frequency;
        }
        int spawns[] = new int[fills.length];
        for (int i = 0; i < spawns.length; i++)
        {
            spawns[i] = i;
        }
        // Frequencies are copied into their own array so they can be swapped in step with the
        // fills during sorting.
        int frequencies[] = new int[fills.length];
        for (int i = 0; i < fills.length; i++)
        {
            frequencies[i] = fills[i].frequency;
        }
        // sort fill array by position
        int j, temp;
        // Selection sort by ascending position: each pass finds the smallest position in slots i
        // onward and swaps it to slot i, moving spawns and frequencies along with it; positions
        // 40, 0, 20 become 0, 20, 40.
        for (int i = 0; i < fills.length - 1; i++)
        {
            j = i;
            for (int k = i + 1; k < fills.length; k++)
            {
                if (fills[k].position < fills[j].position)
                {
                    j = k;
                }
            }
            if (j != i)
            {
                FillDef tmp = fills[i];
                fills[i] = fills[j];
                fills[j] = tmp;
                temp = spawns[i];
                spawns[i] = spawns[j];
                spawns[j] = temp;
                temp = frequencies[i];
                frequencies[i] = frequencies[j];
                frequencies[j] = temp;
            }
        }
        // build weighted choice table
        index = 0;
        // Example: sorted frequencies 2, 0, 1 give a total of 3 and fillTable 0, 0, 2, so fill 0
        // is drawn twice as often as fill 2 and fill 1 never; all zero frequencies leave the table
        // empty.
        for (int i = 0; i < fills.length; i++)
        {
            index += frequencies[i];
        }
        fillTable = new int[index];
        index = 0;
        for (int i = 0; i < fills.length; i++)
        {
            for (int k = 0; k < frequencies[i]; k++)
            {
                fillTable[index] = i;
                index++;
            }
        }
        // build object spawn table
        index = 0;
        // Unlike fillTable, this uses the parsed order of definitions, which is never sorted.
        for (int i = 0; i < definitions.length; i++)
        {
            index += defs[i];
        }
        spawnTable = new int[index];
        index = 0;
        for (int i = 0; i < definitions.length; i++)
        {
            for (int k = 0; k < defs[i]; k++)
            {
                spawnTable[index] = i;
                index++;
            }
        }

    } // load()


    /**
     * Maps a name to an index in bank; clearfield and any unlisted name return -1, which load()
     * treats as having no image. Some names share an index.
     */
    public final int imageIndex(String name)
    {
        if (name.equals("clearfield"))
        {
            return -1;
        }
        if (name.equals("gorge"))
        {
            return 15;
        }
        if (name.equals("greenhill"))
        {
            return 16;
        }
        if (name.equals("lake"))
        {
            return 22;
        }
        if (name.equals("mountain0"))
        {
            return 23;
        }
        if (name.equals("mountain1"))
        {
            return 24;
        }
        if (name.equals("village"))
        {
            return 30;
        }
        if (name.equals("deadmarine"))
        {
            return 30;
        }
        if (name.equals("deadvessel"))
        {
            return 31;
        }
        if (name.equals("rock0"))
        {
            return 39;
        }
        if (name.equals("rock1"))
        {
            return 40;
        }
        if (name.equals("rock2"))
        {
            return 41;
        }
        if (name.equals("titanicvessel"))
        {
            return 28;
        }
        if (name.equals("alps_trees_alone_0"))
        {
            return 25;
        }
        if (name.equals("alps_trees_alone_1"))
        {
            return 26;
        }
        if (name.equals("alps_trees_alone_2"))
        {
            return 27;
        }
        if (name.equals("alps_trees_light"))
        {
            return 29;
        }
        if (name.equals("alps_trees_dark"))
        {
            return 28;
        }
        if (name.equals("alps_hutor_0"))
        {
            return 18;
        }
        if (name.equals("alps_hutor_1"))
        {
            return 19;
        }
        if (name.equals("alps_hutor_2"))
        {
            return 20;
        }
        if (name.equals("alps_hutor_3"))
        {
            return 21;
        }
        if (name.equals("alps_hills_stone"))
        {
            return 17;
        }
        if (name.equals("ocean_corall_0"))
        {
            return 36;
        }
        if (name.equals("ocean_corall_1"))
        {
            return 37;
        }
        if (name.equals("ocean_corall_2"))
        {
            return 38;
        }
        if (name.equals("ocean_stone_0"))
        {
            return 33;
        }
        if (name.equals("ocean_stone_1"))
        {
            return 34;
        }
        if (name.equals("ocean_stone_2"))
        {
            return 35;
        }
        if (name.equals("ocean_scelet"))
        {
            return 32;
        }
        if (name.equals("ocean_treasure"))
        {
            return 29;
        }
        return -1;
    }

    private void fillObjects(int position)
    {
        // Appends objects from position onward; each new object's start is the previous one's
        // start plus its height.
        if (!active) return;
        int type;
        SceneObject object;
        // Example: from 150, heights 20 and 30 place objects at 150 and 170 and stop at 200.
        // init() must give each object a positive height, or this loop never ends.
        while (position < 176)
        {
            type = pickType();
            object = obtainObject();
            object.init(this, type, position);
            objects.addElement(object);
            position += object.height;
        }
    } // fillObjects()


    /**
     * Draws a weighted random definition index that differs from the types of the last two objects
     * in the list.
     */
    private int pickType()
    {
        int last, beforeLast, type;
        last = beforeLast = type = -1;
        if (objects.size() > 0)
        {
            last = ((SceneObject)(objects.elementAt(objects.size() - 1))).type;
            if (objects.size() > 1)
            {
                beforeLast = ((SceneObject)(objects.elementAt(objects.size() - 2))).type;
            }
        }
        // -1 never occurs in spawnTable, so it only forces the first draw. With two prior objects
        // of different types, spawnTable needs a third distinct value, or this loop never ends;
        // e.g. table 0, 0, 1, 2 with last 0 and beforeLast 1 accepts only 2, one draw in four.
        while ((type == -1) || (type == last) || (type == beforeLast))
        {
            type = spawnTable[GameBoard.randomBelow(spawnTable.length)];
        }
        return type;
    }


    /**
     * Returns a weighted random fill image suited to row y; type is not read.
     */
    public final Image getImage(int y, int type)
    {
        Image i = null;
        int p = 0;
        int j = fills.length - 1;
        boolean done = false;
        // find the last fill whose position is not beyond y + 4
        while (!done)
        {
            // The +4 is a tolerance: with y = 60, a fill at position 64 still counts and one at 65
            // does not.
            if (fills[j].position > y + 4)
            {
                j--;
            }
            else
            {
                done = true;
            }
            // Stops at fill 0 when every position lies beyond y + 4, so j never goes negative.
            if (j < 0)
            {
                j = 0;
                done = true;
            }
        }
        if (j >= 0)
        {
            // weighted random pick; a fill that lies below the row or has no image is drawn again
            // from the whole table. Fill 0 is accepted at any row.
            p = fillTable.length;
            // Example: sorted positions 0, 50, 100 with y = 60 accept draws of fills 0 and 1 and
            // redraw fill 2. Fill 0 needs an image; otherwise, at a row where no other fill
            // qualifies, the loop keeps drawing forever.
            while (i == null)
            {
                int f = fillTable[GameBoard.randomBelow(p)];
                if ((fills[f].position > y + 4) && (f != 0))
                {
                    continue;
                }
                i = fills[f].image;
            }
        }
        return i;
    }

} // class BackgroundScene2
