/* Stand-in for the maker's org.ixtetec.l2l library (query formulation; not published here): written from CASAA's callers. */
package org.ixtetec.l2l.format.filters;

import org.ixtetec.l2l.format.Modifier;

/**
 * A modifier that keeps or removes terms.
 */
public interface TermFilter extends Modifier {
}
