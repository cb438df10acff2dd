package com.hcl.test.qs.resultsregistry;

import java.util.Date;
import java.util.List;

/**
 * Stand-in for the results registry API of HCL OneTest Server, which the host hands in;
 * only the members that this plug-in calls.
 */
public interface IResultDetails {

	long getDuration();

	String getName();

	String getProjectName();

	Date getStartDate();

	ResultStatus getStatus();

	List<String> getTags();

	String getTestId();

	String getTestName();

	ResultVerdict getVerdict();

	String getTestType();

	AssetType getTestAssetType();

	AssetContributor getTestAssetContributor();
}
