/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.command;

/**
 * Thrown by a command; its message is shown to the user.
 */
public class CommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommandException(String message) {
        super(message);
    }
}
