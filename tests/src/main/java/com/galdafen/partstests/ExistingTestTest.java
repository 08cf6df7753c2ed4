package com.galdafen.partstests;

import static com.galdafen.partstests.Fixture.node;
import static com.galdafen.partstests.Fixture.project;
import static com.galdafen.partstests.Fixture.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdafen.reqcoverage.eclipse.wizards.FileSelectionPage;
import com.galdafen.reqcoverage.tests.ExistingTestGenerator;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.TestGeneratorDescriptor;
import com.galdafen.requality.eclipse.host.TestGeneration;
import com.galdafen.requality.tests.TestDialogProvider;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.Test;

/** Job 7: the requirement comment prepended to an existing test. */
public class ExistingTestTest {
	@Test
	public void finishPrependsTheCommentToTheChosenFile() throws Exception {
		IProject req = project("ReqProject");
		IProject tests = project("TestProject");
		String before = Fixture.read(tests, "tests/login.ttcn");
		TreeNode node = node(req, "/Requirements/Audit");
		TestGeneratorDescriptor d = ui(() -> TestGeneration.generators(node)).stream()
				.filter(x -> x.getGenerator() instanceof ExistingTestGenerator).findFirst().get();
		TestDialogProvider dp = new TestDialogProvider();
		AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		WizardDialog w = NewTestTest.start(d, node, dp, ok);
		ui(() -> ((FileSelectionPage) dp.getLastWizard().getPage("fileSelection")).setTargetPath(new Path("/TestProject/tests/login.ttcn")));
		assertTrue("can finish", ui(() -> dp.getLastWizard().canFinish()));
		NewTestTest.finish(w, ok);
		assertTrue("wizard result", ok.get());
		assertEquals("//@requirement /Requirements/Audit\n" + before, Fixture.read(tests, "tests/login.ttcn"));
	}
}
