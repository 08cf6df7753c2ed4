/*
 * Hands out the coverage report wizard's pages one at a time. The source page always comes first,
 * and a file selection page for coverageFilePath follows only when the source page has the file
 * source selected. The workbench initPages call must come first, because it stores the node that
 * the pages are built on.
 */
package com.galdafen.reqcoverage.eclipse.wizards.reports;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.wizards.report.IReportWizardPage;
import com.galdafen.requality.eclipse.wizards.report.ReportWizardPagesSet;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class CoverageWizardPages extends ReportWizardPagesSet {

	private TreeNode node;
	private CoverageSourcePage selectSource;

	@Override
	public void initPages(IWorkbench workbench, IStructuredSelection selection,
			TreeNode node) {
		this.node = node;
	}

	/**
	 * Index of the current page. It starts before the source page, so the first getNextPage()
	 * returns the source page.
	 */
	private int it = -1;
	/**
	 * Pages by position; each key is put at most once, and no call removes page 1 after it has
	 * been added.
	 */
	private Map<Integer, IReportWizardPage> pages = new HashMap<Integer, IReportWizardPage>();

	private void initPages() {
		if (!pages.containsKey(0))
			pages.put(0, new CoverageSourcePage("Coverage Source Page", node));
		// the file selection page is added only for the file-based source
		if (CoverageSourcePage.COVERAGE_FILE_ID.equals(((CoverageSourcePage) pages.get(0))
				.getSelectedId())
				&& !(pages.get(1) instanceof NodeFileAttributePage))
			pages.put(1, new NodeFileAttributePage("Coverage By File Selection",
					node, "coverageFilePath", new String[] { "xml" }));
	}

	public IReportWizardPage getNextPage() {
		initPages();
		// initPages runs before the step, so the current choice decides page 1. With the file
		// source chosen, moving from 0 to 1 returns the file page; otherwise the map holds one
		// entry and null is returned.
		it++;
		if (it >= pages.size())
			return null;
		return pages.get(it);
	}

	@Override
	public IReportWizardPage getPreviousPage() {
		initPages();
		it--;
		if (it < 0)
			return null;
		return pages.get(it);
	}

	@Override
	public void saveChanges() {

	}
}
