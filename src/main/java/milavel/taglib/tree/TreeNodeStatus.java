/*
 * Status constants for tree nodes: the private constructor lets only EXPANDED and COLLAPSED exist,
 * so code compares statuses with ==.
 */
package milavel.taglib.tree;

public class TreeNodeStatus {
	private static final String EXPANDED_STRING = "expanded";
	private static final String COLLAPSED_STRING = "collapsed";
	
	public static TreeNodeStatus EXPANDED = new TreeNodeStatus(EXPANDED_STRING);
	public static TreeNodeStatus COLLAPSED = new TreeNodeStatus(COLLAPSED_STRING);
	
	private String statusString;
	
	private TreeNodeStatus(String status){
		statusString = status;
	}

	public String toString(){
		return statusString;
	}
}
