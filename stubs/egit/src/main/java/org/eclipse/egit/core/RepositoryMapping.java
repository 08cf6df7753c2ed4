/* Stand-in of EGit (not served by Maven Central), on JGit:  the repository that holds a project. */
package org.eclipse.egit.core;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

public class RepositoryMapping {
	private static final Map<File, Repository> repositories = new HashMap<File, Repository>();
	private final Repository repository;

	// A deleted project takes its repositories along, so that one made again in its place is read
	// afresh.
	static {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(e -> {
			synchronized (RepositoryMapping.class) {
				repositories.keySet().removeIf(dir -> dir.toPath().startsWith(e.getResource().getLocation().toFile().toPath()));
			}
		}, IResourceChangeEvent.PRE_DELETE);
	}

	private RepositoryMapping(Repository repository) {
		this.repository = repository;
	}

	static synchronized RepositoryMapping of(IProject project) {
		FileRepositoryBuilder b = new FileRepositoryBuilder().findGitDir(project.getLocation().toFile());
		if (b.getGitDir() == null)
			return null;
		try {
			Repository r = repositories.get(b.getGitDir());
			if (r == null || !r.getDirectory().isDirectory())
				repositories.put(b.getGitDir(), r = b.build());
			return new RepositoryMapping(r);
		} catch (IOException e) {
			return null;
		}
	}

	public Repository getRepository() {
		return repository;
	}

	public IPath getGitDirAbsolutePath() {
		return Path.fromOSString(repository.getDirectory().getAbsolutePath());
	}

	/** The path below the work tree with '/' separators, or null for a resource outside it. */
	public String getRepoRelativePath(IResource resource) {
		String tree = repository.getWorkTree().getAbsolutePath();
		String p = resource.getLocation().toFile().getAbsolutePath();
		if (p.equals(tree))
			return "";
		return p.startsWith(tree + File.separator) ? p.substring(tree.length() + 1).replace(File.separatorChar, '/') : null;
	}
}
