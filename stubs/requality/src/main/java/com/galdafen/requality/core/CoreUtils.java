/* Stand-in of the requirements tool (host program): string helpers. */
package com.galdafen.requality.core;

import java.util.Arrays;
import java.util.List;

public class CoreUtils {
	public static String listToString(List<String> list, String sep) {
		return String.join(sep, list);
	}

	public static String listToString(String[] list, String sep) {
		return listToString(Arrays.asList(list), sep);
	}
}
