/*
 * Tests the Versions tab of the Properties view for node files in a shared project. Pushes go
 * through the shared fixture with a commit message, after the node is changed through the model or
 * in a text editor. rows selects a file, shows the Properties view, switches to the tab by its id,
 * finds the three-column table and returns the first two columns of each row joined by a space.
 * The checks cover one row per distinct node version, one row per commit for the root file, a
 * compare editor opened by double-click, and an empty tab once the project has no Git provider.
 */
package com.galdafen.partstests;

import static com.galdafen.partstests.Fixture.find;
import static com.galdafen.partstests.Fixture.node;
import static com.galdafen.partstests.Fixture.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality_git.comm.GitPush;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.junit.Test;

/** The Versions tab of the Properties view. */
public class NodeVersionsTest {
	/**
	 * Changes the description through the model, then pushes using the same text as the commit
	 * message.
	 */
	private static void push(GitFixture f, TreeNode n, String text) throws Exception {
		ui(() -> {
			n.attrs().setConstAttribute("description", text, 0);
			n.commitAttributes();
		});
		push(f, text);
	}

	/** Pushes the project with the commit message. */
	private static void push(GitFixture f, String text) throws Exception {
		Fixture.select(f.project);
		GitFixture.run(new GitPush());
		GitFixture.answer(text);
	}

	/** Changes the description in the node file's editor and saves it, as a user does. */
	private static void edit(IFile file, String text) {
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			ITextEditor e = (ITextEditor) IDE.openEditor(page, file);
			IDocument doc = e.getDocumentProvider().getDocument(e.getEditorInput());
			// In Java regex the dot does not match line breaks, so only the rest of the
			// description line is replaced.
			doc.set(doc.get().replaceAll("description=.*", "description=" + text));
			e.doSave(null);
			// The file is already saved, so it closes without a prompt. Returning the boolean
			// gives the lambda a value for ui.
			return page.closeEditor(e, false);
		});
	}

	/** Selects the file and hands back the rows of its Versions tab. */
	private static List<String> rows(IFile file) {
		Fixture.select(file);
		return ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			PropertySheet view = (PropertySheet) page.showView("org.eclipse.ui.views.PropertySheet", null, IWorkbenchPage.VIEW_VISIBLE);
			TabbedPropertySheetPage tabs = (TabbedPropertySheetPage) view.getCurrentPage();
			tabs.setSelectedTab("com.galdafen.requality_git.versionsTab");
			// The version table is picked as the one with exactly three columns.
			Table t = find(tabs.getControl(), Table.class, x -> x.getColumnCount() == 3);
			List<String> res = new ArrayList<String>();
			for (TableItem i : t.getItems())
				res.add(i.getText(0) + " " + i.getText(1));
			return res;
		});
	}

	@Test
	public void oneRowPerDistinctVersionAndPerCommitForTheRoot() throws Exception {
		GitFixture f = GitFixture.shared();
		edit(f.project.getFile("requality/Requirements/Login.req"), "Login second version");
		// An edit saved in the text editor also stars the version, just like a model change.
		assertTrue(Fixture.read(f.project, "requality/Requirements/Login.req").contains("nodeVersion=2*\n"));
		push(f, "Login second version");
		push(f, node(f.project, "/Requirements/Logout"), "Logout second version");
		// Login shows versions 2 and 1 with their commit messages, newest first. The Logout commit
		// does not touch Login, so it adds no row. The root file requality.req has an empty
		// version column and one row for every commit.
		assertEquals(List.of("2 Login second version", "1 initial commit"), rows(f.project.getFile("requality/Requirements/Login.req")));
		assertEquals(List.of(" Logout second version", " Login second version", " initial commit"), rows(f.project.getFile("requality.req")));
		ui(() -> {
			// Finds the visible three-column table in the workbench window and double-clicks its
			// second row, which must open a compare editor.
			Table t = find(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), Table.class, x -> x.getColumnCount() == 3 && x.isVisible());
			t.setSelection(1);
			t.notifyListeners(SWT.MouseDoubleClick, new Event());
		});
		assertTrue(ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().getActiveEditor().getEditorInput()) instanceof CompareEditorInput);
	}

	@Test
	public void aNodeOfAProjectNoLongerSharedShowsNoRows() throws Exception {
		GitFixture f = GitFixture.shared();
		assertEquals(List.of("1 initial commit"), rows(f.project.getFile("requality/Requirements/Login.req")));
		ui(() -> {
			// Unmapping removes the Git provider. The lambda returns null so ui has a value to
			// hand back.
			RepositoryProvider.unmap(f.project);
			return null;
		});
		assertEquals(List.of(), rows(f.project.getFile("requality/Requirements/Logout.req")));
	}
}
