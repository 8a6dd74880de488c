/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.services;

/**
 * A service created by the {@link ServiceFactory}: init() is called once
 * after creation, release() frees its resources.
 */
public interface Service {

    void init() throws ServiceException;

    void release();
}
