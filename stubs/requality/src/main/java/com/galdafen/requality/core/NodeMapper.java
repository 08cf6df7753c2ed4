/* Stand-in of the requirements tool (host program): reads a node file's text back. */
package com.galdafen.requality.core;

import com.galdafen.requality.core.attribute.AttributeDefinition;
import com.galdafen.requality.core.attribute.AttributeType;
import com.galdafen.requality.core.attribute.valueproviders.ConstValueProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

public class NodeMapper {
	public static final String UUID_KEY = "_uuid";

	static Properties parse(String fileText) throws IOException {
		Properties p = new Properties();
		p.load(new StringReader(fileText));
		return p;
	}

	public static UUID getUUId(String fileText) throws IOException {
		return UUID.fromString(parse(fileText).getProperty(UUID_KEY));
	}

	public static Map<String, AttributeDefinition> getAttributes(UUID uuid, String fileText) throws IOException {
		Map<String, AttributeDefinition> map = new TreeMap<String, AttributeDefinition>();
		Properties p = parse(fileText);
		for (String k : p.stringPropertyNames())
			if (!UUID_KEY.equals(k))
				map.put(k, new AttributeDefinition(uuid, k, new ConstValueProvider(AttributeType.STRING, p.getProperty(k))));
		return map;
	}
}
