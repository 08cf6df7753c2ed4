/*
 * Publishes one test generator per test description held by the plugin Activator, each backed by a
 * NewTestGenerator.
 */
package com.galdafen.reqcoverage.tests;

import com.galdafen.reqcoverage.Activator;
import com.galdafen.requality.eclipse.TestGeneratorDescriptor;
import com.galdafen.requality.tests.ITestGeneratorsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CoverageTestsGenerators implements ITestGeneratorsProvider {

	@Override
	public TestGeneratorDescriptor[] getDescriptors() {
		List<TestGeneratorDescriptor> list = new ArrayList<TestGeneratorDescriptor>();
		
		Map<String, Map<String, String>> map = Activator.getDefault().getTestDescriptions();
		
		// The description key serves as both descriptor id and the id preselected in the wizard,
		// and its "name" entry becomes the label; order follows the map's key iteration.
		for (String s : map.keySet()) {
			list.add(new TestGeneratorDescriptor(s, map.get(s).get("name"), new NewTestGenerator(s)));
		}
		
		return list.toArray(new TestGeneratorDescriptor[] {});
	}

}
