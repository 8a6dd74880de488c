/* Stand-in for the maker's org.ixtetec.preprocessor library (not published here): written from CASAA's callers. */
package org.ixtetec.preprocessor;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Turns an HTML page into an XML document
 * <code>&lt;DOC&gt;&lt;TEXT&gt;text&lt;/TEXT&gt;&lt;/DOC&gt;</code> holding the
 * page's visible text (scripts and styles left out), parsed with the JDK's
 * HTML parser.
 */
public class HTMLPreprocessor {

    public boolean init() {
        return true;
    }

    /**
     * Appends the XML document of the page's text to out.
     *
     * @param work a work file (not needed: nothing is written)
     */
    public boolean preprocess(String html, File work, StringBuffer out) throws IOException {
        final StringBuffer text = new StringBuffer();
        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
            private int skip = 0;

            public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
                if (tag == HTML.Tag.SCRIPT || tag == HTML.Tag.STYLE) {
                    skip++;
                } else if (tag.breaksFlow()) {
                    text.append('\n');
                }
            }

            public void handleEndTag(HTML.Tag tag, int pos) {
                if (tag == HTML.Tag.SCRIPT || tag == HTML.Tag.STYLE) {
                    skip--;
                } else if (tag.breaksFlow()) {
                    text.append('\n');
                }
            }

            public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
                if (tag.breaksFlow()) {
                    text.append('\n');
                }
            }

            public void handleText(char[] data, int pos) {
                if (skip <= 0) {
                    text.append(data).append(' ');
                }
            }
        };
        new ParserDelegator().parse(new StringReader(html), callback, true);
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DOC><TEXT>");
        appendEscaped(text.toString().replaceAll("[ \\t\\f\\r]+", " ").replaceAll(" ?\\n[ \\n]*", "\n").trim(), out);
        out.append("</TEXT></DOC>\n");
        return true;
    }

    private static void appendEscaped(String s, StringBuffer out) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c >= 0x20 || c == '\n' || c == '\t') {
                out.append(c);
            }
        }
    }
}
