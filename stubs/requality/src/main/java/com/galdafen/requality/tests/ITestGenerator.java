/* Stand-in of the requirements tool (host program):  makes a test for a node. */
package com.galdafen.requality.tests;

import com.galdafen.requality.core.TreeNode;

public interface ITestGenerator {
	boolean generateTest(TreeNode targetNode, TestDialogProvider dp);

	boolean isEnabled(TreeNode target);
}
