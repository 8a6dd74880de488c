/* Stand-in for the maker's org.ixtetec.l2l library (query formulation; not published here): written from CASAA's callers. */
package org.ixtetec.l2l.format;

/**
 * What a {@link Modifier} did to a term.
 */
public final class ModifierStatus {

    public static final ModifierStatus NO_CHANGE = new ModifierStatus("NO_CHANGE");
    public static final ModifierStatus CHANGED = new ModifierStatus("CHANGED");
    public static final ModifierStatus REMOVE = new ModifierStatus("REMOVE");

    private final String name;

    private ModifierStatus(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
