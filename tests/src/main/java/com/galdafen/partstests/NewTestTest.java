/*
 * Tests the wizard that writes a new test file from the TTCN-3 description for a requirement node.
 * start runs a generator's generateTest asynchronously on the UI thread, keeps its boolean result
 * in an AtomicReference, and hands back the WizardDialog once it appears. Tests fill the pages
 * through the TestDialogProvider's last wizard, then call finish, which presses Finish and polls
 * that reference. Checks cover the written file, the editor opened on it, the stored settings, the
 * node chosen on the node page, and how the description text page keeps or refills its raw text.
 */
package com.galdafen.partstests;

import static com.galdafen.partstests.Fixture.node;
import static com.galdafen.partstests.Fixture.project;
import static com.galdafen.partstests.Fixture.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdafen.reqcoverage.eclipse.wizards.NewTestPage;
import com.galdafen.reqcoverage.eclipse.wizards.NewTestWizard;
import com.galdafen.reqcoverage.tests.CoverageTestsGenerators;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.junit.Test;

/** A new test from the TTCN-3 description. */
public class NewTestTest {
	/** Runs the generator as "Generate Test" does and hands back the open wizard dialog. */
	static WizardDialog start(TestGeneratorDescriptor d, TreeNode node, TestDialogProvider dp, AtomicReference<Boolean> result) throws Exception {
		// generateTest does not return while the wizard is open, so it runs asynchronously and its
		// return value lands in result later.
		Display.getDefault().asyncExec(() -> result.set(d.getGenerator().generateTest(node, dp)));
		return Fixture.waitForWindow(WizardDialog.class);
	}

	static void finish(WizardDialog w, AtomicReference<Boolean> result) throws Exception {
		// Clearing result first makes the poll wait for this run's answer. One test reuses the
		// same reference across two runs, which would otherwise see the first run's value.
		result.set(null);
		Fixture.press(w.getShell(), "Finish");
		// Waits at most 50 × 100 ms = 5 s. On timeout it returns quietly and leaves null for the
		// caller to see.
		for (int i = 0; i < 50 && result.get() == null; i++)
			Thread.sleep(100);
	}

	@Test
	public void finishWritesTheFileWithTheNodeAndRemembersPathAndText() throws Exception {
		IProject req = project("ReqProject");
		IProject tests = project("TestProject");
		TreeNode node = node(req, "/Requirements/Login/tp_invalid");
		// Picks, among the generators offered for this node, the one whose class has the simple
		// name NewTestGenerator.
		TestGeneratorDescriptor d = ui(() -> TestGeneration.generators(node)).stream()
				.filter(x -> x.getGenerator().getClass().getSimpleName().equals("NewTestGenerator")).findFirst().get();
		TestDialogProvider dp = new TestDialogProvider();
		AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		WizardDialog w = start(d, node, dp, ok);
		ui(() -> {
			WizardNewFileCreationPage p = (WizardNewFileCreationPage) dp.getLastWizard().getPage("chooseTestFileName");
			p.setContainerFullPath(new Path("/TestProject/tests"));
			p.setFileName("login_invalid");
		});
		finish(w, ok);
		assertTrue("wizard result", ok.get());
		String text = Fixture.read(tests, "tests/login_invalid.ttcn");
		// The file opens with the module header and a requirement comment naming the node's
		// qualified path.
		assertTrue(text, text.startsWith("module NewTest {\n  //@requirement /Requirements/Login/tp_invalid\n"));
		assertEquals("login_invalid.ttcn", ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().getActiveEditor().getTitle()));
		// The chosen folder is remembered under the key pathTTCN-3_Test in the requirements
		// project's settings file.
		String settings = Fixture.read(req, ".settings/NewTestStepWizard.xml");
		assertTrue(settings, settings.contains("key=\"pathTTCN-3_Test\" value=\"/TestProject/tests\""));
	}

	@Test
	public void theKeptTextOfTheDescriptionComesBack() throws Exception {
		IProject req = project("ReqProject");
		project("TestProject");
		TreeNode node = node(req, "/Requirements/Logout");
		TestGeneratorDescriptor d = ui(() -> new CoverageTestsGenerators().getDescriptors()[0]);
		TestDialogProvider dp = new TestDialogProvider();
		AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		WizardDialog w = start(d, node, dp, ok);
		ui(() -> {
			WizardNewFileCreationPage p = (WizardNewFileCreationPage) dp.getLastWizard().getPage("chooseTestFileName");
			p.setContainerFullPath(new Path("/TestProject"));
			p.setFileName("first");
			// The text page's editable contents are taken as the first Text control found in it.
			org.eclipse.swt.widgets.Text t = Fixture.find(dp.getLastWizard().getPage("newTestTextPage").getControl(),
					org.eclipse.swt.widgets.Text.class, x -> true);
			t.setText("// kept ${nodeQID}");
		});
		finish(w, ok);
		// A second run for the same node shows the kept raw text with its placeholder still in it.
		// The file contents replace ${nodeQID} with the node path, for example
		// /Requirements/Logout.
		w = start(d, node, dp, ok);
		assertEquals("// kept ${nodeQID}", ui(() -> ((NewTestPage) dp.getLastWizard().getPage("newTestTextPage")).getRawContents()));
		assertEquals("// kept /Requirements/Logout", ui(() -> ((NewTestPage) dp.getLastWizard().getPage("newTestTextPage")).getFileContents()));
		// Cancelled, so the second run writes no file.
		Fixture.press(w.getShell(), "Cancel");
	}

	@Test
	public void finishIsRefusedWithoutADescriptionAndThePlaceholderStandsForNoNode() {
		NewTestWizard wiz = new NewTestWizard();
		// A wizard with no description chosen refuses to finish.
		assertFalse(wiz.performFinish());
		ui(() -> {
			WizardDialog dlg = new WizardDialog(null, wiz);
			dlg.create();
			NewTestPage page = (NewTestPage) wiz.getPage("newTestTextPage");
			Fixture.find(page.getControl(), org.eclipse.swt.widgets.Text.class, x -> true).setText("@req ${nodeQID}");
			// With no node, the placeholder is shown as the literal Element Qualifying Id.
			assertEquals("@req Element Qualifying Id", page.getFileContents());
			dlg.close();
		});
	}

	@Test
	public void theNodeChosenOnTheNodePageIsWritten() throws Exception {
		IProject req = project("ReqProject");
		IProject tests = project("TestProject");
		TreeNode node = node(req, "/Requirements/Login/tp_invalid");
		TestGeneratorDescriptor d = ui(() -> new CoverageTestsGenerators().getDescriptors()[0]);
		TestDialogProvider dp = new TestDialogProvider();
		AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		WizardDialog w = start(d, node, dp, ok);
		ui(() -> {
			((TreeNodeSelectionPage) dp.getLastWizard().getPage("treeNodeSelection")).setTargetQIDs("/Requirements/Logout");
			WizardNewFileCreationPage p = (WizardNewFileCreationPage) dp.getLastWizard().getPage("chooseTestFileName");
			p.setContainerFullPath(new Path("/TestProject/tests"));
			p.setFileName("logout_new");
		});
		finish(w, ok);
		String text = Fixture.read(tests, "tests/logout_new.ttcn");
		assertTrue(text, text.contains("//@requirement /Requirements/Logout\n"));
	}

	@Test
	public void editedTextSurvivesChoosingTheDescriptionAgain() {
		NewTestWizard wiz = new NewTestWizard();
		ui(() -> {
			WizardDialog dlg = new WizardDialog(null, wiz);
			dlg.create();
			List types = Fixture.find(wiz.getPage("selectTestGenerator").getControl(), List.class, x -> true);
			types.setSelection(0);
			// Setting an SWT selection in code sends no event, so the Selection listeners are
			// notified by hand to load the description.
			types.notifyListeners(SWT.Selection, null);
			NewTestPage page = (NewTestPage) wiz.getPage("newTestTextPage");
			assertTrue(page.getRawContents().startsWith("module NewTest {"));
			Fixture.find(page.getControl(), Text.class, x -> true).setText("// edited ${nodeQID}");
			// Choosing the same description again must keep the edited text rather than reload the
			// template.
			types.notifyListeners(SWT.Selection, null);
			assertEquals("// edited ${nodeQID}", page.getRawContents());
			dlg.close();
		});
	}
}
