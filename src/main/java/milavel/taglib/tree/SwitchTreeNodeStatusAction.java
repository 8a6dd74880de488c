/*
 * Toggles a tree node between expanded and collapsed: the tree id request parameter finds the
 * session tree data, which resolves the node to switch.
 */
package milavel.taglib.tree;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SwitchTreeNodeStatusAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String treeId = request.getParameter(TreeTag.TREE_ID);
		TreeData treeData = TreeData.getTreeData(treeId, request.getSession());
		
		TreeNode node = treeData.getNodeByValue(treeData.getToExpandNodeValue(request));
		
		// The status is switched only after the node's children were loaded; otherwise the null
		// return asks Struts for no forward, leaving the node unchanged.
		if(node.hasCheckedChildren()){
			node.switchStatus();
			return mapping.findForward("success");
		}else{
			return null;
		}
	}
}
