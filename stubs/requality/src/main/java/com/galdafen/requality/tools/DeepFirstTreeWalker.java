/* Stand-in of the requirements tool (host program): walks a tree depth first, the start node first.
 * The flags of the four-argument form select walks of the host that no caller here tells apart. */
package com.galdafen.requality.tools;

import com.galdafen.requality.core.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeepFirstTreeWalker implements Iterable<TreeNode> {
	private final TreeNode start;

	public DeepFirstTreeWalker(TreeNode start) {
		this.start = start;
	}

	public DeepFirstTreeWalker(TreeNode start, boolean a, boolean b, boolean c) {
		this(start);
	}

	private static void walk(TreeNode n, List<TreeNode> res) {
		res.add(n);
		for (TreeNode k : n.getSortedChildren())
			walk(k, res);
	}

	@Override
	public Iterator<TreeNode> iterator() {
		List<TreeNode> res = new ArrayList<TreeNode>();
		walk(start, res);
		return res.iterator();
	}
}
