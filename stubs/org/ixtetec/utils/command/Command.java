/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.command;

/**
 * A user command: execute, undo (unExecute) and redo (reExecute), each with a
 * guard and the message to show when the guard refuses.
 */
public interface Command {

    void execute() throws CommandException;

    void reExecute() throws CommandException;

    void unExecute() throws CommandException;

    boolean canExecute();

    String canExecuteFailedMessage();

    boolean canUnExecute();

    String canUnExecuteFailedMessage();

    boolean canReExecute();

    String canReExecuteFailedMessage();
}
