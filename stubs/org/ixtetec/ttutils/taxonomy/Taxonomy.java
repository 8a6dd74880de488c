/* Stand-in for the maker's org.ixtetec.ttutils library (taxonomy tools; not published here): written from CASAA's callers. */
package org.ixtetec.ttutils.taxonomy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tree of category names.
 */
public class Taxonomy {

    /** category name -&gt; list of its child category names */
    private final Map children = new HashMap();

    /** Adds <code>category</code> under <code>parent</code> (null for a top category). */
    public void addCategory(String parent, String category) {
        if (!children.containsKey(category)) {
            children.put(category, new ArrayList());
        }
        if (parent != null) {
            addCategory(null, parent);
            ((List) children.get(parent)).add(category);
        }
    }

    /** All categories below <code>category</code> (children, their children, ...); empty if unknown. */
    public Set getSubCategories(String category) {
        Set result = new HashSet();
        List kids = (List) children.get(category);
        if (kids != null) {
            for (Iterator iterator = kids.iterator(); iterator.hasNext(); ) {
                String kid = (String) iterator.next();
                if (result.add(kid)) {
                    result.addAll(getSubCategories(kid));
                }
            }
        }
        return result;
    }
}
