/* Stand-in for the maker's org.ixtetec.ttutils library (taxonomy tools; not published here): written from CASAA's callers. */
package org.ixtetec.ttutils.taxonomy.io;

/**
 * Hands out the taxonomy reader.
 */
public class TaxonomyIOFactory {

    private static TaxonomyIOFactory ourInstance;

    private TaxonomyIOFactory() {
    }

    public static synchronized TaxonomyIOFactory getInstance() {
        if (ourInstance == null) {
            ourInstance = new TaxonomyIOFactory();
        }
        return ourInstance;
    }

    public TaxonomyReader getReader() {
        return new TaxonomyReader();
    }
}
