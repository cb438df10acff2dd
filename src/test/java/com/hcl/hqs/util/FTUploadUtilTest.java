/*
 * Builds fake HCL OneTest UI log folders in a temporary folder (HTML, XML and xmoebreport logs),
 * runs FTUploadUtil on them as the host does after a playback, and checks the result and report it
 * derives. logFolder writes the files, and htmlLog, xmlLog and xmoebLog shape their contents. zip
 * sets the zip name through a static setter before zipLogFiles, publish zips and then calls
 * buildResult, and fill drives a report's fillContent into memory for entries to list. The result
 * tests assert verdict, status, duration, start date and test id; the report tests assert href and
 * zip content.
 */
package com.hcl.hqs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hcl.hqs.bean.ReportDetails;
import com.hcl.hqs.bean.ResultDetails;
import com.hcl.hqs.bean.XmoebReportDetails;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithContents;
import com.hcl.test.qs.resultsregistry.IResultsRegistryServer;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FTUploadUtilTest {

	/**
	 * Each test gets a fresh folder that is deleted afterwards, so one test's logs never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A row that the HTML log reading takes as a failure: with it, buildResultReadsHtmlLog expects
	 * FAIL and COMPLETE_WITH_ERROR.
	 */
	private static final String HTML_FAIL_ROW = "<TD CLASS=\"fail\" ID=\"result\">Fail</TD>";
	/**
	 * Exception name that makes the status STOPPED_BY_USER when found in a log, even next to a
	 * failing row or a failing Script End.
	 */
	private static final String USER_STOP = "com.rational.test.ft.UserStoppedScriptError";

	/** Writes files (name, content, name, content...) into a new Proj_logs/Script1 and returns that folder. */
	private File logFolder(String... files) throws IOException {
		// The folder sits under Proj_logs because publish passes that parent path as the project,
		// and the tests expect the test id Proj_Script1 from it.
		File folder = new File(tmp.newFolder(), "Proj_logs" + File.separator + "Script1");
		folder.mkdirs();
		// Arguments come in name and content pairs; an odd count throws on files[i + 1].
		for (int i = 0; i < files.length; i += 2) {
			Files.write(new File(folder, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		return folder;
	}

	private File htmlLog(String... rows) throws IOException {
		// The frame file holds the table rows that are read, one per line, while
		// rational_ft_log.html only has to exist.
		return logFolder("rational_ft_log.html", "<HTML/>", "rational_ft_logframe.html",
				"<TABLE>\n" + String.join("\n", rows) + "\n</TABLE>");
	}

	private File xmlLog(String... events) throws IOException {
		// All given events go inside one outer Event of type Log.
		return logFolder("rational_ft_log.xml", "<Log><Event Type=\"Log\">" + String.join("", events) + "</Event></Log>");
	}

	private static String time(String time) {
		return "<TD CLASS=\"time\">" + time + "</TD>";
	}

	/**
	 * The property may itself be an event, so events can nest; an empty timestamp is used where
	 * the time does not matter.
	 */
	private static String event(String type, String result, String time, String property) {
		return "<Event Type=\"" + type + "\" Result=\"" + result + "\" Timestamp=\"" + time + "\">" + property + "</Event>";
	}

	private File xmoebLog(String summary) throws IOException {
		File folder = logFolder();
		// An xmoebreport is itself a zip holding the summary JSON and index.html, and both entries
		// must come back from fillContent.
		try (ZipOutputStream zip = new ZipOutputStream(
				new FileOutputStream(new File(folder, "rational_ft_log.xmoebreport")))) {
			zip.putNextEntry(new ZipEntry("logevents_unifiedreport.json"));
			zip.write(("{\"summary\":" + summary + "}").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write("<html/>".getBytes(StandardCharsets.UTF_8));
		}
		return folder;
	}

	/** Zips the folder's log as the host does after a playback, and returns the zip's entries. */
	private static List<String> zip(File folder) throws IOException {
		// The name has to be set before zipLogFiles; the zip is then written into the log folder
		// as Script1.zip, which the next line reads.
		FTUploadUtil.setRtcpZipName("Script1" + RTCPUploadConstants.ZIP_SUFIX);
		FTUploadUtil.zipLogFiles(folder.getPath());
		return entries(Files.readAllBytes(new File(folder, "Script1.zip").toPath()));
	}

	/** Zips the folder's log and reads its result, as the host does after a playback. */
	private static ResultDetails publish(File folder, String logFile) throws IOException {
		zip(folder);
		return FTUploadUtil.buildResult(folder.getParent(), "Script1", folder.getPath() + File.separator + logFile,
				folder.getPath());
	}

	private static List<String> entries(byte[] zip) throws IOException {
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				names.add(e.getName());
			}
		}
		// Sorting makes the assertions independent of the order in which entries were written.
		Collections.sort(names);
		return names;
	}

	private static byte[] fill(IReportDetails report) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream finishes the zip before its bytes are taken and listed.
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			((IReportDetailsWithContents) report).fillContent(out, null);
		}
		return bytes.toByteArray();
	}

	private static long usTime(String time) throws Exception {
		// Parses the log's timestamp format with the default locale and time zone, e.g.
		// 08:15:30.000 PM is 20:15:30 because of hh and a.
		return new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss.SSS a").parse(time).getTime();
	}

	@Test
	public void zipLogFilesPacksHtmlLogAtRootAndXmlLogUnderScriptFolder() throws IOException {
		File folder = htmlLog();
		// Log_Assistive_Files sits beside the script folder, yet the expected zip has it at the
		// root with the HTML files, while an XML log goes under Script1/.
		new File(folder.getParentFile(), "Log_Assistive_Files").mkdir();
		Files.write(new File(folder.getParentFile(), "Log_Assistive_Files/log.css").toPath(), new byte[] { 1 });
		assertEquals("[Log_Assistive_Files/, Log_Assistive_Files/log.css, rational_ft_log.html, rational_ft_logframe.html]",
				zip(folder).toString());
		assertEquals("[Script1/rational_ft_log.xml]", zip(xmlLog()).toString());
	}

	@Test
	public void buildResultReadsHtmlLog() throws Exception {
		// The start date is the first time, and the duration is the span from 08:15:30.000 PM to
		// 08:15:32.500 PM, which is 2500 ms.
		File folder = htmlLog(time("10-Dec-2026 08:15:30.000 PM"), HTML_FAIL_ROW, time("10-Dec-2026 08:15:32.500 PM"));
		ResultDetails result = publish(folder, "rational_ft_log.html");
		assertEquals(ResultVerdict.FAIL, result.getVerdict());
		assertEquals(ResultStatus.COMPLETE_WITH_ERROR, result.getStatus());
		assertEquals(2500, result.getDuration());
		assertEquals(usTime("10-Dec-2026 08:15:30.000 PM"), result.getStartDate().getTime());
		assertEquals("Proj_Script1", result.getTestId());
	}

	@Test
	public void buildResultReadsXmlLog() throws Exception {
		// Script End is nested in a Group and must still be found: 09:00:00 to 09:00:04 gives 4000
		// ms, and its FAIL result gives the FAIL verdict.
		File folder = xmlLog(event("Script Start", "INFO", "10-Dec-2026 09:00:00.000 AM", ""),
				event("Group", "INFO", "", event("Script End", "FAIL", "10-Dec-2026 09:00:04.000 AM", "")));
		ResultDetails result = publish(folder, "rational_ft_log.xml");
		assertEquals(ResultVerdict.FAIL, result.getVerdict());
		assertEquals(ResultStatus.COMPLETE_WITH_ERROR, result.getStatus());
		assertEquals(4000, result.getDuration());
		assertEquals(usTime("10-Dec-2026 09:00:00.000 AM"), result.getStartDate().getTime());
		assertEquals("Proj_Script1", result.getTestId());
	}

	@Test
	public void buildResultReadsXmoebreportSummary() throws Exception {
		// executionTime comes as the string "1234" yet is read as 1234 ms, and startTime as epoch
		// milliseconds; pass with executionFinished true gives PASS and COMPLETE.
		ResultDetails result = publish(xmoebLog(
				"{\"startTime\":1796000000000,\"rollUpVerdict\":\"pass\",\"executionFinished\":true,\"executionTime\":\"1234\"}"),
				"rational_ft_log.xmoebreport");
		assertEquals(ResultVerdict.PASS, result.getVerdict());
		assertEquals(ResultStatus.COMPLETE, result.getStatus());
		assertEquals(1234, result.getDuration());
		assertEquals(1796000000000L, result.getStartDate().getTime());
		assertEquals("Proj_Script1", result.getTestId());
	}

	@Test
	public void statusRuleForUserStopAndPassingLogs() throws Exception {
		String stop = "<Property exception_name=\"" + USER_STOP + "\"/>";
		// The user stop takes precedence over the fail row: the status is STOPPED_BY_USER, not
		// COMPLETE_WITH_ERROR.
		assertEquals(ResultStatus.STOPPED_BY_USER,
				publish(htmlLog("<TD>" + USER_STOP + "</TD>", HTML_FAIL_ROW), "rational_ft_log.html").getStatus());
		// A log with a time row and no fail row reads as PASS and COMPLETE.
		ResultDetails passed = publish(htmlLog(time("10-Dec-2026 08:15:30.000 PM")), "rational_ft_log.html");
		assertEquals(ResultVerdict.PASS, passed.getVerdict());
		assertEquals(ResultStatus.COMPLETE, passed.getStatus());

		// In XML the stop is an exception_name property on a failed event; it decides the status
		// although Script End is FAIL.
		assertEquals(ResultStatus.STOPPED_BY_USER,
				publish(xmlLog(event("Click", "FAIL", "", stop), event("Script End", "FAIL", "", "")),
						"rational_ft_log.xml").getStatus());
		passed = publish(xmlLog(event("Script End", "PASS", "10-Dec-2026 09:00:00.000 AM", "")), "rational_ft_log.xml");
		assertEquals(ResultVerdict.PASS, passed.getVerdict());
		assertEquals(ResultStatus.COMPLETE, passed.getStatus());
	}

	@Test
	public void buildResultReadsUnreadableXmlLogAsComplete() throws IOException {
		// An XML log that cannot be parsed gives PASS and COMPLETE rather than an exception.
		ResultDetails result = publish(logFolder("rational_ft_log.xml", "not xml"), "rational_ft_log.xml");
		assertEquals(ResultVerdict.PASS, result.getVerdict());
		assertEquals(ResultStatus.COMPLETE, result.getStatus());
	}

	@Test
	public void buildReportGivesHrefAndZipContentForHtmlAndXmlLogs() throws IOException {
		IResultsRegistryServer server = new IResultsRegistryServer() {
			public IResultsRegistryServer getInstance() {
				return this;
			}

			public String getUrl() {
				return "https://localhost:5443";
			}
		};
		File folder = htmlLog();
		zip(folder);
		ReportDetails html = (ReportDetails) FTUploadUtil.buildReport(folder.getPath(), "Script1", "rational_ft_log.html").get(0);
		html.prepublish(server, false, null);
		// For an HTML log the href is the log file name alone, and the content is the folder's two
		// HTML files.
		assertEquals("rational_ft_log.html", html.getReportHRef());
		assertEquals("[rational_ft_log.html, rational_ft_logframe.html]", entries(fill(html)).toString());

		folder = xmlLog();
		ReportDetails xml = (ReportDetails) FTUploadUtil.buildReport(folder.getPath(), "Script1", "rational_ft_log.xml").get(0);
		xml.prepublish(server, false, null);
		// For an XML log the href gets the Script1/ prefix, then the server URL from getUrl plus a
		// fixed script path after the question mark.
		assertEquals("Script1/rational_ft_log.xml?https://localhost:5443/results/shared/dojo/1.9.1/dojo/dojo.js",
				xml.getReportHRef());
	}

	@Test
	public void buildReportGivesXmoebreportArchive() throws IOException {
		File folder = xmoebLog("{}");
		IReportDetails report = FTUploadUtil.buildReport(folder.getPath(), "Script1", "rational_ft_log.xmoebreport").get(0);
		assertTrue(report instanceof XmoebReportDetails);
		// The href is the archive's file name, and the archive's own entries reappear as the
		// report's content.
		assertEquals("rational_ft_log.xmoebreport", report.getReportHRef());
		assertEquals("[index.html, logevents_unifiedreport.json]", entries(fill(report)).toString());
	}
}
