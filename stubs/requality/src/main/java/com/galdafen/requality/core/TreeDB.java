/* Stand-in of the requirements tool (host program): a requirements tree kept by an FSStorage.
 * Changes made inside a transaction are written on commit and read back from disk on rollback. */
package com.galdafen.requality.core;

import com.galdafen.requality.nodetypes.Document;
import com.galdafen.requality.nodetypes.Location;
import com.galdafen.requality.nodetypes.ReportSettings;
import com.galdafen.requality.nodetypes.Requirement;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TreeDB {
	private final String name;
	private final FSStorage storage;
	private final Map<String, Class<?>> types = new HashMap<String, Class<?>>();
	private final Map<String, TreeNode> cache = new HashMap<String, TreeNode>();
	private final Set<TreeNode> touched = new LinkedHashSet<TreeNode>();
	private boolean inTransaction;

	private TreeDB(String name, FSStorage storage) {
		this.name = name;
		this.storage = storage;
		types.put("Requirement", Requirement.class);
		types.put("Location", Location.class);
		types.put("Document", Document.class);
		types.put("ReportSettings", ReportSettings.class);
	}

	public static TreeDB create(String name, FSStorage storage) {
		return new TreeDB(name, storage);
	}

	public String getName() {
		return name;
	}

	public FSStorage getStorage() {
		return storage;
	}

	public void addNodeType(String type, Class<?> cls) {
		types.put(type, cls);
		cache.clear();
	}

	public TreeNode getRootNode() {
		return getNode("/");
	}

	/** The node of a qualified id such as "/Requirements/R1", or null when there is none. */
	public TreeNode getNode(String qid) {
		if (qid == null)
			return null;
		if (qid.length() > 1 && qid.endsWith("/"))
			qid = qid.substring(0, qid.length() - 1);
		TreeNode node = cache.get(qid);
		if (node != null && node.isStale() && storage.fileOf(qid).isFile())
			node.reload();
		if (node != null || !storage.fileOf(qid).isFile())
			return node;
		try {
			String text = storage.read(qid);
			String type = NodeMapper.parse(text).getProperty("_type", "");
			Class<?> cls = types.get(type);
			node = cls == null ? new TreeNode() : (TreeNode) cls.getDeclaredConstructor().newInstance();
			TreeNode parent = "/".equals(qid) ? null : getNode(qid.lastIndexOf('/') == 0 ? "/" : qid.substring(0, qid.lastIndexOf('/')));
			node.init(this, parent, qid, text);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read node " + qid + ": " + e.getMessage(), e);
		}
		cache.put(qid, node);
		return node;
	}

	void touch(TreeNode node) {
		touched.add(node);
	}

	boolean isInTransaction() {
		return inTransaction;
	}

	public boolean startTransaction(String name) {
		return startTransaction(name, false);
	}

	public boolean startTransaction(String name, boolean b) {
		if (inTransaction)
			return false;
		touched.clear();
		inTransaction = true;
		return true;
	}

	public void commit() throws Exception {
		inTransaction = false;
		for (TreeNode n : touched)
			n.write();
		touched.clear();
	}

	/** Reads back every node that was committed or has attributes changed since its last write. */
	public void rollback() {
		inTransaction = false;
		for (TreeNode n : cache.values())
			if (!n.attrs().getChanged().getAll().isEmpty())
				touched.add(n);
		for (TreeNode n : touched)
			n.reload();
		touched.clear();
	}

	public void clearAllCaches(boolean b) {
		cache.clear();
	}

	public AttributesRulesHolder getAttributeRules() {
		return new AttributesRulesHolder(this);
	}
}
