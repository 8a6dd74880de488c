/* Stand-in for the maker's org.ixtetec.utils library (not published here): written from CASAA's callers. */
package org.ixtetec.utils.gui.action;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.command.Command;
import org.ixtetec.utils.command.CommandException;

/**
 * A Swing action that runs a command. A refused guard or a CommandException
 * is reported to the user in a message dialog.
 */
public class CommandAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private static Log log = LogFactory.getLog(CommandAction.class);

    private final Command command;

    public CommandAction(Command command, String name) {
        super(name);
        this.command = command;
    }

    public void actionPerformed(ActionEvent e) {
        Component source = (e != null && e.getSource() instanceof Component)
                ? (Component) e.getSource() : null;
        if (!command.canExecute()) {
            showMessage(source, command.canExecuteFailedMessage(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            command.execute();
        } catch (CommandException ce) {
            log.warn("Command " + getValue(NAME) + " failed: " + ce.getMessage());
            showMessage(source, ce.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void showMessage(Component source, String message, int type) {
        if (message == null) {
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            log.error(message);
            return;
        }
        Component parent = source == null ? null : SwingUtilities.getWindowAncestor(source);
        Object title = getValue(NAME);
        JOptionPane.showMessageDialog(parent, message,
                title == null ? "" : title.toString(), type);
    }
}
