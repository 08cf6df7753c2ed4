/* Stand-in of the requirements tool (host program): its log. */
package com.galdafen.requality.core;

public class RLogger {
	public static void logInfo(String msg) {
		System.out.println("[requality] " + msg);
	}
}
