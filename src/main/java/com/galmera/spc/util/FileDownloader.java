/*
 * Downloads a URL to a local file, creating missing parent directories and copying the body in 5
 * KB chunks. An existing file is kept only when overwrite is false and its length equals the
 * server's Content-Length.
 */
package com.galmera.spc.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	public static final int BUFFER_LENGTH = 5 * 1024;

	public final static int CONNECT_TIMEOUT = 5000;

	public static void downloadFile(String remoteURL, String localPath, boolean overwrite)
			throws IOException {
		OutputStream output = null;
		HttpURLConnection connection = null;
		DataInputStream fileStream = null;
		
		try {
			URL fileurl = new URL(remoteURL);
			connection = (HttpURLConnection) fileurl.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			// getInputStream sends the request, so the server is contacted even when the existing
			// file is kept below.
			fileStream = new DataInputStream(new BufferedInputStream(
					connection.getInputStream()));

			int remoteLength = connection.getContentLength();

			byte[] filebyte = new byte[BUFFER_LENGTH];

			File localFile = new File(localPath);
			
			ensureDirExists(localFile);
			
			if (localFile.exists()) {
				// getContentLength gives -1 when the length is unknown, which never equals a file
				// length, so such a file is fetched again; a 2048-byte file with Content-Length
				// 2048 is kept unless overwrite is true.
				if (overwrite || localFile.length() != remoteLength) {
					localFile.delete();
				} else {
					// same size already on disk: skip the download
					return;
				}
			}
			
			localFile.createNewFile();
			
			output = new FileOutputStream(localFile);
			
			int readCount = 0;

			while ((readCount = fileStream.read(filebyte, 0, BUFFER_LENGTH)) >= 0) {
				output.write(filebyte, 0, readCount);
			}
		} finally {
			// Runs on success, skip and failure alike, closing the file, the stream and the
			// connection.
			if (output != null) {
				output.close();
			}
			if (fileStream != null) {
				fileStream.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void ensureDirExists(File localFile) {
		File parentFile = localFile.getAbsoluteFile().getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
	}
}
