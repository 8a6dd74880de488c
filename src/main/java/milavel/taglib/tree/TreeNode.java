/*
 * Wraps any object as a node in a tree, linking it to its parent, to children supplied later and
 * to an expanded or collapsed status that starts collapsed. setChildList builds one child node per
 * supplied object, each pointing back to this node, and marks the node's children as checked.
 */
package milavel.taglib.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.ixtetec.casaa.standards.StandardsTreeModel;

public class TreeNode implements Serializable {
	private Object object;
	
	private TreeNode parentNode;
	
	private ArrayList childNodeList;

	private boolean checkedChildren;
	
	private TreeNodeStatus status;
	
	public TreeNode(Object object){
		this.object = object;
		status = TreeNodeStatus.COLLAPSED;
	}
	
	public Object getObject(){
		return object;
	}
	
	public TreeNode getParentNode(){
		return parentNode;
	}
	
	public ArrayList getChildNodeList(){
		return childNodeList;
	}
	
	public void setChildList(Collection childList){
		
		childNodeList = null;
		
		// A null or empty list still counts as checked, so a leaf is treated as loaded while
		// getChildNodeList returns null.
		checkedChildren = true;
		
		if(childList == null || childList.size() == 0){
			return;
		}
		
		childNodeList = new ArrayList();
		Iterator it = childList.iterator();
		
		while(it.hasNext()){
			Object object = it.next();
			
			//the childNode is a TreeNode
			TreeNode childNode = new TreeNode(object);
			childNode.parentNode = this;
			
			childNodeList.add(childNode);
		}	
	}
	
	protected boolean hasCheckedChildren(){
		return checkedChildren;
	}
	
	//This function returns true if the treenode has children.
	public boolean hasChildren(){
		// The wrapped object must be a StandardsTreeModel.StandardsTreeNode; any other type makes
		// this cast throw ClassCastException.
		StandardsTreeModel.StandardsTreeNode standardsNode=(StandardsTreeModel.StandardsTreeNode)object;
		return standardsNode.hasChildren();
	}
	
	public TreeNodeStatus getStatus(){
		return status;
	}
	
	public boolean isExpanded() {
		return status == TreeNodeStatus.EXPANDED;
	}
	
	public void expand(){
		status = TreeNodeStatus.EXPANDED;
	}
	
	public void collapse(){
		status = TreeNodeStatus.COLLAPSED;
	}
	
	public boolean isCollapsed(){
		return status == TreeNodeStatus.COLLAPSED;
	}
	
	/**
	 * EXPANDED becomes COLLAPSED here, and COLLAPSED becomes EXPANDED.
	 */
	public void switchStatus() {
		if(status == TreeNodeStatus.COLLAPSED){
			status = TreeNodeStatus.EXPANDED;
		}else{
			status = TreeNodeStatus.COLLAPSED;
		}
	}}
