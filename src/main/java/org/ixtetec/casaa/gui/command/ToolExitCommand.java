/*
 * Closes the tool by sending a window-closing event to the given frame and then ending the JVM
 * with status 0.
 */
package org.ixtetec.casaa.gui.command;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ExitCommand;

/**
 * Exits the relevance assignment tool.
 * 
 */
public class ToolExitCommand extends AbstractCommand implements ExitCommand {

    private static Log log = LogFactory.getLog(ToolExitCommand.class);

    /**
     * The frame must be non-null, or execute fails on dispatchEvent.
     */
    private JFrame frame;

    /**
     * Constructor
     */
    public ToolExitCommand(JFrame frame) {
        this.frame = frame;
    }

    /**
     * Closes the relevance assignment tool.
     * 
     * @throws CommandException
     *             Any exception that occurs
     */
    public void execute() throws CommandException {
        // dispatchEvent delivers WINDOW_CLOSING to the frame's window listeners on the calling
        // thread, so they run before System.exit stops the process.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        System.exit(0);
    }
    
}
