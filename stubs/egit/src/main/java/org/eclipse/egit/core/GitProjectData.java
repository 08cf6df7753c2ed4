/* Stand-in of EGit (not served by Maven Central), on JGit:  the Git data of a shared project. */
package org.eclipse.egit.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class GitProjectData {
	private final IProject project;

	GitProjectData(IProject project) {
		this.project = project;
	}

	/** The mapping of the repository that holds the project, or null when there is none. */
	public RepositoryMapping getRepositoryMapping(IResource resource) {
		return RepositoryMapping.of(project);
	}
}
