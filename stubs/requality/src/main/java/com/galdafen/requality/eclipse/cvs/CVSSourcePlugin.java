/* Stand-in of the requirements tool (host program):  the plug-in class of a document history source. The
 * host finds the source of a project by the id of the project's team provider. */
package com.galdafen.requality.eclipse.cvs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public abstract class CVSSourcePlugin extends AbstractUIPlugin {
	private static final List<CVSSourcePlugin> sources = new CopyOnWriteArrayList<CVSSourcePlugin>();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		sources.add(this);
		actualStart(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		sources.remove(this);
		actualStop(context);
		super.stop(context);
	}

	protected abstract void actualStart(BundleContext context) throws Exception;

	protected abstract void actualStop(BundleContext context) throws Exception;

	public abstract List<String> getSupportedTeamProvidersIDList() throws Exception;

	public abstract ICVSClient getInstanceOfSVCClient() throws Exception;

	/** The client for a shared project, from the source plug-ins named in com.galdafen.requality.cvsSources. */
	public static ICVSClient getClient(IProject project) throws Exception {
		for (IConfigurationElement ce : Platform.getExtensionRegistry().getConfigurationElementsFor("com.galdafen.requality.cvsSources"))
			Platform.getBundle(ce.getContributor().getName()).start(Bundle.START_TRANSIENT);
		RepositoryProvider p = RepositoryProvider.getProvider(project);
		for (CVSSourcePlugin s : sources)
			if (p != null && s.getSupportedTeamProvidersIDList().contains(p.getID())) {
				ICVSClient c = s.getInstanceOfSVCClient();
				c.init(project);
				return c;
			}
		throw new CVSException("No document history source for " + project.getName());
	}
}
