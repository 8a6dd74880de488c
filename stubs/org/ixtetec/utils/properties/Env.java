/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.properties;

/**
 * Reads environment settings.
 */
public class Env {

    private Env() {
    }

    /**
     * @return the environment variable of that name, else the system property
     *         of that name, else null
     */
    public static String get(String name) {
        String value = System.getenv(name);
        return value != null ? value : System.getProperty(name);
    }
}
