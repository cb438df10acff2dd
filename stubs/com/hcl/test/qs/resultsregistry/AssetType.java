package com.hcl.test.qs.resultsregistry;

/**
 * Stand-in for the results registry API of HCL OneTest Server, which the host hands in;
 * only the members that this plug-in calls.
 */
public enum AssetType {
	UI
}
