/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the files of a folder, optionally by extension and recursively.
 */
public class FileSearch {

    private FileSearch() {
    }

    /**
     * @param ext extension without the dot (e.g. "xml"); null for all files
     * @return the files sorted by path; an empty array when the folder does
     *         not exist
     */
    public static File[] getFiles(File dir, String ext, boolean recursive) {
        List<File> files = new ArrayList<File>();
        if (dir != null) {
            String suffix = ext == null ? null : "." + ext.toLowerCase();
            collect(dir, suffix, recursive, files);
        }
        File[] result = files.toArray(new File[files.size()]);
        Arrays.sort(result);
        return result;
    }

    public static File[] getFiles(String dir, String ext, boolean recursive) {
        return getFiles(dir == null ? null : new File(dir), ext, recursive);
    }

    /**
     * @return every file under dirOrFile (or dirOrFile itself when it is a file)
     */
    public static File[] getFiles(File dirOrFile, boolean recursive) {
        return getFiles(dirOrFile, null, recursive);
    }

    private static void collect(File f, String suffix, boolean recursive, List<File> files) {
        if (f.isFile()) {
            if (suffix == null || f.getName().toLowerCase().endsWith(suffix)) {
                files.add(f);
            }
            return;
        }
        File[] children = f.listFiles();
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.length; i++) {
            if (children[i].isFile()) {
                collect(children[i], suffix, recursive, files);
            } else if (recursive && children[i].isDirectory()) {
                collect(children[i], suffix, recursive, files);
            }
        }
    }
}
