/* Stand-in of the requirements tool (host program): which nodes carry versions. */
package com.galdafen.requality.core;

public class AttributesVersioningRule {
	public static final String ATTR_NODE_VERSION = "nodeVersion";

	public static boolean isLegal(String type) {
		return "Requirement".equals(type) || "TestPurpose".equals(type);
	}
}
