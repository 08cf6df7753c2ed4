/* Stand-in of the requirements tool (host program):  a source of coverage information. */
package com.galdafen.requality.tests;

import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.core.TreeNode;

import java.util.Map;

public interface ICoverageStorageSource {
	Map<String, TreeNodeCoverageInfo> getCoverage();

	void setSettings(String... setts);

	String getLastErrors();

	String[] getSettings(TreeNode node);

	Map<String, TestErrorInfo[]> getErrors();

	void setTargetStorage(CoverageStorage coverageStorage);

	ICoverageSourceWizard getWizard(TreeNode node);

	Object getSourceObject(TreeDB db, Map<String, Object> node);
}
