/* Stand-in of the requirements tool (host program): the attributes of one node. */
package com.galdafen.requality.core.attribute;

import com.galdafen.requality.core.ChangesSet;
import com.galdafen.requality.core.TreeNode;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class Attributes {
	private final TreeNode node;
	private final Map<String, Attribute> map = new TreeMap<String, Attribute>();
	private final ChangesSet<Attribute> changed = new ChangesSet<Attribute>();

	public Attributes(TreeNode node) {
		this.node = node;
	}

	/** Sets without recording a change. */
	public void load(Attribute a) {
		map.put(a.getKey(), a);
	}

	public Collection<Attribute> all() {
		return map.values();
	}

	public Attribute getAttribute(String key) {
		return map.get(key);
	}

	public String getStringAttributeValue(String key) {
		Attribute a = map.get(key);
		return a == null || a.getValue() == null ? null : a.getValue().toString();
	}

	public void removeAttribute(String key) {
		changed.addSomeChange(key, map.remove(key), null);
	}

	public void setAttribute(Attribute a) {
		changed.addSomeChange(a.getKey(), map.put(a.getKey(), a), a);
	}

	public void setConstAttribute(String key, Object value, int flags) {
		setAttribute(new Attribute(node, AttributeType.STRING, key, value));
	}

	public ChangesSet<Attribute> getChanged() {
		return changed;
	}
}
