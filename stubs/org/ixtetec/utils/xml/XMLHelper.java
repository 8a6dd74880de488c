/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.xml;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML into DOM documents (JAXP) and writes DOM nodes back as text.
 */
public class XMLHelper {

    private static Log log = LogFactory.getLog(XMLHelper.class);

    private XMLHelper() {
    }

    /**
     * @return the parsed document, or null when xml is null or not well formed
     */
    public static Document stringToDocument(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            return newBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            log.error("Failed to parse XML string.", e);
            return null;
        }
    }

    /**
     * @return the parsed document, or null when the file cannot be read or parsed
     */
    public static Document fileToDocument(File f) {
        if (f == null) {
            return null;
        }
        try {
            return newBuilder().parse(f);
        } catch (Exception e) {
            log.error("Failed to parse XML file " + f, e);
            return null;
        }
    }

    public static Document fileToDocument(String path) {
        return path == null ? null : fileToDocument(new File(path));
    }

    /**
     * @return the trimmed text content of the node, or null for null
     */
    public static String getText(Node n) {
        if (n == null) {
            return null;
        }
        String text = n.getTextContent();
        return text == null ? null : text.trim();
    }

    /**
     * @return the node as XML text (with an XML declaration for a document)
     */
    public static String serialize(Node n) throws TransformerException {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                n.getNodeType() == Node.DOCUMENT_NODE ? "no" : "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(n), new StreamResult(out));
        return out.toString();
    }

    private static DocumentBuilder newBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // a DOCTYPE naming a DTD that is not at hand must not stop parsing
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            log.debug("Parser cannot skip external DTDs.");
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        // report problems through the log only (the default handler prints to stderr)
        builder.setErrorHandler(new DefaultHandler() {
            public void error(SAXParseException e) throws SAXException {
                throw e;
            }

            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        return builder;
    }
}
