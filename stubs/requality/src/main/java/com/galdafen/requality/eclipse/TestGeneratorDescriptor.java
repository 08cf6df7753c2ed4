/* Stand-in of the requirements tool (host program):  a named test generator. */
package com.galdafen.requality.eclipse;

import com.galdafen.requality.tests.ITestGenerator;

public class TestGeneratorDescriptor {
	private final String id, name;
	private final ITestGenerator generator;

	public TestGeneratorDescriptor(String id, String name, ITestGenerator generator) {
		this.id = id;
		this.name = name;
		this.generator = generator;
	}

	public String getId() {
		return id;
	}

	public ITestGenerator getGenerator() {
		return generator;
	}

	@Override
	public String toString() {
		return name;
	}
}
