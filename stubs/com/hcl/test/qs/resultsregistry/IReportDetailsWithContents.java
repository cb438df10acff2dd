package com.hcl.test.qs.resultsregistry;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the results registry API of HCL OneTest Server, which the host hands in;
 * only the members that this plug-in calls.
 */
public interface IReportDetailsWithContents extends IReportDetails {

	void fillContent(ZipOutputStream os, IProgressMonitor pm) throws IOException;
}
