/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.classes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates objects from configured class names.
 */
public class ClassHelper {

    private static Log log = LogFactory.getLog(ClassHelper.class);

    private ClassHelper() {
    }

    /**
     * Creates an instance of the named class through its public no-arg
     * constructor, loading the class with the thread context class loader.
     *
     * @return the new instance, or null when the name is null or the class
     *         cannot be loaded or instantiated.
     */
    public static Object newInstance(String className) {
        if (className == null) {
            log.error("No class name given.");
            return null;
        }
        String name = className.trim();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = ClassHelper.class.getClassLoader();
            }
            return Class.forName(name, true, loader).newInstance();
        } catch (Exception e) {
            log.error("Failed to create an instance of " + name, e);
        } catch (LinkageError e) {
            log.error("Failed to load class " + name, e);
        }
        return null;
    }
}
