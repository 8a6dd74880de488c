package org.ixtetec.casaa.gui.command;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;
import org.ixtetec.utils.xml.XMLHelper;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Switch the text displayed for the currently selected standard from original
 * standard text to the TTNG xml representation for the standard.
 * 
 */
public class SwitchStandardTextCommand extends AbstractCommand implements
        ApplicationCommand {

    private static Log log = LogFactory.getLog(SwitchStandardTextCommand.class);

    private AssignmentTool assignmentTool;

    private static final String ORIG_TEXT_TAG = "orig-text"; //$NON-NLS-1$

    public SwitchStandardTextCommand(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;
    }

    /**
     * Switch the text displayed for the currently selected standard from
     * original standard text to the TTNG xml representation for the standard
     * and back.
     * 
     * @throws CommandException
     *             Any exception that occurs
     */
    public void execute() throws CommandException {
        if (assignmentTool.showResults()) {
        assignmentTool.displayCurrentStandard();
        } else if (assignmentTool.getCurrentStandard() != null) {
            assignmentTool.doDisplayCurrentStandard();
        }
    }

    /**
     * @param ttng TTNG xml for the standard
     * @return the value of the first orig-text node, or null if there is none
     */
    private String getOrigTextFromTTNG(String ttng) {
        String origText = null;

        Document doc = XMLHelper.stringToDocument(ttng);
        if (doc != null) {
            NodeList nodeList = doc.getElementsByTagName(ORIG_TEXT_TAG);
            if (nodeList != null) {
                if (nodeList.getLength() > 0) {
                    // Should only be one
                    origText = nodeList.item(0).getNodeValue();
                }
            }
        }
        return origText;
    }

}
