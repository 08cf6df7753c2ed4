/* Stand-in of the requirements tool (host program): one attribute of a node. */
package com.galdafen.requality.core.attribute;

import com.galdafen.requality.core.TreeNode;

public class Attribute {
	private final String key;
	private final AttributeType type;
	private final Object value;

	public Attribute(AttributeDefinition ad, Attributes attrs) {
		this(null, ad.getRawValue().getType(), ad.getKey(), ad.getRawValue().getValue());
	}

	public Attribute(TreeNode node, AttributeType type, String key, Object value) {
		this.key = key;
		this.type = type;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public AttributeType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
