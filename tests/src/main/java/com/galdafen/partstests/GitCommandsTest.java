/*
 * Tests drive the Git commands of the requirements plug-in against the sample project. Most tests
 * use GitFixture.shared, which shares the project and points it at a bare remote. Each test
 * selects the project with Fixture.select. A command that opens no dialog the test must handle is
 * run directly on the UI thread through ui. A command that asks for text or reports an error is
 * started with GitFixture.run and then handled with GitFixture.answer or GitFixture.error.
 * Outcomes are checked on the repository log, the remote, the node files, the open editors and
 * whether the project is open.
 */
package com.galdafen.partstests;

import static com.galdafen.partstests.Fixture.node;
import static com.galdafen.partstests.Fixture.read;
import static com.galdafen.partstests.Fixture.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality_git.comm.GitManipulator;
import com.galdafen.requality_git.comm.GitPull;
import com.galdafen.requality_git.comm.GitPush;
import com.galdafen.requality_git.comm.GitReset;
import com.galdafen.requality_git.comm.GitShare;
import com.galdafen.requality_git.comm.GitTag;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import org.eclipse.egit.core.GitProvider;
import org.eclipse.jgit.api.Git;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/** Share, push, pull, reset and tag from their commands. */
public class GitCommandsTest {
	/**
	 * Sets a node's description through the model and commits it on the UI thread, which marks the
	 * node file's version as changed.
	 */
	private static void describe(TreeNode n, String text) {
		ui(() -> {
			n.attrs().setConstAttribute("description", text, 0);
			n.commitAttributes();
		});
	}

	@Test
	public void shareMakesTheRepositoryAndFixesStarredVersions() throws Exception {
		GitFixture f = new GitFixture();
		f.project = Fixture.project("ReqProject");
		describe(node(f.project, "/Requirements/Login"), "Changed before sharing");
		// An edit made before sharing leaves a starred version in the file, which the share must
		// turn into a fixed one.
		assertTrue(read(f.project, "requality/Requirements/Login.req").contains("nodeVersion=2*"));
		Fixture.select(f.project);
		assertTrue(ui(() -> new GitShare().isEnabled()));
		// Run synchronously, so when this returns the repository and its initial commit exist.
		ui(() -> new GitShare().execute(null));
		assertEquals(List.of("initial commit"), f.log());
		assertTrue(RepositoryProvider.getProvider(f.project) instanceof GitProvider);
		assertTrue(read(f.project, ".gitignore").contains(".reqcvs"));
		// After sharing, the star is gone and version 2 is fixed, followed by a plain newline.
		assertTrue(read(f.project, "requality/Requirements/Login.req").contains("nodeVersion=2\n"));
		// Once the project has a Git provider the command is disabled.
		assertFalse(ui(() -> new GitShare().isEnabled()));
	}

	@Test
	public void createHandsBackTheManipulatorOfTheNewRepository() throws Exception {
		GitFixture f = new GitFixture();
		f.project = Fixture.project("ReqProject");
		// create makes the repository at the project location and its initial commit. The caller
		// closes the manipulator, and log then opens its own Git on the same work tree.
		GitManipulator gm = GitManipulator.create(f.project);
		assertEquals(f.project.getLocation().toFile(), gm.getRepo().getWorkTree());
		gm.close();
		assertEquals(List.of("initial commit"), f.log());
	}

	@Test
	public void pushCommitsWithTheMessageAndCancelCommitsNothing() throws Exception {
		GitFixture f = GitFixture.shared();
		describe(node(f.project, "/Requirements/Login"), "Changed for the push");
		GitFixture.run(new GitPush());
		// A null answer cancels the message dialog, so the log keeps only the share's initial
		// commit.
		GitFixture.answer(null);
		assertEquals(1, f.log().size());
		GitFixture.run(new GitPush());
		GitFixture.answer("Describe login");
		assertEquals("Describe login", f.log().get(0));
		// The bare remote must hold the same newest commit, which shows the push reached origin.
		try (Git remote = Git.open(f.remote)) {
			assertEquals("Describe login", remote.log().call().iterator().next().getShortMessage());
		}
		assertTrue(read(f.project, "requality/Requirements/Login.req").contains("nodeVersion=2\n"));
	}

	@Test
	public void aRejectedPushIsReported() throws Exception {
		GitFixture f = GitFixture.shared();
		// The remote is advanced first, so the local push is not a fast-forward and its error
		// dialog text contains REJECTED.
		pushFromAnotherClone(f);
		describe(node(f.project, "/Requirements/Login"), "Changed for the push");
		Fixture.select(f.project);
		GitFixture.run(new GitPush());
		GitFixture.answer("Describe login");
		assertTrue(GitFixture.error().contains("REJECTED"));
	}

	/** Another clone pushes a change of Logout.req to the remote. */
	private static void pushFromAnotherClone(GitFixture f) throws Exception {
		// Clones the bare remote into a temporary folder. The written file reuses the project's
		// Logout UUID, so it stands for the same node with a new description.
		File other = Files.createTempDirectory("clone").toFile();
		try (Git clone = Git.cloneRepository().setURI(f.remote.getPath()).setDirectory(other).call()) {
			Files.writeString(new File(other, "requality/Requirements/Logout.req").toPath(), "_type=Requirement\n_uuid="
					+ node(f.project, "/Requirements/Logout").getUUId() + "\ndescription=From the remote\nnodeVersion=2\n");
			clone.commit().setAll(true).setMessage("Remote change").call();
			clone.push().call();
		}
	}

	@Test
	public void pullClosesEditorsAndBringsTheRemoteChange() throws Exception {
		GitFixture f = GitFixture.shared();
		pushFromAnotherClone(f);
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		// An editor is opened on a node file so the test can check that the pull closes it.
		ui(() -> IDE.openEditor(page, f.project.getFile("requality/Requirements/Login.req")));
		Fixture.select(f.project);
		ui(() -> new GitPull().execute(null));
		assertEquals("From the remote", node(f.project, "/Requirements/Logout").getDescription());
		// After the pull no editor references remain on the page, and the project is open again.
		assertEquals(0, (int) ui(() -> page.getEditorReferences().length));
		assertTrue(f.project.isOpen());
	}

	@Test
	public void aFailedPullIsReportedAndTheProjectReopened() throws Exception {
		GitFixture f = GitFixture.shared();
		// Deletes the remote deepest-first, because reverse order sorts children before their
		// parents, so each directory is empty when deleted. The later pull then fails, and its
		// message names origin.
		try (var files = Files.walk(f.remote.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		Fixture.select(f.project);
		GitFixture.run(new GitPull());
		assertTrue(GitFixture.error().contains("origin"));
		assertTrue(f.project.isOpen());
	}

	@Test
	public void resetDropsLocalChanges() throws Exception {
		GitFixture f = GitFixture.shared();
		// Snapshot of the committed file, taken before the unwanted change.
		String before = read(f.project, "requality/Requirements/Login.req");
		describe(node(f.project, "/Requirements/Login"), "Not wanted");
		File extra = new File(f.project.getLocation().toFile(), "requality/Requirements/Extra.req");
		// An untracked file, which the reset must remove as well as reverting the tracked change.
		Files.writeString(extra.toPath(), "_type=Requirement\n");
		Fixture.select(f.project);
		ui(() -> new GitReset().execute(null));
		assertEquals(before, read(f.project, "requality/Requirements/Login.req"));
		assertFalse(extra.exists());
		assertTrue(f.project.isOpen());
	}

	@Test
	public void tagNamesHeadAndCancelTagsNothing() throws Exception {
		GitFixture f = GitFixture.shared();
		GitFixture.run(new GitTag());
		// The first tag request is cancelled, so exactly one tag exists after the second run.
		GitFixture.answer(null);
		GitFixture.run(new GitTag());
		GitFixture.answer("v1");
		try (Git git = f.git()) {
			assertEquals(1, git.tagList().call().size());
			// The ^{commit} suffix peels the tag to its commit, so the tag compares with HEAD
			// whether it is annotated or lightweight.
			assertEquals(git.getRepository().resolve("HEAD"), git.getRepository().resolve("v1^{commit}"));
		}
	}
}
