/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.command.application;

/**
 * Marks the command that ends the application.
 */
public interface ExitCommand extends ApplicationCommand {
}
