/*
 * Tests the Set Coverage Source command, which is enabled only when the coverage report node file
 * is selected. Execution opens modal dialogs, so the handler runs asynchronously while the test
 * waits for each window. The test picks From Test Projects in a list dialog, checks only
 * TestProject in the wizard's tree and presses Finish. It then polls the report file until the
 * stored storage type and its settings appear, and compares them with the model.
 */
package com.galdafen.partstests;

import static com.galdafen.partstests.Fixture.find;
import static com.galdafen.partstests.Fixture.node;
import static com.galdafen.partstests.Fixture.project;
import static com.galdafen.partstests.Fixture.select;
import static com.galdafen.partstests.Fixture.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdafen.reqcoverage.handlers.SetCoverageSource;
import com.galdafen.reqcoverage.tests.CoverageByProjects;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.junit.Test;

/** Set Coverage Source, and the test projects wizard it opens. */
public class SetCoverageSourceTest {
	@Test
	public void chosenSourceAndItsWizardSettingsAreStored() throws Exception {
		IProject req = project("ReqProject");
		project("TestProject");
		SetCoverageSource h = new SetCoverageSource();
		select(req.getFile("requality/Requirements/Login.req"));
		// A requirement node file does not enable the command.
		assertFalse(ui(() -> h.isEnabled()));
		select(req.getFile("requality/CoverageReport.req"));
		assertTrue(ui(() -> h.isEnabled()));

		// execute blocks in modal dialogs, so it runs asynchronously, with an ExecutionEvent that
		// has no parameters.
		Display.getDefault().asyncExec(() -> {
			try {
				h.execute(new ExecutionEvent(null, Collections.emptyMap(), null, null));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		ElementListSelectionDialog d = Fixture.waitForWindow(ElementListSelectionDialog.class);
		// Waits up to 5 s for the list to show at least three entries before searching it.
		for (int i = 0; i < 50 && ui(() -> find(d.getShell(), Table.class, t -> true).getItemCount()) < 3; i++)
			Thread.sleep(100);
		ui(() -> {
			Table t = find(d.getShell(), Table.class, x -> true);
			for (int i = 0; i < t.getItemCount(); i++)
				if (t.getItem(i).getText().equals("From Test Projects"))
					t.setSelection(i);
			// A selection set in code sends no event, so listeners are notified by hand before OK
			// is pressed.
			t.notifyListeners(SWT.Selection, null);
		});
		Fixture.press(d.getShell(), "OK");

		WizardDialog w = Fixture.waitForWindow(WizardDialog.class);
		ui(() -> {
			Tree t = find(w.getShell(), Tree.class, x -> true);
			for (TreeItem i : t.getItems())
				i.setChecked(i.getText().equals("TestProject"));
		});
		Fixture.press(w.getShell(), "Finish");
		String stored = "";
		// The report file is written after Finish returns, so it is read again every 100 ms, up to
		// 50 times.
		for (int i = 0; i < 50 && !stored.contains("coverageStorageType"); i++, Thread.sleep(100))
			stored = Fixture.read(req, "requality/CoverageReport.req");
		assertTrue(stored, stored.contains("coverageStorageType=" + CoverageByProjects.ID + "\n"));
		// The stored settings include the requirement pattern, the relative path ../TestProject
		// and the extension ttcn.
		assertTrue(stored, stored.contains("coverageStorageSettings='(/Requirements.*)|@requirement (.*)',0./../TestProject,ttcn\n"));
		assertEquals(CoverageByProjects.ID, node(req, "/CoverageReport").getStringAttributeValue("coverageStorageType"));
	}
}
