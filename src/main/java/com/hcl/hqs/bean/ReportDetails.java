/*
 * Describes one report for publishing to the results registry, keeping its names, content type and
 * zip location in plain fields set by the caller. The caller must set fileName, and scriptName
 * when isXml is true, before prepublish, and must set zipPath before fillContent. prepublish
 * computes the report href, and fillContent streams each entry of the zip at zipPath into the
 * registry's zip stream, advancing the progress monitor once per entry. commit and cancel do no
 * work, and their weights of zero against a prepublish weight of one put all progress on
 * prepublish.
 */
package com.hcl.hqs.bean;

import com.hcl.hqs.util.RTCPUploadConstants;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithActions;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithContents;
import com.hcl.test.qs.resultsregistry.IResultsRegistryServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Class to implements possible report details
 *
 */
public class ReportDetails implements IReportDetailsWithContents, IReportDetailsWithActions {
 
 /**
  * When true, prepublish builds a longer href that includes the script name and the server URL;
  * defaults to false.
  */
 boolean isXml = false;

 /**
  * prepublish uses scriptName only for the XML href, and replaces reportHRef on every call.
  */
 String scriptName,fileName,reportName,reportHRef,contentType;
 
 /**
  * Path of the zip that fillContent opens twice, once to count entries and once to stream them.
  */
 String zipPath;
 ByteArrayOutputStream zipstream;
 
 
 public boolean isXml() {
  return isXml;
 }
 
 public void setXml(boolean isXml) {
  this.isXml = isXml;
 }

 public String getScriptName() {
  return scriptName;
 }

 public void setScriptName(String scriptName) {
  this.scriptName = scriptName;
 }

 public String getFileName() {
  return fileName;
 }

 public void setFileName(String fileName) {
  this.fileName = fileName;
 }

 
 public String getZipPath() {
  return zipPath;
 }
 
 public ByteArrayOutputStream getZipstream() {
  return zipstream;
 }

 public void setZipstream(ByteArrayOutputStream zipstream) {
  this.zipstream = zipstream;
 }

 public void setZipPath(String zipPath) {
  this.zipPath = zipPath;
 }

 public void setReportName(String reportName) {
  this.reportName = reportName;
 }

 public void setReportHRef(String reportHRef) {
  this.reportHRef = reportHRef;
 }

 public void setContentType(String contentType) {
  this.contentType = contentType;
 }
 
 /**
  * Wraps both streams as channels and copies until the input reports end of stream; neither stream
  * is closed here, so fillContent can keep writing further entries to the same zip output.
  */
 public static void fastCopy(InputStream input, OutputStream output) throws IOException {
  final ReadableByteChannel inputChannel = Channels.newChannel(input);
  final WritableByteChannel outputChannel = Channels.newChannel(output);
  fastChannelCopy(inputChannel, outputChannel);
 }

 private static void fastChannelCopy(final ReadableByteChannel src,
   final WritableByteChannel dest) throws IOException {
  // One 16 KiB direct buffer is reused for the whole copy.
  final ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
  while (src.read(buffer) != -1) {
   buffer.flip();
   dest.write(buffer);
   // compact moves any bytes the write left unsent to the front of the buffer, so they go out with
   // the next read's data instead of being overwritten.
   buffer.compact();
  }
  // After end of stream, flip once more and loop, because a single write may send only part of the
  // bytes still held.
  buffer.flip();
  while (buffer.hasRemaining()) {
   dest.write(buffer);
  }
 }

 @Override
 public String getContentType() {
  return contentType;
 }

 @Override
 public String getReportHRef() {
  return reportHRef;
 }

 @Override
 public String getReportName() {
  return reportName;
 }

 @Override
 public void fillContent(ZipOutputStream os, IProgressMonitor pm) throws IOException {        
  ZipFile zip = null;
  ZipInputStream is = null;

  try {
   zip = new ZipFile(getZipPath());
   int count = zip.size();
   // The ZipFile is opened only to size the monitor, so each worked(1) uses one unit; an empty zip
   // gives a count of zero and the loop below never runs.
   SubMonitor monitor = SubMonitor.convert(pm, count);

   is = new ZipInputStream(new FileInputStream(getZipPath()));

   ZipEntry ie = is.getNextEntry();
   while (ie != null) {
    os.putNextEntry(ie);
    // Copies only the current entry's data, because ZipInputStream reports end of stream at the
    // end of each entry.
    fastCopy(is, os);
    os.closeEntry();
    ie = is.getNextEntry();
    monitor.worked(1);
   }
  }
  finally {
   // Both handles are closed in finally so they are released even when copying throws.
   if ( zip != null ) {
    zip.close();
   }

   if ( is != null ) {
    is.close();
   }
  }
 }

 @Override
 public void commit(IProgressMonitor pm) throws IOException {
 }

 @Override
 public void cancel(IProgressMonitor pm) {
 }

 @Override
 public int getPrepublishWeight() {
  return 1;
 }

 @Override
 public int getCommitWeight() {
  return 0;
 }

 @Override
 public int getCancelWeight() {
  return 0;
 }

 /**
  * Before publishing, interact with context to change the report href if we are an Xml
  * @param context the publishing context
  * @param pm the progress monitor
  * @throws IOException
  */
 @Override
 public void prepublish(IResultsRegistryServer context, boolean overwrite, IProgressMonitor pm) throws IOException {

  // The href stays the bare file name when the report is not XML, or when the context, its
  // instance or its URL is null.
  String hrefPath = fileName;
  
  if ( isXml && context != null && context.getInstance() != null && context.getInstance().getUrl() != null ) {
   String dojopath = RTCPUploadConstants.QUESTION_MARK + context.getInstance().getUrl() + RTCPUploadConstants.RTCP_DOJO_PATH;

   // With scriptName "s" and fileName "r.xml", the href is "s", the forward-slash constant,
   // "r.xml", the question-mark constant, the server URL and the dojo path constant, joined in
   // that order.
   hrefPath = scriptName + RTCPUploadConstants.FORWARD_SLASH + fileName + dojopath;
  }
  
  setReportHRef(hrefPath);
 }

}//class
