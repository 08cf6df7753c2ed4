/* Stand-in of the requirements tool (host program):  the wizard that sets up a coverage source. */
package com.galdafen.requality.tests;

import com.galdafen.requality.core.TreeNode;

import org.eclipse.jface.wizard.IWizard;

public interface ICoverageSourceWizard extends IWizard {
	void setCoverageStorageSettings(TreeNode node, String[] settings);
}
