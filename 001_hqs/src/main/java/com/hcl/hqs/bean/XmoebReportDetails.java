package com.hcl.hqs.bean;

import com.hcl.test.qs.resultsregistry.IReportDetailsWithContents;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class XmoebReportDetails implements IReportDetailsWithContents {

	private final String assetPath;
	private final String fileName;

	public XmoebReportDetails(String assetPath) {
		this.assetPath = assetPath;
		fileName = Paths.get(assetPath).getFileName().toString();
	}

	public String getReportName() {
		return "REPORT#FT";
	}

	@Override
	public String getContentType() {
		return "report/ft";
	}

	@Override
	public String getReportHRef() {
		try {
			return new URI(null, null, fileName, null).toString();
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void fillContent(ZipOutputStream os, IProgressMonitor pm) throws IOException {
		SubMonitor monitor = SubMonitor.convert(pm, 1);
		ZipFile xmoeb = new ZipFile(new File(assetPath));
		Enumeration<? extends ZipEntry> entries = xmoeb.entries();
		while (entries.hasMoreElements()) {
			ZipEntry ze = entries.nextElement();
			ZipEntry ie = new ZipEntry(ze.getName());
			os.putNextEntry(ie);
			copyIOUtils(xmoeb.getInputStream(ze), os);
			os.closeEntry();
		}
		xmoeb.close();
		monitor.worked(1);
	}

	private static void copyIOUtils(InputStream is, OutputStream os) throws IOException {
		byte[] data = new byte[4096];
		int n = 0;
		do {
			n = is.read(data);
			if (n != -1) {
				os.write(data, 0, n);
			}

		} while (n != -1);
	}

}
