/* Stand-in for the maker's org.ixtetec.l2l library (query formulation; not published here): written from CASAA's callers. */
package org.ixtetec.l2l.format;

/**
 * Base of the modifiers: keeps the name given to {@link #init(String)}.
 */
public abstract class AbstractModifier implements Modifier {

    /** The modifier's name in the settings; subclasses use it as a key prefix. */
    protected String name;

    public boolean init(String name) {
        this.name = name;
        return true;
    }
}
