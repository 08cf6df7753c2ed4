/* Stand-in of the requirements tool (host program): the attribute rules of a tree. */
package com.galdafen.requality.core;

public class AttributesRulesHolder {
	private final TreeDB db;

	AttributesRulesHolder(TreeDB db) {
		this.db = db;
	}

	/** On for trees whose root node says versioning=true. */
	public boolean isVersioningEnabled() {
		return "true".equals(db.getRootNode().getStringAttributeValue("versioning"));
	}
}
