/*
 * Stand-in for the host's file helpers (the content server can't be had here).
 */
package COM.FutureTense.Interfaces;

import java.io.File;
import java.io.IOException;

public class Utilities {
    private Utilities() {
    }

    /** The relative folder, ending in a slash, that holds the blob file of this name. */
    public static String getBLOBDir(String fileName) {
        return "blob" + Math.floorMod(fileName.hashCode(), 16) + "/";
    }

    public static File createTempFile(boolean deleteOnExit) throws IOException {
        File file = File.createTempFile("ftval", ".tmp");
        if (deleteOnExit) {
            file.deleteOnExit();
        }
        return file;
    }
}
