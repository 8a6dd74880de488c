/* Stand-in for the maker's org.ixtetec.ttutils library (taxonomy tools; not published here): written from CASAA's callers. */
package org.ixtetec.ttutils.taxonomy.io;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ixtetec.ttutils.taxonomy.Taxonomy;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a taxonomy written as nested elements:
 * <pre>
 * &lt;taxonomy&gt;
 *   &lt;category name="Locations"&gt;&lt;category name="city"/&gt;&lt;/category&gt;
 * &lt;/taxonomy&gt;
 * </pre>
 */
public class TaxonomyReader {

    /**
     * @throws IllegalArgumentException when the XML cannot be read
     */
    public Taxonomy read(Reader reader) {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(reader)).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a readable taxonomy: " + e.getMessage(), e);
        }
        Taxonomy taxonomy = new Taxonomy();
        addChildren(taxonomy, null, root);
        return taxonomy;
    }

    private void addChildren(Taxonomy taxonomy, String parent, Element element) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "category".equals(node.getNodeName())) {
                String name = ((Element) node).getAttribute("name").trim();
                taxonomy.addCategory(parent, name);
                addChildren(taxonomy, name, (Element) node);
            }
        }
    }
}
