/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.strings;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String utilities.
 */
public class StringHelper {

    public static final String LINE_SEP = System.getProperty("line.separator");

    private StringHelper() {
    }

    /**
     * @return the trimmed, non-empty tokens of s separated by any of the
     *         characters of delim; an empty list for null
     */
    public static List tokenizeToList(String s, String delim) {
        List<String> tokens = new ArrayList<String>();
        if (s == null) {
            return tokens;
        }
        StringTokenizer st = new StringTokenizer(s, delim);
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (token.length() > 0) {
                tokens.add(token);
            }
        }
        return tokens;
    }

    /**
     * @return the MD5 digest of the UTF-8 bytes of plain, in lower-case hex;
     *         null for null
     */
    public static String digest(String plain) {
        if (plain == null) {
            return null;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available.", e);
        }
        byte[] hash = md.digest(plain.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (int i = 0; i < hash.length; i++) {
            sb.append(Character.forDigit((hash[i] >> 4) & 0xf, 16));
            sb.append(Character.forDigit(hash[i] & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * @return s as an int, or def when s is null or not an integer
     */
    public static int getInt(String s, int def) {
        if (s != null) {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                // not an integer
            }
        }
        return def;
    }

    /**
     * @return s as a Double, or null when s is null or not a number
     */
    public static Double getDouble(String s) {
        if (s != null) {
            try {
                return Double.valueOf(s.trim());
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        return null;
    }

    public static double getDoublePrimitive(String s, double def) {
        Double d = getDouble(s);
        return d == null ? def : d.doubleValue();
    }

    /**
     * @return true when s has characters other than white space
     */
    public static boolean isNotNullAndNotEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }
}
