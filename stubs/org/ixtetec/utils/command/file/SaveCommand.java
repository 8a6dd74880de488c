/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.command.file;

import org.ixtetec.utils.command.Command;

/**
 * Marks a command that saves to a file.
 */
public interface SaveCommand extends Command {
}
