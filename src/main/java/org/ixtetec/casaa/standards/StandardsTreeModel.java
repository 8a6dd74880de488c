/*
 * Builds a fixed Swing tree over the standards held by StandardsManager: a synthetic root, one
 * node per topic, one node per author under every topic, and under each author node the root
 * standards whose topic and author match, each standard node building its own subtree from the
 * standard's children. Every node is also entered in a map keyed by identifier (or "topic:author"
 * for author nodes), which getTreeNode and getTreePath use to find nodes and rebuild paths.
 * getInstance runs init, which builds in that order, then prunes author nodes that received no
 * standards and sorts the standards below each author. Listener and edit methods do nothing, so
 * views are never told about changes. Node labels come from toString, which either shows the
 * identifier or a grade-prefixed text cut to a configured length, depending on the model's
 * showIdentifier flag.
 */
package org.ixtetec.casaa.standards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.Constants;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;

public class StandardsTreeModel implements TreeModel, Cloneable{

    public static final String DISPLAY_TEXT_LENGTH_KEY = StandardsTreeModel.class.getName()+".display.text.length";
    /**
     * Label length limit read from the property named by the key above, 50 when the property gives
     * none; toString(false) cuts longer labels and appends "...".
     */
    public static final int DISPLAY_TEXT_LENGTH = PropertyHolder.getIntProperty(DISPLAY_TEXT_LENGTH_KEY, 50);

    private static Log log = LogFactory.getLog(StandardsTreeModel.class);

    private static final String ROOT_IDENTIFIER = "_ROOT_";
    private static final String ROOT_TEXT = "ROOT";
    private static StandardsTreeModel standardsTreeModel;

    /**
     * Creates and fully builds a new model on every call; the static standardsTreeModel field is
     * not consulted or set here.
     */
    public static StandardsTreeModel getInstance(){
        StandardsTreeModel standardsTreeModel = new StandardsTreeModel();
        standardsTreeModel.init();
        return standardsTreeModel;
    }

    /**
     * Fetched when the model is constructed; init uses it for topics, authors and roots, and node
     * getDLESEText uses it for ancestor paths.
     */
    StandardsManager manager = StandardsManager.getInstance();

    /**
     * Identifier to node lookup: "_ROOT_" for the root, the topic string for topic nodes,
     * "topic:author" for author nodes, and standard identifiers for standards and their
     * descendants; a repeated key keeps the last node put.
     */
    private Map nodes = new HashMap();

    /**
     * Non-static inner class, so nodes register themselves in the model's nodes map and read the
     * model's showIdentifier flag. Constructing one recursively builds the whole subtree of its
     * Standard.
     */
    public class StandardsTreeNode implements TreeNode, Comparable, Cloneable{

        private static final String BR_TAG = "<br>";

        /**
         * The children vector is copied but still holds the same child nodes, and the parent is
         * cloned, which in turn clones its own parent up to the root. Returns null, after logging,
         * if super.clone fails.
         */
        public Object clone() {
            StandardsTreeNode newNode = null;
            try{
                newNode = (StandardsTreeNode)super.clone();
                newNode.children = (Vector)children.clone();
                if(parent != null){
                    newNode.parent = (StandardsTreeNode)parent.clone();
                }
            }
            catch(CloneNotSupportedException cnse){
                log.error("Clone not supported.", cnse);
            }
            return newNode;
        }

        private static final char DLESE_OUTPUT_SEPARATOR = ':';

        public Standard standard;

        /**
         * Cached child count reported by getChildCount; it is set from the standard's children in
         * init and then adjusted by hand wherever the model adds or prunes children, so it must be
         * kept in step with the children vector.
         */
        private int count;

        public Standard getStandard() {
            return standard;
        }

        private boolean isLeaf = false;

        private StandardsTreeNode parent;

        Vector children = new Vector();

        private String text;

        private String id;

        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public StandardsTreeNode(Standard standard) {
            this.standard = standard;
            init();
        }

        /**
         * Each child is fully built, with its own descendants registered, before it is attached
         * here, so the map fills depth first. name is taken from toString(false) at this point, so
         * it holds the display text, not the identifier, whatever the model's flag.
         */
        private void init(){
            id = standard.getIdentifier();
            text = standard.getText();
            List children = standard.getChildren();
            StandardsTreeNode childNode;
            if(children != null){
                int size = children.size();
                for(int i= 0; i< size; i++){
                    Standard child = (Standard)children.get(i);
                    String childIdentifier = child.getIdentifier();
                    childNode = null;
                    childNode = new StandardsTreeNode(child);
                    childNode.parent=this;
                    if(childNode != null){
                        nodes.put(childIdentifier, childNode);
                    }
                    if(childNode != null){
                        this.children.add(childNode);
                    }
                }
                count = this.children.size();
            }
            // A standard without children yields a leaf; the model later resets isLeaf to false on
            // root, topic and author nodes because it attaches their children after construction.
            if(count == 0){
                isLeaf = true;
            }
            else{
                isLeaf = false;
            }
            name = toString(false);
        }

        public String getText() {
            return standard.getText();
        }

        /**
         * Produces "author:start-end:ancestor texts:own text", where a grade equal to Standard.K
         * prints as "K". Example: author "X", grades K and 4, one path text "A", own text "B"
         * gives "X:K-4:A:B"; every "<br>" is then turned into the line separator.
         */
        public String getDLESEText() {
            Standard currentStandard = standard;
            StringBuffer sb = new StringBuffer();
            String author = currentStandard.getAuthor();
            if(author != null){
                sb.append(author).append(DLESE_OUTPUT_SEPARATOR);
            }
            
            int startGrade = currentStandard.getStartGradeLevel();
            if(startGrade == Standard.K){
                sb.append("K");
            }
            else{
                sb.append(startGrade);
            }
            sb.append("-");
            int endGrade = currentStandard.getEndGradeLevel();
            if(endGrade == Standard.K){
                sb.append("K");
            }
            else{
                sb.append(endGrade);
            }
            sb.append(DLESE_OUTPUT_SEPARATOR);
            List standards = manager.getTreePath(currentStandard);
            if(standards != null){
                int size = standards.size();
                for(int i=0; i<size; i++){
                    Standard standard = (Standard)standards.get(i);
                    String text = standard.getText();
                    // Only the first text on the path of a standard whose author contains
                    // Constants.NSES_AUTHOR is trimmed; a path text that is null is skipped
                    // together with its separator.
                    if(i==0 && size >= 1 && author != null &&
                       author.indexOf(Constants.NSES_AUTHOR)>=0){
                        text = removeDuplicateNSESText(text);
                    }
                    if(text != null){
                        sb.append(text);
                        sb.append(DLESE_OUTPUT_SEPARATOR);
                    }
                }
            }
            sb.append(currentStandard.getText());
            String outputText = sb.toString();
            outputText = outputText.replaceAll(BR_TAG, StringHelper.LINE_SEP);
            return outputText;
        }

        /**
         * Searches start at position 8 (twice the tag length), so a "<br>" in the first characters
         * is ignored, and each following search starts 4 past the last hit. The text is cut before
         * the third hit. Example: "abcdefgh<br>x<br>y<br>z" finds tags at 8, 13 and 18 and returns
         * "abcdefgh<br>x<br>y".
         */
        private String removeDuplicateNSESText(String text){
            String returnText = text;
            if(text != null){
                int index = BR_TAG.length();
                for(int j=0; j<3; j++){
                    // A failed search leaves index at -1, so the next pass logs and stops; if
                    // fewer than three tags are found the original text is returned unchanged
                    // after a second log entry.
                    if(index>0){
                        index = text.indexOf(BR_TAG, index+BR_TAG.length());
                    }
                    else{
                        log.error("Text: "+text+" does not have more than "+(j-1)+BR_TAG+"s.");
                        break;
                    }
                }
                if(index >0 && index < text.length()){
                    returnText=text.substring(0, index);
                }
                else{
                    log.error("bad index = "+index);
                }
            }
            else{
                log.error("Text is null.");
            }
            return returnText;
        }

        /**
         * Returns the cached count, not children.size(), so it is only right while count has been
         * updated along with the vector.
         */
        public int getChildCount() {
            return count;
        }

        public boolean getAllowsChildren() {
            return false;
        }

        public boolean isLeaf() {
            return isLeaf;
        }

        public Enumeration children() {
            return children.elements();
        }

        public TreeNode getParent() {
            return parent;
        }

        /**
         * An index at or past the end gives null rather than an exception; a negative index
         * reaches Vector.get, which throws.
         */
        public TreeNode getChildAt(int childIndex) {
            StandardsTreeNode childNode = null;
            if(childIndex < children.size()){
                childNode = (StandardsTreeNode)children.get(childIndex);
            }
            return childNode;
        }

        public int getIndex(TreeNode node) {
            return children.indexOf(node);
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Reads the enclosing model's showIdentifier, so setShowIdentifier on the model switches
         * the label of every node at once.
         */
        public String toString(){
            return toString(showIdentifier);
        }

        /**
         * For standards whose author contains Constants.NSES_AUTHOR, returns the text from
         * "Content Standard" up to, but not including, the next ":". Example: "Content Standard A:
         * Inquiry" gives "Content Standard A". Other authors, or texts without both parts, give
         * null. It reads the node's own text field, which setText can change.
         */
        public String getContentStandardString(){
            String contentStandardString = null;
            if(standard != null){
                String author = standard.getAuthor();
                if(author != null && author.indexOf(Constants.NSES_AUTHOR)>=0){
                    int index = text.indexOf("Content Standard");
                    if(index >= 0){
                        int endIndex = text.indexOf(":", index);
                        if(endIndex > 0){
                            contentStandardString = text.substring(index, endIndex);
                        }
                    }
                }
            }
            return contentStandardString;
        }

        /**
         * Example with grades 5 and 8 and text "Content Standard A: Inquiry<br>skills": the label
         * is removed from the text and moved to the front, giving "5-8:Content Standard A  :
         * Inquiry skills". Grades print as plain numbers here, unlike getDLESEText. replaceAll
         * treats the label as a regular expression, and the result is cut to DISPLAY_TEXT_LENGTH
         * characters plus "...".
         */
        public String toString(boolean showIdentifier){
            String displayText;
            if(!showIdentifier){
                displayText = text;
                String contentStandardString = getContentStandardString();
                if(contentStandardString != null){
                    displayText = text.replaceAll(contentStandardString, " ");
                    displayText = contentStandardString+" "+displayText;
                }
                displayText = standard.getStartGradeLevel()+"-"+standard.getEndGradeLevel()+":"+displayText;
                displayText = displayText.replaceAll(BR_TAG, " ");
                if(displayText.length() > DISPLAY_TEXT_LENGTH){
                    displayText = displayText.substring(0, DISPLAY_TEXT_LENGTH)+"...";
                }
            }
            else{
                String identifier = standard.getIdentifier();
                displayText = identifier;
            }
            return displayText;
        }

        /**
         * Orders by start grade, then end grade, then the leading number before the first "." when
         * both texts have one and they differ. Next, for NSES texts that both carry a "Content
         * Standard ...:" label, it compares the labels, then the full text. It returns 0 only when
         * either text is null.
         */
        public int compareTo(Object o) {
            StandardsTreeNode node = (StandardsTreeNode)o;
            Standard standard = node.getStandard();
            if(standard != null && this.standard != null){
                int nodeStartGrade = standard.getStartGradeLevel();
                if(nodeStartGrade != this.standard.getStartGradeLevel()){
                    return this.standard.getStartGradeLevel() > nodeStartGrade ? 1 : -1;
                }
                else{
                    int nodeEndGrade = standard.getEndGradeLevel();
                    if(this.standard.getEndGradeLevel() != nodeEndGrade){
                        return this.standard.getEndGradeLevel() > nodeEndGrade ? 1 : -1;
                    }
                    else{
                        int textNumber = getTextNumber();
                        int nodeTextNumber = node.getTextNumber();
                        if(textNumber != -1 && nodeTextNumber != -1 && textNumber != nodeTextNumber){
                            return textNumber > nodeTextNumber ? 1 : -1;
                        }
                    }
                }
            }

            String nodeText = node.getText();
            if(nodeText!= null && text != null){
                if(this.standard.getAuthor().indexOf("NSES")>=0){
                    int index = text.indexOf("Content Standard");
                    int nodeIndex = node.text.indexOf("Content Standard");
                    if(index >= 0 && nodeIndex >=0){
                        int endIndex = text.indexOf(":", index);
                        int nodeEndIndex = node.text.indexOf(":", nodeIndex);
                        if(endIndex > 0 && nodeEndIndex > 0){
                            String contentStandardString = text.substring(index, endIndex);
                            String nodeContentStandardString = node.text.substring(nodeIndex, nodeEndIndex);
                            // Matching labels, ignoring case, fall back to comparing the full
                            // texts so that siblings under the same content standard still get an
                            // order.
                            if(nodeContentStandardString.equalsIgnoreCase(contentStandardString)){
                                log.warn("Texts are equal: "+contentStandardString+" -- "+
                                         nodeContentStandardString);
                                return text.compareTo(node.text);
                            }
                            return contentStandardString.compareTo(nodeContentStandardString);
                        }
                        else{
                            log.warn("No \":\" found in texts: "+text+" -- "+node.text);
                        }
                    }
                }
                return text.compareTo(nodeText);
            }
            // Reached only when one of the texts is null; such nodes are treated as equal.
            log.error("Same standards: "+this+" : "+node);
            return 0;
        }

        /**
         * Example: "3. Earth" passes "3" to StringHelper.getInt with -1 as its second argument; a
         * text with no "." or starting with "." stays -1, which makes compareTo skip the numeric
         * step.
         */
        private int getTextNumber(){
            int textNumber = -1;
            if(text != null){
                int index = text.indexOf(".");
                if(index > 0){
                    String num = text.substring(0, index);
                    textNumber = StringHelper.getInt(num, -1);
                }
            }
            return textNumber;
        }

        /**
         * Sorts depth first: each child's subtree is sorted before this node's own list. The
         * sorted nodes go into a new vector, so an Enumeration taken earlier from children() still
         * walks the old order; count is unchanged because the membership is the same.
         */
        public void sortChildren(){
            if(children != null && !children.isEmpty()){
                Iterator iterator = children.iterator();
                StandardsTreeNode node;
                while(iterator.hasNext()){
                    node = (StandardsTreeNode)iterator.next();
                    node.sortChildren();
                }
                List sortedList = new ArrayList(children);
                Collections.sort(sortedList);
                children = new Vector();
                int index = 0;
                iterator = sortedList.iterator();
                while(iterator.hasNext()){
                    node = (StandardsTreeNode)iterator.next();
                    children.insertElementAt(node, index++);
                }
            }
        }

        public boolean hasChildren(){
            boolean hasChildren = false;
            if(children != null && !children.isEmpty()){
                hasChildren = true;
            }
            return hasChildren;
        }

    }

    private StandardsTreeNode root;

    /**
     * Topic string to topic node; filled before author nodes are built, which look their parent up
     * here.
     */
    private Map topicNodes = new HashMap();
    /**
     * "topic:author" to author node; constructStandardsTree uses it to place standards, and
     * pruning removes the keys of nodes left without children.
     */
    private Map authorNodes = new HashMap();

    /**
     * False by default, so labels show grade-prefixed text until setShowIdentifier(true) is
     * called.
     */
    private boolean showIdentifier;

    public StandardsTreeModel() {
        super();
    }

    /**
     * The steps must run in this order: author nodes need topic nodes to exist, and standards are
     * placed by their topic:author key. An empty topic set, or a missing or empty author list,
     * stops the build after logging, but sort still runs on whatever was built.
     */
    private void init(){
        createRoot();
        Set topics = manager.getTopics();
        if(topics != null && !topics.isEmpty()){
            constructTopicNodes(topics);
            String[] authors = manager.getAuthors();
            if(authors != null){
                int length = authors.length;
                if(length > 0){
                    constructAuthorNodes(length, authors, topics);
                    Collection roots = manager.getRoots();
                    if(roots != null && !roots.isEmpty()){
                        constructStandardsTree(roots);
                    }
                    else{
                        log.error("Empty standards tree. No roots found for tree.");
                    }
                }
                else{
                    log.error("No authors information available to create StandardsTreeModel.");
                }
            }
            else{
                log.error("No authors information available to create StandardsTreeModel.");
            }
        }
        else{
            log.error("No topics obtained from StandardsManager to construct StandardsTreeModel.");
        }
        sort();
    }

    /**
     * The root node is built before setText, so its name comes from the bare StandardImpl; the
     * root's count starts from that standard's children and grows as topics are added.
     */
    private void  createRoot(){
        Standard rootStandard = new StandardImpl();
        rootStandard.setIdentifier(ROOT_IDENTIFIER);
        root = new StandardsTreeNode(rootStandard);
        root.setText(ROOT_TEXT);
        root.isLeaf = false;
        nodes.put(ROOT_IDENTIFIER, root);
    }

    /**
     * Each topic becomes a node whose identifier and text are the topic string. root.count is
     * raised by hand because a node's count only reflects its standard's own children.
     */
    private void constructTopicNodes(Set topics){
        Iterator iterator = topics.iterator();
        String topic;
        while(iterator.hasNext()){
            topic = (String)iterator.next();
            Standard topicStandard = new StandardImpl();
            topicStandard.setIdentifier(topic);
            topicStandard.setText(topic);
            StandardsTreeNode topicNode = new StandardsTreeNode(topicStandard);
            root.children.add(topicNode);
            root.count++;
            topicNode.parent = root;
            topicNode.isLeaf = false;
            nodes.put(topic, topicNode);
            topicNodes.put(topic, topicNode);
        }
    }

    /**
     * One author Standard is shared by the node made for each topic, and each node's id is reset
     * to "topic:author". Example: 2 topics and 3 authors give 6 author nodes. The topic lookup
     * cannot miss, since both steps iterate the same topic set.
     */
    private void constructAuthorNodes(int length, String[] authors, Set topics){
        for(int i=0; i< length; i++){
            String author = authors[i];
            Standard authorStandard = new StandardImpl();
            authorStandard.setIdentifier(author);
            authorStandard.setText(author);
            Iterator iterator = topics.iterator();
            while(iterator.hasNext()){
                String topic = (String)iterator.next();
                StandardsTreeNode authorNode = new StandardsTreeNode(authorStandard);
                authorNode.setId(topic+":"+author);
                StandardsTreeNode topicNode = (StandardsTreeNode)topicNodes.get(topic);
                topicNode.children.add(authorNode);
                topicNode.count ++;
                topicNode.isLeaf = false;
                authorNode.parent = topicNode;
                nodes.put(topic+":"+author, authorNode);
                authorNodes.put(topic+":"+author, authorNode);
            }
        }
    }

    /**
     * Each root standard goes under the author node keyed "topic:author" from its own topic and
     * author, e.g. "Physical Science:NSES"; with no such node it is logged and hung directly under
     * the root instead. Its descendants were already registered when its node was constructed.
     */
    private void constructStandardsTree(Collection roots){
        Iterator iterator = roots.iterator();
        Standard standard;
        while(iterator.hasNext()){
            standard = (Standard)iterator.next();
            StandardsTreeNode topLevelNode = new StandardsTreeNode(standard);
            String key = standard.getTopic()+":"+standard.getAuthor();
            StandardsTreeNode authorNode = (StandardsTreeNode)authorNodes.get(key);
            if(authorNode != null){
                authorNode.children.add(topLevelNode);
                authorNode.count ++;
                topLevelNode.parent = authorNode;
                authorNode.isLeaf = false;
            }
            else{
                log.error("No author node for standard - "+standard.getIdentifier()+" with key - "+key);
                root.children.add(topLevelNode);//add it anyway!!!
                root.count ++;
                topLevelNode.parent = root;
            }
            nodes.put(standard.getIdentifier(), topLevelNode);
        }
        // Runs only after every root standard has been placed, so an author node is removed only
        // if no standard at all matched its key.
        pruneEmptyAuthorNodes();
    }

    /**
     * Keys are collected first and removed from the maps after the loop, since removing from
     * authorNodes while iterating its key set would throw ConcurrentModificationException. A topic
     * whose author nodes are all removed keeps isLeaf false with a count of 0.
     */
    private void pruneEmptyAuthorNodes(){
        List removes = new ArrayList();
        StandardsTreeNode node;
        String key;
        Collection keys = authorNodes.keySet();
        for(Iterator iterator = keys.iterator(); iterator.hasNext(); ){
            key = (String)iterator.next();
            node = (StandardsTreeNode)authorNodes.get(key);
            if(!node.hasChildren()){
                removes.add(key);
                StandardsTreeNode parent = (StandardsTreeNode)node.getParent();
                if(parent != null && parent.children != null){
                    parent.children.remove(node);
                    parent.count--;
                }
            }
        }
        for(Iterator iterator = removes.iterator(); iterator.hasNext(); ){
            key =(String)iterator.next();
            authorNodes.remove(key);
            nodes.remove(key);
        }
    }

    /**
     * Only the subtrees below author nodes are sorted; topics and authors keep insertion order,
     * and standards hung directly under the root are not sorted.
     */
    private void sort(){
        Collection values = topicNodes.values();
        Iterator iterator =values.iterator();
        StandardsTreeNode node;
        while(iterator.hasNext()){
            node = (StandardsTreeNode)iterator.next();
            int childCount = node.getChildCount();
            for(int i=0; i<childCount; i++){
                StandardsTreeNode authorNode = (StandardsTreeNode)node.getChildAt(i);
                authorNode.sortChildren();
            }
        }
    }

    /**
     * The three maps are shallow copies still pointing at the original nodes, while root is a node
     * clone whose copied children vector holds the original topic nodes, so the copy shares almost
     * all nodes with this model.
     */
    public Object clone() {
        StandardsTreeModel newModel = null;
        try{
            newModel = (StandardsTreeModel)super.clone();
            newModel.authorNodes = (HashMap)((HashMap)authorNodes).clone();
            newModel.topicNodes = (HashMap)((HashMap)topicNodes).clone();
            newModel.nodes = (HashMap)((HashMap)nodes).clone();
            newModel.root = (StandardsTreeNode)root.clone();
        }
        catch(CloneNotSupportedException cnse){
            log.error("Clone not supported.", cnse);
        }
        return newModel;
    }

    //TreeModel methods
    public Object getRoot() {
        return root;
    }

    public boolean isShowIdentifier() {
        return showIdentifier;
    }

    public void setShowIdentifier(boolean showIdentifier) {
        this.showIdentifier = showIdentifier;
    }

    public int getChildCount(Object parent) {
        return ((StandardsTreeNode)parent).getChildCount();
    }

    public boolean isLeaf(Object node) {
        return ((StandardsTreeNode)node).isLeaf();
    }

    /**
     * Listeners are ignored, so a JTree using this model is never notified of changes and must be
     * handed a new model to refresh.
     */
    public void addTreeModelListener(TreeModelListener l) {

    }

    public void removeTreeModelListener(TreeModelListener l) {

    }

    public Object getChild(Object parent, int index) {
        return ((StandardsTreeNode)parent).getChildAt(index);
    }

    public int getIndexOfChild(Object parent, Object child) {
        return ((StandardsTreeNode)parent).getIndex((StandardsTreeNode)child);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {

    }

    //Rest of the methods.
    public TreePath getTreePath(String identifier){
        TreePath treePath;
        Object[] array;
        List nodes = new ArrayList();
        StandardsTreeNode node = getTreeNode(identifier);
        StandardsTreeNode parent;
        if(node != null){
            nodes.add(node);
            parent=(StandardsTreeNode)node.getParent();
            while(parent != null && parent.getParent() != null){
                nodes.add(parent);
                parent =  (StandardsTreeNode)parent.getParent();
            }
            nodes.add(root);
        }
        else{
            log.error("No StandardsTreeNode found with identifier - "+identifier);
        }
        array = new Object[nodes.size()];
        int size = nodes.size();
        int j =0;
        for(int i=size-1; i>=0; i--){
            array[j++] = nodes.get(i);
        }
        treePath = new TreePath(array);
        return treePath;
    }

    /**
     * Returns null when the identifier is not in the map; author nodes must be asked for by
     * "topic:author", not by the author name alone.
     */
    public StandardsTreeNode getTreeNode(String identifier){
        StandardsTreeNode node=null;
        if(nodes.containsKey(identifier)){
            node = (StandardsTreeNode)nodes.get(identifier);
        }
        return node;
    }

}
