/* Stand-in of the requirements tool (host program): the attribute keys changed since the last write. */
package com.galdafen.requality.core;

import java.util.LinkedHashSet;
import java.util.Set;

public class ChangesSet<T> {
	private final Set<String> keys = new LinkedHashSet<String>();

	public Set<String> getAll() {
		return keys;
	}

	public void addSomeChange(String key, Object oldValue, Object newValue) {
		keys.add(key);
	}

	public void clear() {
		keys.clear();
	}
}
