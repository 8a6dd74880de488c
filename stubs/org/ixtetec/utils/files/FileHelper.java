/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.files;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads and writes whole text files (UTF-8).
 */
public class FileHelper {

    private static Log log = LogFactory.getLog(FileHelper.class);

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private FileHelper() {
    }

    /**
     * @return the file's content read as UTF-8 (a leading byte order mark is
     *         dropped), or null for a null file.
     */
    public static String fileToString(File f) throws IOException {
        if (f == null) {
            return null;
        }
        String s = new String(Files.readAllBytes(f.toPath()), UTF8);
        if (s.length() > 0 && s.charAt(0) == '\uFEFF') {
            s = s.substring(1);
        }
        return s;
    }

    /**
     * Writes (overwrites) the file with the given content.
     */
    public static void stringToFile(String content, File file) {
        stringToFile(content, file, false);
    }

    /**
     * Writes the content to the file in UTF-8, appending when append is true.
     * Missing parent folders are created. Failures are logged.
     */
    public static void stringToFile(String content, File file, boolean append) {
        if (content == null || file == null) {
            log.warn("Nothing written: no " + (file == null ? "file." : "content for " + file));
            return;
        }
        makeParent(file);
        Writer w = null;
        try {
            w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), UTF8));
            w.write(content);
        } catch (IOException e) {
            log.error("Failed to write file " + file, e);
        } finally {
            close(w, file);
        }
    }

    /**
     * Copies a text file from one encoding to another.
     *
     * @param lineSeparator line separator written in place of each line break
     *        of the source; null keeps the source's line breaks.
     */
    public static void copyFile(File src, String srcEncoding, File dest,
            String destEncoding, String lineSeparator) {
        makeParent(dest);
        Reader r = null;
        Writer w = null;
        try {
            r = new InputStreamReader(new FileInputStream(src), srcEncoding);
            w = new OutputStreamWriter(new FileOutputStream(dest), destEncoding);
            if (lineSeparator == null) {
                char[] buf = new char[8192];
                int n;
                while ((n = r.read(buf)) > 0) {
                    w.write(buf, 0, n);
                }
            } else {
                BufferedReader br = new BufferedReader(r);
                String line;
                while ((line = br.readLine()) != null) {
                    w.write(line);
                    w.write(lineSeparator);
                }
            }
        } catch (IOException e) {
            log.error("Failed to copy " + src + " to " + dest, e);
        } finally {
            close(r, src);
            close(w, dest);
        }
    }

    private static void makeParent(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            log.error("Failed to create folder " + parent);
        }
    }

    private static void close(java.io.Closeable c, File file) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                log.error("Failed to close " + file, e);
            }
        }
    }
}
