package com.hcl.hqs.example;

import com.hcl.hqs.bean.ResultDetails;
import com.hcl.hqs.util.FTUploadUtil;
import com.hcl.hqs.util.RTCPUploadConstants;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithActions;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithContents;
import com.hcl.test.qs.resultsregistry.IResultsRegistryServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the host: HCL OneTest UI after a playback, with the results registry
 * client that uploads to HCL OneTest Server. It hands a script's log folder to the
 * plug-in as the host does, and writes the reports' contents into one upload zip beside
 * the log folder instead of sending them: the server's URL is used for the hrefs only.
 *
 * Arguments: the script's log folder (.../Project_logs/Script), the project name, the
 * log file that RFT wrote in it (e.g. rational_ft_log.html) and the server's URL.
 */
public class PublishExample {

	/**
	 * Expects the log folder, project, log file name and server URL, in that order; fewer than
	 * four arguments ends the run with status 1.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.err.println("usage: PublishExample <log folder> <project> <log file> <server url>");
			System.exit(1);
		}
		String logFolder = new File(args[0]).getAbsolutePath();
		String project = args[1], logFile = args[2], url = args[3];

		String script = FTUploadUtil.getScriptName(logFolder);
		// This must run before zipLogFiles. The zip is created under this name, files with this
		// name are skipped, and buildReport later reads script plus ZIP_SUFIX from the log folder,
		// so the names have to match.
		FTUploadUtil.setRtcpZipName(script + RTCPUploadConstants.ZIP_SUFIX);
		FTUploadUtil.zipLogFiles(logFolder);
		ResultDetails result = FTUploadUtil.buildResult(project, script, logFolder + File.separator + logFile, logFolder);
		System.out.println("Test id:    " + result.getTestId());
		System.out.println("Name:       " + result.getName());
		System.out.println("Project:    " + result.getProjectName());
		System.out.println("Verdict:    " + result.getVerdict());
		System.out.println("Status:     " + result.getStatus());
		System.out.println("Duration:   " + result.getDuration() + " ms");
		System.out.println("Start date: " + result.getStartDate());

		// ReportDetails.prepublish reads the URL through getInstance().getUrl(), so returning this
		// makes it see the URL given on the command line.
		IResultsRegistryServer server = new IResultsRegistryServer() {
			@Override
			public IResultsRegistryServer getInstance() {
				return this;
			}

			@Override
			public String getUrl() {
				return url;
			}
		};
		// Named script_upload so it cannot clash with the script's own zip inside the log folder.
		File upload = new File(new File(logFolder).getParentFile(), script + "_upload" + RTCPUploadConstants.ZIP_SUFIX);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(upload))) {
			for (IReportDetails report : FTUploadUtil.buildReport(logFolder, script, logFile)) {
				// The order is prepublish, fillContent, then commit. prepublish is what sets a
				// ReportDetails href; without it the href printed below is null.
				if (report instanceof IReportDetailsWithActions) {
					((IReportDetailsWithActions) report).prepublish(server, false, null);
				}
				if (report instanceof IReportDetailsWithContents) {
					((IReportDetailsWithContents) report).fillContent(zip, null);
				}
				if (report instanceof IReportDetailsWithActions) {
					((IReportDetailsWithActions) report).commit(null);
				}
				System.out.println("Report:     " + report.getReportName() + " (" + report.getContentType() + ") "
						+ report.getReportHRef());
			}
		}
		System.out.println("Upload zip: " + upload.getPath());
	}
}
