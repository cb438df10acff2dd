package com.hcl.test.qs.resultsregistry;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the results registry API of HCL OneTest Server, which the host hands in;
 * only the members that this plug-in calls.
 */
public interface IReportDetailsWithActions extends IReportDetails {

	void prepublish(IResultsRegistryServer context, boolean overwrite, IProgressMonitor pm) throws IOException;

	void commit(IProgressMonitor pm) throws IOException;

	void cancel(IProgressMonitor pm);

	int getPrepublishWeight();

	int getCommitWeight();

	int getCancelWeight();
}
