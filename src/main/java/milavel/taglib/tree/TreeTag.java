/*
 * Renders a session-held TreeData as nested HTML inside a post form, with connector and folder
 * images. generateHTMLContent loads the tree by the tag id, and displayTree writes the form, its
 * hidden fields and the root list, then recurses through displayChildNodes. Several fields act as
 * render state: parentNodesImageHTML is a stack of indent images, one per ancestor level, and
 * isCurrentNodeLastOne and currentNodeHasChildren are set for each node before the image getters
 * read them. Each link either calls retrieveURL with an AJAX post string or calls a generated
 * script function that fills the hidden node value and submits the form.
 */
package milavel.taglib.tree;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.ixtetec.casaa.standards.StandardsTreeModel;

public class TreeTag extends TagSupport {
	
	/**
	 * Names of the hidden form fields and post parameters that TreeData reads back from the
	 * request.
	 */
	protected static final String TREE_ID = "TREE_ID";
	protected static final String TREE_NODE_VALUE = "TREE_NODE_VALUE";
	
	private static final String PLUS_PNG = "images/Tplus.png";
	private static final String MINUS_PNG = "images/Tminus.png";
	private static final String JOIN_PNG = "images/T.png";
	
	private static final String PLUS_BOTTOM_PNG = "images/Lplus.png";
	private static final String MINUS_BOTTOM_PNG = "images/Lminus.png";
	private static final String JOIN_BOTTOM_PNG = "images/L.png";
	
	private static final String LINE_PNG = "images/I.png";
	private static final String SPACER_GIF = "images/spacer.gif";
	private static final String FOLDER_PNG = "images/folder.png";
	private static final String OPEN_FOLDER_PNG = "images/openfolder.png";
	private static final String FILE_PNG = "images/file.png";
		
	private String name;
	private String fontClass;
	private String expandAction;
	private String nodeClickAction;
	
	/**
	 * Chooses between AJAX links and form-submit links, and decides whether the submit script is
	 * emitted.
	 */
	private boolean supportAJAX = false;
	
	private String expandTargetControl;
	private String nodeClickTargetControl;
	
	private TreeData treeData;
	
	private ArrayList topNodeList;
	
	private String contextPath;
	
	/**
	 * Holds either an empty string or a class attribute, placed inside each div tag.
	 */
	private String fontClassHTML;
	
	//for image
	private boolean isCurrentNodeLastOne;
	/**
	 * Has one entry per ancestor depth: a vertical line if that ancestor has later siblings, a
	 * spacer if it was last.
	 */
	private ArrayList parentNodesImageHTML;
		
	public void setName(String name){
		this.name = name;
	}
	
	public void setFontClass(String fontClass){
		this.fontClass = fontClass;
	}
	
	public void setExpandAction(String expandAction){
		this.expandAction = expandAction;
	}
	
	public void setNodeClickAction(String nodeClickAction){
		this.nodeClickAction = nodeClickAction;
	}
	
	/**
	 * Only a case-insensitive "true" turns AJAX on; any other value turns it off, and a null value
	 * throws.
	 */
	public void setSupportAJAX(String value){
		this.supportAJAX = value.equalsIgnoreCase("true");		
	}
		
	public void setExpandTargetControl(String expandTargetControl){
		this.expandTargetControl = expandTargetControl;
	}
	
	public void setNodeClickTargetControl(String nodeClickTargetControl){
		this.nodeClickTargetControl = nodeClickTargetControl;
	}
	
	/**
	 * The tag body is never evaluated; all output comes from the session tree.
	 */
	public int doStartTag() throws JspException {
		generateHTMLContent(pageContext);
		return SKIP_BODY;
	}
	
	/**
	 * generate html code for tree
	 */
	public void generateHTMLContent(PageContext pageContext) throws JspException{
		// getId() must match the id the controller used with TreeData.getTreeData, or a new empty
		// tree is made and nothing is shown.
		this.treeData = TreeData.getTreeData(getId(), pageContext.getSession());
		
		this.topNodeList = treeData.getTopNodeList();
		
		try{
			StringBuffer buffer = new StringBuffer();
			
			displayTree(buffer);
			
			pageContext.getOut().print(buffer.toString());
		}catch(Exception ex){
			throw new JspException(ex);
		}
	}
	
	protected void displayTree(StringBuffer buffer) throws Exception {
		if(topNodeList == null){
			return;
		}
		
		// Reset on every render because the tag instance may be reused.
		fontClassHTML = "";
		if(fontClass != null && fontClass.length() > 0){
			fontClassHTML = "class=\"" + this.fontClass + "\"";
		}
		
		// Starts empty so root nodes get no indent images.
		parentNodesImageHTML = new ArrayList();
		
		//add a form
		buffer.append("<form name=\"" + getFormName() + "\" method=\"post\">").append("\n");
		// The tree id is written in single quotes; the node value field stays empty until a click
		// fills it.
		buffer.append("<input type=\"hidden\" name=\"" + TREE_ID + "\" value='" + getId() + "'>").append("\n");
		buffer.append("<input type=\"hidden\" name=\"" + TREE_NODE_VALUE + "\">").append("\n");
		
		
		//begin to display tree
		buffer.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n");
		buffer.append("<tr>\n");
		buffer.append("<td>\n");
		
		//display tree name
		buffer.append("<div " + fontClassHTML + " " + "nowrap>" + name + "</div>");
		
		int level = 1;
		int size = topNodeList.size();
		for(int i = 0; i < size; i++){
			TreeNode treeNode = (TreeNode)topNodeList.get(i);
			
			displayChildNodes(treeNode, buffer, level);
		}
		
		buffer.append("</td>\n");
		buffer.append("</tr>\n");
		buffer.append("</table>\n");
		
		buffer.append("</form>\n");
		
		generateFormPostScript(buffer);
	}
	
	/**
	 * Pushes this node's indent image before recursing and pops it after, so siblings and their
	 * subtrees share the same prefix.
	 */
	protected void displayChildNodes(TreeNode treeNode, StringBuffer buffer, int level) throws Exception {
		
		boolean expanded = treeNode.isExpanded();
		
		String nodeValue = treeData.getNodeValue(treeNode);
		String nodeLabel = treeData.getNodeLabel(treeNode);
		
		//display node
		buffer.append("<div " + fontClassHTML + " nowrap=\"yes\">" + "\n");
		
		//display parent nodes image
		int size = parentNodesImageHTML.size();
		for(int i = 0; i < size; i++){

			String imageHTML = (String)parentNodesImageHTML.get(i);
			buffer.append(imageHTML);
		}
		
		// Must be set before the image getters below run, because they choose between the bottom
		// and middle connector variants.
		isCurrentNodeLastOne = isLastNodeInParentNodeList(treeNode);
		currentNodeHasChildren=treeNode.hasChildren();
		
		// A last child gets a spacer, so its descendants show no vertical line continuing below
		// it.
		parentNodesImageHTML.add(isCurrentNodeLastOne ? getSpacerImageHTML() : getLineImageHTML());
		
		//display image
		String imageHTML = "";
		// A childless node keeps an empty imageHTML, so it is drawn as a join connector plus a
		// file icon, without a link.
		if(treeNode.hasChildren()){
			if(expanded){
				imageHTML = getMinusImageHTML();
				imageHTML = imageHTML+getOpenFolderImageHTML();
			}else{
				imageHTML = getPlusImageHTML();
				// Inside this branch currentNodeHasChildren is true, so this always yields the
				// closed folder image.
				imageHTML =imageHTML + getFolderorFile();
				
			}
		}
		
		StandardsTreeModel.StandardsTreeNode standardsNode=(StandardsTreeModel.StandardsTreeNode)treeNode.getObject();
		String id=standardsNode.getStandard().getIdentifier();
		
		//display plus/minus link
		if(imageHTML.length() > 1){
			displayActionLink(expandAction, expandTargetControl, nodeValue, imageHTML,id, buffer);
		}else{
			// no plus or minus
			buffer.append(getJoinImageHTML());
		}
		
		//display label link
		displayActionLink(nodeClickAction, nodeClickTargetControl, nodeValue, nodeLabel,id, buffer);
		
		buffer.append("\n");
		buffer.append("</div>" + "\n");
		
		//if node is expanded, display child nodes
		if(expanded){
			level++;
			
			ArrayList list = treeNode.getChildNodeList();
			if(list != null){
				size = list.size();
				for(int i = 0; i < size; i++){
					TreeNode childTreeNode = (TreeNode)list.get(i);
					displayChildNodes(childTreeNode, buffer, level);
				}
			}
		}
		
		// Pops the entry pushed above, restoring the stack for the next sibling.
		parentNodesImageHTML.remove(parentNodesImageHTML.size() - 1);
	}
	
	/**
	 * Compares by reference with the last entry of the parent's child list, or of the root list
	 * when there is no parent.
	 */
	protected boolean isLastNodeInParentNodeList(TreeNode treeNode){
		boolean yes;
		TreeNode parentNode = treeNode.getParentNode();
		if(parentNode != null){
			yes = parentNode.getChildNodeList().get(parentNode.getChildNodeList().size() - 1) == treeNode;
		}else{
			yes = topNodeList.get(topNodeList.size() - 1) == treeNode;
		}
		return yes;
	}
	
	/**
	 * With no action, the display HTML is written as is, without a link. The id parameter is not
	 * used in the output.
	 */
	protected void displayActionLink(String action, String targetControl, String nodeValue, String display,String id, StringBuffer buffer){
		String linkString = "";
		if(action != null && action.length() > 0){
			// For example, tree id "std" and value "42" give the post string
			// TREE_ID=std&TREE_NODE_VALUE=42.
			if(supportAJAX){
				String postString = TREE_ID + "=" + getId() + "&" + TREE_NODE_VALUE + "=" + nodeValue;
				
				linkString = "<a href=\"javascript:retrieveURL('" + action + "', '" + postString + "', '" + targetControl + "')\">" + display + "</a>" + "\n";
			}else{
				// Calls the function that generateFormPostScript defines, which needs supportAJAX
				// to be false.
				linkString = "<a href=\"javascript:" + getJavaScriptFunctionName() + "('" + action + "', '" + nodeValue + "')" + "\">" + display + "</a>" + "\n";				
			}
			
			buffer.append(linkString);
		}else{
			buffer.append(display);
		}
	}	
	
	/**
	 * Gets the context path once per tag instance, so with context "/app", JOIN_PNG becomes
	 * "/app/images/T.png".
	 */
	protected String getImageHTML(String imageFilename){
		if(contextPath == null){
			contextPath = ((HttpServletRequest)pageContext.getRequest()).getContextPath();
		}
		
		String imageSrc = contextPath + "/" + imageFilename;
		String html = "<img src=\"" + imageSrc + "\" align=\"middle\" border=\"0\" />";
		return html;
	}
	protected String getPlusImageHTML(){
		return isCurrentNodeLastOne ? getImageHTML(PLUS_BOTTOM_PNG) : getImageHTML(PLUS_PNG);
	}
   	protected String getFolderImageHTML(){
		return getImageHTML(FOLDER_PNG);
	}
	
	protected String getFileImageHTML(){
		return getImageHTML(FILE_PNG);
	}
	
	protected String getOpenFolderImageHTML(){
		return getImageHTML(OPEN_FOLDER_PNG);
	}
	
	protected String getMinusImageHTML(){
		String imgHTML = "";
		if(isCurrentNodeLastOne){
			imgHTML = getImageHTML(MINUS_BOTTOM_PNG);
		}else{
			imgHTML = getImageHTML(MINUS_PNG);
		}
		return imgHTML;
	}
	private boolean currentNodeHasChildren;
	/**
	 * Reads the flag set in displayChildNodes for the node currently being drawn.
	 */
	private String getFolderorFile(){
		return currentNodeHasChildren ? getFolderImageHTML() : getFileImageHTML();
	}
	/**
	 * Appends the file icon, so a childless node shows a connector followed by a file image.
	 */
	protected String getJoinImageHTML(){
		String imgHTML = "";
		if(isCurrentNodeLastOne){
			imgHTML = getImageHTML(JOIN_BOTTOM_PNG)+getImageHTML(FILE_PNG);
		}else{
			imgHTML = getImageHTML(JOIN_PNG)+getImageHTML(FILE_PNG);
		}
		return imgHTML;
	}
	
	protected String getLineImageHTML(){
		return getImageHTML(LINE_PNG);
	}
	
	/**
	 * The img tag ends with " />"; dropping the last two characters and appending " width='19'/>"
	 * adds a fixed width.
	 */
	protected String getSpacerImageHTML(){
		String html = getImageHTML(SPACER_GIF);
		html = html.substring(0, html.length() - 2);
		html = html + " width='19'/>";
		return html;
	}
		
	/**
	 * For example, id "std" gives form "stdTreeForm" and function "poststdTreeForm".
	 */
	protected String getFormName(){
		return getId() + "TreeForm";
	}
	
	protected String getJavaScriptFunctionName(){
		return "post" + getFormName();
	}
	
	/**
	 * Emitted only in non-AJAX mode. It sets the form action and the hidden node value, then
	 * submits the form.
	 */
	protected void generateFormPostScript(StringBuffer buffer){
		if(!supportAJAX){
			buffer.append("<script language=\"javascript\">\n");
			buffer.append("function " + getJavaScriptFunctionName() + "(actionName, nodeValue) {" + "\n");
			buffer.append("var form = document." + getFormName() + ";" + "\n");
			buffer.append("form.action = actionName;\n");
			buffer.append("form." + TREE_NODE_VALUE + ".value = nodeValue;\n");
			buffer.append("form.submit();\n");
			buffer.append("}\n");
			buffer.append("</script>\n");
		}
	}
}
