/* Stand-in of EGit (not served by Maven Central), on JGit:  the team provider of projects shared with Git. */
package org.eclipse.egit.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.team.core.RepositoryProvider;

public class GitProvider extends RepositoryProvider {
	public static final String ID = "org.eclipse.egit.core.GitProvider";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public void configureProject() throws CoreException {
	}

	@Override
	public void deconfigure() throws CoreException {
	}

	public GitProjectData getData() {
		return new GitProjectData(getProject());
	}
}
