package com.hcl.hqs.util;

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

public class Parser {

	private static FtDebug debug = new FtDebug("Parser");
	private static final DateFormat SESSION_DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
			DateFormat.MEDIUM, Locale.getDefault());

	public static HashMap<String, String> parse(String logPath) {
		if (FtDebug.DEBUG)
			debug.debug("enter Parser.parse path:" + logPath);
		HashMap<String, String> map = new HashMap<String, String>();
		boolean ishtml = isLogTypeSupported(logPath + File.separator, "html");
		boolean isxml = isLogTypeSupported(logPath + File.separator, "xml");

		if (ishtml) {
			parseHTML(logPath, map);
		} else if (isxml) {
			parseXML(logPath, map);
		} else {
			map.put("verdict", "pass");
			map.put("status", "complete");
			map.put("duration", "1");
			Date date = new Date();
			String formatdate = SESSION_DATE_FORMAT.format(date);
			map.put("startdate", formatdate);
		}
		if (FtDebug.DEBUG)
			debug.debug("exit Parser.parse path");
		return map;
	}

	public static String getLogtype(String logPath) {
		boolean ishtml = isLogTypeSupported(logPath + File.separator, "html");
		boolean isxml = isLogTypeSupported(logPath + File.separator, "xml");
		boolean isXmoebreport = isLogTypeSupported(logPath + File.separator, "xmoebreport");

		if (ishtml) {
			return "html";

		} else if (isxml) {
			return "xml";

		} else if (isXmoebreport) {

			return "xmoebreport";
		} else {
			return "notsupported";
		}
	}

	private static boolean isLogTypeSupported(String path, String type) {
		if (FtDebug.DEBUG)
			debug.debug("enter Parser.isLogTypeSupported path:" + path + "Type:" + type);
		String filepath = null;
		if (type.equals("html")) {
			filepath = path + "rational_ft_logframe.html";
		} else if (type.equals("xmoebreport")) {
			filepath = path + "rational_ft_log.xmoebreport";
		} else {
			filepath = path + "rational_ft_log.xml";
		}
		if (FtDebug.DEBUG)
			debug.debug("file path found :->" + filepath);
		File f = new File(filepath);
		if (FtDebug.DEBUG)
			debug.debug("exit Parser.isLogTypeSupported");
		if (f != null && f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	private static void parseXML(String logPath, HashMap<String, String> map) {
		TreeSet<Date> datetree = new TreeSet<Date>();
		map.put("verdict", "pass");
		map.put("status", "complete");
		File inputFile = new File(logPath + File.separator + "rational_ft_log.xml");
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder;
		Document doc = null;
		try {
			// the log is read as plain data; external entities are not resolved
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);
			dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(inputFile);

		} catch (Exception e) {
			if (FtDebug.DEBUG)
				debug.debug("Exception - " + e.getMessage());
		}
		if (doc == null) {
			map.put("duration", String.valueOf(getTimeDiff(datetree)));
			return;
		}
		doc.getDocumentElement().normalize();

		NodeList nList = doc.getElementsByTagName("Event");
		boolean isuserStop = false;
		for (int temp = 0; temp < nList.getLength(); temp++) {
			boolean isStartDateFound = false;
			Node nNode = nList.item(temp);
			Element eElement = (Element) nNode;
			NodeList elements = eElement.getElementsByTagName("Event");
			for (int i = 0; i < elements.getLength(); i++) {
				Element oneelement = (Element) elements.item(i);
				if (oneelement.getAttribute("Result").equals("FAIL")) {
					NodeList prop = oneelement.getElementsByTagName("Property");
					if (!isuserStop) {
						isuserStop = isUserStopped(prop, map);
					}
					if (oneelement.getAttribute("Type").equals("Script End")) {
						map.put("verdict", "fail");
						if (!isuserStop) {
							map.put("status", "completewitherror");
						}
					}
				}
				// get the event time from xml
				String timestamp = oneelement.getAttribute("Timestamp");
				if (timestamp != null) {
					Date date = null;
					String format = null;
					try {
						date = getDateTimeFormat(timestamp);
						if (date != null) {
							if (!isStartDateFound) {
								format = SESSION_DATE_FORMAT.format(date);
								map.put("startdate", format);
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

		map.put("duration", String.valueOf(getTimeDiff(datetree)));
	}

	private static boolean isUserStopped(NodeList prop, HashMap<String, String> map) {

		for (int i = 0; i < prop.getLength(); i++) {
			Element property = (Element) prop.item(i);
			String className = property.getAttribute("exception_name");
			if (className != null) {
				if ("com.rational.test.ft.UserStoppedScriptError".equals(className)) {
					map.put("status", "userStop");
					return true;
				}
			}
		}
		return false;

	}

	private static void parseHTML(String logPath, HashMap<String, String> map) {
		BufferedReader in;
		TreeSet<Date> datetree = new TreeSet<Date>();
		boolean isUserStop = false;
		try {
			map.put("verdict", "pass");
			map.put("status", "complete");

			Date date = new Date();
			String format = SESSION_DATE_FORMAT.format(date);
			map.put("startdate", format);
			in = new BufferedReader(new FileReader(logPath + File.separator + "rational_ft_logframe.html"));
			String str;
			Date dates;
			String date1;
			boolean isStartDateFound = false;
			while ((str = in.readLine()) != null) {
				if (str.contains(" CLASS=\"time\"")) {
					date1 = str.replaceAll("<TD CLASS=\"time\">", "");
					date1 = date1.replaceAll("</TD>", "");
					try {
						dates = getDateTimeFormat(date1);
						if (dates != null) {
							if (!isStartDateFound) {
								format = SESSION_DATE_FORMAT.format(dates);
								map.put("startdate", format);

								isStartDateFound = true;
							}
							datetree.add(dates);
						}
					} catch (ParseException e) {

						if (FtDebug.DEBUG)
							debug.debug("Exception - " + e.getMessage());
					}

				}
				if (str.contains("com.rational.test.ft.UserStoppedScriptError")) {
					map.put("status", "userStop");
					isUserStop = true;
				}

				if (str.contains(" CLASS=\"fail\"") && str.contains("ID=\"result\"")) {
					map.put("verdict", "fail");
					if (!isUserStop) {
						map.put("status", "completewitherror");
					}
				}
			}
			in.close();
		} catch (Exception e) {
			if (FtDebug.DEBUG)
				debug.debug("Exception - " + e.getMessage());
		}
		map.put("duration", String.valueOf(getTimeDiff(datetree)));
	}

	private static Date getDateTimeFormat(String date) throws ParseException {
		if (Locale.getDefault().equals(Locale.US)) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss.SSS a");
			return sdf.parse(date);
		} else if (Locale.getDefault().getLanguage().equals(new Locale("ar").getLanguage())) {

			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			return df.parse(date);
		} else {
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
			return df.parse(date);
		}
	}

	private static long getTimeDiff(TreeSet<Date> datetree) {
		Date endTime = null;
		Date startTime = null;
		long diff = 0;
		if (datetree != null && datetree.size() != 0) {
			startTime = (datetree.first());
			endTime = (datetree.last());
			if (endTime != null && startTime != null) {
				diff = endTime.getTime() - startTime.getTime();
			}
		}
		return diff;
	}

}
