/*
 * Plugs the Git client into the version-control plugin framework. It declares EGit's team provider
 * ID as the only supported provider and hands out a new SVCGITClient on each request.
 */
package com.galdafen.requality_git;

import com.galdafen.requality.eclipse.cvs.CVSSourcePlugin;
import com.galdafen.requality.eclipse.cvs.ICVSClient;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;

public class CVCLOverGITPlugin extends CVSSourcePlugin {

	public static String ID = "org.eclipse.egit.core.GitProvider";
	
	@Override
	protected void actualStart(BundleContext context) throws Exception {
	}

	@Override
	public List<String> getSupportedTeamProvidersIDList() throws Exception {
		List<String> res = new ArrayList<String>();
		res.add(ID);
		return res;
	}

	@Override
	public ICVSClient getInstanceOfSVCClient() throws Exception {
		// The client is built without a project, so callers must call init on it before use.
		return new SVCGITClient();
	}

	@Override
	protected void actualStop(BundleContext context) throws Exception {
	}

}
