/* Stand-in of the requirements tool (host program): reader of the older node file format, which the
 * stand-in writes no differently. */
package com.galdafen.requality.eclipse.storageformatversion;

import com.galdafen.requality.core.NodeMapper;
import com.galdafen.requality.core.attribute.AttributeDefinition;

import java.util.Map;
import java.util.UUID;

public class LegalicyNodeMapper {
	public static Map<String, AttributeDefinition> getAttributes(UUID uuid, String fileText) throws Exception {
		return NodeMapper.getAttributes(uuid, fileText);
	}
}
