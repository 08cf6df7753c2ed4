/* Stand-in of the requirements tool (host program): attribute types. */
package com.galdafen.requality.core.attribute;

public enum AttributeType {
	STRING
}
