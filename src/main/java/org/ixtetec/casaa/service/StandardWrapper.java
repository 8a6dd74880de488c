package org.ixtetec.casaa.service;

/**
 * A standard as the suggestion service hands it out: its identifier and a text to show.
 * Two wrappers are equal when their identifiers are.
 */
public class StandardWrapper {

    private String identifier;

    private String text;

    public StandardWrapper(String identifier, String text) {
        this.identifier = identifier;
        this.text = text;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getText() {
        return text;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StandardWrapper)) return false;
        final StandardWrapper wrapper = (StandardWrapper) o;
        return identifier != null ? identifier.equals(wrapper.identifier) : wrapper.identifier == null;
    }

    public int hashCode() {
        return identifier != null ? identifier.hashCode() : 0;
    }
}
