/*
 * Struts actions that drive a session-held tree view of the standards model. InitTreeAction builds
 * a TreeData once per session under TREE_ID, fills it from the model root's children and opens
 * each collapsed top node. ExpandTreeAction loads a node's children when it is expanded.
 * ShowNodeDetailAction puts the selected model node into the session as "NodeObject". The static
 * standardsTreeModel is set only by InitTreeAction and is read by ShowNodeDetailAction, so
 * initialization must run first. ExpandTreeAction instead reads the session attribute
 * "tree.model".
 */
package org.ixtetec.casaa.web.ajax.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.ixtetec.casaa.standards.StandardsTreeModel;

import milavel.taglib.tree.SwitchTreeNodeStatusAction;
import milavel.taglib.tree.TreeData;
import milavel.taglib.tree.TreeNode;
import milavel.taglib.tree.TreeNodeClickAction;

public class TreePage
{

  private static Log log = LogFactory.getLog(TreePage.class);
  public static String TREE_ID = "standardsTree";
  public static HashMap objectMap = new HashMap();
  /**
   * Shared across all sessions and null until InitTreeAction first builds a tree.
   */
  public static StandardsTreeModel standardsTreeModel;

  /**
   * Returns null rather than an empty list when the node has no children. For example, a leaf with
   * a child count of 0 gives null, and a node with 3 children gives a list of those 3 in
   * enumeration order.
   */
  private static List getChildrenNodeList(StandardsTreeModel.StandardsTreeNode node)
  {
    List childrenNodeList = null;
    int count = node.getChildCount();
    if(count > 0)
    {
      ArrayList childList = new ArrayList();
      Enumeration children = node.children();
      while(children.hasMoreElements())
      {
        StandardsTreeModel.StandardsTreeNode child = (StandardsTreeModel.StandardsTreeNode)children.nextElement();
        childList.add(child);
      }
      childrenNodeList = childList;
    }
    return childrenNodeList;
  }

  
  public static class ShowNodeDetailAction extends TreeNodeClickAction
  {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
      super.execute(mapping, form, request, response);
      // The selected value is read after the base click handling has run, from the tree stored
      // under TREE_ID.
      TreeData treeData = TreeData.getTreeData(TreePage.TREE_ID, request.getSession());
      String id = treeData.getSelectedValue();
      // Relies on InitTreeAction having set the static model; otherwise this dereference fails.
      StandardsTreeModel.StandardsTreeNode node = TreePage.standardsTreeModel.getTreeNode(id);
      if(node != null)
        request.getSession(true).setAttribute("NodeObject", node);
      else
        TreePage.log.error("Not a valid id - " + id + ". No StandardsTreeNode found with this id.");
      return mapping.findForward("success");
    }
  }

  public static class ExpandTreeAction extends SwitchTreeNodeStatusAction
  {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
      // A non-null forward from the base action is returned as is. Children are loaded only when
      // the base returns null.
      ActionForward forward = super.execute(mapping, form, request, response);
      if(forward == null)
      {
        TreeData treeData = TreeData.getTreeData(TreePage.TREE_ID, request.getSession());
        String parentValue = treeData.getToExpandNodeValue(request);
        // If the session holds no model under "tree.model", nothing is added, but "success" is
        // still returned.
        StandardsTreeModel treeModel = (StandardsTreeModel)request.getSession().getAttribute("tree.model");
        if(treeModel != null)
        {
          StandardsTreeModel.StandardsTreeNode parent = treeModel.getTreeNode(parentValue);
          if(parent != null)
          {
            List childrenNodeList = TreePage.getChildrenNodeList(parent);
            // A leaf passes a null list here, as produced by getChildrenNodeList.
            treeData.addChildNodes(parentValue, childrenNodeList);
          } else
          {
            TreePage.log.error("Failed to obtain current expanded node - " + parentValue);
          }
        }
        return mapping.findForward("success");
      }
      return forward;
    }
  }

  

  public static class InitTreeAction extends Action
  {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
      // Stays "failure" unless one of the branches below sets "success".
      ActionForward forward = mapping.findForward("failure");
      TreeData treeData = (TreeData)request.getSession().getAttribute(TreePage.TREE_ID);
      // The tree is built only on the first call in a session. Later calls reuse the stored
      // TreeData.
      if(treeData == null)
      {
        treeData = new TreeData();
        request.getSession().setAttribute(TreePage.TREE_ID, treeData);
        // TreeData takes each node's value from the field named "id" and its label from "name".
        treeData.setValueFieldName("id");
        treeData.setLabelFieldName("name");
        TreePage.standardsTreeModel = StandardsTreeModel.getInstance();
        List roots = new ArrayList();
        roots.add(TreePage.standardsTreeModel.getRoot());
        if(roots != null)
        {
          List topLevelNodes = new ArrayList();
          // With the single root added above, the top nodes become the root's children, not the
          // root itself.
          for(Iterator rootIterator = roots.iterator(); rootIterator.hasNext();)
          {
            StandardsTreeModel.StandardsTreeNode node = (StandardsTreeModel.StandardsTreeNode)rootIterator.next();
            topLevelNodes = TreePage.getChildrenNodeList(node);
          }

          treeData.setTopNodes(topLevelNodes);
          List topNodes = treeData.getTopNodeList();
          for(Iterator topNodeIterator = topNodes.iterator(); topNodeIterator.hasNext();)
          {
            TreeNode treeNode = (TreeNode)topNodeIterator.next();
            // Each collapsed top node gets its children attached, registered under its value and
            // expanded, so the first level shows opened. For example, a top node with 3 children
            // adds those 3 and then opens.
            if(treeNode.isCollapsed())
            {
              StandardsTreeModel.StandardsTreeNode stdsTreeNode = (StandardsTreeModel.StandardsTreeNode)treeNode.getObject();
              List childList = TreePage.getChildrenNodeList(stdsTreeNode);
              treeNode.setChildList(childList);
              treeData.addChildNodes(treeData.getNodeValue(treeNode), childList);
              treeNode.expand();
            }
          }

          forward = mapping.findForward("success");
        } else
        {
          TreePage.log.error("Failed to obtain roots from session.");
        }
      } else
      {
        // The existing tree is kept, and the static model is not reloaded.
        TreePage.log.info("Using session TreeData.");
        forward = mapping.findForward("success");
      }
      return forward;
    }
  }

}
