/* Stand-in of EGit (not served by Maven Central), on JGit:  opens a compare editor of a workspace file against its
 * content in a commit. */
package org.eclipse.egit.ui.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.egit.core.GitProvider;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.graphics.Image;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.IWorkbenchPage;

public class CompareUtils {
	/** One side of a comparison: a named text. */
	public static class Content implements ITypedElement, IStreamContentAccessor {
		private final String name;
		private final byte[] bytes;

		public Content(String name, byte[] bytes) {
			this.name = name;
			this.bytes = bytes;
		}

		public String getName() {
			return name;
		}

		public Image getImage() {
			return null;
		}

		public String getType() {
			return ITypedElement.TEXT_TYPE;
		}

		public InputStream getContents() {
			return new ByteArrayInputStream(bytes);
		}
	}

	/** The file at path in the commit named by ref, or null when the commit has no such file. */
	public static Content content(Repository repo, String ref, String path) throws Exception {
		try (RevWalk rw = new RevWalk(repo); TreeWalk tw = TreeWalk.forPath(repo, path, rw.parseCommit(repo.resolve(ref)).getTree())) {
			return tw == null ? null : new Content(path + " (" + ref + ")", repo.open(tw.getObjectId(0)).getBytes());
		}
	}

	public static void compareWorkspaceWithRef(Repository repo, IResource resource, String ref, IWorkbenchPage page) {
		CompareConfiguration cc = new CompareConfiguration();
		cc.setLeftLabel("Workspace: " + resource.getName());
		cc.setRightLabel(ref);
		CompareUI.openCompareEditorOnPage(new CompareEditorInput(cc) {
			@Override
			protected Object prepareInput(IProgressMonitor monitor) {
				try {
					String path = ((GitProvider) RepositoryProvider.getProvider(resource.getProject())).getData()
							.getRepositoryMapping(resource).getRepoRelativePath(resource);
					Content left = new Content(resource.getName(), Files.readAllBytes(resource.getLocation().toFile().toPath()));
					setTitle(resource.getName() + " - " + ref);
					return new DiffNode(left, content(repo, ref, path));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}, page);
	}
}
