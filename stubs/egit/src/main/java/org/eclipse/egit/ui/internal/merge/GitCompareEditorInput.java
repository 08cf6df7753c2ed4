/* Stand-in of EGit (not served by Maven Central), on JGit:  compares the files of two commits. */
package org.eclipse.egit.ui.internal.merge;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.egit.ui.internal.CompareUtils;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.util.io.DisabledOutputStream;

public class GitCompareEditorInput extends CompareEditorInput {
	private final String left, right;
	private final Repository repo;

	public GitCompareEditorInput(String left, String right, Repository repo) {
		super(new CompareConfiguration());
		this.left = left;
		this.right = right;
		this.repo = repo;
		getCompareConfiguration().setLeftLabel(left);
		getCompareConfiguration().setRightLabel(right);
		setTitle(left + " - " + right);
	}

	@Override
	protected Object prepareInput(IProgressMonitor monitor) {
		DiffNode root = new DiffNode(Differencer.NO_CHANGE);
		try (RevWalk rw = new RevWalk(repo); DiffFormatter df = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
			df.setRepository(repo);
			for (DiffEntry d : df.scan(rw.parseCommit(repo.resolve(right)).getTree(), rw.parseCommit(repo.resolve(left)).getTree()))
				new DiffNode(root, Differencer.CHANGE, null, CompareUtils.content(repo, left, d.getNewPath()),
						CompareUtils.content(repo, right, d.getOldPath()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return root;
	}
}
