package unnamed;

import java.util.Vector;

/**
 * Loads frames of one .bin image file. Ids are queued, loaded together and returned in the order
 * they were requested; id n is entry n+1 of the file, entry 0 being the palette.
 */
public final class AssetLoader
{
    private String binFile;
    /**
     * Boxed ids in request order; loadFrames() returns its frames in this same order, one per
     * entry, duplicates included.
     */
    private Vector requests;

    public AssetLoader(String binFile)
    {
        this.binFile = binFile;
        this.requests = new Vector();
    }

    public final void request(int id)
    {
        this.requests.addElement(new Integer(id));
    }

    public final void requestAll(int[] ids)
    {
        for (int i = 0; i < ids.length; i++)
            this.request(ids[i]);
    }

    /**
     * Loads every queued id, duplicates included. The queue stays until clearRequests().
     */
    public final Frame[] loadFrames()
    {
        int count = this.requests.size();
        int[] fileIndex = new int[count];
        int[] mode = new int[count];
        int[] paletteIndex = new int[count];
        String[] binFiles = new String[count];
        for (int i = 0; i < count; i++)
        {
            // Entry 0 of the file is the palette, so id 0 reads entry 1 and id 117 reads entry
            // 118.
            fileIndex[i] = ((Integer)this.requests.elementAt(i)).intValue() + 1;
            // Every request reads from the one file given to the constructor.
            binFiles[i] = this.binFile;
        }
        return BinImageLoader.loadMultibinImages(fileIndex, mode, paletteIndex, binFiles);
    }

    public final void clearRequests()
    {
        this.requests.removeAllElements();
    }
}
