/* Stand-in for the maker's org.ixtetec.l2l library (query formulation; not published here): written from CASAA's callers. */
package org.ixtetec.l2l.format;

/**
 * A modifier that changes (or removes) terms.
 */
public interface TermModifier extends Modifier {
}
