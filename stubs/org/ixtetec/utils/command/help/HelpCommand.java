/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.command.help;

import org.ixtetec.utils.command.Command;

/**
 * Marks a command that shows help.
 */
public interface HelpCommand extends Command {
}
