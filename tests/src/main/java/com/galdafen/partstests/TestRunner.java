package com.galdafen.partstests;

import org.eclipse.ui.IStartup;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Runs the tests once the workbench is up (system property reqtests.run), prints
 * "N passed, N failed" and ends the process with 0 only when every test passed.
 */
public class TestRunner implements IStartup {
	static final Class<?>[] CLASSES = { TestDescriptionsTest.class, CoverageLibraryTest.class, CoverageSourcesTest.class, SetCoverageSourceTest.class,
			CoverageWizardPagesTest.class, NewTestTest.class, ExistingTestTest.class, GitCommandsTest.class,
			NodeVersionsTest.class, DocumentHistoryClientTest.class };

	@Override
	public void earlyStartup() {
		if (!Boolean.getBoolean("reqtests.run"))
			return;
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(20 * 60 * 1000);
				System.out.println("Tests timed out");
				Runtime.getRuntime().halt(3);
			} catch (InterruptedException e) {
			}
		});
		watchdog.setDaemon(true);
		watchdog.start();
		JUnitCore core = new JUnitCore();
		core.addListener(new TextListener(System.out));
		Result r = core.run(CLASSES);
		System.out.println((r.getRunCount() - r.getFailureCount()) + " passed, " + r.getFailureCount() + " failed");
		System.out.flush();
		Runtime.getRuntime().halt(r.wasSuccessful() ? 0 : 1);
	}
}
