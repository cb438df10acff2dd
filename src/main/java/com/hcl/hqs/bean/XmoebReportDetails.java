package com.hcl.hqs.bean;

import com.hcl.hqs.util.Parser;
import com.hcl.hqs.util.RTCPUploadConstants;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithContents;
import com.ibm.team.json.JSONObject;
import com.rational.test.ft.util.FtDebug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This class reflects the XMOEB report details, looks into the logevents_unifiedreport.json
 * file which is part of xmoeb zipped results.
 *
 */
public class XmoebReportDetails implements IReportDetailsWithContents {
  

 /**
  * Shared by the static readBytes, so it must stay static.
  */
 private static FtDebug debug = new FtDebug(XmoebReportDetails.class.toString());
 private final String  assetPath;
 private final String  fileName;
 private static final int BYTE_ARRAY_SIZE = 8192;
 
 
 // Private constants
 private static final String  XMOEB_UNIFIED_REP_JSON_FILE = "logevents_unifiedreport.json";
 private static final String  UNIFIED_REP_JSON_SUMM_KEY = "summary";
 private static final String  UNIFIED_REP_JSON_START_TIME_KEY = "startTime";
 private static final String  UNIFIED_REP_JSON_VERDICT_KEY = "rollUpVerdict";
 private static final String  UNIFIED_REP_JSON_EXEC_FINISHED_KEY = "executionFinished";
 private static final String  UNIFIED_REP_JSON_EXEC_TIME_KEY = "executionTime";
 private static final String  UNIFIED_REP_JSON_VERDICT_VAL_PASS = "pass";
 
 
 /*
  * Constructs a XMOEB report details object with a given asset path
  * @param assetPath - XMOEB asset path
  */
 public XmoebReportDetails(String assetPath) {
  this.assetPath = assetPath;
  // fileName is the last path element. A path with no name element, such as a root, makes
  // getFileName return null and this line throw.
  this.fileName = Paths.get(this.assetPath).getFileName().toString();
 }

 
 /**
  * Return the name of the report itself
  */
 @Override
 public String getReportName(){
  return "REPORT#FT";
 }
    
 /**
  * Return the content-type
  */
 @Override
 public String getContentType() {
  return "report/ft";
 }
    
 /**
  * Return url to display 
  */
 @Override
 public String getReportHRef() {
  try {
   // A path-only URI quotes characters that are illegal in a path, so "my report.zip" becomes
   // "my%20report.zip", a relative href.
   return new URI(null, null, fileName, null).toString();
  } catch (URISyntaxException e) {
   throw new RuntimeException(e);
  }
 }
    
 /**
  * Create out the report content
  * @param os output stream on content
  * @param pm progress monitor
  */
 @Override
 public void fillContent(ZipOutputStream os, IProgressMonitor pm) throws IOException {       
  // One progress unit covers the whole copy, however many entries there are.
  SubMonitor monitor = SubMonitor.convert(pm, 1);

  ZipFile xmoeb = new ZipFile(new File(assetPath));

  Enumeration<? extends ZipEntry> entries = xmoeb.entries();
  while (entries.hasMoreElements()) {
   ZipEntry ze = entries.nextElement();
   // Only the name is carried over. Size, CRC and method are left for ZipOutputStream to set while
   // writing.
   ZipEntry ie = new ZipEntry(ze.getName());
   os.putNextEntry(ie);
   copyIOUtils(xmoeb.getInputStream(ze), os);
   os.closeEntry();
  }

  xmoeb.close();
  monitor.worked(1);
 }
    
 
 /*
  * Utility to copy data from one stream to another
  */
 private static void copyIOUtils(InputStream is, OutputStream os) throws IOException {
  byte[] data = new byte[4096];
  int n = 0;

  do{
   n = is.read(data);
   if( n != -1 ){
    os.write(data, 0, n);
   }
  } while( n != -1 );
 }


//--------------------------------------------------
 
 /**
  * Reads the contents of a file specified with name and returns back
  * as a byte[]. If several entries share the name, the last one read wins.
  * @return byte[] if the file exists
  *         null if the file doesnt exist
  */
 
 public byte[] getAFilefromXmoebZip(String fileName) {       
  // Stays null when the asset file is missing, when no entry matches, or when opening the zip
  // fails (that is only logged).
  byte[] bytes = null;
  if ( new File(assetPath).exists() ) {
   try (ZipFile zipFile = new ZipFile(assetPath)) {
    Enumeration<? extends ZipEntry> entries = zipFile.entries();
    while(entries.hasMoreElements()){
     ZipEntry entry = entries.nextElement();
     if (fileName.equals(entry.getName())) {
      bytes = readBytes(zipFile.getInputStream(entry));
     }
    }
   }catch(IOException e) {
    debug.error("XmoebReportDetails.getFileFromZip::Not able to read a from xmoeb InputStream");
   }
  }
  return bytes;
 }

 public static byte[] readBytes(InputStream inputStream) {
  byte[] data = new byte[BYTE_ARRAY_SIZE];
  ByteArrayOutputStream baos = new ByteArrayOutputStream();
  try {
   int length;
   // Stops at end of stream. A read error is logged and the bytes read so far are returned.
   while ((length = inputStream.read(data)) > 0) {
    baos.write(data, 0, length);
   }
  } catch (IOException e) {
   debug.error("XmoebReportDetails.readBytes::Not able to read byte from InputStream");
  }
  return baos.toByteArray();
 }
 

 /**
  * Reads the summary of the logevents_unifiedreport.json file contained
  * in the unified xmoeb results
  */
 public HashMap<String, String> getUnifiedReportBasicDetails() {      
  
  // Returned empty when the JSON entry is absent or does not parse.
  HashMap<String, String> map = new HashMap<String, String>();
  
  byte[] b = getAFilefromXmoebZip(XMOEB_UNIFIED_REP_JSON_FILE);
  
  if( b != null ){
   
   //Convert byte array to string and then to JSONObject
   String unifiedJsonBytesStr = new String(b, StandardCharsets.UTF_8);
   JSONObject jsonUnifiedRep = null;
   try {
    jsonUnifiedRep = JSONObject.parse(new StringReader(unifiedJsonBytesStr));
   } catch (IOException e) {
    debug.error("XmoebReportDetails.getunifiedReportBasicDetails::Error parsing unified json bytes");
   }
   
   if( jsonUnifiedRep != null ){
    JSONObject summObj = (JSONObject) jsonUnifiedRep.get(UNIFIED_REP_JSON_SUMM_KEY);
    
    // Expects startTime as a whole number, executionFinished as a boolean and executionTime as a
    // string. A missing summary or key throws NullPointerException.
    long startTime = (Long) summObj.get(UNIFIED_REP_JSON_START_TIME_KEY);
    String rollUpVerdict = (String) summObj.get(UNIFIED_REP_JSON_VERDICT_KEY);
    boolean executionFinished = (Boolean) summObj.get(UNIFIED_REP_JSON_EXEC_FINISHED_KEY);
    String executionTime = (String) summObj.get(UNIFIED_REP_JSON_EXEC_TIME_KEY);
    
    // Only the exact value "pass" maps to a pass verdict; anything else is a fail.
    map.put(RTCPUploadConstants.VERDICT, rollUpVerdict.equals(UNIFIED_REP_JSON_VERDICT_VAL_PASS) ? RTCPUploadConstants.VERDICT_RESULT_PASS : RTCPUploadConstants.VERDICT_RESULT_FAIL);
    map.put(RTCPUploadConstants.STATUS, executionFinished ? RTCPUploadConstants.STATUS_COMPLETE : RTCPUploadConstants.STATUS_INCOMPLETE);
    // Passed through unchanged; FTUploadUtil.readFile later reads it with Long.valueOf.
    map.put(RTCPUploadConstants.REPORT_DURATION, executionTime);
    // startTime is epoch milliseconds, formatted the way FTUploadUtil.SESSION_DATE_FORMAT parses
    // it back.
    map.put(RTCPUploadConstants.REPORT_STARTDATE, Parser.SESSION_DATE_FORMAT.format(new Date(startTime)));
   }
  }
  return map;
 }

}
