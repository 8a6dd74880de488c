/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Marshaller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Binds XML to the JAXB classes of a package (the context path) and back.
 */
public class JAXBHelper {

    private static Log log = LogFactory.getLog(JAXBHelper.class);

    private static final Map<String, JAXBContext> contexts = new ConcurrentHashMap<String, JAXBContext>();

    private JAXBHelper() {
    }

    /**
     * @return the object bound from the XML text, or null on failure
     */
    public static Object getInstanceFromContent(String contextPath, String xml) {
        if (xml == null) {
            return null;
        }
        try {
            Object o = getContext(contextPath).createUnmarshaller().unmarshal(new StringReader(xml));
            return JAXBIntrospector.getValue(o);
        } catch (JAXBException e) {
            log.error("Failed to bind XML text to " + contextPath, e);
            return null;
        }
    }

    /**
     * @return the object bound from the DOM document, or null on failure
     */
    public static Object getInstance(String contextPath, Document doc) {
        if (doc == null) {
            return null;
        }
        try {
            Object o = getContext(contextPath).createUnmarshaller().unmarshal(doc);
            return JAXBIntrospector.getValue(o);
        } catch (JAXBException e) {
            log.error("Failed to bind XML document to " + contextPath, e);
            return null;
        }
    }

    /**
     * @return the object written as XML text, or null on failure
     */
    public static String stringValue(String contextPath, Object jaxbObject) {
        if (jaxbObject == null) {
            return null;
        }
        try {
            Marshaller m = getContext(contextPath).createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter out = new StringWriter();
            m.marshal(jaxbObject, out);
            return out.toString();
        } catch (JAXBException e) {
            log.error("Failed to write " + contextPath + " object as XML.", e);
            return null;
        }
    }

    private static JAXBContext getContext(String contextPath) throws JAXBException {
        JAXBContext context = contexts.get(contextPath);
        if (context == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = JAXBHelper.class.getClassLoader();
            }
            context = JAXBContext.newInstance(contextPath, loader);
            contexts.put(contextPath, context);
        }
        return context;
    }
}
