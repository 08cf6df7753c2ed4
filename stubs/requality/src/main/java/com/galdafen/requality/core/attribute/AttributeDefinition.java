/* Stand-in of the requirements tool (host program): an attribute as stored in a node file. */
package com.galdafen.requality.core.attribute;

import com.galdafen.requality.core.attribute.valueproviders.ConstValueProvider;

import java.util.UUID;

public class AttributeDefinition {
	private final String key;
	private final ConstValueProvider value;

	public AttributeDefinition(UUID node, String key, ConstValueProvider value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public ConstValueProvider getRawValue() {
		return value;
	}

	/** No attribute of the stand-in has flags. */
	public static int detectFlags(String key) {
		return 0;
	}
}
