/* Stand-in of the requirements tool (host program):  a test generation wizard. */
package com.galdafen.requality.eclipse.wizards;

import com.galdafen.requality.core.TreeDB;

import java.util.Map;

import org.eclipse.ui.IWorkbenchWizard;

public interface ITestGenWizard extends IWorkbenchWizard {
	Map<String, String> getSettings();

	String getTargetQID();

	void setTargetQID(String targetqid, boolean local);

	void setTreeDB(TreeDB treeDB);
}
