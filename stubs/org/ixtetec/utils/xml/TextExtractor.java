/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.xml;

import org.w3c.dom.Node;

/**
 * Extracts the text of a DOM subtree, with white space between the texts of
 * different elements so that words of adjacent elements stay apart.
 */
public class TextExtractor {

    public TextExtractor() {
    }

    /**
     * @return the trimmed text of the subtree, or null for null
     */
    public String getText(Node node) {
        if (node == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        append(node, sb);
        return sb.toString().trim();
    }

    private void append(Node node, StringBuilder sb) {
        switch (node.getNodeType()) {
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                sb.append(node.getNodeValue());
                break;
            case Node.ELEMENT_NODE:
            case Node.DOCUMENT_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
                separate(sb);
                for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    append(child, sb);
                }
                separate(sb);
                break;
            case Node.ENTITY_REFERENCE_NODE:
                for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    append(child, sb);
                }
                break;
            default:
                break;
        }
    }

    private void separate(StringBuilder sb) {
        if (sb.length() > 0 && !Character.isWhitespace(sb.charAt(sb.length() - 1))) {
            sb.append(' ');
        }
    }
}
