/*
 * Holds the state of one tree widget, stored in the HTTP session under the tree's id so it
 * survives between requests. Wrapped objects become TreeNode instances, and each is indexed by its
 * "value" string, which is read reflectively from a bean property named by valueFieldName. That
 * field name must be set before setTopNodes or addChildNodes run, because both of them index nodes
 * by that value. Request handlers look up a node by the posted value to expand it, attach children
 * or record a selection.
 */
package milavel.taglib.tree;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.ixtetec.casaa.Constants;
import org.ixtetec.casaa.standards.StandardsTreeModel;

public class TreeData implements Serializable {
	
	/**
	 * Root nodes in insertion order; null means there is no tree yet, and the tag then renders
	 * nothing.
	 */
	private ArrayList topNodeList;
	
	/**
	 * Maps each node's value string to its node across all levels; a later node with the same
	 * value replaces the earlier entry.
	 */
	private HashMap nodeMap = new HashMap();
	
	private String valueFieldName;
	private String labelFieldName;
	
	/**
	 * Caches getter Methods by field name. It is transient, so after session deserialization it is
	 * null and is rebuilt lazily.
	 */
	private transient HashMap methodMap;
	
	private String selectedValue;
	
	/**
	 * Creates and stores an empty TreeData on first access, so callers never get null for a given
	 * id within one session.
	 */
	public static TreeData getTreeData(String id, HttpSession session){
		TreeData treeData = (TreeData)session.getAttribute(id);
		if(treeData == null){
			// initialize
			treeData = new TreeData();
			session.setAttribute(id, treeData);
		}
		return treeData;
	}
	
	public ArrayList getTopNodeList(){
		return topNodeList;
	}
	
	/**
	 * A null collection clears the roots. Otherwise each object is wrapped and registered in
	 * nodeMap under its value.
	 */
	public void setTopNodes(Collection objectCollection)  throws TreeException {
		if(objectCollection == null){
			topNodeList = null;
			return;
		}
		
		topNodeList = new ArrayList();
		Iterator it = objectCollection.iterator();
		
		while(it.hasNext()){
			Object object = it.next();
			
			TreeNode node = new TreeNode(object);
			
			topNodeList.add(node);
			
			// put it into hashmap
			nodeMap.put(getNodeValue(node), node);
		}
	}
	
	public void setValueFieldName(String valueFieldName){
		this.valueFieldName = valueFieldName;
	}
	
	public void setLabelFieldName(String labelFieldName){
		this.labelFieldName = labelFieldName;
	}
	
	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}

	/**
	 * The cache key is the field name alone, so a getter resolved from the first bean's class is
	 * reused for every later bean. Any reflection failure, including a null field name, becomes a
	 * TreeException.
	 */
	protected String getObjectMethodValue(TreeNode treeNode, String fieldName) throws TreeException {
		Object bean = treeNode.getObject();
		try{
			if(methodMap == null){
				methodMap = new HashMap();
			}
			Method readMethod = (Method)methodMap.get(fieldName); 
			if(readMethod == null){
				PropertyDescriptor descriptor = new PropertyDescriptor(fieldName, bean.getClass());
				readMethod = descriptor.getReadMethod();
				methodMap.put(fieldName, readMethod);
			}
			
			// String.valueOf turns a null property into the text "null", which then serves as the
			// node value.
			Object value = readMethod.invoke(bean, null);
			return String.valueOf(value);
		}catch(Exception ex){
			throw new TreeException("Please make sure field " + fieldName + " is defined in class " + bean.getClass().getName(), ex);
		}
	}
	
	public String getNodeValue(TreeNode treeNode) throws TreeException {
		return getObjectMethodValue(treeNode, valueFieldName);
	}
	
	public String getNodeLabel(TreeNode treeNode) throws TreeException {
		
		// Requires every node's object to be a StandardsTreeModel.StandardsTreeNode, or the cast
		// throws ClassCastException.
		StandardsTreeModel.StandardsTreeNode standardsNode=(StandardsTreeModel.StandardsTreeNode)treeNode.getObject();
		String nodelabel=standardsNode.toString(false);
		// Strip HTML line break and list item tags from the node label
		nodelabel = nodelabel.replaceAll("<br>", "");
		nodelabel = nodelabel.replaceAll("<BR>", "");
		nodelabel = nodelabel.replaceAll("</br>", "");
		nodelabel = nodelabel.replaceAll("</BR>", "");
		nodelabel = nodelabel.replaceAll("<br/>", "");
		nodelabel = nodelabel.replaceAll("<BR/>", "");
		nodelabel = nodelabel.replaceAll("<li>", "");
		nodelabel = nodelabel.replaceAll("</li>", "");
		nodelabel = nodelabel.replaceAll("<LI>", "");
		nodelabel = nodelabel.replaceAll("</LI>", "");
		
		// Cuts the label after the tag markup is stripped, so removed markup does not count toward
		// the limit.
		if(nodelabel.length()> Constants.TREE_TEXT_LENGTH){
			nodelabel=nodelabel.substring(0, Constants.TREE_TEXT_LENGTH);
		}		
		return nodelabel;
	}
	
	public void addChildNodes(String nodeValue, Collection childList) throws TreeException {
		addChildNodes(nodeValue, childList, true);
	}
	
	/**
	 * The parent must already be registered by setTopNodes or an earlier addChildNodes; otherwise
	 * getNodeByValue throws.
	 */
	public void addChildNodes(String nodeValue, Collection childList, boolean expand) throws TreeException {
		TreeNode node = getNodeByValue(nodeValue);
		
		if(expand){
			node.expand();
		}
	
		node.setChildList(childList);

		// put it into hash map
		List nodeList = node.getChildNodeList();
		if(nodeList != null){
			int size = nodeList.size();
			for(int i = 0; i < size; i++){
				TreeNode treeNode = (TreeNode)nodeList.get(i);
				nodeMap.put(getNodeValue(treeNode), treeNode);
			}
		}
	}
	
	/**
	 * Throws rather than returning null, so callers can use the result without a check.
	 */
	public TreeNode getNodeByValue(String nodeValue) throws TreeException {
		TreeNode node =  (TreeNode)nodeMap.get(nodeValue);
		if(node != null){
			return node;
		}else{
			throw new TreeException("Can not find Tree Node with value " + nodeValue);
		}
	}
	
	/**
	 * Reads the same hidden field as getToSelectedNodeValue, which the tag's form and AJAX post
	 * string both fill with the clicked node's value.
	 */
	public String getToExpandNodeValue(HttpServletRequest req){
		return req.getParameter(TreeTag.TREE_NODE_VALUE);
	}
	
	public String getToSelectedNodeValue(HttpServletRequest req){
		return req.getParameter(TreeTag.TREE_NODE_VALUE);
	}
}
