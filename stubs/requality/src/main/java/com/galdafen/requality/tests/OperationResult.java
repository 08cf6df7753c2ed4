/* Stand-in of the requirements tool (host program):  the outcome of a wizard. */
package com.galdafen.requality.tests;

public class OperationResult {
	private final boolean succeed;

	public OperationResult(boolean succeed) {
		this.succeed = succeed;
	}

	public boolean getSucceedFlag() {
		return succeed;
	}
}
