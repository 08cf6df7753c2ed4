/* Stand-in of the requirements tool (host program):  the coverage of one tree, filled by a source. */
package com.galdafen.requality.tests;

import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.core.TreeNode;

public class CoverageStorage {
	private final TreeDB db;
	private final ICoverageStorageSource source;

	private CoverageStorage(TreeDB db, ICoverageStorageSource source) {
		this.db = db;
		this.source = source;
	}

	public static CoverageStorage getStorage(TreeDB db, ICoverageStorageSource source) {
		CoverageStorage cs = new CoverageStorage(db, source);
		source.setTargetStorage(cs);
		return cs;
	}

	public TreeDB getTreeDB() {
		return db;
	}

	public String[] getSettings(TreeNode node) {
		return source.getSettings(node);
	}
}
