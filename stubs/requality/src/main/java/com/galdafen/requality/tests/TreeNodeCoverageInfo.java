/* Stand-in of the requirements tool (host program):  the tests that cover one node. */
package com.galdafen.requality.tests;

import java.util.LinkedHashMap;
import java.util.Map;

public class TreeNodeCoverageInfo {
	private String target;
	private final Map<String, Integer> tests = new LinkedHashMap<String, Integer>();

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	public void registerTest(String test) {
		registerTest(test, 1);
	}

	public void registerTest(String test, int count) {
		tests.merge(test, count, Integer::sum);
	}

	public Map<String, Integer> getTests() {
		return tests;
	}

	public int getCntAll() {
		int n = 0;
		for (int c : tests.values())
			n += c;
		return n;
	}
}
