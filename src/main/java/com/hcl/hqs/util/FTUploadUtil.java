/*
 * Packages a script's log folder into a zip archive and builds the report and result beans for it.
 * zipLogFiles writes the archive inside the log folder itself, under the name held in the shared
 * static RTCP_ZIP. It adds the sibling Log_Assistive_Files folder when that folder exists, and
 * picks the entry root from the log type that Parser.getLogtype detects. buildResult gets verdict,
 * status, duration and start date through readFile and Parser.parse, then stamps identity fields
 * from the project and script names. setRtcpZipName changes RTCP_ZIP for every later zip and for
 * the self-exclusion check in zipRecursive.
 */
package com.hcl.hqs.util;

import com.hcl.hqs.bean.ReportDetails;
import com.hcl.hqs.bean.ResultDetails;
import com.hcl.hqs.bean.XmoebReportDetails;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;
import com.rational.test.ft.util.FtDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FTUploadUtil {
	//default rtcp zip file name
	private static String RTCP_ZIP=RTCPUploadConstants.DEFAULT_ZIP_NAME;
	private  static FtDebug debug = new FtDebug ("FTUploadUtil");
	/**
	 * Medium date and medium time in the default locale, built the same way as
	 * Parser.SESSION_DATE_FORMAT, so readFile can parse back the start date string that Parser
	 * formats.
	 */
	private static final DateFormat SESSION_DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
			DateFormat.MEDIUM, Locale.getDefault());
	public static String getRtcpZipName() {
		return RTCP_ZIP;
	}
	public static void setRtcpZipName(String rtcpZip) {
		RTCP_ZIP = rtcpZip;
	}
	/**
	 * This method is used to generate the zip file
	 * @param logFolder
	 */
	public static void zipLogFiles(String logFolder)
	{
		if(FtDebug.DEBUG) debug.debug("enter FTUploadUtil.zipLogFiles");
		zipLogFolder(logFolder);
		if(FtDebug.DEBUG) debug.debug("exit FTUploadUtil.zipLogFiles");

	}
	/**
	 * Generate zip file recursively
	 * @param logFolder
	 */
	private static void zipLogFolder(String logFolder)
	{
		if(FtDebug.DEBUG) debug.debug("enter FTUploadUtil.zipLogFolder");

		OutputStream out =null;
		ZipOutputStream zip=null;
		try
		{
			File directory = new File(logFolder);
			// The archive is created inside the folder being zipped, which is why zipRecursive
			// must skip a file named RTCP_ZIP; an existing file of that name is overwritten.
			File zipFile = new File(directory + File.separator + RTCP_ZIP);
			out = new FileOutputStream(zipFile);
			zip = new ZipOutputStream(out);
			// root is the parent of the log folder, e.g. /ws/Proj_logs/Script gives /ws/Proj_logs;
			// a path with no separator makes lastIndexOf return -1 and substring throw, ending in
			// the catch below.
			int lastindex=logFolder.lastIndexOf(File.separator);
			String root=logFolder.substring(0, lastindex);
			String logAssistiveDir=root+File.separator+RTCPUploadConstants.LOG_ASSISTIVE_FILE;
			File rootfile=new File(root);
			File logAssistiveFile=new File(logAssistiveDir);
			// Assistive files sit beside the log folder, not in it, so their entries are named
			// relative to root under a folder entry that ends in a slash.
			if(logAssistiveFile.isDirectory())
			{
				zip.putNextEntry(new ZipEntry(RTCPUploadConstants.LOG_ASSISTIVE_FILE+RTCPUploadConstants.FORWARD_SLASH));	
				zipRecursive(rootfile, new File(rootfile.getPath()+File.separator+RTCPUploadConstants.LOG_ASSISTIVE_FILE), zip);
			}
			String fileType=Parser.getLogtype(logFolder);
			// For xml logs, entries are named relative to root and so keep the log folder name as
			// a prefix, e.g. Script/rational_ft_log.xml; other types put the folder's contents at
			// the archive root.
			if(RTCPUploadConstants.XML_LOG.equals(fileType)){
			   zipRecursive(rootfile, directory, zip);
			}else{
				zipRecursive(directory, directory, zip);
			}

		} catch (Exception e) {
			// Failures are only logged, and only when debugging is on, so callers get no signal
			// and may be left with a partial archive.
			if(FtDebug.DEBUG) debug.error("Error while zipping the file "+e.getMessage());

		}
		finally
		{
			// finish writes the zip central directory before close; the raw stream is closed
			// separately so the file is released even when the zip stream was never created.
			try {
				if (zip != null) {
					zip.finish();
					zip.close();
				}
				if (out != null)
					out.close();
	
			} catch (IOException e) {
				if(FtDebug.DEBUG) debug.error("Exception "+e.getMessage());
			}
		}
	}
	/**
	 * This method is used to recursively zip log files.
	 * @param baseDir
	 * @param source
	 * @param zip
	 */
	private static void zipRecursive(File baseDir, File source,
			ZipOutputStream zip) {
		// Entry names are URI paths relative to baseDir, so they use forward slashes whatever the
		// platform separator is.
		URI base = baseDir.toURI();
		File[] files = source.listFiles();
		for (int i = 0; i < files.length; i++) {

			if (files[i] == null)
				break;
			String relative = base.relativize(files[i].toURI()).getPath();

			// A zip entry is read as a folder only if its name ends in a slash; the child File is
			// rebuilt from baseDir plus that relative name, keeping names rooted at baseDir
			// through the recursion.
			if (files[i].isDirectory()) {
				relative = relative.endsWith(RTCPUploadConstants.FORWARD_SLASH) ? relative : relative + RTCPUploadConstants.FORWARD_SLASH;
				try {
					zip.putNextEntry(new ZipEntry(relative));
				} catch (IOException e) {
					if(FtDebug.DEBUG) debug.error("Exception "+e.getMessage());
				}
				zipRecursive(baseDir, new File(baseDir.getPath()+File.separator+relative), zip);
				
			} else {
				byte[] buf = new byte[1024];
				int len;
				try {
					// Matched by file name only, so a file with the archive's name in any
					// subfolder is also left out.
					if(files[i].getName().compareTo(RTCP_ZIP)!=0)
					{
						FileInputStream in=new FileInputStream(files[i]);
						zip.putNextEntry(new ZipEntry(relative));	
						// Copies in 1 KB blocks until read returns -1 at end of file.
						while ((len = in.read(buf)) > 0)
							zip.write(buf, 0, len);
						in.close();
					}
					zip.closeEntry();

				} catch (Exception ex) {
					if(FtDebug.DEBUG) debug.debug("error on zipping the files "+ex.getMessage());
				}
			}
		}
	}
		/**
		 * This method is used to build the list of reports.
		 * @param logFolder
		 * @param scriptName
		 * @param filename
		 * @return List<IReportDetails>
		 */
		public static List<IReportDetails> buildReport(String logFolder,String scriptName,String filename) {
			List<IReportDetails> reporlist= new ArrayList<IReportDetails>();
			String logType=Parser.getLogtype(logFolder);
			// xmoebreport logs are handed to XmoebReportDetails through their main file; html, xml
			// and unsupported types all get a ReportDetails bean.
			if(logType.equals(RTCPUploadConstants.FILE_EXTENSION_XMOEBREPORT)) {
				reporlist.add(new XmoebReportDetails(Paths.get(logFolder, RTCPUploadConstants.RFT_XMOEBREPORT_MAIN_FILE).toString()));
			}else {				
			
				ReportDetails reportbean=new ReportDetails();
				reportbean.setContentType("report/static");
				reportbean.setReportName("REPORT#FUNCTIONAL");
				reportbean.setFileName(filename);
				// true only for the xml type, compared without regard to case.
				reportbean.setXml(RTCPUploadConstants.XML_LOG.equalsIgnoreCase(logType));
				reportbean.setScriptName(scriptName);
				// E.g. logFolder /ws/logs/Script and scriptName Script give
				// /ws/logs/Script/Script.zip.
				reportbean.setZipPath(logFolder+File.separator+scriptName+RTCPUploadConstants.ZIP_SUFIX);
				reporlist.add(reportbean);
			}

			return reporlist;
		}
		/**
		 * This method is used to build the report of result
		 * @param projectname
		 * @param scriptName
		 * @param LogFileName
		 * @param logFolder
		 * @return resultbean
		 */
		public static ResultDetails buildResult(String projectname,String scriptName,
				String LogFileName,String logFolder) {
			//get the result details		
			ResultDetails resultbean=readFile(LogFileName,logFolder);
			//set the details
			String ProjName=null;
			if(projectname!=null)
			{
				// Removes every occurrence of _logs, e.g. /ws/MyProj_logs becomes /ws/MyProj,
				// which getProjectName cuts to MyProj, giving test id MyProj_Script;
				// setProjectName still receives the unstripped name.
				ProjName=projectname.replace("_logs", "");
			}
			// A null projectname gives a test id starting with null_, because string concatenation
			// prints null.
			resultbean.setTestId(getProjectName(ProjName)+"_"+scriptName);
			resultbean.setTestName(scriptName);
			resultbean.setProjectName(projectname);
			resultbean.setResultName(scriptName);
			// set the details
			List<String>list=new ArrayList<String>();
			resultbean.setTags(list);

			return resultbean;
		}
		/**
		 * This method is used to get the projectnames, some of the methods may send
		 * and absolute path for projects.
		 * @param projName
		 * @return projName
		 */
		private static String getProjectName(String projName){
			// Only forward slashes are split on; a path using backslashes is returned whole.
			if (projName != null && projName.contains(RTCPUploadConstants.FORWARD_SLASH)) {
				projName = projName.substring(projName.lastIndexOf(RTCPUploadConstants.FORWARD_SLASH) +1);
			}
			return projName;
		
		}
		/**
		 * This method is used to parse the html and xml log files.
		 * @param logFileName
		 * @param logFolder
		 * @return
		 */
		private static ResultDetails readFile(String logFileName,String logFolder) {
			File file=new File(logFileName);
			ResultDetails result=new ResultDetails();
			if(file.exists() && file.isFile())
			{
				// Parses the folder, not logFileName; the file check only decides whether parsing
				// happens at all.
				HashMap<String,String> map=Parser.parse(logFolder);
				ResultVerdict resultVerdict =null;
				// Any verdict text other than pass maps to FAIL.
				if(map.get(RTCPUploadConstants.VERDICT).equals(RTCPUploadConstants.VERDICT_RESULT_PASS))
				{
					resultVerdict=ResultVerdict.PASS;
				}
				else
				{
					resultVerdict=ResultVerdict.FAIL;
				}
				ResultStatus resultStatus=null;
				// complete and userStop map directly; every other status text, including
				// completewitherror, maps to COMPLETE_WITH_ERROR.
				if(map.get(RTCPUploadConstants.STATUS).equals(RTCPUploadConstants.STATUS_COMPLETE))
				{
					resultStatus=ResultStatus.COMPLETE;
				}
				else if (map.get(RTCPUploadConstants.STATUS).equals(RTCPUploadConstants.STATUS_USER_STOP)) {
					resultStatus=ResultStatus.STOPPED_BY_USER;

				}
				else
				{
					resultStatus=ResultStatus.COMPLETE_WITH_ERROR;
				}
				result.setVerdict(resultVerdict);
				result.setStatus(resultStatus);
				// A zero duration becomes 1, e.g. a log with a single timestamp yields 0 ms from
				// Parser and is reported as 1.
				long resultduration = (Long.valueOf(map.get(RTCPUploadConstants.REPORT_DURATION)) == 0)
						? 1 : Long.valueOf(map.get(RTCPUploadConstants.REPORT_DURATION));
				result.setDuration(resultduration);
				// Defaults to the current time so an unparseable start date still yields a date.
				Date startDate = new Date();
				try {
					startDate = SESSION_DATE_FORMAT.parse(map.get(RTCPUploadConstants.REPORT_STARTDATE));
				} catch (ParseException e) {
					if(FtDebug.DEBUG) debug.debug("Exception -Parsing Start Date"+e.getMessage());
				}
				result.setStartDate(startDate);
			}
			return result;
		}
		/**
		 * This method is used to get the script name, the log absolute path is parsed from
		 * the last file separator and script name is returned.
		 * @param logAbsoluteDir
		 * @return String
		 */
		public static String getScriptName(String logAbsoluteDir){
			// E.g. /ws/logs/Script gives Script; with no separator lastIndexOf is -1 and the whole
			// string is returned, and a trailing separator gives an empty name.
			int lastindex=logAbsoluteDir.lastIndexOf(File.separator);
			return logAbsoluteDir.substring(lastindex+1);
		}

}
