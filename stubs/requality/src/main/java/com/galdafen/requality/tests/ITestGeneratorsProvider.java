/* Stand-in of the requirements tool (host program):  hands out test generators. */
package com.galdafen.requality.tests;

import com.galdafen.requality.eclipse.TestGeneratorDescriptor;

public interface ITestGeneratorsProvider {
	TestGeneratorDescriptor[] getDescriptors();
}
