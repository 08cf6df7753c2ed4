/* Stand-in of the requirements tool (host program):  an error of a document history client. */
package com.galdafen.requality.eclipse.cvs;

public class CVSException extends Exception {
	private static final long serialVersionUID = 1L;

	public CVSException(String msg) {
		super(msg);
	}
}
