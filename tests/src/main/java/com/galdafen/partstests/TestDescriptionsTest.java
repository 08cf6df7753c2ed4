/*
 * Checks that the coverage plug-in reads exactly one test description from its extension point: a
 * ttcn description whose template has the ${nodeQID} placeholder. It also checks that the TTCN-3
 * and Git plug-ins are active, and that the Git plug-in's ID names the EGit provider class.
 */
package com.galdafen.partstests;

import static org.junit.Assert.assertEquals;

import com.galdafen.reqcoverage.Activator;

import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class TestDescriptionsTest {
	@Test
	public void descriptionsComeFromTheExtensionPoint() {
		Map<String, Map<String, String>> map = Activator.getDefault().getTestDescriptions();
		assertEquals(1, map.size());
		Map<String, String> ttcn = map.values().iterator().next();
		assertEquals("ttcn", ttcn.get("extension"));
		assertEquals(true, ttcn.get("template").contains("${nodeQID}"));
		assertEquals(Bundle.ACTIVE, Platform.getBundle("ttcn_requality").getState());
		assertEquals("org.eclipse.egit.core.GitProvider", com.galdafen.requality_git.CVCLOverGITPlugin.ID);
		assertEquals(Bundle.ACTIVE, Platform.getBundle("com.galdafen.requality_git").getState());
	}
}
