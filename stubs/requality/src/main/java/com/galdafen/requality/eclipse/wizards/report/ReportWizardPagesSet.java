/* Stand-in of the requirements tool (host program):  a sequence of report settings pages that a plug-in
 * registers; the report wizard walks it with getNextPage and getPreviousPage. */
package com.galdafen.requality.eclipse.wizards.report;

import com.galdafen.requality.core.TreeNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public abstract class ReportWizardPagesSet {
	public abstract void initPages(IWorkbench workbench, IStructuredSelection selection, TreeNode node);

	public abstract IReportWizardPage getNextPage();

	public abstract IReportWizardPage getPreviousPage();

	public abstract void saveChanges();
}
