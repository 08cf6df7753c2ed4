/* Stand-in of the requirements tool (host program):  its plug-in class and the registry of coverage sources. */
package com.galdafen.requality.eclipse;

import com.galdafen.requality.tests.ICoverageStorageSource;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String COVERAGE_SOURCES = "com.galdafen.requality.coverageSources";
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}

	/** id -> name of every registered coverage source. */
	public Map<String, String> getCoverageSourceNames() {
		Map<String, String> res = new LinkedHashMap<String, String>();
		for (IConfigurationElement ce : Platform.getExtensionRegistry().getConfigurationElementsFor(COVERAGE_SOURCES))
			res.put(ce.getAttribute("id"), ce.getAttribute("name"));
		return res;
	}

	public static ICoverageStorageSource getCoverageSource(String id) {
		for (IConfigurationElement ce : Platform.getExtensionRegistry().getConfigurationElementsFor(COVERAGE_SOURCES))
			if (ce.getAttribute("id").equals(id))
				try {
					return (ICoverageStorageSource) ce.createExecutableExtension("class");
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
		return null;
	}

	/** The path relative to the project's folder, or the path itself when it lies elsewhere. */
	public String getProjectRelatedPath(String path, IProject project) {
		String base = project.getLocation().toFile().getAbsolutePath() + File.separator;
		String abs = new File(path).getAbsolutePath();
		return abs.startsWith(base) ? abs.substring(base.length()) : abs;
	}
}
