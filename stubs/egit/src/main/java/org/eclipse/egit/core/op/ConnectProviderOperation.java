/* Stand-in of EGit (not served by Maven Central), on JGit:  maps a project to the Git team provider. */
package org.eclipse.egit.core.op;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.egit.core.GitProvider;
import org.eclipse.team.core.RepositoryProvider;

public class ConnectProviderOperation {
	private final IProject project;

	public ConnectProviderOperation(IProject project) {
		this.project = project;
	}

	public void execute(IProgressMonitor monitor) throws CoreException {
		RepositoryProvider.map(project, GitProvider.ID);
	}
}
