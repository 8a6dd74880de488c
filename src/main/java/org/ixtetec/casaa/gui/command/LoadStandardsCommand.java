/*
 * Lets the user pick standards files and directories in a multi-select chooser and loads them with
 * a progress monitor. Each pick is copied through the StandardsManager, then loaded and indexed as
 * one batch. Afterwards the loaded standards are saved to the database, the standards view is
 * reloaded and a dialog reports how many standards were added. The count is the change in
 * manager.numStandards() from before to after the load. The index is opened in overwrite mode only
 * for the first batch, and only when no index exists yet.
 */
package org.ixtetec.casaa.gui.command;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.IndexReader;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.standards.StandardsManager;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;
import org.ixtetec.utils.files.FileSearch;

public class LoadStandardsCommand extends AbstractCommand implements ApplicationCommand
{

    private static Log log = LogFactory.getLog(LoadStandardsCommand.class);

    private static final String STANDARDS_CHOOSER_TITLE = "Choose Standard(s).";

    private static final char APPROVE_MNEMONIC = 'o';

    private StandardsManager manager;

    private JFrame mainFrame;

    private AssignmentTool assignmentTool;

    private static final String DEFAULT_STANDARDS_SOURCE_EXT = "xml";

    public LoadStandardsCommand(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;
    }

    /**
     * manager and mainFrame are read from the tool on every run, so they follow any change made to
     * the tool between runs.
     */
    public void execute() throws CommandException {
        manager = assignmentTool.getManager();
        mainFrame = assignmentTool.getMainFrame();
        String standardsSource = assignmentTool.getStandardsSource();
        JFileChooser fc = new JFileChooser(standardsSource);
        fc.setDialogTitle(STANDARDS_CHOOSER_TITLE);
        fc.setApproveButtonMnemonic(APPROVE_MNEMONIC);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setMultiSelectionEnabled(true);
        fc.setApproveButtonText("ok");
        int returnVal = fc.showOpenDialog(mainFrame);
        // Cancelling or closing the chooser ends the command with nothing loaded and no message.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] files = fc.getSelectedFiles();
            // Taken before loading so that only new standards are reported; for example, 40 before
            // and 55 after reports 15.
            int loaded = manager.numStandards();
            // The monitor's range is the number of selected entries, with one step per file or
            // directory, however many files a directory holds.
            ProgressMonitor pm = new ProgressMonitor(mainFrame, "Processing Standards",
                    "Processing and Indexing standards", 0, files.length);
            // Zero delays make the monitor pop up at once instead of first estimating how long the
            // work will take.
            pm.setMillisToPopup(0);
            pm.setMillisToDecideToPopup(0);
            // An existing index is appended to; overwrite is true only when no index exists at the
            // configured directory.
            boolean overwrite = true;
            if (IndexReader.indexExists(new File(assignmentTool.getIndexDir()))) {
                overwrite = false;
            }
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                List stdFilesList = new ArrayList();
                // A directory is expanded to the files FileSearch finds with the xml extension,
                // each copied one at a time; the whole directory is then loaded as one batch.
                if (file.isDirectory()) {
                    File[] stdFiles = FileSearch.getFiles(file, DEFAULT_STANDARDS_SOURCE_EXT, false);
                    for (int j = 0; j < stdFiles.length; j++) {
                        File stdFile = stdFiles[j];
                        stdFilesList.add(stdFile);
                        manager.copySourceStandards(new File[] { stdFile });
                    }
                }
                else {
                    stdFilesList.add(file);
                    manager.copySourceStandards(new File[] { file });
                }
                manager.loadAndIndexStandardsSourceFiles(stdFilesList, overwrite);
                // After the first batch, later batches must append, or each would overwrite the
                // index entries of the ones before it.
                overwrite = false;
                // Cancel is checked only after a batch has been loaded, so the current entry is
                // always processed; breaking still reaches the save below.
                if (pm.isCanceled()) {
                    pm.close();
                    break;
                }
                pm.setProgress(i);

            }
            pm.close();
            // Saving, the view reload and the count dialog also run after a cancel, so standards
            // loaded before cancelling are kept and shown.
            manager.saveLoadedStandardsToDB();
            loaded = manager.numStandards() - loaded;
            log.debug("Loaded " + loaded + " standards from - " + files);
            assignmentTool.reloadStandardsView();
            JOptionPane.showMessageDialog(mainFrame, "Loaded " + loaded + " standards.");
        }
    }

    public boolean canExecute() {
        return true;
    }

    public String canExecuteFailedMessage() {
        return "Failed to load Standards from selected files.";
    }
}
