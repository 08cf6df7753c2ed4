/*
 * Runs the wizard that marks an existing test file with a requirement. The wizard is found among
 * the generators offered for a node, as the Generate Test action finds them, and is started and
 * finished through NewTestTest. Pages are reached by name through
 * TestDialogProvider.getLastWizard, which holds the wizard made by the latest start, and they are
 * set on the UI thread. Each test works on fresh copies of ReqProject and TestProject and checks
 * the first line written to the chosen .ttcn file.
 */
package com.galdafen.partstests;

import static com.galdafen.partstests.Fixture.node;
import static com.galdafen.partstests.Fixture.project;
import static com.galdafen.partstests.Fixture.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdafen.reqcoverage.eclipse.wizards.FileSelectionPage;
import com.galdafen.reqcoverage.tests.ExistingTestGenerator;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.TestGeneratorDescriptor;
import com.galdafen.requality.eclipse.host.TestGeneration;
import com.galdafen.requality.eclipse.wizards.TreeNodeSelectionPage;
import com.galdafen.requality.tests.TestDialogProvider;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** The requirement comment prepended to an existing test. */
public class ExistingTestTest {
	/** Runs "Mark Existing Test" on the node as "Generate Test" does and hands back the open wizard dialog. */
	private static WizardDialog start(TreeNode node, TestDialogProvider dp, AtomicReference<Boolean> ok) throws Exception {
		// findFirst().get() throws NoSuchElementException when no generator of this class is
		// offered for the node.
		TestGeneratorDescriptor d = ui(() -> TestGeneration.generators(node)).stream()
				.filter(x -> x.getGenerator() instanceof ExistingTestGenerator).findFirst().get();
		return NewTestTest.start(d, node, dp, ok);
	}

	@Test
	public void finishPrependsTheCommentToTheChosenFile() throws Exception {
		IProject req = project("ReqProject");
		IProject tests = project("TestProject");
		// The old content is read first so the check below can require the file to be exactly one
		// comment line followed by it.
		String before = Fixture.read(tests, "tests/login.ttcn");
		TreeNode node = node(req, "/Requirements/Audit");
		TestDialogProvider dp = new TestDialogProvider();
		AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		WizardDialog w = start(node, dp, ok);
		ui(() -> ((FileSelectionPage) dp.getLastWizard().getPage("fileSelection")).setTargetPath(new Path("/TestProject/tests/login.ttcn")));
		assertTrue("can finish", ui(() -> dp.getLastWizard().canFinish()));
		NewTestTest.finish(w, ok);
		assertTrue("wizard result", ok.get());
		// For Audit, the line is "//@requirement /Requirements/Audit" and a newline, placed before
		// the unchanged content.
		assertEquals("//@requirement /Requirements/Audit\n" + before, Fixture.read(tests, "tests/login.ttcn"));
	}

	@Test
	public void theNodeChosenOnTheNodePageIsWritten() throws Exception {
		IProject req = project("ReqProject");
		IProject tests = project("TestProject");
		TestDialogProvider dp = new TestDialogProvider();
		AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		WizardDialog w = start(node(req, "/Requirements/Audit"), dp, ok);
		// The wizard starts on Audit, but the node page is set to Logout, so the line written is
		// expected to name Logout.
		ui(() -> {
			((TreeNodeSelectionPage) dp.getLastWizard().getPage("treeNodeSelection")).setTargetQIDs("/Requirements/Logout");
			((FileSelectionPage) dp.getLastWizard().getPage("fileSelection")).setTargetPath(new Path("/TestProject/tests/logout.ttcn"));
		});
		NewTestTest.finish(w, ok);
		assertTrue(Fixture.read(tests, "tests/logout.ttcn").startsWith("//@requirement /Requirements/Logout\n"));
	}

	@Test
	public void theStoredFileComesBackAndATypedMissingFileIsRefused() throws Exception {
		IProject req = project("ReqProject");
		project("TestProject");
		TestDialogProvider dp = new TestDialogProvider();
		AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		WizardDialog w = start(node(req, "/Requirements/Audit"), dp, ok);
		ui(() -> ((FileSelectionPage) dp.getLastWizard().getPage("fileSelection")).setTargetPath(new Path("/TestProject/tests/login.ttcn")));
		// The first run finishes with login.ttcn. The second start on the same provider is
		// expected to show that file on the new wizard's page.
		NewTestTest.finish(w, ok);
		w = start(node(req, "/Requirements/Audit"), dp, ok);
		FileSelectionPage page = (FileSelectionPage) dp.getLastWizard().getPage("fileSelection");
		assertEquals("/TestProject/tests/login.ttcn", ui(() -> page.getContainerName()));
		ui(() -> {
			Text t = Fixture.find(page.getControl(), Text.class, x -> true);
			t.setText("/TestProject/tests/missing.ttcn");
			// FocusOut is fired by hand, as when the user leaves the field, so the page checks the
			// typed path. A file that does not exist leaves the page incomplete and the wizard
			// unable to finish.
			t.notifyListeners(SWT.FocusOut, null);
		});
		assertFalse(ui(() -> page.isPageComplete()));
		assertFalse(ui(() -> dp.getLastWizard().canFinish()));
		// Cancel closes the second wizard without writing.
		Fixture.press(w.getShell(), "Cancel");
	}
}
