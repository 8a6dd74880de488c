/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.services;

/**
 * Base of services with nothing to set up or release.
 */
public abstract class AbstractService implements Service {

    public AbstractService() {
    }

    public void init() throws ServiceException {
    }

    public void release() {
    }
}
