/*
 * Checks the Git client that CVSSourcePlugin.getClient gives for a project shared with Git. The
 * first test covers committing single files, finding a file's latest revision and all its
 * revisions, reading an old revision as text or as a file on disk, and adding a folder to
 * .gitignore. change() edits a node and refreshes the workspace so a commit sees the changed file.
 * The second test moves the example project to a name with a space and parentheses, shares it with
 * GitShare, and deletes it at the end.
 */
package com.galdafen.partstests;

import static com.galdafen.partstests.Fixture.node;
import static com.galdafen.partstests.Fixture.read;
import static com.galdafen.partstests.Fixture.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdafen.requality.eclipse.cvs.CVSSourcePlugin;
import com.galdafen.requality.eclipse.cvs.ICVSClient;
import com.galdafen.requality_git.comm.GitShare;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.Git;
import org.junit.Test;

/** The Git client of the host's document history, found by the project's team provider. */
public class DocumentHistoryClientTest {
	/**
	 * Sets the description of one node and saves its .req file. The project is then refreshed with
	 * IResource.DEPTH_INFINITE, which covers every folder under it, so the workspace matches the
	 * disk before a commit.
	 */
	private static void change(GitFixture f, String qid) {
		ui(() -> {
			node(f.project, qid).attrs().setConstAttribute("description", "Second", 0);
			node(f.project, qid).commitAttributes();
			f.project.refreshLocal(IResource.DEPTH_INFINITE, null);
			return null;
		});
	}

	@Test
	public void revisionsContentCopiesAndCommitOfOneFile() throws Exception {
		// Two commits of one file each follow. HEAD is then "Login only", HEAD~1 is "Audit
		// second", and HEAD~2 is the commit before both, which holds the first text of Audit.req.
		GitFixture f = GitFixture.shared();
		IFile file = f.project.getFile("requality/Requirements/Audit.req");
		String first = read(f.project, "requality/Requirements/Audit.req");
		ICVSClient c = CVSSourcePlugin.getClient(f.project);
		change(f, "/Requirements/Audit");
		c.commit(file, "Audit second", null);
		change(f, "/Requirements/Login");
		c.commit(f.project.getFile("requality/Requirements/Login.req"), "Login only", null);

		// The last commit left Audit.req alone, so its latest revision is expected to be HEAD~1,
		// not HEAD, and two revisions are expected for it.
		String[] latest = c.getRelativePathAndLatestRevForAFile(file);
		assertEquals("requality/Requirements/Audit.req", latest[0]);
		try (Git git = f.git()) {
			assertEquals(git.getRepository().resolve("HEAD~1").getName(), latest[1]);
			assertEquals(2, c.getResourceRevisions(file, null).size());
			String initial = git.getRepository().resolve("HEAD~2").getName();
			assertEquals(first, c.getFileContentFromRepoS(latest[0], initial, null));
			File copy = c.getContainerFromRepoS(latest[0], initial, null);
			assertEquals(first, Files.readString(copy.toPath()));
			// Copying the same revision a second time is expected to give a file with the same
			// content.
			assertEquals(first, Files.readString(c.getContainerFromRepoS(latest[0], initial, null).toPath()));
		}
		// The working copy of Audit.req is expected at its latest revision, and the repository URL
		// is expected to be the project's folder path.
		assertEquals(latest[1], c.getLocalCopyRevision(file));
		assertEquals(f.project.getLocation().toFile().getPath(), c.getRepoURL());

		// The call is made twice. indexOf equal to lastIndexOf shows ".cvcl/" occurs once, so the
		// repeated call adds no second line, and the file is expected to end with that entry and a
		// newline.
		c.excludeDotReqCSVDir();
		c.excludeDotReqCSVDir();
		String ignore = read(f.project, ".gitignore");
		assertEquals(ignore.indexOf(".cvcl/"), ignore.lastIndexOf(".cvcl/"));
		assertTrue(ignore, ignore.endsWith(".cvcl/\n"));
	}

	@Test
	public void commitStagesTheFileOfAProjectWhoseNameIsNoPattern() throws Exception {
		// The project name holds a space and parentheses. Commit must still stage Audit.req, which
		// is checked through the message of the last commit that touches that path.
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("ReqProject (2)");
		ui(() -> {
			Fixture.project("ReqProject").move(new Path(p.getName()), true, null);
			return null;
		});
		Fixture.select(p);
		ui(() -> new GitShare().execute(null));
		IFile file = p.getFile("requality/Requirements/Audit.req");
		// The file is changed on disk only, with no workspace refresh, before the commit.
		Files.writeString(file.getLocation().toFile().toPath(), "changed\n");
		CVSSourcePlugin.getClient(p).commit(file, "Audit changed", null);
		try (Git git = Git.open(p.getLocation().toFile())) {
			assertEquals("Audit changed", git.log().addPath("requality/Requirements/Audit.req").call().iterator().next().getShortMessage());
		}
		// The moved project is deleted at the end. Fixture.project only replaces projects by the
		// example names, so nothing else would remove it.
		ui(() -> {
			p.delete(true, true, null);
			return null;
		});
	}
}
