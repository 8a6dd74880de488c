/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.strings;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Decodes RFC 2047 encoded words (<code>=?charset?Q?...?=</code> and
 * <code>=?charset?B?...?=</code>); all other text is left as it is.
 */
public class QEncDec {

    private static Log log = LogFactory.getLog(QEncDec.class);

    private static final Pattern ENCODED_WORD =
            Pattern.compile("=\\?([^?\\s]+)\\?([QqBb])\\?([^?\\s]*)\\?=");

    private QEncDec() {
    }

    /**
     * @return the text with its encoded words decoded; null for null
     */
    public static String plainText(String s) {
        if (s == null || s.indexOf("=?") < 0) {
            return s;
        }
        Matcher m = ENCODED_WORD.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String decoded;
            try {
                Charset charset = Charset.forName(m.group(1));
                byte[] bytes = "B".equalsIgnoreCase(m.group(2))
                        ? Base64.getDecoder().decode(m.group(3))
                        : decodeQ(m.group(3));
                decoded = new String(bytes, charset);
            } catch (RuntimeException e) {
                log.warn("Cannot decode " + m.group(), e);
                decoded = m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(decoded));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static byte[] decodeQ(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '_') {
                out.write(' ');
            } else if (c == '=' && i + 2 < text.length()) {
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }
}
