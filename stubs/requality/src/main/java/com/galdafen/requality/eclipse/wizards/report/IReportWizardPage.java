/* Stand-in of the requirements tool (host program):  a page of the report settings wizard. */
package com.galdafen.requality.eclipse.wizards.report;

import com.galdafen.requality.core.TreeNode;

import org.eclipse.jface.wizard.IWizardPage;

public interface IReportWizardPage extends IWizardPage {
	TreeNode getReportNode();

	void saveChanges();
}
