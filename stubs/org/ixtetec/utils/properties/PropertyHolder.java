/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The process-wide settings. {@link #loadProperties()} reads
 * <code>casaa.properties</code> from the classpath, or the file named by the
 * system property <code>casaa.properties</code>. Before that, every getter
 * answers its default. Values are trimmed, and <code>${name}</code> is
 * replaced in values read after {@link #addPropertySubstitution} registered
 * <code>name</code>.
 */
public class PropertyHolder {

    private static Log log = LogFactory.getLog(PropertyHolder.class);

    /** Name of the settings resource, and of the system property that may name a file instead. */
    private static final String SETTINGS = "casaa.properties";

    private static volatile Properties properties = new Properties();

    /** Values given with setProperty; they stay in force when the file is (re)loaded. */
    private static final Map<String, String> overrides = new ConcurrentHashMap<String, String>();

    private static final Map<String, String> substitutions = new ConcurrentHashMap<String, String>();

    private PropertyHolder() {
    }

    /**
     * Loads the settings file, replacing the settings held so far (values set
     * with setProperty are kept). Failures are logged.
     */
    public static void loadProperties() {
        String path = System.getProperty(SETTINGS);
        Properties loaded = new Properties();
        InputStream in = null;
        try {
            if (path != null && path.trim().length() > 0) {
                in = new FileInputStream(new File(path.trim()));
            } else {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader != null) {
                    in = loader.getResourceAsStream(SETTINGS);
                }
                if (in == null) {
                    in = PropertyHolder.class.getClassLoader().getResourceAsStream(SETTINGS);
                }
                if (in == null) {
                    log.error("Settings " + SETTINGS + " not found on the classpath; using defaults.");
                    return;
                }
            }
            loaded.load(in);
        } catch (IOException e) {
            log.error("Failed to read settings " + (path != null ? path : SETTINGS), e);
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.warn("Failed to close settings.", e);
                }
            }
        }
        loaded.putAll(overrides);
        properties = loaded;
        log.info("Loaded " + loaded.size() + " settings from " + (path != null ? path : SETTINGS));
    }

    /**
     * Replaces all settings held in memory (including values set with
     * setProperty) by the given ones. Substitutions are kept.
     */
    public static void loadProperties(Properties p) {
        Properties copy = new Properties();
        if (p != null) {
            copy.putAll(p);
        }
        overrides.clear();
        properties = copy;
    }

    /**
     * @return the trimmed, substituted value, or null when the key is absent
     */
    public static String getProperty(String key) {
        String value = properties.getProperty(key);
        return value == null ? null : substitute(value.trim());
    }

    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    public static String getString(String key) {
        return getProperty(key);
    }

    public static int getIntProperty(String key, int defaultValue) {
        String value = getProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                log.warn("Not an integer for " + key + ": " + value);
            }
        }
        return defaultValue;
    }

    public static boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        if (value != null) {
            log.warn("Not a boolean for " + key + ": " + value);
        }
        return defaultValue;
    }

    public static double getDoubleProperty(String key, double defaultValue) {
        String value = getProperty(key);
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                log.warn("Not a number for " + key + ": " + value);
            }
        }
        return defaultValue;
    }

    public static float getFloatProperty(String key, float defaultValue) {
        String value = getProperty(key);
        if (value != null) {
            try {
                return Float.parseFloat(value);
            } catch (NumberFormatException e) {
                log.warn("Not a number for " + key + ": " + value);
            }
        }
        return defaultValue;
    }

    /**
     * @return the comma-separated items of the value, trimmed (empty items
     *         dropped), or null when the key is absent
     */
    public static List getListValue(String key) {
        String value = getProperty(key);
        if (value == null) {
            return null;
        }
        List<String> items = new ArrayList<String>();
        String[] parts = value.split(",");
        for (int i = 0; i < parts.length; i++) {
            String item = parts[i].trim();
            if (item.length() > 0) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Sets a value in memory (null removes the key).
     */
    public static void setProperty(String key, String value) {
        if (value == null) {
            overrides.remove(key);
            properties.remove(key);
        } else {
            overrides.put(key, value);
            properties.setProperty(key, value);
        }
    }

    /**
     * Values read from now on have <code>${name}</code> replaced by value.
     */
    public static void addPropertySubstitution(String name, String value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            substitutions.remove(name);
        } else {
            substitutions.put(name, value);
        }
    }

    private static String substitute(String value) {
        if (value.indexOf("${") < 0) {
            return value;
        }
        for (Iterator<Map.Entry<String, String>> it = substitutions.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            value = value.replace("${" + entry.getKey() + "}", entry.getValue());
        }
        return value;
    }
}
