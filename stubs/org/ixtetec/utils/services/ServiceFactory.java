/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.services;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * Creates services by name. The class of service <code>name</code> is the
 * setting <code>name.service.class</code>; the service is created with its
 * no-arg constructor and initialised with init(). Services that implement
 * {@link CacheableService} are created once and the same instance is handed
 * to every later caller.
 */
public class ServiceFactory {

    private static Log log = LogFactory.getLog(ServiceFactory.class);

    private static final String CLASS_KEY_SUFFIX = ".service.class";

    private static ServiceFactory instance;

    private final Map<String, Service> cache = new HashMap<String, Service>();

    private ServiceFactory() {
    }

    /**
     * @return the factory of the process
     * @throws IOException declared for callers that handle a failure to read
     *         the service configuration (read from PropertyHolder here)
     */
    public static synchronized ServiceFactory getInstance() throws IOException {
        if (instance == null) {
            instance = new ServiceFactory();
        }
        return instance;
    }

    /**
     * @return the service of that name, or null when no class is configured
     *         for it
     * @throws ClassNotFoundException when the configured class does not exist
     * @throws ServiceException when the service cannot be created or its
     *         init() fails
     */
    public synchronized Service getService(String name)
            throws ServiceException, ClassNotFoundException {
        Service service = cache.get(name);
        if (service != null) {
            return service;
        }
        String className = PropertyHolder.getProperty(name + CLASS_KEY_SUFFIX);
        if (className == null || className.length() == 0) {
            log.error("No service class configured: " + name + CLASS_KEY_SUFFIX);
            return null;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ServiceFactory.class.getClassLoader();
        }
        Class<?> serviceClass = Class.forName(className, true, loader);
        if (!Service.class.isAssignableFrom(serviceClass)) {
            throw new ServiceException(className + " is not a " + Service.class.getName());
        }
        try {
            service = (Service) serviceClass.newInstance();
        } catch (Exception e) {
            throw new ServiceException("Failed to create service " + name + " (" + className + ")", e);
        }
        try {
            service.init();
        } catch (ServiceException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new ServiceException("Failed to initialise service " + name, e);
        }
        if (service instanceof CacheableService) {
            cache.put(name, service);
        }
        log.info("Started service " + name + " (" + className + ")");
        return service;
    }
}
