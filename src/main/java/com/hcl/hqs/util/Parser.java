/*
 * Reads a script's log folder and reduces it to a string map keyed by the verdict, status,
 * duration and start date constants. The log type is chosen by which main file exists, checked in
 * the fixed order html, xml, xmoebreport, and parse and getLogtype use the same order so they
 * agree. The html and xml readers first write pass, complete and the current time, then overwrite
 * these as they find failures, user-stop markers and timestamps. Duration is the span between the
 * earliest and latest timestamp read. Timestamps are parsed with a locale-dependent format, and
 * start dates are written in a medium style that FTUploadUtil parses again.
 */
package com.hcl.hqs.util;

import com.hcl.hqs.bean.XmoebReportDetails;
import com.rational.test.ft.util.FtDebug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a parser class to parse the html and xml log files.
 *
 */
public class Parser {

	private static FtDebug debug = new FtDebug("Parser");
	/**
	 * Public and used to write every start date; FTUploadUtil builds an identical format to read
	 * them, so both must stay in step.
	 */
	public static final DateFormat SESSION_DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
			DateFormat.MEDIUM, Locale.getDefault());

	/**
	 * This method is used to parse the html and xml log files and get the details
	 * from them.i.e., verdict,status,duration,startdate.
	 * 
	 * @param logPath
	 * 
	 */
	public static HashMap<String, String> parse(String logPath) {
		if (FtDebug.DEBUG)
			debug.debug("enter Parser.parse path:" + logPath);
		HashMap<String, String> map = new HashMap<String, String>();
		// The separator is appended here because isLogTypeSupported concatenates the main file
		// name directly onto the path.
		boolean ishtml = isLogTypeSupported(logPath + File.separator, RTCPUploadConstants.FILE_EXTENSION_HTML);
		boolean isxml = isLogTypeSupported(logPath + File.separator, RTCPUploadConstants.FILE_EXTENSION_XML);
		boolean isXMoebReport=isLogTypeSupported(logPath + File.separator, RTCPUploadConstants.FILE_EXTENSION_XMOEBREPORT);

		if (ishtml) {
			parseHTML(logPath, map);
		} else if (isxml) {
			parseXML(logPath, map);
		}else if (isXMoebReport) {			
				XmoebReportDetails x = new XmoebReportDetails(logPath+File.separator+RTCPUploadConstants.RFT_XMOEBREPORT_MAIN_FILE);
				// The map is replaced wholesale by the report's own details, so no defaults from
				// this method apply.
				map = x.getUnifiedReportBasicDetails();
		}
		else {
			// No known main file: the result is a pass, complete, 1 ms run starting now.
			map.put(RTCPUploadConstants.VERDICT, RTCPUploadConstants.VERDICT_RESULT_PASS);
			map.put(RTCPUploadConstants.STATUS, RTCPUploadConstants.STATUS_COMPLETE);
			map.put(RTCPUploadConstants.REPORT_DURATION, "1");

			String date = SESSION_DATE_FORMAT.format(new Date());
			map.put(RTCPUploadConstants.REPORT_STARTDATE, date);
		}
		if (FtDebug.DEBUG)
			debug.debug("exit Parser.parse path");
		return map;
	}
	/**
	 * This method returns which log type the script is executed for. The log could be html, xml or xmoebreport.
	 * @param logPath
	 * @return
	 */
	public static String getLogtype(String logPath) {
		boolean ishtml = isLogTypeSupported(logPath + File.separator, RTCPUploadConstants.FILE_EXTENSION_HTML);
		boolean isxml = isLogTypeSupported(logPath + File.separator, RTCPUploadConstants.FILE_EXTENSION_XML);
		boolean isXmoebreport=isLogTypeSupported(logPath + File.separator, RTCPUploadConstants.FILE_EXTENSION_XMOEBREPORT);
		// When several main files exist the first in this order wins, e.g. a folder holding both
		// html and xml logs is treated as html.
		if (ishtml)
			return RTCPUploadConstants.FILE_EXTENSION_HTML;
		if (isxml)
			return RTCPUploadConstants.FILE_EXTENSION_XML;
		if(isXmoebreport)
			return RTCPUploadConstants.FILE_EXTENSION_XMOEBREPORT;
		return RTCPUploadConstants.FILE_EXTENSION_NOT_SUPPORTED;
	}
	/**
	 * Returns true/false based on the type of log the script is executed. The log could be html, xml or xmoebreport.
	 * @param path
	 * @param type
	 * @return
	 */
	private static boolean isLogTypeSupported(String path,String type)
	{
		if(FtDebug.DEBUG) debug.debug("enter Parser.isLogTypeSupported path:"+ path+"Type:"+type);
		
		String filepath=null;
		
		// Any type other than html or xmoebreport, not only xml, is checked against the xml main
		// file.
		if(type.equals(RTCPUploadConstants.FILE_EXTENSION_HTML))
		{
			filepath=path+RTCPUploadConstants.RFT_HTML_MAIN_FILE ;
		}
		else if(type.equals(RTCPUploadConstants.FILE_EXTENSION_XMOEBREPORT))
		{
			filepath=path+RTCPUploadConstants.RFT_XMOEBREPORT_MAIN_FILE ;
		}
		else
		{
			filepath=path+RTCPUploadConstants.RFT_XML_MAIN_FILE ;
		}
		
		if(FtDebug.DEBUG) debug.debug("file path found :->" + filepath);
		
		File f=new File(filepath);
		
		if(FtDebug.DEBUG) debug.debug("exit Parser.isLogTypeSupported");
		
		// Only existence is checked, so a directory bearing the main file's name also counts.
		return (f!=null && f.exists());		
	}
	/**
	 * This method is used to parse and get the details from Xml log.
	 * @param logPath
	 * @param map
	 * 
	 */
	private static void parseXML(String logPath, HashMap<String, String> map) {

		TreeSet<Date> datetree = new TreeSet<>();

		// Defaults are written first so a missing or unparseable file still yields pass, complete,
		// the current time and, with an empty tree, duration 0.
		map.put(RTCPUploadConstants.VERDICT, RTCPUploadConstants.VERDICT_RESULT_PASS);
		map.put(RTCPUploadConstants.STATUS, RTCPUploadConstants.STATUS_COMPLETE);
		map.put(RTCPUploadConstants.REPORT_STARTDATE, SESSION_DATE_FORMAT.format(new Date()));

		File inputFile = new File(logPath + File.separator + RTCPUploadConstants.RFT_XML_MAIN_FILE);
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		Document doc = null;
		try {
			// keep external entities and DTDs from being resolved
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(inputFile);

		} catch (Exception e) {
			if (FtDebug.DEBUG)
				debug.debug("Exception - " + e.getMessage());

		}
		if (doc == null) {
			map.put(RTCPUploadConstants.REPORT_DURATION, String.valueOf(getTimeDiff(datetree)));
			return;
		}
		doc.getDocumentElement().normalize();

		// getElementsByTagName returns all descendants in document order, so nested Event elements
		// also appear in this outer list.
		NodeList nList = doc.getElementsByTagName(RTCPUploadConstants.XML_TAG_EVENT);

		boolean isuserStop = false;
		boolean isStartDateFound = false;
		for (int temp = 0; temp < nList.getLength(); temp++) {

			Node nNode = nList.item(temp);
			Element eElement = (Element) nNode;
			// The inner loop visits Events nested under each Event, so an Event with no Event
			// descendants is never examined, and one with k Event ancestors is examined k times;
			// the date set drops the repeated timestamps.
			NodeList elements = eElement.getElementsByTagName(RTCPUploadConstants.XML_TAG_EVENT);

			for (int i = 0; i < elements.getLength(); i++) {
				Element oneelement = (Element) elements.item(i);
				// Only a failed event whose Type is Script End sets the fail verdict; other failed
				// events are only searched for a user-stop property.
				if (oneelement.getAttribute(RTCPUploadConstants.XML_TAG_RESULT)
						.equals(RTCPUploadConstants.XML_RESULT_FAIL)) {
					NodeList prop = oneelement.getElementsByTagName(RTCPUploadConstants.XML_TAG_PROPERTY);
					// Once a user stop is seen the flag stays set, so later Script End failures
					// keep the userStop status instead of writing completewitherror.
					if (!isuserStop)
						isuserStop = isUserStopped(prop, map);
					if (oneelement.getAttribute(RTCPUploadConstants.XML_TAG_TYPE)
							.equals(RTCPUploadConstants.XML_TAG_SCRIPT_END)) {						
						map.put(RTCPUploadConstants.VERDICT, RTCPUploadConstants.VERDICT_RESULT_FAIL);
						if(!isuserStop) map.put(RTCPUploadConstants.STATUS, RTCPUploadConstants.STATUS_COMPLETE_WITHERROR);
					}
				}

				String timestamp = oneelement.getAttribute(RTCPUploadConstants.XML_TAG_TIMESTAMP);
				// DOM getAttribute returns an empty string for a missing attribute, so such an
				// event reaches the parse below, which throws, and the exception is logged.
				if (timestamp != null) {
					Date date = null;
					try {
						date = getDateTimeFormat(timestamp);
						if (date != null) {
							// The first timestamp in scan order becomes the start date, which need
							// not be the earliest; duration uses the set's minimum and maximum.
							if (!isStartDateFound) {
								map.put(RTCPUploadConstants.REPORT_STARTDATE, SESSION_DATE_FORMAT.format(date));
								isStartDateFound = true;
							}
							datetree.add(date);
						}
					} catch (ParseException e) {
						if (FtDebug.DEBUG)
							debug.debug("Exception - " + e.getMessage());
					}

				}

			}

		}
		map.put(RTCPUploadConstants.REPORT_DURATION, String.valueOf(getTimeDiff(datetree)));

	}
	/**
	 * This method is used to set the status of the script as userStop
	 * when one of the properties names the user-stopped script exception.
	 * @return
	 * 
	 */
	private static boolean isUserStopped(NodeList prop, HashMap<String, String> map) {
		// Looks at the exception_name attribute of each Property and records userStop in the map
		// at the first match.
		for (int i = 0; i < prop.getLength(); i++) {
			Element property = (Element) prop.item(i);
			String className = property.getAttribute("exception_name");
			if (className != null && "com.rational.test.ft.UserStoppedScriptError".equals(className)) {
				map.put(RTCPUploadConstants.STATUS, RTCPUploadConstants.STATUS_USER_STOP);
				return true;
			}
		}
		return false;
	}
	/**
	 * This method is used to parse and get the details from html log.
	 * @param logPath
	 * @param map 
	 * 
	 */
	private static void parseHTML(String logPath, HashMap<String, String> map) {
		BufferedReader in;
		String str;
		TreeSet<Date> datetree = new TreeSet<>();
		boolean isUserStop = false;
		try {
			// Defaults are set before opening the file so that a read failure still leaves pass,
			// complete and the current time.
			map.put(RTCPUploadConstants.VERDICT, RTCPUploadConstants.VERDICT_RESULT_PASS);
			map.put(RTCPUploadConstants.STATUS, RTCPUploadConstants.STATUS_COMPLETE);
			String date = SESSION_DATE_FORMAT.format(new Date());
			map.put(RTCPUploadConstants.REPORT_STARTDATE, date);
			in = new BufferedReader(
					new FileReader(logPath + File.separator + RTCPUploadConstants.RFT_HTML_MAIN_FILE));
			boolean isStartDateFound = false;
			// Scans line by line, so each marker and time cell must sit on a single line.
			while ((str = in.readLine()) != null) {

				if (str.contains(RTCPUploadConstants.HTML_CLASS_TIME)) {

					// Removes the opening time cell tag and the closing cell tag, leaving the time
					// text; both tags hold no regex metacharacters, so replaceAll matches them
					// literally.
					String timeText = str.replaceAll(RTCPUploadConstants.HTML_TD_CLASS_TIME, "");
					timeText = timeText.replaceAll(RTCPUploadConstants.HTML_TD, "");

					try {
						Date dates = getDateTimeFormat(timeText);
						if (dates != null) {
							if (!isStartDateFound) {
								map.put(RTCPUploadConstants.REPORT_STARTDATE, SESSION_DATE_FORMAT.format(dates));
								isStartDateFound = true;
							}
							datetree.add(dates);
						}
					} catch (ParseException e) {
						if (FtDebug.DEBUG)
							debug.debug("Exception - " + e.getMessage());
					}

				}

				// Sets userStop even if an earlier fail row already wrote completewitherror; later
				// fail rows then leave userStop in place.
				if (str.contains("com.rational.test.ft.UserStoppedScriptError")) {
					map.put(RTCPUploadConstants.STATUS, RTCPUploadConstants.STATUS_USER_STOP);					
					isUserStop=true;
				}
				// A fail row is a line holding both the fail class and the result id.
				if (str.contains(RTCPUploadConstants.HTML_CLASS_FAIL)
						&& str.contains(RTCPUploadConstants.HTML_CLASS_ID_RESULT)) {
					map.put(RTCPUploadConstants.VERDICT, RTCPUploadConstants.VERDICT_RESULT_FAIL);
					if(!isUserStop)	map.put(RTCPUploadConstants.STATUS, RTCPUploadConstants.STATUS_COMPLETE_WITHERROR);
				}

			}
			in.close();
		} catch (Exception e) {
			// A missing file or read error keeps the defaults and whatever was found before the
			// failure.
			if (FtDebug.DEBUG)
				debug.debug("Exception - " + e.getMessage());
		}
		map.put(RTCPUploadConstants.REPORT_DURATION, String.valueOf(getTimeDiff(datetree)));

	}
	/**
	 * This method is used to get the date format in diffrent locales.
	 * @param date
	 * @return
	 * @throws ParseException
	 * 
	 */
	private static Date getDateTimeFormat(String date) throws ParseException {
		Date parsedDate=null;
		// US locale uses the fixed day-month-year pattern with a 12-hour clock, milliseconds and
		// AM/PM marker; Arabic-language locales use short date and time; all other locales use
		// long date and time.
		if(Locale.getDefault().equals(Locale.US))
		{
			SimpleDateFormat sdf = new SimpleDateFormat(RTCPUploadConstants.LOG_DATE_TIME_FORMAT);
			parsedDate= sdf.parse(date);
		}
		else if(Locale.getDefault().getLanguage().equals(new Locale("ar").getLanguage()))
		{
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);	
			parsedDate=df.parse(date);
			
		}
		else
		{
	
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);	
			parsedDate=df.parse(date);
		}
		return parsedDate;

	}
	/**
	 * This method is used to get the time difference from the set of dates in the log file.
	 * @param datetree
	 * @return
	 * 
	 */
	private static long getTimeDiff(TreeSet<Date> datetree) {
		Date endTime = null, startTime = null;
		long diff = 0;
		// Latest minus earliest in milliseconds, e.g. timestamps 10:00:00.000 and 10:00:02.500
		// give 2500; an empty set gives 0.
		if (datetree != null && datetree.size() != 0) {		
			startTime = datetree.first();
			endTime = datetree.last();			
			if (endTime != null && startTime != null) {
				diff = endTime.getTime() - startTime.getTime();
			}
		}
		return diff;
	}

}
