package com.galdafen.reqcoverage.reqstracer;

import java.util.List;

/**
 * Result of {@link CoverageTracker#summary()}.
 */
public class Summary {
	/** Requirements that are not grouping ones. */
	public List<CoverageTree> nonGroupingRequiements;
	/** All test purposes. */
	public List<CoverageTree> testPurposes;
}
