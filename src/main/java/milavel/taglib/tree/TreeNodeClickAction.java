/*
 * Records the node the user clicked: the tree id and node value request parameters select the
 * session tree data and store that value as its selection.
 */
package milavel.taglib.tree;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TreeNodeClickAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		String treeId = request.getParameter(TreeTag.TREE_ID);
		String selectedValue = request.getParameter(TreeTag.TREE_NODE_VALUE);
		TreeData treeData = TreeData.getTreeData(treeId, request.getSession());
		
		treeData.setSelectedValue(selectedValue);
		
		// A null forward tells Struts that no page should follow this request.
		return null;
	}
}
