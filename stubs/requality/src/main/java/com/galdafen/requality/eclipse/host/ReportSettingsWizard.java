/* Stand-in of the requirements tool (host program):  the report settings wizard of a ReportSettings node,
 * which walks the page set registered at com.galdafen.requality.reportPages. */
package com.galdafen.requality.eclipse.host;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.wizards.report.IReportWizardPage;
import com.galdafen.requality.eclipse.wizards.report.ReportWizardPagesSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class ReportSettingsWizard extends Wizard {
	final ReportWizardPagesSet set;
	private final TreeNode node;
	/** The pages from the starting one to the current one. */
	final List<IWizardPage> path = new ArrayList<IWizardPage>();

	public ReportSettingsWizard(ReportWizardPagesSet set, TreeNode node) {
		this.set = set;
		this.node = node;
		setWindowTitle("Report Settings");
		setForcePreviousAndNextButtons(true);
	}

	/** The dialog that moves the page set along with the pages it shows. */
	public static class Dialog extends WizardDialog {
		private final ReportSettingsWizard wiz;

		public Dialog(ReportSettingsWizard wiz) {
			super(HostPart.shell(), wiz);
			this.wiz = wiz;
		}

		@Override
		protected void nextPressed() {
			IWizardPage n = wiz.set.getNextPage();
			if (n == null)
				wiz.set.getPreviousPage();
			else
				showPage(wiz.enter(n));
		}

		@Override
		protected void backPressed() {
			IWizardPage p = wiz.set.getPreviousPage();
			if (p == null)
				wiz.set.getNextPage();
			else {
				wiz.path.remove(wiz.path.size() - 1);
				showPage(p);
			}
		}
	}

	IWizardPage enter(IWizardPage p) {
		p.setWizard(this);
		path.add(p);
		return p;
	}

	@Override
	public IWizardPage getStartingPage() {
		return path.isEmpty() ? enter(set.getNextPage()) : path.get(0);
	}

	/** Asks the set for the page after the current one without moving it. */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage n = set.getNextPage();
		set.getPreviousPage();
		if (n != null)
			n.setWizard(this);
		return n;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage p = set.getPreviousPage();
		set.getNextPage();
		return p;
	}

	@Override
	public boolean performFinish() {
		try {
			node.getTreeDB().startTransaction("Report settings");
			for (IWizardPage p : path)
				((IReportWizardPage) p).saveChanges();
			set.saveChanges();
			node.commitAttributes();
			node.getTreeDB().commit();
			System.out.println("Report settings of " + node.getQualifiedId() + ": " + node.attrs().all().stream()
					.map(a -> a.getKey() + "=" + a.getValue()).toList());
			return true;
		} catch (Exception e) {
			node.getTreeDB().rollback();
			HostPart.show("Report Settings", e.toString());
			return false;
		}
	}

	public static class Handler extends AbstractHandler {
		@Override
		public Object execute(ExecutionEvent event) {
			TreeNode node = HostPart.node();
			if (node == null || !"ReportSettings".equals(node.getType()))
				return null;
			try {
				for (IConfigurationElement ce : Platform.getExtensionRegistry().getConfigurationElementsFor("com.galdafen.requality.reportPages")) {
					ReportWizardPagesSet set = (ReportWizardPagesSet) ce.createExecutableExtension("class");
					set.initPages(PlatformUI.getWorkbench(), new StructuredSelection(node), node);
					new Dialog(new ReportSettingsWizard(set, node)).open();
				}
			} catch (Exception e) {
				HostPart.show("Report Settings", e.toString());
			}
			return null;
		}
	}
}
