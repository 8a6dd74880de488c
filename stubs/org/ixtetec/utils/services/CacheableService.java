/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.services;

/**
 * Marks a service of which the {@link ServiceFactory} creates one instance,
 * handed to every caller.
 */
public interface CacheableService extends Service {
}
