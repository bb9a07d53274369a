package unnamed;

import java.io.File;

/** Small helpers of the tests. */
final class Util {
    /** Deletes a folder tree, so a start finds no record stores. */
    static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, so the recursion stops there.
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        // Deleting a missing path only returns false, so a first run needs no home.
        f.delete();
    }
}
