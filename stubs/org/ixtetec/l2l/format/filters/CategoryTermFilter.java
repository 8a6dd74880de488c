/* Stand-in for the maker's org.ixtetec.l2l library (query formulation; not published here): written from CASAA's callers. */
package org.ixtetec.l2l.format.filters;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.ixtetec.l2l.def.Term;
import org.ixtetec.l2l.format.AbstractModifier;
import org.ixtetec.l2l.format.ModifierStatus;
import org.ixtetec.ttutils.taxonomy.Taxonomy;

/**
 * Hands the terms whose category is filterable (a loaded category or one below it in
 * the taxonomy) to {@link #doFilterTerm(Term)}; other terms are left alone.
 */
public class CategoryTermFilter extends AbstractModifier implements TermFilter {

    protected Taxonomy taxonomy;

    private Set filterableCategories = new HashSet();

    protected void loadFilterableCategories(List categories) {
        for (Iterator iterator = categories.iterator(); iterator.hasNext(); ) {
            String category = (String) iterator.next();
            filterableCategories.add(category);
            if (taxonomy != null) {
                filterableCategories.addAll(taxonomy.getSubCategories(category));
            }
        }
    }

    public ModifierStatus processTerm(Term term) {
        String cat = term.getCat();
        if (cat != null && filterableCategories.contains(cat)) {
            return doFilterTerm(term);
        }
        return ModifierStatus.NO_CHANGE;
    }

    /** Removes the term; subclasses decide otherwise. */
    public ModifierStatus doFilterTerm(Term term) {
        return ModifierStatus.REMOVE;
    }
}
