package org.ixtetec.casaa.gui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.ixtetec.casaa.gui.command.SelectFileCommand;
import org.ixtetec.casaa.index.feedback.ConfigurableFeedback;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.relevance.RelevanceAssignment;
import org.ixtetec.casaa.search.StandardsSearcherImpl;
import org.ixtetec.casaa.search.evaluation.ConfigurableEvaluator;
import org.ixtetec.casaa.search.evaluation.Evaluator;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardsTreeModel;
import org.ixtetec.utils.files.FileHelper;
import org.ixtetec.utils.gui.action.CommandAction;
import org.ixtetec.utils.properties.PropertyHolder;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import lessonserver.LessonServer;

/**
 * The desktop tool's jobs, driven through its own buttons and menu items in a window (needs a
 * display, e.g. Xvfb). Dialogs are answered by a small robot thread; the tool writes under a
 * temporary folder. Tests run in name order (a search, then saving, then learning from it).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AssignmentToolTest {

    private static File tmp;
    private static LessonServer server;
    private static String lessonUrl;
    private static AssignmentTool tool;
    private static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private static final LinkedList<Object> answers = new LinkedList<Object>();
    private static volatile boolean robotOn = true;

    @BeforeClass
    public static void startTool() throws Exception {
        // Assume skips the whole class on a headless JVM instead of failing it. JUnit still runs
        // stop() afterwards, which is why tmp, tool and server may be null there.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        tmp = Files.createTempDirectory("casaa-gui").toFile();
        PropertyHolder.loadProperties();
        // Every file and index the tool writes is pointed under tmp, so a run starts empty and
        // leaves nothing behind. The standards and lesson plan indexes are set under both their
        // class-qualified key and their short location key, to the same folder.
        String[][] paths = {
            {"org.ixtetec.casaa.db.DBManager.db.location", "db"},
            {"org.ixtetec.casaa.index.StandardsIndexer.standards.index", "index/standards"},
            {"casaa.location", "index/standards"},
            {"org.ixtetec.casaa.lessonplans.LessonPlanManager.lessonplan.index.dir", "index/lessonplans"},
            {"lessonplan.location", "index/lessonplans"},
            {"org.ixtetec.casaa.index.feedback.FeedbackIndexerFactory.indexes.dir", "index/feedback"},
            {"org.ixtetec.casaa.standards.StandardsManager.standards.location", "standards"},
            {"org.ixtetec.casaa.index.feedback.FeedbackManager.feedback.file", "feedback.txt"},
            {"org.ixtetec.casaa.search.evaluation.ConfigurableEvaluator.eval.file", "eval.txt"},
            {"org.ixtetec.casaa.gui.command.RelevanceAssignmentExportCommand.output.file", "dump.txt"}};
        for (String[] p : paths) {
            PropertyHolder.setProperty(p[0], new File(tmp, p[1]).getPath());
        }
        // The development menu holds the items j7 clicks: "Read relevance file", "Evaluate", the
        // exports and the clearing items.
        PropertyHolder.setProperty("org.ixtetec.casaa.gui.view.AssignmentTool.development.menu", "true");
        server = new LessonServer(new File("data/lessonplans"));
        lessonUrl = "localhost:" + server.start(0) + "/index.html";
        // The robot has to run before the first tool is built, since that start asks to create the
        // index and would block on the dialog.
        startRobot();
        tool = newTool("CASAA Assignment Tool");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stop the robot loop first, so it does not answer dialogs while the window is disposed.
        robotOn = false;
        if (tool != null) {
            tool.getMainFrame().dispose();
        }
        if (server != null) {
            server.stop();
        }
        delete(tmp);
    }

    /**
     * Recursive delete that accepts null, because tmp is null when the class was skipped.
     */
    private static void delete(File file) {
        File[] children = file == null ? null : file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        if (file != null) {
            file.delete();
        }
    }

    @Test
    public void j0FirstStartCreatesIndexSecondAsksNothing() throws Exception {
        // The "Create index" message comes from the tool built in startTool. Nothing has cleared
        // messages since then.
        assertTrue(lastMessages().contains("Create index"));
        assertTrue(IndexReader.indexExists(tool.getIndexDir()));
        assertNotNull(tool.getManager().getStandard("MD-D-1"));
        messages.clear();
        AssignmentTool second = newTool("second");
        second.getMainFrame().dispose();
        // "[]" is the empty message list: a second tool on the same settings finds the index and
        // shows no dialog.
        assertEquals("[]", lastMessages());
        newTool(null).getMainFrame().dispose();
    }

    @Test
    public void j1LoadStandardsKeepsEarlierOnesAndSaves() throws Exception {
        File file = new File(tmp, "extra.xml");
        FileHelper.stringToFile("<StandardDocument><author>Extra Body</author><docIdentifier>X</docIdentifier>"
            + "<docTopic>Science</docTopic><LearningStandardItem><itemIdentifier>X-1</itemIdentifier>"
            + "<itemText>Magnets attract iron.</itemText></LearningStandardItem><LearningStandardItem>"
            + "<itemIdentifier>X-1-1</itemIdentifier><isChildOf>X-1</isChildOf><itemText>Magnets pull iron nails."
            + "</itemText><itemEducationLevel>3</itemEducationLevel></LearningStandardItem></StandardDocument>", file);
        // Loading the same file twice adds 0 the second time and keeps exactly one index document
        // per identifier. Standards loaded earlier (MD-D-1) stay indexed.
        click("Load Standards", file);
        assertTrue(lastMessages().contains("Loaded 2 standards."));
        TreePath path = ((StandardsTreeModel) find(tool.getMainFrame(), JTree.class).getModel()).getTreePath("X-1-1");
        assertEquals("Extra Body", ((StandardsTreeModel.StandardsTreeNode) path.getPathComponent(2)).getText());
        click("Load Standards", file);
        assertTrue(lastMessages().contains("Loaded 0 standards."));
        IndexReader reader = IndexReader.open(tool.getIndexDir());
        assertEquals(1, reader.docFreq(new Term("identifier", "X-1-1")));
        assertEquals(1, reader.docFreq(new Term("identifier", "MD-D-1")));
        reader.close();
        List saved = tool.getManager().getDbManager().find(
            "from org.ixtetec.casaa.standards.Standard where identifier='X-1-1'");
        assertEquals(1, saved.size());
        File twins = new File(tmp, "twins.xml");
        // Two items share parent T and carry no education level. A second child under T shows both
        // were kept.
        String twin = "<LearningStandardItem><isChildOf>T</isChildOf><itemText>Iron rusts.</itemText><itemIdentifier>T-";
        FileHelper.stringToFile("<StandardDocument><author>Extra Body</author><docIdentifier>T</docIdentifier><docTopic>Science"
            + "</docTopic><LearningStandardItem><itemIdentifier>T</itemIdentifier><itemText>Iron.</itemText></LearningStandardItem>"
            + twin + "1</itemIdentifier></LearningStandardItem>" + twin + "2</itemIdentifier></LearningStandardItem>"
            + "</StandardDocument>", twins);
        click("Load Standards", twins);
        StandardsTreeModel.StandardsTreeNode parent = ((StandardsTreeModel) find(tool.getMainFrame(), JTree.class)
            .getModel()).getTreeNode("T");
        assertNotNull(parent.getChildAt(1));
    }

    @Test
    public void j2AssignByTermsUrlAndFile() throws Exception {
        // An empty search only shows a prompt.
        search(false, "");
        assertTrue(lastMessages().contains("Please enter text to search."));
        search(false, "plants need sunlight and water");
        assertTrue(tool.getResultsTable().getRowCount() > 0);
        assertTrue(tool.getLessonPlanPaneText().contains("sunlight"));
        // A Terms search leaves no current lesson plan. A URL search sets one.
        assertNull(tool.getCurrentLessonPlan());
        search(true, lessonUrl);
        assertTrue(tool.getResultsTable().getRowCount() > 0);
        assertTrue(tool.getCurrentLessonPlan().getText().contains("water cycle"));
        File lesson = new File(tmp, "lesson.txt");
        FileHelper.stringToFile("Students measure the length of plants with a ruler.", lesson);
        click("File", lesson);
        assertEquals(lesson.getAbsolutePath(), tool.getSearchField().getText());
        // SelectFileCommand is driven directly on a fresh field, bypassing click(). Because of
        // that, the chooser's answer is queued by hand.
        final JTextField field = new JTextField();
        synchronized (answers) {
            answers.clear();
            answers.add(lesson);
        }
        onEventThread(new Runnable() {
            public void run() {
                new CommandAction(new SelectFileCommand(field, tmp, tool.getMainFrame()), "File").actionPerformed(null);
            }
        });
        assertEquals(lesson.getAbsolutePath(), field.getText());
        click("Assign");
        assertTrue(tool.getResultsTable().getRowCount() > 0);
        assertTrue(tool.getLessonPlanPaneText().contains("ruler"));
    }

    @Test
    public void j3MoreLikeThis() throws Exception {
        search(false, "water");
        click("More like this");
        assertTrue(lastMessages().contains("Select relevant standards"));
        // "More like this" reports a message until at least one row is marked relevant.
        tool.getResultsTable().setValueAt(Boolean.TRUE, 0, AssignmentTool.RELEVANT_COLUMN);
        messages.clear();
        click("More like this");
        assertEquals("[]", lastMessages());
        assertTrue(tool.getResultsTable().getRowCount() > 0);
        assertNotNull(tool.getSearcher(false).getCombinedQuery());
    }

    @Test
    public void j4ViewsAndTextChoices() throws Exception {
        search(false, "fractions");
        // Relies on the shipped standards ranking MATH-NO-1 first for "fractions".
        assertEquals("MATH-NO-1", tool.getCurrentStandard().getIdentifier());
        click("Browse Standards");
        JTree tree = find(tool.getMainFrame(), JTree.class);
        TreePath path = ((StandardsTreeModel) tree.getModel()).getTreePath("SCI-LS-1");
        tree.setSelectionPath(path);
        // A clone has to resolve the same identifier to a path of the same depth.
        StandardsTreeModel copy = (StandardsTreeModel) ((StandardsTreeModel) tree.getModel()).clone();
        assertEquals(path.getPathCount(), copy.getTreePath("SCI-LS-1").getPathCount());
        assertEquals("Plants need sunlight, water and air to grow.", standardText());
        select(AssignmentTool.DLESE_TEXT);
        assertTrue(standardText().startsWith("Sample Standards Board:K-2:"));
        select(AssignmentTool.INDEXED_TEXT);
        assertTrue(standardText().contains("Plants need sunlight"));
        click("Results");
        // "Show Identifier" toggles. Each use is paired with a second click so later tests see the
        // table as before.
        click("Show Identifier");
        assertEquals("MATH-NO-1", tool.getResultsTable().getValueAt(0, AssignmentTool.IDENTIFIER_COLUMN));
        select(AssignmentTool.LUCENE_QUERY_TEXT);
        assertTrue(tool.getLessonPlanPaneText().contains("fraction"));
        select(AssignmentTool.STANDARD_TEXT);
        select(AssignmentTool.SEARCH_TEXT);
        click("Show Identifier");
    }

    @Test
    public void j5AddRelevanceSaveAndClear() throws Exception {
        search(true, lessonUrl);
        tool.getResultsTable().setValueAt(Boolean.TRUE, 0, AssignmentTool.RELEVANT_COLUMN);
        click("Add Relevance");
        assertTrue(lastMessages().contains("Added 1 standards to current lessonplan"));
        click("Save");
        assertTrue(lastMessages().contains("Added 1 standards."));
        RelevanceAssignment saved = tool.getRelevanceManager().getRelevanceAssignment(tool.getCurrentLessonPlan());
        assertEquals(1, saved.getRelStandards().size());
        String dump = FileHelper.fileToString(new File(tmp, "assignments.txt"));
        assertTrue(dump.contains("index.html<-->"));
        // Saving empties the relevance table. The row checked in the results table stays checked,
        // so "Add Relevance" refills it with one row.
        assertEquals(0, relevanceTable().getRowCount());
        click("Add Relevance");
        assertEquals(1, relevanceTable().getRowCount());
        click("Clear");
        assertEquals(0, relevanceTable().getRowCount());
        click("Clear Search");
        assertEquals("", tool.getSearchField().getText());
        assertNull(tool.getCurrentLessonPlan());
    }

    @Test
    public void j6LearnFromAssignments() throws Exception {
        // Depends on j5 having saved an assignment. Tests run in name order.
        String assigned = ((Standard) ((RelevanceAssignment) tool.getRelevanceManager()
            .getRelevanceAssignments().iterator().next()).getRelStandards().iterator().next()).getIdentifier();
        double before = scoreOf(assigned, "water");
        // a feedback of another name keeps its own number of terms
        PropertyHolder.setProperty("one." + ConfigurableFeedback.class.getName() + ".topn", "1");
        new ConfigurableFeedback().init("one");
        click("Learn From Assignments");
        IndexReader reader = IndexReader.open(tool.getIndexDir());
        assertTrue(reader.docFreq(new Term("feedback", "condenses")) > 0);
        reader.close();
        String feedback = FileHelper.fileToString(new File(tmp, "feedback.txt"));
        // More than two parts after splitting on "Term{" means at least two stored terms. The topn
        // of 1 given to the feedback named "one" did not limit the tool's own feedback.
        assertTrue(feedback.contains(assigned) && feedback.split("Term\\{").length > 2);
        assertTrue(scoreOf(assigned, "water") > before);
    }

    /** Score of the standard in a Terms search (0 when not found). */
    private static double scoreOf(String identifier, String terms) throws Exception {
        click("Show Identifier");
        search(false, terms);
        double score = 0;
        JTable table = tool.getResultsTable();
        for (int i = 0; i < table.getRowCount(); i++) {
            if (identifier.equals(table.getValueAt(i, AssignmentTool.IDENTIFIER_COLUMN))) {
                // Scores are shown formatted for the default locale, so they are parsed with that
                // locale's NumberFormat rather than Double.parseDouble.
                score = NumberFormat.getInstance().parse((String) table.getValueAt(i, AssignmentTool.SCORE_COLUMN))
                    .doubleValue();
            }
        }
        click("Show Identifier");
        return score;
    }

    /**
     * "j7D" sorts before "j7R", so this runs first and its "Clear Relevance" leaves the next test
     * starting with no assignments.
     */
    @Test
    public void j7DevelopmentMenu() throws Exception {
        File relevance = new File(tmp, "tool-assignments.txt");
        FileHelper.stringToFile("http://" + lessonUrl + "<-->SCI-ES-1" + System.getProperty("line.separator"), relevance);
        // Answers go to the dialogs in the order they open: write mode, source, then the file for
        // the chooser.
        click("Read relevance file", "Append", "Tool Assignments", relevance);
        assertTrue(FileHelper.fileToString(new File(tmp, "assignments.txt")).contains("<-->SCI-ES-1"));
        click("Evaluate", "Tool Assignments", "All");
        String eval = FileHelper.fileToString(new File(tmp, "eval.txt"));
        assertTrue(eval.contains("Source: Tool Assignments") && eval.contains("Retrieved relevant # 1"));
        Evaluator evaluator = new ConfigurableEvaluator(new StandardsSearcherImpl(tool.getIndexDir()));
        evaluator.setRelevanceAssignments(new ArrayList(tool.getRelevanceManager().getRelevanceAssignments()));
        evaluator.evaluate(false, "Given searcher");
        eval = FileHelper.fileToString(new File(tmp, "eval.txt"));
        assertTrue(eval.substring(eval.indexOf("Given searcher")).contains("Retrieved relevant # 1"));
        File export = new File(tmp, "export");
        export.mkdirs();
        click("Export Indexed Standards", export);
        assertTrue(new File(export, "SCI-ES-1.ttng").isFile());
        click("Export Relevance Assignments Terms.");
        assertTrue(FileHelper.fileToString(new File(tmp, "dump.txt")).contains("RELEVANT_STANDARD: SCI-ES-1"));
        String indexDir = tool.getIndexDir();
        // With an index folder that does not exist, the export still writes each relevant
        // standard, just with an empty TERMS list, as checked below.
        tool.setIndexDir(new File(tmp, "no-index").getPath());
        click("Export Relevance Assignments Terms.");
        tool.setIndexDir(indexDir);
        assertTrue(FileHelper.fileToString(new File(tmp, "dump.txt")).contains(
            "RELEVANT_STANDARD: SCI-ES-1 TERMS: " + System.getProperty("line.separator")));
        // The count is taken before clearing, because the message reports how many were removed.
        int assignments = tool.getRelevanceManager().getRelevanceAssignments().size();
        click("Clear Relevance");
        assertTrue(lastMessages().contains("Removed " + assignments + " relevance assignments"));
        assertTrue(tool.getRelevanceManager().getRelevanceAssignments().isEmpty());
        click("Clear Lesson Plans");
        assertTrue(lastMessages().contains("Deleted lessonplans from database."));
    }

    @Test
    public void j7ReadDleseRecordsAndTeachEnggFiles() throws Exception {
        String url = "http://" + lessonUrl;
        File dlese = new File(tmp, "dlese.xml");
        FileHelper.stringToFile("<records><itemRecord><primaryURL>" + url + "?dlese</primaryURL><contentStandards>"
            + "<contentStandard>Sample Standards Board:K-2:Physical Science:Objects have observable properties"
            + " such as size, weight, shape and color.</contentStandard></contentStandards></itemRecord></records>", dlese);
        click("Read relevance file", "Append", "DLESE Records", dlese);
        assertEquals("[SCI-PS-1]", assignedTo(url + "?dlese"));
        String water = "Physics\t*(3-5)\tSample Standards Board:Science:Water can be a solid, a liquid or a gas,"
            + " and heating or cooling changes its state. (01.02.03)\n";
        File teachEngg = new File(tmp, "teach-engg.txt");
        // Five lines, of which three are expected to give assignments. One points to a page the
        // server does not have. The "?none" line's standard text matches no standard. The
        // "?grades" line has "3-5:" inserted and is still expected to match SCI-PS-2.
        FileHelper.stringToFile("lesson\t" + url.replace("index", "missing") + "\t" + water
            + "lesson\t" + url + "?none\tPhysics\t*(3-5)\tSample Standards Board:Science:Bean notebook cups. (01)\n"
            + "lesson\t" + url + "?te\t" + water + "lesson\t" + url + "?math\tMath\t*(3-4)\tSample Standards Board"
            + ":Mathematics:Understand fractions as equal parts of a whole, such as one half and one quarter. (01)\n"
            + "lesson\t" + url + "?grades\t" + water.replace("Science:", "Science:3-5:"), teachEngg);
        click("Read relevance file", "Overwrite", "Teach Engg", teachEngg);
        assertEquals("[SCI-PS-2]", assignedTo(url + "?te"));
        assertEquals("[MATH-NO-1]", assignedTo(url + "?math"));
        assertEquals("[SCI-PS-2]", assignedTo(url + "?grades"));
        assertEquals(3, tool.getRelevanceManager().getRelevanceAssignments("TE").size());
        // A Tool Assignment appended for the same URL keeps the earlier Teach Engg standard.
        FileHelper.stringToFile(url + "?te<-->SCI-ES-1\n", teachEngg);
        click("Read relevance file", "Append", "Tool Assignments", teachEngg);
        assertTrue(assignedTo(url + "?te").contains("SCI-PS-2"));
    }

    /** Identifiers of the standards assigned to the lesson plan of one URL. */
    private static String assignedTo(String url) {
        // This lesson plan has empty text and only the URL, and is used just as the lookup key.
        RelevanceAssignment assignment = tool.getRelevanceManager().getRelevanceAssignment(
            new LessonPlan("", Collections.singletonList(url)));
        assertNotNull("no assignment for " + url, assignment);
        List<String> ids = new ArrayList<String>();
        for (Object standard : assignment.getRelStandards()) {
            ids.add(((Standard) standard).getIdentifier());
        }
        return ids.toString();
    }

    @Test
    public void j8HelpShowsTheHelpFile() throws Exception {
        click("Help");
        assertTrue(lastMessages().contains("CASAA Assignment Tool"));
    }

    @Test
    public void j9ConfigureTextTaggerServer() throws Exception {
        // The two answers go to the server name dialog and then the port dialog. A Terms search
        // has to keep working after the change.
        click("TextTagger Server", "tt.example.org", "9701");
        assertEquals("tt.example.org", PropertyHolder.getProperty("TT_SERVER_NAME"));
        assertEquals("9701", PropertyHolder.getProperty("TT_SERVER_PORT"));
        search(false, "water");
        assertTrue(tool.getResultsTable().getRowCount() > 0);
    }

    // ---- driving the window ----

    private static void search(boolean url, String text) throws Exception {
        click(url ? "URL" : "Terms");
        // The filters are reset to ALL so a choice left by an earlier test cannot narrow the
        // results.
        tool.setTopicComboBox("ALL");
        tool.setAuthorComboBox("ALL");
        tool.getSearchField().setText(text);
        click("Assign");
    }

    /** Clicks the button or menu item with the given text; answers are given to its dialogs in order. */
    private static void click(String text, Object... dialogAnswers) throws Exception {
        // Answers and messages are reset per click, so leftovers from an earlier click are never
        // fed to a later dialog or asserted on.
        synchronized (answers) {
            answers.clear();
            Collections.addAll(answers, dialogAnswers);
        }
        messages.clear();
        final AbstractButton button = findButton(tool.getMainFrame(), text);
        assertNotNull("no button " + text, button);
        onEventThread(new Runnable() {
            public void run() {
                // doClick(0) clicks without holding the button pressed.
                button.doClick(0);
            }
        });
    }

    /** Runs the job on the event thread, as a click does, and waits for it (dialogs are answered meanwhile). */
    private static void onEventThread(final Runnable job) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    job.run();
                } finally {
                    done.countDown();
                }
            }
        });
        // A modal dialog opened by the job runs its own event loop. So the robot's invokeAndWait
        // still gets through while the job waits, and only a dialog nobody can answer reaches the
        // 120 s limit.
        assertTrue("job did not end", done.await(120, TimeUnit.SECONDS));
    }

    private static AssignmentTool newTool(final String title) throws Exception {
        // A one-element array carries the result out of the anonymous Runnable, which can only
        // capture final locals.
        final AssignmentTool[] made = new AssignmentTool[1];
        onEventThread(new Runnable() {
            public void run() {
                made[0] = title == null ? new AssignmentTool() : new AssignmentTool(new JFrame(title));
            }
        });
        return made[0];
    }

    private static void select(String item) {
        for (JComboBox box : findAll(tool.getMainFrame(), JComboBox.class)) {
            for (int i = 0; i < box.getItemCount(); i++) {
                if (item.equals(box.getItemAt(i))) {
                    box.setSelectedItem(item);
                    return;
                }
            }
        }
    }

    /** The standard's text pane: the first text pane of the window (the Assign tab's). */
    private static String standardText() {
        return findAll(tool.getMainFrame().getContentPane(), JTextPane.class).get(0).getText();
    }

    private static JTable relevanceTable() {
        for (JTable table : findAll(tool.getMainFrame().getContentPane(), JTable.class)) {
            // The relevance table is taken to be the first table that is not the results table.
            if (table != tool.getResultsTable()) {
                return table;
            }
        }
        return null;
    }

    private static String lastMessages() {
        // toString iterates the list, and a synchronizedList needs its own lock held while
        // iterating.
        synchronized (messages) {
            return messages.toString();
        }
    }

    private static AbstractButton findButton(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        // A JMenu's items sit in its popup, so they are reached through getMenuComponents, not
        // getComponents. The frame's menu bar is searched last, after the content.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
            : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            AbstractButton b = findButton(child, text);
            if (b != null) {
                return b;
            }
        }
        if (c instanceof JFrame && ((JFrame) c).getJMenuBar() != null) {
            return findButton(((JFrame) c).getJMenuBar(), text);
        }
        return null;
    }

    private static <T> T find(Component c, Class<T> type) {
        List<T> all = findAll(c, type);
        return all.isEmpty() ? null : all.get(0);
    }

    private static <T> List<T> findAll(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    /** Answers every dialog: option panes get the next answer (or their first option), choosers the next file. */
    private static void startRobot() {
        Thread robot = new Thread(new Runnable() {
            public void run() {
                while (robotOn) {
                    try {
                        // Dialogs are checked every 50 ms.
                        Thread.sleep(50);
                        // Windows are inspected and answered on the event thread, as Swing
                        // requires.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (Window w : Window.getWindows()) {
                                    if (w instanceof JDialog && w.isShowing()) {
                                        answer((JDialog) w);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // keep answering
                    }
                }
            }
        });
        // Daemon, so a robot still running never keeps the JVM alive.
        robot.setDaemon(true);
        robot.start();
    }

    private static void answer(JDialog dialog) {
        JFileChooser chooser = find(dialog, JFileChooser.class);
        // Progress dialogs take no answer. A chooser already answered but still showing is left
        // alone, so it does not consume a second answer.
        if (find(dialog, JProgressBar.class) != null
            || (chooser != null && chooser.getClientProperty("answered") != null)) {
            return;
        }
        Object next;
        synchronized (answers) {
            next = answers.poll();
        }
        if (chooser != null) {
            chooser.putClientProperty("answered", Boolean.TRUE);
            File file = (File) next;
            // Both selections are set so single- and multi-selection choosers return the file.
            chooser.setSelectedFiles(new File[] {file});
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return;
        }
        JOptionPane pane = find(dialog, JOptionPane.class);
        // A pane that already has a value is closing and gets nothing more.
        if (pane == null || pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) {
            return;
        }
        Object message = pane.getMessage();
        // When the message is a component, its text component's text is recorded instead of the
        // component's toString.
        JTextComponent text = message instanceof Component ? find((Component) message, JTextComponent.class) : null;
        messages.add(text != null ? text.getText() : String.valueOf(message));
        // Input panes take the next answer or their initial value. Panes with their own options
        // take the next answer or the first option. Plain messages are confirmed with OK.
        if (pane.getWantsInput()) {
            pane.setInputValue(next != null ? next : pane.getInitialSelectionValue());
            pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
        } else if (pane.getOptions() != null) {
            pane.setValue(next != null ? next : pane.getOptions()[0]);
        } else {
            pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
        }
    }
}
