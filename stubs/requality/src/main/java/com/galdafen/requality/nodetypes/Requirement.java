/* Stand-in of the requirements tool (host program): a requirement node. */
package com.galdafen.requality.nodetypes;

import com.galdafen.requality.core.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class Requirement extends TreeNode {
	public static String getTypeRootQId() {
		return "/Requirements";
	}

	public String getName() {
		String n = getStringAttributeValue("name");
		return n == null ? getId() : n;
	}

	public List<Location> getLocations() {
		List<Location> res = new ArrayList<Location>();
		for (TreeNode n : getSortedChildren("Location"))
			res.add((Location) n);
		return res;
	}
}
