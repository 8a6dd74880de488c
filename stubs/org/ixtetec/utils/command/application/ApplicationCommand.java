/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.command.application;

import org.ixtetec.utils.command.Command;

/**
 * A command acting on the application as a whole.
 */
public interface ApplicationCommand extends Command {
}
