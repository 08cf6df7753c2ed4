package com.galdafen.reqcoverage.reqstracer;

/**
 * Thrown when two kids of one coverage tree node have the name being searched.
 */
public class DuplicateNameException extends Exception {
	private static final long serialVersionUID = 1L;

	public DuplicateNameException(String message) {
		super(message);
	}
}
