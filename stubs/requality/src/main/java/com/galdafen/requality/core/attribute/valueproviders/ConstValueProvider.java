/* Stand-in of the requirements tool (host program): a constant attribute value. */
package com.galdafen.requality.core.attribute.valueproviders;

import com.galdafen.requality.core.attribute.AttributeType;

public class ConstValueProvider {
	private final AttributeType type;
	private final Object value;

	public ConstValueProvider(AttributeType type, Object value) {
		this.type = type;
		this.value = value;
	}

	public AttributeType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
