package com.galdafen.reqcoverage.reqstracer;

/**
 * Condition on coverage tree nodes; this base one accepts every node.
 */
public class NodePredicate {
	public boolean apply(CoverageTree node) {
		return true;
	}
}
