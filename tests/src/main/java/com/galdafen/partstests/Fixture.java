/*
 * Shared helpers for the workspace tests. ui() runs code on the SWT UI thread and passes back its
 * result or its failure, and project() puts a fresh copy of an example project in the workspace.
 * tree() and node() look up the host's tree for a project, and select(), find(), press() and
 * waitForWindow() work the widgets as a user would. project(), select(), press() and
 * waitForWindow() go through ui(), so tests can call them from their own thread. find() touches
 * widgets directly and so must itself run on the UI thread, where SWT allows widget access.
 */
package com.galdafen.partstests;

import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.core.EclipseTracker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/** Sample projects in the workspace, the selection, and the UI thread for the tests. */
public class Fixture {
	/**
	 * The examples folder comes from the system property reqtests.examples, or is "examples" under
	 * the working directory when the property is unset.
	 */
	static final File EXAMPLES = new File(System.getProperty("reqtests.examples", "examples"));

	/** Runs on the UI thread and hands back the result (or the failure). */
	public static <T> T ui(Callable<T> c) {
		// A lambda cannot assign locals, so the result and the failure travel through
		// AtomicReferences. syncExec returns only after the code has run, so both are set when
		// read.
		AtomicReference<T> res = new AtomicReference<T>();
		AtomicReference<Throwable> err = new AtomicReference<Throwable>();
		Display.getDefault().syncExec(() -> {
			try {
				res.set(c.call());
			} catch (Throwable t) {
				// Throwable is caught so that assertion errors and exceptions on the UI thread are
				// not lost there. They are rethrown on the caller's thread, wrapped in
				// AssertionError.
				err.set(t);
			}
		});
		if (err.get() != null)
			throw new AssertionError(err.get());
		// A callable that returns null gives null, the same as no result.
		return res.get();
	}

	/**
	 * Lambdas that return nothing land here. A lambda that must throw a checked exception, such as
	 * a call to IProject.delete, returns null so it takes the Callable form.
	 */
	public static void ui(Runnable r) {
		ui(() -> {
			r.run();
			return null;
		});
	}

	/** A fresh copy of an example project, in the workspace and open. */
	public static IProject project(String name) throws Exception {
		return ui(() -> {
			// Dialogs an earlier test left open are closed first; JFace stores each window in its
			// shell's data.
			for (Shell s : Display.getDefault().getShells())
				if (s.getData() instanceof org.eclipse.jface.dialogs.Dialog)
					((org.eclipse.jface.dialogs.Dialog) s.getData()).close();
			IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			// delete(true, ...) also removes the contents on disk. The copy below needs that,
			// because Files.copy without options fails on an existing file.
			if (p.exists())
				p.delete(true, true, null);
			Path to = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve(name);
			// Files.walk lists a directory before its entries, so each folder is created before
			// files are copied into it. The walk's root maps to the project folder itself.
			try (Stream<Path> s = Files.walk(EXAMPLES.toPath().resolve(name))) {
				for (Path f : (Iterable<Path>) s::iterator) {
					Path t = to.resolve(EXAMPLES.toPath().resolve(name).relativize(f).toString());
					if (Files.isDirectory(f))
						Files.createDirectories(t);
					else
						Files.copy(f, t);
				}
			}
			// create() takes the folder already on disk as the project's contents, and open() is
			// needed before the workspace can read its files.
			p.create(null);
			p.open(null);
			// When the host already has a tree for this project, its caches are cleared so it does
			// not keep nodes read from an earlier copy.
			if (tree(p) != null)
				tree(p).clearAllCaches(false);
			return p;
		});
	}

	public static TreeDB tree(IProject p) {
		return EclipseTracker.getTracker().getTree(p);
	}

	public static TreeNode node(IProject p, String qid) {
		return tree(p).getNode(qid);
	}

	/** Selects the object in the Project Explorer, as a user's click does. */
	public static void select(Object o) {
		ui(() -> {
			// Opening the Project Explorer by its view id makes it visible. A resource's project
			// is refreshed first so a file made outside the workspace can be found and revealed.
			CommonNavigator nav = (CommonNavigator) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
					.showView("org.eclipse.ui.navigator.ProjectExplorer");
			if (o instanceof IResource)
				((IResource) o).getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			nav.getCommonViewer().refresh();
			nav.selectReveal(new StructuredSelection(o));
			return null;
		});
	}

	public static String read(IProject p, String path) throws IOException {
		return Files.readString(p.getLocation().toFile().toPath().resolve(path));
	}

	/** Waits for a shell whose window (shell data) passes the test, while another call holds it open. */
	@SuppressWarnings("unchecked")
	public static <T> T waitForWindow(Class<T> type) throws InterruptedException {
		// Polls up to 200 times at 100 ms, about 20 seconds, and each look runs on the UI thread.
		// The caller must be a thread other than the one whose call holds the window open.
		for (int i = 0; i < 200; i++) {
			// JFace stores a window in its shell's data, so the class test picks a dialog by its
			// window type, and only visible shells count.
			Object w = ui(() -> {
				for (Shell s : Display.getDefault().getShells())
					if (s.isVisible() && type.isInstance(s.getData()))
						return s.getData();
				return null;
			});
			if (w != null)
				return (T) w;
			Thread.sleep(100);
		}
		throw new AssertionError("No window " + type.getSimpleName());
	}

	/** The first control under c that passes the test. */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T find(Control c, Class<T> type, Predicate<T> test) {
		// Searches depth first, checking the control itself before its children, which are
		// searched in getChildren order; it returns null when nothing under c passes.
		if (type.isInstance(c) && test.test((T) c))
			return (T) c;
		if (c instanceof Composite)
			for (Control k : ((Composite) c).getChildren()) {
				T f = find(k, type, test);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Presses the button with this label (mnemonics aside). */
	public static void press(Control root, String label) {
		ui(() -> {
			// SWT marks a mnemonic with "&", so "&Finish" matches "Finish". The Selection event is
			// sent straight to the button, as a click would send it.
			Button b = find(root, Button.class, x -> x.getText().replace("&", "").equals(label));
			if (b == null)
				throw new AssertionError("No button " + label);
			b.notifyListeners(SWT.Selection, null);
			return null;
		});
	}
}
