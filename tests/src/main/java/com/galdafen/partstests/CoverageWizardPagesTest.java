/*
 * Drives the host's report settings wizard, carrying the coverage pages, entirely through the UI
 * thread. open() builds the pages for a report node and creates the dialog, choose() picks a row
 * of the source list, and Fixture.press clicks Next and Finish. The outcome is read from the
 * node's coverageFilePath and coverageStorageType attributes and from the .req file saved for it.
 * The list rows are expected in the order From File, From Test Projects, By Test Purposes, and the
 * indexes 0 and 2 used below rely on that order.
 */
package com.galdafen.partstests;

import static com.galdafen.partstests.Fixture.find;
import static com.galdafen.partstests.Fixture.node;
import static com.galdafen.partstests.Fixture.project;
import static com.galdafen.partstests.Fixture.ui;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.galdafen.reqcoverage.eclipse.wizards.reports.CoverageWizardPages;
import com.galdafen.reqcoverage.tests.CoverageByTestPurposes;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.host.ReportSettingsWizard;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The coverage pages in the host's report settings wizard. */
public class CoverageWizardPagesTest {
	private ReportSettingsWizard.Dialog open(TreeNode report) {
		return ui(() -> {
			CoverageWizardPages set = new CoverageWizardPages();
			set.initPages(PlatformUI.getWorkbench(), new StructuredSelection(report), report);
			ReportSettingsWizard.Dialog d = new ReportSettingsWizard.Dialog(new ReportSettingsWizard(set, report));
			// create() builds the shell without open(). open() would enter a modal loop that holds
			// the UI thread, and with it the test thread waiting in ui().
			d.create();
			return d;
		});
	}

	private static void choose(ReportSettingsWizard.Dialog d, int index) {
		ui(() -> {
			List l = find(d.getCurrentPage().getControl(), List.class, x -> true);
			l.setSelection(index);
			// setSelection sends no Selection event in SWT, so the event is fired by hand to let
			// the page react as it would to a click.
			l.notifyListeners(SWT.Selection, null);
		});
	}

	@Test
	public void fromFileShowsTheFilePageAndStoresThePath() throws Exception {
		IProject req = project("ReqProject");
		File xml = new File(req.getLocation().toFile(), "coverage.xml");
		// An empty file is enough; it only makes the typed path name a file that exists.
		xml.createNewFile();
		TreeNode report = node(req, "/CoverageReport");
		ReportSettingsWizard.Dialog d = open(report);
		assertArrayEquals(new String[] { "From File", "From Test Projects", "By Test Purposes" },
				ui(() -> find(d.getCurrentPage().getControl(), List.class, x -> true).getItems()));
		choose(d, 0);
		Fixture.press(d.getShell(), "Next >");
		// The absolute path is typed in. After Finish, the node is expected to keep the path
		// relative to the project as "coverage.xml", and the .req file to hold the same line.
		ui(() -> find(d.getCurrentPage().getControl(), Text.class, x -> true).setText(xml.getPath()));
		Fixture.press(d.getShell(), "Finish");
		assertEquals("coverage.xml", report.getStringAttributeValue("coverageFilePath"));
		assertEquals(true, Fixture.read(req, "requality/CoverageReport.req").contains("coverageFilePath=coverage.xml\n"));
	}

	@Test
	public void aRegisteredSourceHasNoFilePageAndReplacesTheFile() throws Exception {
		IProject req = project("ReqProject");
		TreeNode report = node(req, "/CoverageReport");
		ui(() -> {
			// A file path is stored first so the test can see the registered source remove it.
			report.attrs().setConstAttribute("coverageFilePath", "old.xml", 0);
			report.commitAttributes();
		});
		ReportSettingsWizard.Dialog d = open(report);
		choose(d, 2);
		// Row 2 is a registered source, whose page is expected to offer no next page; Finish alone
		// must store the source's id and drop the file path.
		assertFalse(ui(() -> d.getCurrentPage().canFlipToNextPage()));
		Fixture.press(d.getShell(), "Finish");
		assertNull(report.getStringAttributeValue("coverageFilePath"));
		assertEquals(CoverageByTestPurposes.ID, report.getStringAttributeValue("coverageStorageType"));
		// Reopening the wizard is expected to preselect row 2 from the stored source type.
		ReportSettingsWizard.Dialog again = open(report);
		assertEquals(2, (int) ui(() -> find(again.getCurrentPage().getControl(), List.class, x -> true).getSelectionIndex()));
	}

	@Test
	public void aStoredPathIsKeptRelativeAndAFailedFinishChangesNothing() throws Exception {
		IProject req = project("ReqProject");
		TreeNode report = node(req, "/CoverageReport");
		Fixture.select(req.getFile("requality/CoverageReport.req"));
		ui(() -> {
			// The relative path "cov/coverage.xml" names no existing file. Passing through Next
			// and Finish without edits is expected to write it back unchanged and still relative.
			report.attrs().setConstAttribute("coverageFilePath", "cov/coverage.xml", 0);
			report.commitAttributes();
		});
		ReportSettingsWizard.Dialog d = open(report);
		choose(d, 0);
		Fixture.press(d.getShell(), "Next >");
		Fixture.press(d.getShell(), "Finish");
		assertEquals(true, Fixture.read(req, "requality/CoverageReport.req").contains("coverageFilePath=cov/coverage.xml\n"));

		ui(() -> {
			// In the second part, the path is removed and a source type is stored; Finish on the
			// file page is then expected to fail with an error dialog.
			report.attrs().removeAttribute("coverageFilePath");
			report.attrs().setConstAttribute("coverageStorageType", CoverageByTestPurposes.ID, 0);
			report.commitAttributes();
		});
		ReportSettingsWizard.Dialog failing = open(report);
		choose(failing, 0);
		Fixture.press(failing.getShell(), "Next >");
		// Finish is pressed from another thread because the error dialog it opens is modal and
		// would block the press inside ui() until closed. waitForWindow polls for that dialog,
		// which is then closed on the UI thread.
		new Thread(() -> Fixture.press(failing.getShell(), "Finish")).start();
		MessageDialog error = Fixture.waitForWindow(MessageDialog.class);
		ui(() -> error.close());
		// The failed Finish must leave the stored source type as it was.
		assertEquals(CoverageByTestPurposes.ID, report.getStringAttributeValue("coverageStorageType"));
	}
}
