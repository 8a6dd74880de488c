/*
 * Runs the Swing window of the standards assignment tool. In a tabbed frame, text, a file or a URL
 * is searched against an index of standards. The matches fill a results table, a standards tree
 * can be browsed, and chosen standards are gathered into a relevance table and saved against the
 * current lesson plan. Construction runs $$$setupUI$$$ to create the form components, then init
 * shows the frame, binds menus and widgets to command objects that receive this instance, and
 * obtains the standards, lesson plan, relevance and feedback managers in dependency order. The
 * commands call back into the public methods here, which share currentResults, currentStandard and
 * currentLessonPlan as the state of the last search and selection.
 */
package org.ixtetec.casaa.gui.view;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.Popup;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.command.AddRelevanceCommand;
import org.ixtetec.casaa.gui.command.AssignStandardsCommand;
import org.ixtetec.casaa.gui.command.AssignmentToolHelpCommand;
import org.ixtetec.casaa.gui.command.ClearCommand;
import org.ixtetec.casaa.gui.command.ClearLessonPlansCommand;
import org.ixtetec.casaa.gui.command.ClearRelevanceAssignments;
import org.ixtetec.casaa.gui.command.ClearRelevanceTableCommand;
import org.ixtetec.casaa.gui.command.ConfigureCommand;
import org.ixtetec.casaa.gui.command.EvaluateCommand;
import org.ixtetec.casaa.gui.command.ExportIndexedStandardsCommand;
import org.ixtetec.casaa.gui.command.FeedbackCommand;
import org.ixtetec.casaa.gui.command.FeedbackSearchCommand;
import org.ixtetec.casaa.gui.command.LoadStandardsCommand;
import org.ixtetec.casaa.gui.command.ReadRelevanceFileCommand;
import org.ixtetec.casaa.gui.command.RelevanceAssignmentExportCommand;
import org.ixtetec.casaa.gui.command.SaveRelevanceTableCommand;
import org.ixtetec.casaa.gui.command.SelectFileCommand;
import org.ixtetec.casaa.gui.command.SwitchContentCommand;
import org.ixtetec.casaa.gui.command.SwitchSearchTextCommand;
import org.ixtetec.casaa.gui.command.SwitchStandardTextCommand;
import org.ixtetec.casaa.gui.command.ToolExitCommand;
import org.ixtetec.casaa.gui.relevance.RelevanceAssignmentsTableModel;
import org.ixtetec.casaa.gui.results.ResultsTableModel;
import org.ixtetec.casaa.index.StandardsIndexer;
import org.ixtetec.casaa.index.feedback.FeedbackManager;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.casaa.relevance.RelevanceAssignment;
import org.ixtetec.casaa.relevance.RelevanceManager;
import org.ixtetec.casaa.search.ConfigurableFeedbackSearcher;
import org.ixtetec.casaa.search.FeedbackSearcher;
import org.ixtetec.casaa.search.results.StandardResult;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardsManager;
import org.ixtetec.casaa.standards.StandardsTreeModel;
import org.ixtetec.casaa.tt.TTManager;
import org.ixtetec.utils.command.Command;
import org.ixtetec.utils.command.application.ApplicationCommand;
import org.ixtetec.utils.command.help.HelpCommand;
import org.ixtetec.utils.files.FileSearch;
import org.ixtetec.utils.gui.action.CommandAction;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;
import org.ixtetec.utils.xml.XMLHelper;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The commands created during setup each hold this instance, so one AssignmentTool serves its
 * window for the life of the frame. Both constructors need the component tree built before init
 * runs.
 */
public class AssignmentTool {

  /**
   * Tab indices for setSelectedPane. They follow the order in which $$$setupUI$$$ adds the tabs,
   * so "Assign" is 0 and "Learning Resource" is 1. Reordering the addTab calls means updating
   * these values.
   */
  public static final int VIEW_PANE_INDEX = 1;
  public static final int ASSIGN_PANE_INDEX = 0;
  public static final String TEXTTAGGER_SERVER_INPUT_MSG = "Please enter TextTagger server name.";
  /**
   * Property keys handed to ConfigureCommand from the Configure menu, each paired there with its
   * prompt message.
   */
  public static final String TT_SERVER_NAME_KEY = "TT_SERVER_NAME";
  public static final String TT_SERVER_PORT_KEY = "TT_SERVER_PORT";
  /**
   * Property naming the maximum number of result rows. It is read once into displayResultsLength
   * with a default of 20, and that value is also passed to each searcher as its results limit.
   */
  public static final String RESULTS_LIMIT_KEY = AssignmentTool.class.getName() + ".results.limit";
  public static final String TEXTTAGGER_PORT_INPUT_MSG = "Please enter TextTagger server port.";
  public static final String STANDARDS_SOURCE_LOCATION_MSG = "Please enter location of standards " +
                                                             "source files.";
  public static final String INDEX_LOCATION_MSG = "Please enter location of index.";
  /**
   * The lessonPlanDirectory and standardsSource fields read these keys with a default of ".".
   * setStandardsSourceFiles reads the standards key itself with a default of "standards".
   */
  public static final String LESSONPLANS_LOCATION_KEY = AssignmentTool.class.getName() +
                                                        ".lessonplans.location";
  public static final String STANDARDS_SOURCE_LOCATION_KEY = AssignmentTool.class.getName() +
                                                             ".standards.location";
  /**
   * Upper bound of both grade spinners; the lower bound is INVALID_GRADE, so the range is -1 to
   * 12.
   */
  public static final int MAX_GRADE = 12;
  /**
   * Separates the fields that getOutputText joins: author, grade span, ancestor texts and standard
   * text.
   */
  public static final String DLESE_OUTPUT_SEPARATOR = ":";
  /**
   * Results table columns, in the order updateResultsTable fills each row: 0 rank, 1 grade levels,
   * 2 identifier or text, 3 author, 4 topic, 5 score, 6 relevant checkbox.
   */
  public static final int RELEVANT_COLUMN = 6;
  public static final int IDENTIFIER_COLUMN = 2;
  public static final int SCORE_COLUMN = 5;
  /**
   * Entries of the standard text combo box. Only STANDARD_TEXT and DLESE_TEXT are added by
   * default. Development tools add INDEXED_TEXT, TTNG_TEXT and EXPLANATION_TEXT in that order,
   * which puts TTNG_TEXT at index 3, the index showTTNG tests.
   */
  public static final String STANDARD_TEXT = "Brief Text";
  public static final String INDEXED_TEXT = "Indexed Text";
  public static final String DLESE_TEXT = "Full Text";
  public static final String TTNG_TEXT = "TTNG Content";
  public static final String EXPLANATION_TEXT = "Explanation Text";
  /**
   * Entries of the search text combo box. L2L_TEXT and LUCENE_QUERY_TEXT are added only with
   * development tools; otherwise the box is hidden and getSearchTextType reports SEARCH_TEXT.
   */
  public static final String SEARCH_TEXT = "Search Text";
  public static final String L2L_TEXT = "L2L";
  public static final String LUCENE_QUERY_TEXT = "Lucene Query";

  private static Log log = LogFactory.getLog(AssignmentTool.class);

  private static final String FILE_MENU_TEXT = "File";
  private static final String LOAD_STANDARDS_ITEM_TEXT = "Load Standards";
  private static final String EXIT_MENU_ITEM_TEXT = "Exit";
  private static final String INDEX_NAME = "casaa";
  private static final String ASSIGN_BUTTON_ICON = PropertyHolder
      .getProperty(AssignmentTool.class.getName() + ".assign.button.icon", "");
  private static final int ICON_TEXT_GAP = 5;
  private static final String INVALID_ROW_MESSAGE = "Invalid row selected.";
  /**
   * Element name whose first occurrence getOrigTextFromTTNG reads out of the TTNG XML.
   */
  private static final String ORIG_TEXT_TAG = "orig-text";
  /**
   * Spinner value meaning no grade chosen. getStartGrade and getEndGrade also return it when a
   * spinner value is not an Integer.
   */
  private static final int INVALID_GRADE = -1;
  private static final String SHOW_TTNG_KEY = AssignmentTool.class.getName() + ".showTTNG";
  private static final String EXPORT_FEATURE_KEY = AssignmentTool.class.getName() +
                                                   ".export.feature";
  private static final String EXPLAIN_FEATURE_KEY = AssignmentTool.class.getName() +
                                                    ".explain.feature";
  private static final String SHOW_DIAGNOSTICS_KEY = AssignmentTool.class.getName() +
                                                     ".show.diagnostics";
  /**
   * When this property is true (default false), the extra File menu items, the Export menu, the
   * Show Identifier action and the extra combo box entries are created. Those menu fields stay
   * null otherwise, so every method that touches them tests showDevelopmentTools first.
   */
  private static final String SHOW_DEVELOPMENT_MENU_KEY = AssignmentTool.class.getName() +
                                                          ".development.menu";
  /**
   * Shared by all instances to format result scores with exactly four fraction digits, so a score
   * of 0.5 shows as 0.5000, with separators from the default locale.
   */
  private static NumberFormat numberFormatter;

  static {
    numberFormatter = NumberFormat.getInstance();
    numberFormatter.setMinimumFractionDigits(4);
    numberFormatter.setMaximumFractionDigits(4);
  }

  public JRadioButton showResults;
  /**
   * Text of the current search; setSearchText also copies it into the lesson plan pane.
   */
  String searchText;
  private ResultsTableModel resultsModel;
  private JMenuBar menuBar;
  private JTabbedPane mainTabbedPane;
  private StandardsManager manager;
  private StandardsIndexer indexer;
  /**
   * Index directory passed to each ConfigurableFeedbackSearcher built here and named in the
   * create-index prompt; defaults to "index".
   */
  private String indexDir = PropertyHolder
      .getProperty(StandardsIndexer.PROCESSED_STANDARDS_LOCATION, "index");
  private FeedbackSearcher searcher;
  private JFrame mainFrame;
  private JTextField searchField;
  private JButton assignButton;
  private JRadioButton useText;
  private JRadioButton useFile;
  private JTable resultsTable;
  private ButtonGroup useFileTextGroup = new javax.swing.ButtonGroup();
  private ButtonGroup switchContentGroup = new javax.swing.ButtonGroup();
  private JTree standardsTree;
  private JTextPane lessonPlanPane;
  private JTextPane standardPane;
  private JPanel searchTextPanel;
  private JScrollPane tableScrollPane;
  private JLabel standardLabel;
  private JLabel searchTextLabel;
  private String standardsSource = PropertyHolder
      .getProperty(STANDARDS_SOURCE_LOCATION_KEY, ".");
  private Standard currentStandard;
  private String lessonPlanDirectory = PropertyHolder.getProperty(LESSONPLANS_LOCATION_KEY, ".");
  private StandardsTreeModel standardsTreeModel;
  private JScrollPane standardScrollPane;
  private JScrollPane lessonPlanScrollPane;
  private JComboBox textTypeComboBox;
  private JPanel gradeSpinners;
  private JRadioButton showStandards;
  /**
   * Full result array from the last updateResultsTable call. It may hold more entries than the
   * table shows, and table row i maps to element i.
   */
  private StandardResult[] currentResults;
  private JSplitPane stdResultsSplitPane;
  private JScrollPane scrollableStdsPane;
  /**
   * True while setupStandardsManager loads and indexes standards; read through
   * isWaitingOnStandards.
   */
  private boolean waitingOnStandards;
  private JSpinner endSpinner;
  private JSpinner startSpinner;
  private JMenuItem ttMenuItem;
  private JPanel standardTextPanel;
  private JSplitPane textSplitePane;
  private JLabel gradeLabel;
  private JPanel standardsPanel;
  private JPanel assignmentPanel;
  private JPanel searchPanel;
  private JComboBox authorComboBox;
  private JLabel authorLabel;
  private JRadioButton useURL;
  private LessonPlanManager lpManager;
  private RelevanceManager relevanceManager;
  private LessonPlan currentLessonPlan;
  private JComboBox topicsComboBox;
  private JComboBox searchTextComboBox;
  private FeedbackManager feedbackManager;
  private ApplicationCommand assignCommand;
  private static final String READ_RELEVANCE_FILE_ITEM_TEXT = "Read relevance file";
  private static final String FEEDBACK_ITEM_TEXT = "Learn From Assignments";
  private static final String EVALUATE_ITEM_TEXT = "Evaluate";
  private JMenuItem feedbackMenuItem;
  private JMenu fileMenu;
  private JMenu configMenu;
  private JMenuItem evalMenuItem;
  private JMenuItem relevanceMenuItem;
  private boolean showDevelopmentTools = PropertyHolder
      .getBooleanProperty(SHOW_DEVELOPMENT_MENU_KEY, false);
  private JMenu exportMenu;
  private static final String NSES_AUTHOR =
      "National Science Education Standards (NSES)";
  private static final String BR_TAG = "<br>";
  private JButton addRelevanceButton;
  private JRadioButton showIdentifierButton;
  private static final int DISPLAY_TEXT_LENGTH = 250;
  private JButton clearButton;
  /**
   * Row cap for updateResultsTable and the results limit set on each searcher built with it.
   */
  private int displayResultsLength = PropertyHolder.getIntProperty(RESULTS_LIMIT_KEY, 20);
  private JMenuItem clearRelAssignmentsMenuItem;
  private static final String CLEAR_LESSONPLANS_ITEM_TEXT = "Clear Lesson Plans";
  private static final String CLEAR_RELEVANCE_ITEM_TEXT = "Clear Relevance";
  private static final String ASSIGN_ICON_PATH =
      "/toolbarButtonGraphics/general/Search16.gif";
  private static final String CLEAR_SEARCH_ICON_PATH =
      "/toolbarButtonGraphics/general/Refresh16.gif";
  private static final String SAVE_RELEVANCE_ICON_PATH =
      "/toolbarButtonGraphics/general/Save16.gif";
  private static final String ADD_ICON_PATH =
      "/toolbarButtonGraphics/navigation/Forward16.gif";
  private JPanel searchBox;
  private JButton feedbackSearch;
  private FeedbackSearchCommand feedbackCommand;
  private Popup relevancePopup;
  private JTable relevanceTable;
  /**
   * Replaced by a fresh model in setupRelevanceManager, which also installs that model on
   * relevanceTable.
   */
  private RelevanceAssignmentsTableModel relevanceTableModel = new RelevanceAssignmentsTableModel();
  private RelevanceComponent relevanceComponent;
  private JWindow window;
  private static final String HELP_FILE_LOCATION =
      AssignmentTool.class.getName() + ".help.file";
  private JFrame saveRelevanceFrame;
  public static final String USE_FEEDBACK_FIELD_OVERRIDE_KEY =
      AssignmentTool.class.getName() + ".override.feedback";
  private boolean overrideFeedbackButton;
  private JMenuItem clearLessonPlansMenuItem;
  private JButton clearRelevaceTableButton;
  private JButton saveRelevanceTableButton;
  private JScrollPane scrollableRelevancePanel;
  private JPanel relevancePanel;
  private JLabel relevantStandardsLabel;
  private JLabel selectTopicLabel;
  /**
   * Patterns cleanText replaces with a space, filled at the end of init. They go through
   * String.replaceAll, so each entry is a regular expression and matching is case sensitive.
   */
  private Set htmlStrings = new HashSet();

  /**
   * mainFrame must be set before init, because setUpFrame, setupMenuBars and ToolExitCommand all
   * use it.
   */
  public AssignmentTool() {
    super();
    $$$setupUI$$$();
    mainFrame = new JFrame("CASAA Assignment Tool");

    init();
    overrideFeedbackButton = PropertyHolder.getBooleanProperty(USE_FEEDBACK_FIELD_OVERRIDE_KEY,
        true);
  }

  /**
   * Order matters. setUpFrame packs and shows the frame first, so the split panes have a size when
   * proportional divider locations are set later. setupGUIComponents must also come before
   * setUpTools, which enables and disables the menus and buttons it creates.
   */
  private void init() {
    setUpFrame();
    setupGUIComponents();
    setUpTools();
    htmlStrings.add("<BR>");
    htmlStrings.add("nbsp;");
  }

  private void setUpIcons() {
  }

  /**
   * Installs the tabbed pane as content and shows the frame at screen position 250,250. The menu
   * bar is attached afterwards by setupMenuBars.
   */
  private void setUpFrame() {
    mainFrame.setUndecorated(false);
    mainFrame.setContentPane(mainTabbedPane);
    mainFrame.setLocation(250, 250);
    mainFrame.setResizable(true);
    mainFrame.pack();
    mainFrame.show();
  }

  /**
   * setupMenuBars must precede setUpAssignmentPanel, because the latter assigns the ClearCommand
   * action to clearButton, which exists only once the menu bar is built.
   */
  private void setupGUIComponents() {
    setUpIcons();
    setupMenuBars();
    setUpIcons();
    setUpAssignmentPanel();
    setUpIcons();
  }


  /**
   * Each menu item runs its command through a CommandAction. Every command receives this tool, or
   * the frame in the case of Exit, so it can call back into the methods below.
   */
  private void setupMenuBars() {
    menuBar = new JMenuBar();
    fileMenu = new JMenu();
    fileMenu.setText(FILE_MENU_TEXT);
    fileMenu.setMnemonic('f');
    JMenuItem loadStandardsMenuItem = new JMenuItem();
    loadStandardsMenuItem.setText(LOAD_STANDARDS_ITEM_TEXT);
    ApplicationCommand loadStandardsCommand = new LoadStandardsCommand(this);
    loadStandardsMenuItem.setAction(new CommandAction(loadStandardsCommand,
        loadStandardsMenuItem.getText()));
    loadStandardsMenuItem.setMnemonic('s');
    fileMenu.add(loadStandardsMenuItem);
    feedbackMenuItem = new JMenuItem();
    feedbackMenuItem.setText(FEEDBACK_ITEM_TEXT);
    ApplicationCommand feedbackCommand = new FeedbackCommand(this);
    feedbackMenuItem.setAction(new CommandAction(feedbackCommand,
        feedbackMenuItem.getText()));
    fileMenu.add(feedbackMenuItem);
    JMenuItem exitMenuItem = new JMenuItem();
    exitMenuItem.setText(EXIT_MENU_ITEM_TEXT);
    ToolExitCommand command = new ToolExitCommand(mainFrame);
    exitMenuItem.setAction(new CommandAction(command, exitMenuItem.getText()));
    exitMenuItem.setMnemonic('x');
    fileMenu.add(exitMenuItem);
    menuBar.add(fileMenu);
    configMenu = new JMenu("Configure");
    ttMenuItem = new JMenuItem();
    // LinkedHashMap keeps insertion order, so ConfigureCommand receives the server name entry
    // before the port entry.
    Map ttKeys = new LinkedHashMap();
    ttKeys.put(TT_SERVER_NAME_KEY, TEXTTAGGER_SERVER_INPUT_MSG);
    ttKeys.put(TT_SERVER_PORT_KEY, TEXTTAGGER_PORT_INPUT_MSG);
    ttMenuItem.setAction(new CommandAction(new ConfigureCommand(this, ttKeys), "TextTagger Server"));
    configMenu.add(ttMenuItem);
    menuBar.add(configMenu);
    // Items created only inside this block stay null without development tools, and setUpTools
    // checks the same flag before using them.
    if (showDevelopmentTools) {
      relevanceMenuItem = new JMenuItem();
      relevanceMenuItem.setText(READ_RELEVANCE_FILE_ITEM_TEXT);
      ApplicationCommand readRelevanceFileCommand = new ReadRelevanceFileCommand(this);
      relevanceMenuItem.setAction(new CommandAction(readRelevanceFileCommand,
          relevanceMenuItem.getText()));
      fileMenu.add(relevanceMenuItem);
      clearRelAssignmentsMenuItem = new JMenuItem();
      clearRelAssignmentsMenuItem.setText(CLEAR_RELEVANCE_ITEM_TEXT);
      ApplicationCommand clearRelevanceCommand = new ClearRelevanceAssignments(this);
      clearRelAssignmentsMenuItem.setAction(new CommandAction(clearRelevanceCommand,
          clearRelAssignmentsMenuItem.getText()));
      fileMenu.add(clearRelAssignmentsMenuItem);
      clearLessonPlansMenuItem = new JMenuItem();
      clearLessonPlansMenuItem.setText(CLEAR_LESSONPLANS_ITEM_TEXT);
      ApplicationCommand clearLessonPlansCommand = new ClearLessonPlansCommand(this);
      clearLessonPlansMenuItem.setAction(new CommandAction(clearLessonPlansCommand,
          clearLessonPlansMenuItem.getText()));
      fileMenu.add(clearLessonPlansMenuItem);
      evalMenuItem = new JMenuItem();
      evalMenuItem.setText(EVALUATE_ITEM_TEXT);
      ApplicationCommand evaluateCommand = new EvaluateCommand(this);
      evalMenuItem.setAction(new CommandAction(evaluateCommand,
          evalMenuItem.getText()));
      fileMenu.add(evalMenuItem);
      exportMenu = new JMenu("Export");
      JMenuItem exportMenuItem = new JMenuItem("Export Indexed Standards to directory");
      exportMenuItem.setText("Export Indexed Standards");
      ApplicationCommand expStdsCmd = new ExportIndexedStandardsCommand(this);
      exportMenuItem.setAction(new CommandAction(expStdsCmd, exportMenuItem.getText()));
      exportMenu.add(exportMenuItem);
      menuBar.add(exportMenu);
      JMenuItem exportRelMenuItem = new JMenuItem("Export Relevance Assignments Terms.");
      exportRelMenuItem.setText("Export Relevance Assignments Terms.");
      ApplicationCommand relAssignmentsExportCmd =
          new RelevanceAssignmentExportCommand(this);
      exportRelMenuItem.setAction(new CommandAction(relAssignmentsExportCmd, exportRelMenuItem
          .getText()));
      exportMenu.add(exportRelMenuItem);
    }
    // The Clear Search button sits on the menu bar; its ClearCommand action is attached in
    // setUpAssignmentPanel.
    clearButton = new JButton();
    clearButton.setText("Clear Search");
    clearButton.setBorderPainted(false);
    menuBar.add(clearButton);
    clearButton.setLocation(menuBar.getLocation());

    JButton helpButton = new JButton();
    helpButton.setText("Help");
    helpButton.setBorder(null);
    HelpCommand helpCommand = new AssignmentToolHelpCommand(this);
    helpButton.setAction(new CommandAction(helpCommand, helpButton.getText()));
    menuBar.add(helpButton);

    mainFrame.setJMenuBar(menuBar);
  }

  public ApplicationCommand getAssignCommand() {
    return assignCommand;
  }

  /**
   * Configures components already created by $$$setupUI$$$ and setupMenuBars. It binds the results
   * table to a fresh ResultsTableModel, groups the radio buttons, gives each grade spinner its own
   * model and listener, fills the combo boxes, and attaches a command to each control.
   */
  private void setUpAssignmentPanel() {
    resultsModel = new ResultsTableModel();
    resultsTable.setModel(resultsModel);
    // Gives the identifier/text column a 450 pixel preferred width.
    resultsTable.getColumnModel().getColumn(IDENTIFIER_COLUMN).setPreferredWidth(450);
    ListSelectionListener resultsSelectionListener =
        new ResultsSelectionListener(this, resultsTable.getSelectionModel());
    resultsTable.getSelectionModel().addListSelectionListener(resultsSelectionListener);
    // A proportional location of 1.0 gives the whole pane to the standard text panel, hiding the
    // relevance panel until showResultsTable moves the divider to 0.5.
    textSplitePane.setDividerLocation(1.0);
    useText.setMnemonic('t');
    useFile.setMnemonic('e');
    useURL.setMnemonic('u');
    // The group makes URL, File and Terms mutually exclusive, with URL selected first; useFile and
    // useURL report which is active.
    useFileTextGroup.add(useText);
    useFileTextGroup.add(useFile);
    useFileTextGroup.add(useURL);
    useFileTextGroup.setSelected(useURL.getModel(), true);
    useFileTextGroup.setSelected(useFile.getModel(), false);
    useFileTextGroup.setSelected(useText.getModel(), false);
    useText.setEnabled(true);
    showResults.setMnemonic('r');
    showStandards.setMnemonic('d');
    // Browse Standards starts selected here, overriding the Results selection made in
    // $$$setupUI$$$. One SwitchContentCommand serves both buttons and, with development tools, the
    // Show Identifier button, which is in no group and so toggles on its own.
    switchContentGroup.add(showResults);
    switchContentGroup.add(showStandards);
    switchContentGroup.setSelected(showStandards.getModel(), true);
    switchContentGroup.setSelected(showResults.getModel(), false);
    ApplicationCommand switchContentCommand = new SwitchContentCommand(this);
    showResults.setAction(new CommandAction(switchContentCommand, showResults.getText()));
    showStandards.setAction(new CommandAction(switchContentCommand, showStandards.getText()));
    if (showDevelopmentTools) {
      showIdentifierButton.setAction(new CommandAction(switchContentCommand,
          showIdentifierButton.getText()));
    } else {
      showIdentifierButton.setVisible(false);
    }
    // Each spinner gets its own model, because sharing one would tie start and end to the same
    // value. The range is -1 to 12 in steps of 1, starting at -1.
    SpinnerModel model =
        new SpinnerNumberModel(INVALID_GRADE, INVALID_GRADE, MAX_GRADE, 1);
    startSpinner.setModel(model);
    // Keeps end at or above start when start moves: raising start to 5 while end is 4 pushes end
    // to 5. The catch shows a message if the model ever holds a non-Integer value.
    ChangeListener startListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        try {
          int value = ((Integer) startSpinner.getModel().getValue()).intValue();
          int endValue = ((Integer) endSpinner.getModel().getValue()).intValue();
          if (endValue < value) {
            endSpinner.getModel().setValue(new Integer(value));
          }
        } catch (ClassCastException cce) {
          JOptionPane.showMessageDialog(mainFrame, "Start grade must be a number between -1 and 12");
        }
      }
    };
    startSpinner.addChangeListener(startListener);
    model = new SpinnerNumberModel(INVALID_GRADE, INVALID_GRADE, MAX_GRADE, 1);
    endSpinner.setModel(model);
    // Applies the same rule when end moves: lowering end to 2 while start is 5 snaps it back to 5.
    // That setValue fires this listener again, but start and end are then equal, so it stops.
    ChangeListener endListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        try {
          int startValue = ((Integer) startSpinner.getModel().getValue()).intValue();
          int endValue = ((Integer) endSpinner.getModel().getValue()).intValue();
          if (endValue < startValue) {
            endSpinner.getModel().setValue(new Integer(startValue));
          }
        } catch (ClassCastException cce) {
          JOptionPane.showMessageDialog(mainFrame,
              "End grade must be a number higher than or equal to Start grade level.");
        }
      }
    };
    endSpinner.addChangeListener(endListener);
    // Two entries by default and five with development tools; this order fixes the index that
    // showTTNG tests.
    DefaultComboBoxModel textTypeModel = new DefaultComboBoxModel();
    textTypeModel.addElement(STANDARD_TEXT);
    textTypeModel.addElement(DLESE_TEXT);
    if (showDevelopmentTools) {
      textTypeModel.addElement(INDEXED_TEXT);
      textTypeModel.addElement(TTNG_TEXT);
      textTypeModel.addElement(EXPLANATION_TEXT);
    }
    textTypeComboBox.setModel(textTypeModel);
    ApplicationCommand switchStandardTextCommand = new SwitchStandardTextCommand(this);
    textTypeComboBox.setAction(new CommandAction(switchStandardTextCommand,
        "Switch Standard Text."));
    DefaultComboBoxModel searchTextModel = new DefaultComboBoxModel();
    searchTextModel.addElement(SEARCH_TEXT);
    if (showDevelopmentTools) {
      searchTextModel.addElement(L2L_TEXT);
      searchTextModel.addElement(LUCENE_QUERY_TEXT);
    } else {
      searchTextComboBox.setVisible(false);
    }
    searchTextComboBox.setModel(searchTextModel);
    ApplicationCommand switchSearchTextCommand = new SwitchSearchTextCommand(this);
    searchTextComboBox.setAction(new CommandAction(switchSearchTextCommand, "Switch Search Text."));
    ApplicationCommand selectFileCommand = new SelectFileCommand(this);
    useFile.setAction(new CommandAction(selectFileCommand, useFile.getText()));
    // Kept in a field for getAssignCommand. search() also triggers this command by clicking
    // assignButton.
    assignCommand = new AssignStandardsCommand(this);
    assignButton.setAction(new CommandAction(assignCommand, assignButton.getText()));
    assignButton.setMnemonic('a');
    // The "More like this" button; enableFeedbackSearch and disableFeedbackSearch toggle it
    // according to the checked result rows.
    feedbackCommand = new FeedbackSearchCommand(this);
    feedbackSearch.setAction(new CommandAction(feedbackCommand, feedbackSearch.getText()));
    feedbackSearch.setMnemonic('b');
    ClearCommand clearCommand = new ClearCommand(this);
    clearButton.setAction(new CommandAction(clearCommand, clearButton.getText()));
    clearButton.setMnemonic('c');
  }


  /**
   * Resolves path on the classpath through Class.getResource, where a leading slash starts from
   * the classpath root. When the resource is absent it logs an error and returns null, so callers
   * must accept a missing icon.
   */
  private ImageIcon getImageIcon(String path, String description) {
    ImageIcon icon = null;
    URL imgURL = AssignmentTool.class.getResource(path);
    if (imgURL != null) {
      icon = new ImageIcon(imgURL, description);
    } else {
      log.error("Failed to load image icon from @ " + path + " for " + description);
    }
    return icon;
  }

  /**
   * Runs with the wait cursor and with menus and search disabled. It then obtains managers in
   * dependency order: lesson plans only after standards, relevance only after lesson plans,
   * feedback only after relevance. A failure skips the later managers and leaves an explanatory
   * tooltip on the affected menu. Menus and cursor are restored at the end on every path, and
   * reloadTools runs this method again.
   */
  private void setUpTools() {
    setWaitCursor();
    menuBar.setEnabled(false);
    fileMenu.setEnabled(false);
    if (showDevelopmentTools) {
      feedbackMenuItem.setEnabled(false);
      relevanceMenuItem.setEnabled(false);
      evalMenuItem.setEnabled(false);
      exportMenu.setEnabled(false);
    }
    disableSearch();
    TTManager.getInstance();
    if (setupStandardsManager()) {
      if (setupLessonPlansManager()) {
        if (setupRelevanceManager()) {
          if (showDevelopmentTools) {
            relevanceMenuItem.setEnabled(true);
          }
          if (setupFeedbackManager()) {
            feedbackMenuItem.setEnabled(true);
            if (showDevelopmentTools) {
              evalMenuItem.setEnabled(true);
            }
          } else {
            feedbackMenuItem
                .setToolTipText("Failed to set up Feedback manager. Cannot perform feedback.");
          }
        } else {
          feedbackMenuItem
              .setToolTipText("Failed to get relevance manager. Cannot preform evaluation, saves on relevance assignments and feedback.");
        }
      } else {
        fileMenu
            .setToolTipText("Failed to get LessonPlan manager and relevance manager. Cannot preform feedback, evaluation and saves on relevance assignments.");
      }
      // A failure here is only logged. searcher keeps its previous value, null on first start, and
      // the search buttons are still enabled below.
      try {
        searcher = new ConfigurableFeedbackSearcher(indexDir);
        searcher.setResultsLimit(displayResultsLength);
      } catch (Exception e) {
        log.error("Failed to setup searcher.", e);
      }
      enableSearch();
      if (showDevelopmentTools) {
        exportMenu.setEnabled(true);
      }
    } else {
      log.error("Failed to get StandardsManager. Exit tool and check logs.");
    }
    fileMenu.setEnabled(true);
    menuBar.setEnabled(true);
    resetCursor();
  }

  public void resetCursor() {
    mainFrame.setCursor(Cursor.getDefaultCursor());
  }

  public void setWaitCursor() {
    mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public synchronized void disableSearch() {
    assignButton.setEnabled(false);
    feedbackSearch.setEnabled(false);
  }

  /**
   * Returns false only when StandardsManager.getInstance() yields null. Otherwise it loads
   * standards from the database and branches on index and count. With no index and some standards,
   * it offers to index. With no index and no standards, it loads source files, offers to index and
   * saves them to the database. With an index but no standards, it loads and saves without
   * indexing. With both, it does nothing more.
   */
  private boolean setupStandardsManager() {
    boolean success = false;
    manager = StandardsManager.getInstance();
    if (manager != null) {
      setWaitingOnStandards(true);
      manager.loadStandardsFromDB();
      indexer = manager.getIndexer();
      // The source file list must be set before the branches below, which may call
      // loadStandardsFromSourceFiles.
      setStandardsSourceFiles();
      boolean indexExists = manager.indexExists();
      int standardsSize = manager.numStandards();
      if (!indexExists && standardsSize > 0) {
        if (allowIndexing()) {
          manager.indexLoadedStandards();
        } else {
          log.debug("Indexing skipped on user response.");
        }
      } else if (!indexExists && standardsSize <= 0) {
        manager.loadStandardsFromSourceFiles();
        if (allowIndexing()) {
          manager.indexLoadedStandards();
        } else {
          log.debug("Indexing skipped on user response.");
        }
        manager.saveLoadedStandardsToDB();
      } else if (indexExists && standardsSize <= 0) {
        manager.loadStandardsFromSourceFiles();
        manager.saveLoadedStandardsToDB();
      }
      setWaitingOnStandards(false);
      // The filter boxes and tree are filled only after loading and indexing finish, so they
      // reflect the standards just loaded.
      loadAuthorComboBox();
      loadTopicsComboBox();
      setStandardsTreeModel(StandardsTreeModel.getInstance());
      standardsTree.addTreeSelectionListener(new StandardsSelectionListener(this));
      // Passing false reuses the model just installed; showStandardsTree() then switches the view
      // to the tree.
      showStandardsTree(false);
      success = true;
    }
    return success;
  }

  /**
   * Collects the files FileSearch.getFiles returns for extension xml in the directory named by
   * STANDARDS_SOURCE_LOCATION_KEY, default "standards". It does not use the standardsSource field,
   * so setStandardsSource does not affect this list. A null result gives an empty list.
   */
  private void setStandardsSourceFiles() {
    ArrayList sourceFiles = new ArrayList();
    String standardsSourceDir = PropertyHolder
        .getProperty(STANDARDS_SOURCE_LOCATION_KEY, "standards");
    File[] files = FileSearch.getFiles(standardsSourceDir, "xml", false);
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        sourceFiles.add(files[i]);
      }
    }
    manager.setStandardsSourceFiles(sourceFiles);
  }

  /**
   * With custom options, showOptionDialog returns the index of the chosen button. "yes" returns 0,
   * which equals YES_OPTION. "no" returns 1 and closing the dialog returns CLOSED_OPTION, and both
   * give false. "no" is the initially selected choice.
   */
  private boolean allowIndexing() {
    boolean index = false;
    Object[] options = {"yes", "no"};
    int option =
        JOptionPane.showOptionDialog(mainFrame, "No index available @ " + indexDir +
            ". Create index ? ", "Create Index ? ", JOptionPane.YES_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null, options, options[1]);
    if (option == JOptionPane.YES_OPTION) {
      index = true;
    }
    return index;
  }

  /**
   * Rebuilds the author model from manager.getAuthors() and appends "ALL" last; null authors leave
   * only "ALL". DefaultComboBoxModel selects the first element added, so the first author, or
   * "ALL" when there are none, becomes the default selection.
   */
  private void loadAuthorComboBox() {
    DefaultComboBoxModel authorModel = new DefaultComboBoxModel();
    String[] authors = manager.getAuthors();
    if (authors != null) {
      for (int i = 0; i < authors.length; i++) {
        authorModel.addElement(authors[i]);
      }
    }
    authorModel.addElement("ALL");
    authorComboBox.setModel(authorModel);
    authorComboBox.repaint();
  }

  /**
   * Same layout for topics: entries in the set's iteration order, then "ALL" last. getTopics must
   * not return null here.
   */
  private void loadTopicsComboBox() {
    Set topics = manager.getTopics();
    DefaultComboBoxModel topicsModel = new DefaultComboBoxModel();
    Iterator iterator = topics.iterator();
    while (iterator.hasNext()) {
      topicsModel.addElement(iterator.next());
    }
    topicsModel.addElement("ALL");
    topicsComboBox.setModel(topicsModel);
    topicsComboBox.repaint();
  }

  /**
   * Discontiguous selection lets several standards be chosen at once, and
   * getSelectedStandardsFromTree returns all of them.
   */
  public void setStandardsTreeModel(StandardsTreeModel standardsTreeModel) {
    this.standardsTreeModel = standardsTreeModel;
    standardsTree.setModel(standardsTreeModel);
    standardsTree.getSelectionModel()
        .setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
  }

  /**
   * With reload true it fetches StandardsTreeModel.getInstance() again; reloadStandardsView uses
   * this after standards change.
   */
  public void showStandardsTree(boolean reload) {
    if (reload) {
      setStandardsTreeModel(StandardsTreeModel.getInstance());
    }
    showStandardsTree();
  }

  public synchronized void enableSearch() {
    assignButton.setEnabled(true);
    feedbackSearch.setEnabled(true);
  }

  /**
   * Success means getInstance returned without throwing; the returned instance is not
   * null-checked.
   */
  private boolean setupLessonPlansManager() {
    boolean success = false;
    try {
      lpManager = LessonPlanManager.getInstance();
      success = true;
    } catch (Exception e) {
      log.error("Failed to create LessonPlanManager.", e);
    }
    return success;
  }

  /**
   * The relevance table controls are wired even when getInstance throws, so the table still
   * accepts standards and only the returned flag reports the failure. The model created below
   * replaces the one from the field initializer.
   */
  private boolean setupRelevanceManager() {
    boolean success = false;
    try {
      relevanceManager = RelevanceManager.getInstance();
      success = true;
    } catch (Exception e) {
      log.error("Failed to setup RelevanceManager.", e);
    }
    AddRelevanceCommand addRelevanceCommand = new AddRelevanceCommand(this);
    CommandAction addRelevanceAction = new CommandAction(addRelevanceCommand,
        addRelevanceButton.getText());
    addRelevanceButton.setAction(addRelevanceAction);
    relevanceTableModel = new RelevanceAssignmentsTableModel();
    relevanceTable.setModel(relevanceTableModel);
    relevanceTable.getColumnModel().getColumn(0).setPreferredWidth(450);
    ApplicationCommand saveCommand = new SaveRelevanceTableCommand(this);
    saveRelevanceTableButton.setAction(new CommandAction(saveCommand, saveRelevanceTableButton
        .getText()));
    Command clearCommand = new ClearRelevanceTableCommand(this);
    clearRelevaceTableButton.setAction(new CommandAction(clearCommand, clearRelevaceTableButton
        .getText()));
    return success;
  }

  private void switchComponentPanes(Container container) {
    mainFrame.setContentPane(container);
  }

  public Popup getRelevancePopup() {
    return relevancePopup;
  }


  public void showRelevancePopup(boolean show) {
    if (show) {
      saveRelevanceFrame.pack();
      saveRelevanceFrame.show();
    } else {
      saveRelevanceFrame.hide();
      mainFrame.show();
      mainFrame.setEnabled(true);
    }
  }


  /**
   * In this class, editable is true for standards taken from checked search results and false for
   * those read back from a stored assignment in updateRelevanceTable.
   */
  public void addToRelevanceTable(Set standards, boolean editable) {
    relevanceTableModel.addStandards(standards, editable);
    relevanceTable.repaint();
  }

  public void clearRelevanceTable() {
    relevanceTableModel.clear();
    relevanceTable.repaint();
  }

  /**
   * Success means the FeedbackManager constructor did not throw; only then does setUpTools enable
   * the feedback menu item.
   */
  private boolean setupFeedbackManager() {
    boolean success = false;
    try {
      feedbackManager = new FeedbackManager();
      success = true;
    } catch (Exception e) {
      log.error("Failed to load Feedback Manager.", e);
    }
    return success;
  }

  /**
   * Uses the caller's frame instead of creating one; main passes a frame that exits the JVM on
   * close. Otherwise it matches the no-argument constructor.
   */
  public AssignmentTool(JFrame frame) {
    super();
    $$$setupUI$$$();
    mainFrame = frame;

    init();
    overrideFeedbackButton = PropertyHolder.getBooleanProperty(USE_FEEDBACK_FIELD_OVERRIDE_KEY,
        true);
  }

  public LessonPlan getCurrentLessonPlan() {
    return currentLessonPlan;
  }

  public void setCurrentLessonPlan(LessonPlan lp) {
    currentLessonPlan = lp;
  }

  public Standard getCurrentStandard() {
    return currentStandard;
  }

  public void setCurrentStandard(Standard currentStandard) {
    this.currentStandard = currentStandard;
  }

  public FeedbackManager getFeedbackManager() {
    return feedbackManager;
  }

  public String getIndexDir() {
    return indexDir;
  }


  public void setIndexDir(String indexDir) {
    this.indexDir = indexDir;
  }

  public StandardsIndexer getIndexer() {
    return indexer;
  }

  public void setIndexer(StandardsIndexer indexer) {
    this.indexer = indexer;
  }


  public JFrame getMainFrame() {
    return mainFrame;
  }

  public StandardsManager getManager() {
    return manager;
  }

  public void setManager(StandardsManager manager) {
    this.manager = manager;
  }

  public RelevanceManager getRelevanceManager() {
    return relevanceManager;
  }

  public JTable getResultsTable() {
    return resultsTable;
  }

  public JTextField getSearchField() {
    return searchField;
  }

  public String getSearchText() {
    return searchText;
  }

  public String getStandardsSource() {
    return standardsSource;
  }

  public void setStandardsSource(String standardsSource) {
    this.standardsSource = standardsSource;
  }

  public JSplitPane getStdResultsSplitPane() {
    return stdResultsSplitPane;
  }

  public boolean isWaitingOnStandards() {
    return waitingOnStandards;
  }

  public synchronized void setWaitingOnStandards(boolean waitingOnStandards) {
    this.waitingOnStandards = waitingOnStandards;
  }

  public void setSearcher(FeedbackSearcher searcher) {
    this.searcher = searcher;
  }

  /**
   * Maps the selected table row to currentResults, looks the standard up by identifier, copies the
   * result's TTNG onto it and renders it. No results, a row of -1 or past the array, or a null
   * identifier are logged and change nothing. An unknown identifier sets currentStandard to null
   * and leaves the pane unchanged.
   */
  public void displayCurrentStandard() {
    int selectedRow = resultsTable.getSelectedRow();
    if (currentResults != null) {
      if (selectedRow >= 0 && selectedRow < currentResults.length) {
        StandardResult sResult = currentResults[selectedRow];
        String identifier = sResult.getStandardIdentifier();
        if (identifier != null) {
          currentStandard = manager.getStandard(identifier);
          if (currentStandard != null) {
            currentStandard.setTTNG(currentResults[selectedRow].getTTNG());
            doDisplayCurrentStandard();
          } else {
            log.error("No standard found with identifier - " + identifier);
          }
        } else {
          log.error("No identifier found for selected row.");
        }
      } else {
        log.error(INVALID_ROW_MESSAGE + " - " + selectedRow);
      }
    } else {
      log.error("No results to display.");
    }
  }

  /**
   * Requires a non-null currentStandard. The text type box picks the content. Brief Text gives the
   * cleaned standard text, Full Text gives getOutputText, Explanation Text gives the searcher's
   * explanation, and Indexed Text gives the orig-text element of the TTNG XML. Anything else (TTNG
   * Content) gives the raw TTNG. Null content empties the pane.
   */
  public void doDisplayCurrentStandard() {
    String text = "";
    if (showStandardText()) {
      text = cleanText(currentStandard.getText());
    } else if (showOutputText()) {
      text = getOutputText();
    } else if (showExplainText()) {
      text = getExplanationText();
    } else if (showIndexedText()) {
      text = currentStandard.getTTNG();
      if (text != null) {
        text = getOrigTextFromTTNG(text);
      } else {
        log.error("No TTNG content available with document - " + currentStandard.getIdentifier());
      }
    } else {
      text = currentStandard.getTTNG();
    }
    if (text != null) {
      setStandardPaneText(text);
    } else {
      log.error("No content to display for current standard - " + currentStandard.getIdentifier());
      setStandardPaneText("");
    }
  }

  /**
   * text must be non-null. Each pattern in htmlStrings becomes a single space, so "a<BR>b" turns
   * into "a b"; a lower-case "<br>" is not matched.
   */
  private String cleanText(String text) {
    Iterator iterator = htmlStrings.iterator();
    while (iterator.hasNext()) {
      String htmlString = (String) iterator.next();
      text = text.replaceAll(htmlString, " ");
    }
    return text;
  }

  /**
   * Compares the selected entry with equals. The box has a selection once its model is set, since
   * DefaultComboBoxModel selects its first element.
   */
  public boolean showStandardText() {
    boolean showStandardText = false;
    if (textTypeComboBox.getSelectedItem().equals(STANDARD_TEXT)) {
      showStandardText = true;
    }
    return showStandardText;
  }

  private boolean showOutputText() {
    boolean showOutputText = false;
    if (textTypeComboBox.getSelectedItem().equals(DLESE_TEXT)) {
      showOutputText = true;
    }
    return showOutputText;
  }

  /**
   * Builds author:grades:ancestor texts:standard text, printing grade 0 as K. For author A, grades
   * 0 to 4, tree path texts P and Q and standard text T, the result is "A:K-4:P:Q:T". A null
   * author drops the author part and null path texts are skipped. Finally each lower-case <br>
   * becomes StringHelper.LINE_SEP.
   */
  private String getOutputText() {
    StringBuffer sb = new StringBuffer();
    String author = currentStandard.getAuthor();
    if (author != null) {
      sb.append(author).append(DLESE_OUTPUT_SEPARATOR);
    }
    int startGrade = currentStandard.getStartGradeLevel();
    if (startGrade == 0) {
      sb.append("K");
    } else {
      sb.append(startGrade);
    }
    sb.append("-");
    int endGrade = currentStandard.getEndGradeLevel();
    if (endGrade == 0) {
      sb.append("K");
    } else {
      sb.append(endGrade);
    }
    sb.append(DLESE_OUTPUT_SEPARATOR);
    List standards = manager.getTreePath(currentStandard);
    if (standards != null) {
      int size = standards.size();
      for (int i = 0; i < size; i++) {
        Standard standard = (Standard) standards.get(i);
        String text = standard.getText();
        // Only the first path entry of a standard whose author contains the NSES name is trimmed
        // by removeDuplicateNSESText before being appended.
        if (i == 0
              && size >= 1
              && currentStandard.getAuthor().
                  indexOf(NSES_AUTHOR) >= 0) {
          text = removeDuplicateNSESText(text);
        }
        if (text != null) {
          sb.append(text);
          sb.append(DLESE_OUTPUT_SEPARATOR);
        }
      }
    }
    sb.append(currentStandard.getText());
    String outputText = sb.toString();
    outputText = outputText
        .replaceAll(BR_TAG, StringHelper.LINE_SEP);
    return outputText;
  }

  /**
   * Keeps the text up to the start of the third <br> the loop finds. Each search starts eight
   * characters past the previous match's start, the first at offset 8. For
   * "a<br>b<br>c<br>d<br>e<br>f", with tags at 1, 6, 11, 16 and 21, it finds 11, 16 and 21 and
   * returns "a<br>b<br>c<br>d<br>e". If fewer are found, the index ends at -1 and the original
   * text is returned with an error logged.
   */
  private String removeDuplicateNSESText(String text) {
    String returnText = text;
    if (text != null) {
      int index = BR_TAG.length();
      // call index of <br> 3 times on text to remove duplicate text
      for (int j = 0; j < 3; j++) {
        if (index > 0) {
          index = text.indexOf(BR_TAG, index + BR_TAG.length());
        } else {
          log.error("Text: " + text +
              " does not have more than " + (j - 1) + BR_TAG +
              "s.");
          break;
        }
      }
      if (index > 0 && index < text.length()) {
        returnText = text.substring(0, index);
      } else {
        log.error("bad index = " + index);
      }
    } else {
      log.error("Text is null.");
    }
    return returnText;
  }

  private boolean showExplainText() {
    boolean showExplainText = false;
    if (textTypeComboBox.getSelectedItem().equals(EXPLANATION_TEXT)) {
      showExplainText = true;
    }
    return showExplainText;
  }

  /**
   * Asks the searcher to explain the selected result's document number. It returns an empty string
   * when no valid row is selected or the searcher throws IOException.
   */
  private String getExplanationText() {
    int selectedDocno = getSelectedDocno();
    String explanation = "";
    if (selectedDocno >= 0) {
      try {
        explanation = searcher.getExplanation(selectedDocno);
      } catch (IOException e) {
        log.error("Failed to get explanation for - " + selectedDocno, e);
      }
    } else {
      log.error("Invalid docno - " + selectedDocno);
    }
    return explanation;
  }

  /**
   * Returns the docId of the result under the selected row. It returns -1 when there are no
   * results or the selection is -1 or past currentResults; after clearSearchDisplay the array is
   * empty, so every row is out of range.
   */
  public int getSelectedDocno() {
    int docno = -1;
    if (currentResults != null) {
      int selection = resultsTable.getSelectedRow();
      if (selection >= 0 && currentResults.length > selection) {
        docno = currentResults[selection].docId();
      } else {
        log.error("Selected row index outside available results indices.");
      }
    } else {
      log.error("No results available to return select docno from.");
    }
    return docno;
  }


  public boolean showIndexedText() {
    boolean showIndexedText = false;
    if (textTypeComboBox.getSelectedItem().equals(INDEXED_TEXT)) {
      showIndexedText = true;
    }
    return showIndexedText;
  }

  /**
   * Parses the TTNG string into a DOM document and returns the text of its first orig-text
   * element. It returns null when no document or no such element results, and
   * doDisplayCurrentStandard turns that into an empty pane.
   */
  private String getOrigTextFromTTNG(String ttng) {
    String origText = null;
    Document document = XMLHelper.stringToDocument(ttng);
    if (document != null) {
      NodeList nodeList = document.getElementsByTagName(ORIG_TEXT_TAG);
      if (nodeList != null && nodeList.getLength() > 0) {
        origText = XMLHelper.getText(nodeList.item(0));
      } else {
        log.error("Bad ttng xml. No <" + ORIG_TEXT_TAG + "> element found.");
      }
    } else {
      log.error("Failed to convert ttng to XML document.");
    }
    return origText;
  }

  /**
   * Resetting the caret and both scroll bars to 0 shows each new text from its start rather than
   * at the previous scroll position.
   */
  public void setStandardPaneText(String text) {
    standardPane.setText(text);
    standardPane.repaint();
    standardPane.setCaretPosition(0);
    standardScrollPane.getHorizontalScrollBar().setValue(0);
    standardScrollPane.getVerticalScrollBar().setValue(0);
  }

  /**
   * The box is editable, so the value may be typed text not in the list, or the "ALL" entry.
   */
  public String getAuthor() {
    return (String) authorComboBox.getSelectedItem();
  }

  /**
   * Returns INVALID_GRADE (-1) if the spinner holds anything but an Integer; -1 is also the
   * spinner's own minimum.
   */
  public int getEndGrade() {
    int value = INVALID_GRADE;
    try {
      value = ((Integer) endSpinner.getValue()).intValue();
    } catch (ClassCastException cce) {
    }
    return value;
  }

  public LessonPlanManager getLessonPlanManager() {
    return lpManager;
  }

  public String getLessonPlanPaneText() {
    return lessonPlanPane.getText();
  }

  public String getLessonPlansDirectory() {
    return lessonPlanDirectory;
  }

  /**
   * Returns SEARCH_TEXT while the combo box is hidden, which is so whenever development tools are
   * off.
   */
  public String getSearchTextType() {
    String searchTextType = SEARCH_TEXT;
    if (searchTextComboBox.isVisible()) {
      searchTextType = (String) searchTextComboBox.getSelectedItem();
    }
    return searchTextType;
  }


  /**
   * With reload true, it rebuilds the searcher over indexDir with the display limit. If
   * construction throws, the error is logged and the previous searcher is returned. With false it
   * returns the current searcher, which is null if setup never built one.
   */
  public FeedbackSearcher getSearcher(boolean reload) {
    if (reload) {
      try {
        searcher = new ConfigurableFeedbackSearcher(indexDir);
        searcher.setResultsLimit(displayResultsLength);
      } catch (Exception e) {
        log.error("Failed to create standards searcher for indexDir @ " + indexDir, e);
      }
    }
    return searcher;
  }

  public Set getSelectedStandards() {
    return getSelectedStandards(false);
  }

  /**
   * Scans every table row for a checked relevant column and resolves row i through
   * currentResults[i] and the manager. With deselectSelectedStandards true, each checked box is
   * cleared as it is read, so standards moved to the relevance table are not picked again. The Set
   * collapses rows naming the same standard.
   */
  public Set getSelectedStandards(boolean deselectSelectedStandards) {
    Set standards = new HashSet();
    int rows = resultsTable.getRowCount();
    for (int i = 0; i < rows; i++) {
      Boolean relevant = (Boolean) resultsModel.getValueAt(i, RELEVANT_COLUMN);
      if (relevant.booleanValue()) {
        if (deselectSelectedStandards) {
          resultsModel.setValueAt(Boolean.FALSE, i, RELEVANT_COLUMN);
        }

        if (currentResults != null) {
          if (i < currentResults.length) {
            String identifier = currentResults[i].getStandardIdentifier();
            Standard standard = manager.getStandard(identifier);
            if (standard != null) {
              standards.add(standard);
            } else {
              log.error("Bad identifier - " + identifier + ". No standard found.");
            }
          } else {
            log.error("Attempt to access an index greater than the length of current results " +
                currentResults.length + " - " + i);
          }
        } else {
          log.error("Current results is empty.");
        }
      }
    }
    return standards;
  }

  public int getStartGrade() {
    int value = INVALID_GRADE;
    try {
      value = ((Integer) startSpinner.getValue()).intValue();
    } catch (ClassCastException cce) {
    }
    return value;
  }


  public String getTopic() {
    return (String) topicsComboBox.getSelectedItem();
  }

  /**
   * Delegates to the searcher, which must be non-null here.
   */
  public boolean releaseIndex() {
    return searcher.release();
  }

  /**
   * Refreshes the tree model and both filter boxes after the loaded standards change; the new box
   * models select their first entry.
   */
  public void reloadStandardsView() {
    showStandardsTree(true);
    loadAuthorComboBox();
    loadTopicsComboBox();
  }

  public void reloadTools() {
    setUpTools();
  }

  /**
   * Replaces the searcher without calling setResultsLimit. If construction throws, the old
   * searcher stays.
   */
  public void resetSearcher() {
    try {
      searcher = new ConfigurableFeedbackSearcher(indexDir);
    } catch (Exception e) {
      log.error("Failed to reset searcher.", e);
    }
  }

  public void setSearchFieldText(String searchFieldText) {
    searchField.setText(searchFieldText);
  }

  /**
   * Setting the search text also replaces the lesson plan pane's text, so an empty string clears
   * that pane too.
   */
  public void setSearchText(String searchText) {
    this.searchText = searchText;
    setLessonPlanPaneText(this.searchText);
  }

  public void setLessonPlanPaneText(String text) {
    lessonPlanPane.setText(text);
    lessonPlanScrollPane.repaint();
    lessonPlanPane.setCaretPosition(0);
    lessonPlanScrollPane.getHorizontalScrollBar().setValue(0);
    lessonPlanScrollPane.getVerticalScrollBar().setValue(0);
  }

  /**
   * Pass ASSIGN_PANE_INDEX or VIEW_PANE_INDEX.
   */
  public void setSelectedPane(int viewPaneIndex) {
    mainTabbedPane.setSelectedIndex(viewPaneIndex);
  }


  public boolean showResults() {
    return showResults.isSelected();
  }


  /**
   * Switches to the results view. It selects row 0 and rebuilds the rows from currentResults,
   * resetting every relevant checkbox to false. It then collapses the tree side of the split to
   * 0.0 so the table fills it, and opens the relevance panel to half of the text split.
   */
  public void showResultsTable() {
    resultsTable.getSelectionModel().setSelectionInterval(0, 0);
    if (currentResults != null) {
      updateResultsTable(currentResults);
    }
    switchContentGroup.setSelected(showResults.getModel(), true);
    stdResultsSplitPane.setDividerLocation(0.0);
    textSplitePane.setDividerLocation(0.5);
  }

  /**
   * Switches to browsing. It applies the Show Identifier toggle to the tree model, and selects and
   * scrolls to currentStandard if one is set. It makes the tree pane visible (it starts hidden),
   * gives the whole split to the tree, and hides the relevance panel again.
   */
  public void showStandardsTree() {
    if (showStandards.isSelected() == false) {
      showStandards.setSelected(true);
    }
    if (showIdentifierButton.isSelected()) {
      standardsTreeModel.setShowIdentifier(true);
    } else {
      standardsTreeModel.setShowIdentifier(false);
    }
    standardsTree.clearSelection();
    if (currentStandard != null) {
      TreePath treePath = standardsTreeModel.getTreePath(currentStandard.getIdentifier());
      standardsTree.setScrollsOnExpand(true);
      standardsTree.setExpandsSelectedPaths(true);
      standardsTree.scrollPathToVisible(treePath);
      standardsTree.getSelectionModel().setSelectionPath(treePath);
    }
    scrollableStdsPane.setVisible(true);
    switchContentGroup.setSelected(showStandards.getModel(), true);
    stdResultsSplitPane.setDividerLocation(1.0);
    textSplitePane.setDividerLocation(1.0);
  }

  /**
   * Tests the index rather than the text. Index 3 is TTNG_TEXT only when development tools add
   * their three entries; with the two default entries there is no index 3 and this returns false.
   */
  public boolean showTTNG() {
    boolean showTTNG = false;
    if (textTypeComboBox.getSelectedIndex() == 3) {
      showTTNG = true;
    }
    return showTTNG;
  }


  /**
   * Stores the whole array in currentResults but writes at most displayResultsLength rows. With 35
   * results and the default limit of 20, rows 0 to 19 show results[0] to results[19] while
   * currentResults still holds all 35. results must not be null.
   */
  public void updateResultsTable(StandardResult[] results) {
    currentResults = results;
    clearResultsTable();
    int length = results.length < displayResultsLength ? results.length : displayResultsLength;
    int rowIndex = 0;
    for (int i = 0; i < length; i++) {
      int columnIndex = 0;
      // rowIndex is the row count before this write, so after the clear the i-th result lands in
      // row i and column 0 shows its 1-based rank.
      rowIndex = resultsTable.getRowCount();
      resultsTable.setValueAt(String.valueOf(rowIndex + 1), rowIndex, columnIndex++);
      resultsTable.setValueAt(results[i].getGradeLevels(), rowIndex, columnIndex++);
      // Column 2 holds the identifier when Show Identifier is selected. Otherwise it holds the
      // standard's text, which is null when the identifier is unknown.
      if (showIdentifierButton.isSelected()) {
        resultsTable.setValueAt(results[i].getStandardIdentifier(), rowIndex, columnIndex++);
      } else {
        String standardText = getStandardDisplayText(results[i].getStandardIdentifier());
        resultsTable.setValueAt(standardText, rowIndex, columnIndex++);
      }
      resultsTable.setValueAt(results[i].getAuthor(), rowIndex, columnIndex++);
      resultsTable.setValueAt(results[i].getTopic(), rowIndex, columnIndex++);
      String score = numberFormatter.format(results[i].getScore());
      resultsTable.setValueAt(score, rowIndex, columnIndex++);
      resultsTable.setValueAt(Boolean.FALSE, rowIndex, columnIndex);
    }
  }

  /**
   * Returns the full standard text for the identifier, or null with an error logged when the
   * standard or its text is missing.
   */
  private String getStandardDisplayText(String standardIdentifier) {
    String displayText = null;
    Standard standard = manager.getStandard(standardIdentifier);
    if (standard != null) {
      String text = standard.getText();
      if (text != null) {
        displayText = text;
      } else {
        log.error("No text available for standard identifier - " + standardIdentifier);
      }
    } else {
      log.error("No standard found for identifier - " + standardIdentifier);
    }
    return displayText;
  }

  /**
   * The null check lets this run before setUpAssignmentPanel has created the model and table
   * binding.
   */
  public void clearResultsTable() {
    if (resultsModel != null && resultsTable != null) {
      resultsTable.removeAll();
      resultsModel.clear();
      resultsTable.repaint();
    }
  }


  public boolean useFile() {
    return useFile.isSelected();
  }

  public boolean useURL() {
    return useURL.isSelected();
  }


  /**
   * Loads properties and registers the data.dir and kb.dir substitutions, defaulting to ./data and
   * ./kb, before the tool is built, because its field initializers and setup read properties.
   */
  public static void main(String[] args) {
    PropertyHolder.loadProperties();
    PropertyHolder.addPropertySubstitution("data.dir",
        PropertyHolder.getProperty("data.dir", "./data"));
    PropertyHolder.addPropertySubstitution("kb.dir",
        PropertyHolder.getProperty("kb.dir", "./kb"));
    JFrame frame = new JFrame("CASAA Assignment Tool");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    new AssignmentTool(frame);
  }

  public void setUseText(boolean value) {
    useText.setSelected(value);
  }

  /**
   * Runs the assign command through the button just as a click would. DefaultButtonModel ignores
   * presses on a disabled button, so nothing happens while disableSearch is in effect.
   */
  public void search() {
    assignButton.doClick();
  }


  public void setUseUrl(boolean value) {
    useURL.setSelected(true);
  }

  public void setAuthorComboBox(String author) {
    authorComboBox.setSelectedItem(author);
  }

  public void setTopicComboBox(String topic) {
    topicsComboBox.setSelectedItem(topic);
  }

  /**
   * Collects the standard behind the last component of each selected path. Nodes without a
   * standard are logged and skipped, and no selection gives an empty set.
   */
  public Set getSelectedStandardsFromTree() {
    Set selectedStandards = new HashSet();
    TreePath[] treePaths = standardsTree.getSelectionPaths();
    if (treePaths != null) {
      for (int i = 0; i < treePaths.length; i++) {
        TreePath treePath = treePaths[i];
        StandardsTreeModel.StandardsTreeNode treeNode =
            (StandardsTreeModel.StandardsTreeNode) treePath.getLastPathComponent();
        if (treeNode != null) {
          Standard standard = treeNode.getStandard();
          if (standard != null) {
            selectedStandards.add(standard);
          } else {
            log.error("No standard found for tree node - " + treeNode.getText());
          }
        } else {
          log.error("Standards Tree Node is null.");
        }
      }
    } else {
      log.error("No paths selected.");
    }
    return selectedStandards;
  }

  /**
   * Resets the results, both text panes, the search text and field, and the current lesson plan.
   * currentResults becomes an empty array rather than null, so later row lookups report an
   * out-of-range row instead of missing results.
   */
  public void clearSearchDisplay() {
    clearResultsTable();
    setStandardPaneText("");
    setLessonPlanPaneText("");
    setSearchText("");
    setSearchFieldText("");
    currentResults = new StandardResult[0];
    currentLessonPlan = null;
  }

  public void setStartGrade(int startGrade) {
    startSpinner.setValue(new Integer(startGrade));
  }

  public void setEndGrade(int endGrade) {
    endSpinner.setValue(new Integer(endGrade));
  }


  /**
   * Enables "More like this" only while at least one result row is checked.
   */
  public void enableFeedbackSearch() {
    Set selectedStandards = getSelectedStandards();
    if (selectedStandards == null || selectedStandards.isEmpty()) {
      feedbackSearch.setEnabled(false);
    } else {
      feedbackSearch.setEnabled(true);
    }
  }

  public void disableFeedbackSearch() {
    feedbackSearch.setEnabled(false);
  }


  /**
   * Moves checked results into the relevance table as editable rows and unchecks them; when none
   * are checked it logs and adds nothing.
   */
  public void addSelectedStandardsToRelevanceTable() {
    Set standards = getSelectedStandards(true);
    if (standards == null || standards.isEmpty()) {
      log.error("No standards selected to add to relevance table.");
    } else {
      addToRelevanceTable(standards, true);
    }
  }

  /**
   * Saves the standards in selected relevance rows against currentLessonPlan through the relevance
   * manager and reports the outcome in a dialog. A return of 0 or less, or any exception, shows an
   * error dialog instead. The relevance table is cleared afterwards in every case, including a
   * missing lesson plan.
   */
  public void saveSelectedRelevanceAssignments() {
    Set standards = new HashSet();
    int rowCount = relevanceTableModel.getRowCount();
    for (int i = 0; i < rowCount; i++) {
      if (relevanceTableModel.isRowSelected(i)) {
        standards.add(relevanceTableModel.getStandard(i));
      }
    }
    if (currentLessonPlan != null) {
      try {
        int added = relevanceManager.addRelevanceAssignment(currentLessonPlan, standards);
        if (added > 0) {
          JOptionPane.showMessageDialog(mainFrame, "Added " + standards.size() + " standards.");
        } else {
          JOptionPane.showMessageDialog(mainFrame, "Failed to add relevance assignment to " +
              "database.", "Failure Message", JOptionPane.ERROR_MESSAGE);
        }
      } catch (Exception e) {
        log.error("Failed to add relevance assignment to database.", e);
        JOptionPane.showMessageDialog(mainFrame, "Failed to add relevance assignments to database.",
            "Failure Message",
            JOptionPane.ERROR_MESSAGE);
      }
    } else {
      log.error("Invalid lessonplan. Cannot add null or non-url based lessonplans to database.");
      JOptionPane.showMessageDialog(mainFrame, "Failed to get current lessonplan. No valid URL " +
          "was used for assignments.");
    }
    clearRelevanceTable();
  }

  /**
   * Treats a missing model as empty.
   */
  public boolean isRelevanceTableEmpty() {
    boolean isEmpty = true;
    if (relevanceTableModel != null) {
      isEmpty = relevanceTableModel.isEmpty();
    } else {
      log.error("RelevanceTableModel is null.");
    }
    return isEmpty;
  }

  /**
   * Takes the path from the help file property, defaulting to ../docs/help.txt resolved against
   * the working directory; the file is not checked for existence.
   */
  public File getHelpFile() {
    String helpFile = PropertyHolder.getProperty(HELP_FILE_LOCATION, "../docs/help.txt");
    return new File(helpFile);
  }


  /**
   * Adds the standards of the stored assignment for lessonPlan as read-only rows. When no
   * assignment exists, nothing is added.
   */
  public void updateRelevanceTable(LessonPlan lessonPlan) {
    RelevanceAssignment rAssignment = relevanceManager.getRelevanceAssignment(lessonPlan);
    if (rAssignment != null) {
      Set standards = rAssignment.getRelStandards();
      addToRelevanceTable(standards, false);
    }
  }

  /**
   * Creates the form components and lays them out.
   */
  private void $$$setupUI$$$() {
    // The order of addTab calls here fixes ASSIGN_PANE_INDEX at 0 and VIEW_PANE_INDEX at 1. The
    // Assign tab is a 2 by 3 grid: row 0 holds the search panel across all columns, and row 1
    // holds the standards panel, a spacer and the text split pane.
    mainTabbedPane = new JTabbedPane();
    mainTabbedPane.setOpaque(true);
    assignmentPanel = new JPanel();
    assignmentPanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1));
    mainTabbedPane.addTab("Assign", assignmentPanel);
    standardsPanel = new JPanel();
    standardsPanel.setLayout(new GridLayoutManager(2, 6, new Insets(0, 0, 0, 0), -1, -1));
    assignmentPanel.add(standardsPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    // Left side is the standards tree and right side the results table; showStandardsTree and
    // showResultsTable move the divider to give one of them the width.
    stdResultsSplitPane = new JSplitPane();
    stdResultsSplitPane.setDividerLocation(0);
    stdResultsSplitPane.setDividerSize(1);
    standardsPanel.add(stdResultsSplitPane, new GridConstraints(1, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null));
    tableScrollPane = new JScrollPane();
    tableScrollPane.setAutoscrolls(true);
    stdResultsSplitPane.setRightComponent(tableScrollPane);
    resultsTable = new JTable();
    resultsTable.setAutoscrolls(false);
    tableScrollPane.setViewportView(resultsTable);
    scrollableStdsPane = new JScrollPane();
    // The tree pane starts hidden and disabled until showStandardsTree makes it visible.
    scrollableStdsPane.setEnabled(false);
    scrollableStdsPane.setVisible(false);
    stdResultsSplitPane.setLeftComponent(scrollableStdsPane);
    standardsTree = new JTree();
    standardsTree.setAutoscrolls(true);
    scrollableStdsPane.setViewportView(standardsTree);
    showResults = new JRadioButton();
    // Results starts selected here, but setUpAssignmentPanel later selects Browse Standards
    // instead.
    showResults.setSelected(true);
    showResults.setText("Results");
    showResults.setToolTipText("Use text in search field to find relevant standards.");
    standardsPanel.add(showResults, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    addRelevanceButton = new JButton();
    addRelevanceButton.setText("Add Relevance");
    standardsPanel.add(addRelevanceButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    standardsPanel.add(spacer1, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    showStandards = new JRadioButton();
    showStandards.setSelected(false);
    showStandards.setText("Browse Standards");
    showStandards.setToolTipText("Use Selected File for finding relevant standards.");
    standardsPanel.add(showStandards, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    showIdentifierButton = new JRadioButton();
    showIdentifierButton.setText("Show Identifier");
    showIdentifierButton.setToolTipText("Show Identifier");
    standardsPanel.add(showIdentifierButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer2 = new Spacer();
    assignmentPanel.add(spacer2, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    // The top holds the standard text panel and the bottom the relevance panel;
    // setUpAssignmentPanel and the show methods reset this divider.
    textSplitePane = new JSplitPane();
    textSplitePane.setDividerLocation(47);
    textSplitePane.setDividerSize(1);
    textSplitePane.setOrientation(0);
    assignmentPanel.add(textSplitePane, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null));
    standardTextPanel = new JPanel();
    standardTextPanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1));
    textSplitePane.setLeftComponent(standardTextPanel);
    standardLabel = new JLabel();
    standardLabel.setText("Standard Text");
    standardTextPanel.add(standardLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    standardScrollPane = new JScrollPane();
    standardTextPanel.add(standardScrollPane, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    standardPane = new JTextPane();
    standardScrollPane.setViewportView(standardPane);
    textTypeComboBox = new JComboBox();
    standardTextPanel.add(textTypeComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer3 = new Spacer();
    standardTextPanel.add(spacer3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    scrollableRelevancePanel = new JScrollPane();
    textSplitePane.setRightComponent(scrollableRelevancePanel);
    relevancePanel = new JPanel();
    relevancePanel.setLayout(new GridLayoutManager(3, 4, new Insets(0, 0, 0, 0), -1, -1));
    scrollableRelevancePanel.setViewportView(relevancePanel);
    // Relevance table with Save and Clear buttons beneath it; setupRelevanceManager installs the
    // table model and the button actions.
    relevanceTable = new JTable();
    relevancePanel.add(relevanceTable, new GridConstraints(1, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null));
    clearRelevaceTableButton = new JButton();
    clearRelevaceTableButton.setSelected(false);
    clearRelevaceTableButton.setText("Clear");
    relevancePanel.add(clearRelevaceTableButton, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    saveRelevanceTableButton = new JButton();
    saveRelevanceTableButton.setText("Save");
    relevancePanel.add(saveRelevanceTableButton, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer4 = new Spacer();
    relevancePanel.add(spacer4, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    relevantStandardsLabel = new JLabel();
    relevantStandardsLabel.setText("Selected Standards");
    relevancePanel.add(relevantStandardsLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer5 = new Spacer();
    relevancePanel.add(spacer5, new GridConstraints(0, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    // Search controls sit in a 3 by 12 grid. Row 0 holds labels. Row 1 holds the input mode
    // radios, grade spinners, and topic and author boxes. Row 2 holds the search box across all
    // columns.
    searchPanel = new JPanel();
    searchPanel.setLayout(new GridLayoutManager(3, 12, new Insets(0, 0, 0, 0), -1, -1));
    assignmentPanel.add(searchPanel, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    gradeLabel = new JLabel();
    gradeLabel.setText("Set Grade Levels");
    gradeLabel.setToolTipText("Select start and end grade levels.");
    gradeLabel.setVerticalAlignment(3);
    searchPanel.add(gradeLabel, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    gradeSpinners = new JPanel();
    gradeSpinners.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
    gradeSpinners.setToolTipText("Set start grade level to -1 to ignore grade matches.");
    searchPanel.add(gradeSpinners, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    // The end spinner goes in column 1 and the start spinner in column 0, so start appears on the
    // left although it is created second.
    endSpinner = new JSpinner();
    endSpinner.setName("End Grade");
    endSpinner.setOpaque(false);
    gradeSpinners.add(endSpinner, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, null, null));
    startSpinner = new JSpinner();
    startSpinner.setName("Start Grade");
    startSpinner.setOpaque(false);
    gradeSpinners.add(startSpinner, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, null, null));
    final Spacer spacer6 = new Spacer();
    searchPanel.add(spacer6, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    // The topic and author boxes are editable, so getTopic and getAuthor can return typed values
    // that are not in their lists.
    topicsComboBox = new JComboBox();
    topicsComboBox.setEditable(true);
    topicsComboBox.setToolTipText("Select topic of standards");
    searchPanel.add(topicsComboBox, new GridConstraints(1, 4, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer7 = new Spacer();
    searchPanel.add(spacer7, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    authorComboBox = new JComboBox();
    authorComboBox.setEditable(true);
    searchPanel.add(authorComboBox, new GridConstraints(1, 7, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer8 = new Spacer();
    searchPanel.add(spacer8, new GridConstraints(1, 11, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    selectTopicLabel = new JLabel();
    selectTopicLabel.setText("Select Topic");
    searchPanel.add(selectTopicLabel, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer9 = new Spacer();
    searchPanel.add(spacer9, new GridConstraints(0, 9, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    authorLabel = new JLabel();
    authorLabel.setHorizontalTextPosition(0);
    authorLabel.setIconTextGap(0);
    authorLabel.setText("Select Standard Source");
    searchPanel.add(authorLabel, new GridConstraints(0, 8, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer10 = new Spacer();
    searchPanel.add(spacer10, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final Spacer spacer11 = new Spacer();
    searchPanel.add(spacer11, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    // URL is the initial input mode, matching the group selection made in setUpAssignmentPanel.
    useURL = new JRadioButton();
    useURL.setSelected(true);
    useURL.setText("URL");
    searchPanel.add(useURL, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    useFile = new JRadioButton();
    useFile.setSelected(false);
    useFile.setText("File");
    useFile.setToolTipText("Use Selected File for finding relevant standards.");
    useFile.setVerticalAlignment(3);
    searchPanel.add(useFile, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    useText = new JRadioButton();
    useText.setText("Terms");
    useText.setToolTipText("Use text in search field to find relevant standards.");
    useText.setVerticalAlignment(3);
    searchPanel.add(useText, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    searchBox = new JPanel();
    searchBox.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1));
    searchPanel.add(searchBox, new GridConstraints(2, 0, 1, 12, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    // The search box row holds the text field, the Assign and More like this buttons, then a
    // spacer that takes the spare width.
    searchField = new JTextField();
    searchBox.add(searchField, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
    final Spacer spacer12 = new Spacer();
    searchBox.add(spacer12, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    assignButton = new JButton();
    assignButton.setBorderPainted(true);
    assignButton.setContentAreaFilled(true);
    assignButton.setFocusCycleRoot(false);
    assignButton.setLabel("Assign");
    assignButton.setOpaque(true);
    assignButton.setText("Assign");
    assignButton.setToolTipText("Assign Standards");
    assignButton.setVerticalAlignment(3);
    searchBox.add(assignButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    feedbackSearch = new JButton();
    feedbackSearch.setText("More like this");
    searchBox.add(feedbackSearch, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    // Second tab, shown by setSelectedPane(VIEW_PANE_INDEX), displays the learning resource text
    // set through setLessonPlanPaneText.
    searchTextPanel = new JPanel();
    searchTextPanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1));
    mainTabbedPane.addTab("Learning Resource", searchTextPanel);
    lessonPlanScrollPane = new JScrollPane();
    searchTextPanel.add(lessonPlanScrollPane, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    lessonPlanPane = new JTextPane();
    lessonPlanScrollPane.setViewportView(lessonPlanPane);
    final Spacer spacer13 = new Spacer();
    searchTextPanel.add(spacer13, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    searchTextLabel = new JLabel();
    searchTextLabel.setText("Learning Resource Content");
    searchTextPanel.add(searchTextLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    // setUpAssignmentPanel fills this search text type selector and hides it without development
    // tools.
    searchTextComboBox = new JComboBox();
    searchTextPanel.add(searchTextComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }
}
