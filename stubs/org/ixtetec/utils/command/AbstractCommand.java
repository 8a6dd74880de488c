/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.command;

/**
 * Base of commands that can always be executed and cannot be undone or redone.
 */
public abstract class AbstractCommand implements Command {

    public AbstractCommand() {
    }

    public abstract void execute() throws CommandException;

    public void reExecute() throws CommandException {
    }

    public void unExecute() throws CommandException {
    }

    public boolean canExecute() {
        return true;
    }

    public String canExecuteFailedMessage() {
        return null;
    }

    public boolean canUnExecute() {
        return false;
    }

    public String canUnExecuteFailedMessage() {
        return null;
    }

    public boolean canReExecute() {
        return false;
    }

    public String canReExecuteFailedMessage() {
        return null;
    }
}
