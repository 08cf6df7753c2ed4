/*
 * Builds a shared sample project with a bare remote, and lets tests run command handlers and
 * answer their dialogs. shared() runs the plug-in's own GitShare and creates a bare repository in
 * a temporary folder. It then writes the origin remote and master tracking entries into the
 * project's repository config and pushes, so the remote starts with the initial commit. Input
 * dialogs are Swing JOptionPanes found through the AWT window list. Error dialogs are JFace
 * MessageDialogs read on the SWT thread. Call run first, then answer or error, because both wait
 * for a window the running handler opens.
 */
package com.galdafen.partstests;

import static com.galdafen.partstests.Fixture.ui;

import com.galdafen.requality_git.comm.GitShare;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/** A sample project shared by the plug-in's own command, with a bare repository as its remote. */
public class GitFixture {
	/**
	 * Set by shared, or assigned directly by tests that do not need a remote.
	 */
	IProject project;
	File remote;

	static GitFixture shared() throws Exception {
		GitFixture f = new GitFixture();
		f.project = Fixture.project("ReqProject");
		Fixture.select(f.project);
		ui(() -> new GitShare().execute(null));
		f.remote = Files.createTempDirectory("remote").resolve("req.git").toFile();
		// The bare repository is closed at once, because only its path is used afterwards.
		Git.init().setBare(true).setDirectory(f.remote).call().close();
		try (Git git = f.git()) {
			StoredConfig c = git.getRepository().getConfig();
			c.setString("remote", "origin", "url", f.remote.getPath());
			// The fetch refspec and branch entries make master track origin/master, which a pull
			// with no explicit remote or branch relies on.
			c.setString("remote", "origin", "fetch", "+refs/heads/*:refs/remotes/origin/*");
			c.setString("branch", "master", "remote", "origin");
			c.setString("branch", "master", "merge", "refs/heads/master");
			c.save();
			// Pushes the initial commit to origin, so later pulls and pushes have a common base.
			git.push().call();
		}
		return f;
	}

	/**
	 * Each call opens a new Git instance that the caller must close, as the try-with-resources
	 * blocks here do.
	 */
	Git git() throws Exception {
		return Git.open(project.getLocation().toFile());
	}

	/** Commit messages of the project's repository, newest first. */
	List<String> log() throws Exception {
		List<String> res = new ArrayList<String>();
		try (Git git = git()) {
			for (RevCommit c : git.log().call())
				res.add(c.getShortMessage());
		}
		return res;
	}

	/** Runs a command handler as its menu entry does, without waiting for it. */
	static void run(AbstractHandler h) {
		// asyncExec returns at once, so a handler blocked in a modal dialog does not block the
		// test thread. A checked failure is rethrown unchecked on the UI thread.
		Display.getDefault().asyncExec(() -> {
			try {
				h.execute(null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Answers the command's input dialog with the text, or cancels it for null. */
	static void answer(String text) throws Exception {
		// Polls up to 100 times with a 100 ms sleep, so about ten seconds, before failing with No
		// input dialog.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				// Only showing windows are searched, so hidden windows left from earlier dialogs
				// are skipped.
				JOptionPane pane = w.isShowing() ? pane(w) : null;
				if (pane != null) {
					// Swing state is changed on the Swing event thread. A null text sets no input
					// and chooses CANCEL_OPTION; any other text is set as input and confirmed with
					// OK_OPTION.
					SwingUtilities.invokeAndWait(() -> {
						if (text != null)
							pane.setInputValue(text);
						pane.setValue(text == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
					});
					ui(() -> null);
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No input dialog");
	}

	/** Waits for the command's error dialog, closes it and hands back its message. */
	static String error() throws Exception {
		// Blocks until a MessageDialog window is open.
		MessageDialog d = Fixture.waitForWindow(MessageDialog.class);
		return ui(() -> {
			// The message is the first label with text and no image, which skips the label that
			// shows the dialog's icon.
			String text = Fixture.find(d.getShell(), Label.class, l -> l.getText().length() > 0 && l.getImage() == null).getText();
			d.close();
			return text;
		});
	}

	/**
	 * Depth-first search through nested containers that returns the first JOptionPane found, or
	 * null.
	 */
	private static JOptionPane pane(Component c) {
		if (c instanceof JOptionPane)
			return (JOptionPane) c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				if (pane(k) != null)
					return pane(k);
		return null;
	}
}
