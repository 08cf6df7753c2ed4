package com.galdafen.reqcoverage.reqstracer;

import java.util.TreeSet;

/**
 * Set of file names, kept in sorted order.
 */
public class StringSet extends TreeSet<String> {
	private static final long serialVersionUID = 1L;
}
