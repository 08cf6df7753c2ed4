/* Stand-in of the requirements tool (host program):  base of report settings pages. */
package com.galdafen.requality.eclipse.wizards.report;

import com.galdafen.requality.core.TreeNode;

import org.eclipse.jface.wizard.WizardPage;

public abstract class AbstractReportWizardPage extends WizardPage implements IReportWizardPage {
	private final TreeNode report;

	protected AbstractReportWizardPage(String pageName, TreeNode report) {
		super(pageName);
		setTitle(pageName);
		this.report = report;
	}

	public TreeNode getReportNode() {
		return report;
	}
}
