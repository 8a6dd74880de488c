/*
 * Struts actions that drive a demo organization tree whose state lives in a session-scoped
 * TreeData under TREE_ID. InitTreeAction seeds five top-level nodes. ExpandTreeAction builds a
 * node's children when it is expanded. ShowNodeDetailAction puts the selected node's Organization
 * into the request. Every Organization is made through createOrganizationObject, which also
 * records it in the static objectMap, so the detail lookup only finds nodes already built by the
 * other two actions.
 */
package milavel.web.test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import milavel.domainobject.Organization;
import milavel.taglib.tree.SwitchTreeNodeStatusAction;
import milavel.taglib.tree.TreeData;
import milavel.taglib.tree.TreeNodeClickAction;

public class TreePage {
    public static String TREE_ID = "testTree";

    /**
     * Shared by all sessions and requests, keyed by organization id; the synchronized wrapper
     * serializes concurrent puts and gets, and putting an existing id replaces the earlier object.
     */
    public static Map objectMap=Collections.synchronizedMap(new HashMap());

    /**
     * Registers the new object by id so ShowNodeDetailAction can later resolve a selected node
     * value back to it.
     */
    protected static Organization createOrganizationObject(String orgId,String orgName){
        Organization object=new Organization(orgId,orgName);
        objectMap.put(orgId, object);
        return object;
    }

    public static class InitTreeAction extends Action {
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                HttpServletResponse response) throws Exception {
            ArrayList list = new ArrayList();
            list.add(createOrganizationObject("1", "AAA"));
            list.add(createOrganizationObject("2", "BBB"));
            list.add(createOrganizationObject("3", "CCC"));
            list.add(createOrganizationObject("4", "DDD"));
            list.add(createOrganizationObject("5", "EEE"));
            TreeData treeData = TreeData.getTreeData(TREE_ID, request.getSession());
            treeData.setValueFieldName("id");//设置Node Object中的id属性为Node id
            treeData.setLabelFieldName("name");//设置Node Object中Label属性为Node Label
            treeData.setTopNodes(list);//设置顶级节点

            return mapping.findForward("success");
        }
    }

    public static class ExpandTreeAction extends SwitchTreeNodeStatusAction {
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                HttpServletResponse response) throws Exception {
            // A non-null forward from the superclass is passed straight back; only a null result
            // means children must be loaded here.
            ActionForward returnForward = super.execute(mapping, form, request, response);
            if (returnForward == null) {
                TreeData treeData = TreeData.getTreeData(TREE_ID, request.getSession());
                String toExpandNodeValue = treeData.getToExpandNodeValue(request);
                ArrayList childNodes = new ArrayList();
                // Values containing "3" get no children. For example, expanding "1" adds "1-1",
                // "1-2" and "1-3", and expanding "1-3" afterwards adds none.
                if (toExpandNodeValue.indexOf("3") == -1) {
                    childNodes.add(createOrganizationObject(toExpandNodeValue + "-1", toExpandNodeValue + "-OOO"));
                    childNodes.add(createOrganizationObject(toExpandNodeValue + "-2", toExpandNodeValue + "-PPP"));
                    childNodes.add(createOrganizationObject(toExpandNodeValue + "-3", toExpandNodeValue + "-QQQ"));
                }
                // Called even when childNodes is empty.
                treeData.addChildNodes(toExpandNodeValue, childNodes);          
            } else {
                return returnForward;
            }
            return mapping.findForward("success");
        }
    }
    
    public static class ShowNodeDetailAction extends TreeNodeClickAction {
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                HttpServletResponse response) throws Exception {
            // The superclass handling runs before the selected value is read, and its returned
            // forward is discarded.
            super.execute(mapping, form, request, response);
            TreeData treeData = TreeData.getTreeData(TREE_ID, request.getSession());
            String nodeId=treeData.getSelectedValue();
            // Yields null when no object was registered under nodeId, and that null is still set
            // as the attribute.
            Organization object = (Organization) objectMap.get(nodeId);
            request.setAttribute("NodeObject",object);
            return mapping.findForward("success");
        }
    }
}
