/* Stand-in of the requirements tool (host program): one node of the tree, read from its node file. */
package com.galdafen.requality.core;

import com.galdafen.requality.core.attribute.Attribute;
import com.galdafen.requality.core.attribute.AttributeDefinition;
import com.galdafen.requality.core.attribute.AttributeType;
import com.galdafen.requality.core.attribute.Attributes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TreeNode {
	private TreeDB db;
	private TreeNode parent;
	private String qid;
	private UUID uuid;
	private Attributes attrs;
	/** When the node file was read or written. */
	private long stamp;

	void init(TreeDB db, TreeNode parent, String qid, String text) throws Exception {
		this.db = db;
		this.parent = parent;
		this.qid = qid;
		stamp = db.getStorage().fileOf(qid).lastModified();
		uuid = NodeMapper.getUUId(text);
		attrs = new Attributes(this);
		for (AttributeDefinition ad : NodeMapper.getAttributes(uuid, text).values())
			attrs.load(new Attribute(ad, attrs));
	}

	/** Whether the node file changed on disk since it was read, e.g. in an editor. */
	boolean isStale() {
		return stamp != db.getStorage().fileOf(qid).lastModified();
	}

	void reload() {
		try {
			init(db, parent, qid, db.getStorage().read(qid));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes the node file; a change of any attribute but the version stars the version. */
	void write() throws Exception {
		AttributesRulesHolder rules = db.getAttributeRules();
		List<String> changed = new ArrayList<String>(attrs.getChanged().getAll());
		changed.remove(AttributesVersioningRule.ATTR_NODE_VERSION);
		String v = getNodeVersion();
		if (rules.isVersioningEnabled() && AttributesVersioningRule.isLegal(getType()) && !changed.isEmpty() && !v.endsWith("*"))
			attrs.load(new Attribute(this, AttributeType.STRING,
					AttributesVersioningRule.ATTR_NODE_VERSION, (Integer.parseInt(v) + 1) + "*"));
		Map<String, String> values = new HashMap<String, String>();
		values.put(NodeMapper.UUID_KEY, uuid.toString());
		for (Attribute a : attrs.all())
			values.put(a.getKey(), String.valueOf(a.getValue()));
		db.getStorage().write(qid, values);
		stamp = db.getStorage().fileOf(qid).lastModified();
		attrs.getChanged().clear();
	}

	public Attributes attrs() {
		return attrs;
	}

	/** Writes the attributes now, or on commit while a transaction is open. */
	public void commitAttributes() {
		db.touch(this);
		if (!db.isInTransaction())
			try {
				write();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
	}

	public void saveAttributes() {
		commitAttributes();
	}

	public Attribute getAttribute(String key) {
		return attrs.getAttribute(key);
	}

	public void removeAttribute(String key) {
		attrs.removeAttribute(key);
	}

	public void putAttribute(Attribute a) {
		attrs.setAttribute(a);
	}

	public String getStringAttributeValue(String key) {
		return attrs.getStringAttributeValue(key);
	}

	public String getType() {
		String t = attrs.getStringAttributeValue("_type");
		return t == null ? "" : t;
	}

	public String getId() {
		return isRoot() ? db.getName() : qid.substring(qid.lastIndexOf('/') + 1);
	}

	public String getQualifiedId() {
		return qid;
	}

	public String getUserFriendlyName() {
		return qid;
	}

	public String getDescription() {
		return attrs.getStringAttributeValue("description");
	}

	public TreeNode getParent() {
		return parent;
	}

	public TreeNode getWorkParent() {
		return parent;
	}

	public List<TreeNode> getSortedChildren() {
		List<TreeNode> res = new ArrayList<TreeNode>();
		for (String id : db.getStorage().childIds(qid))
			res.add(db.getNode((isRoot() ? "" : qid) + "/" + id));
		return res;
	}

	public List<TreeNode> getSortedChildren(String type) {
		List<TreeNode> res = new ArrayList<TreeNode>();
		for (TreeNode n : getSortedChildren())
			if (n.getType().equals(type))
				res.add(n);
		return res;
	}

	public int sizeChildren() {
		return db.getStorage().childIds(qid).size();
	}

	public TreeNode getChild(int i) {
		return getSortedChildren().get(i);
	}

	public TreeDB getTreeDB() {
		return db;
	}

	public String getResourcesPath() {
		return new File(db.getStorage().getFolder(), "resources" + (isRoot() ? "" : qid)).getPath();
	}

	public boolean isRoot() {
		return "/".equals(qid);
	}

	public String getNodeVersion() {
		String v = attrs.getStringAttributeValue(AttributesVersioningRule.ATTR_NODE_VERSION);
		return v == null ? (AttributesVersioningRule.isLegal(getType()) ? "0*" : "0") : v;
	}

	public UUID getUUId() {
		return uuid;
	}

	@Override
	public String toString() {
		return qid;
	}
}
