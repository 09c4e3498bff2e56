/*
 * Fetches an XSL stylesheet by file name and caches it under the app's external files/ss folder.
 * The server copy is downloaded only when no cached file exists, and the text is always read back
 * from the cached file.
 */
package com.rendatec.imobs.core.Util;

import android.os.Environment;

import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.ImobiMain2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

public class XSLFileManager {

	public static String LoadFromWeb(String pFile) {
		String xsl_content = "";
		BufferedReader reader;
		try {
			String url = imobiClient.ServerURL + "xsltstylesheets/"
					+ imobiClient.Domain + "/" + pFile;
			File xsl = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/" + ImobiMain2.PACKAGE_NAME + "/files/ss/",
					pFile);

			// A cached file is reused as is and is never refreshed from the server here.
			if (!xsl.exists()) {
				InputStream is = (InputStream) new URL(url).getContent();
				try {
					SaveToSDCard(is, pFile);
				} finally {
					is.close();
				}
			}

			FileInputStream fis = new FileInputStream(xsl);

			reader = new BufferedReader(new InputStreamReader(fis));

			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines are rejoined with "\n", so the result ends with a newline and "\r\n"
				// endings become "\n".
				xsl_content += line + "\n";
			}
		} catch (Exception ex) {
			Logger.Log(ex);
			// Any failure ends here with an empty string, including a download that SaveToSDCard
			// could not store, since that leaves no file to open.
			return "";
		}
		try {
			reader.close();
		} catch (Exception ex) {
			Logger.Log(ex);
		}
		return xsl_content;
	}

	public static void SaveToSDCard(InputStream is, String pFile) {
		try {

			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/" + ImobiMain2.PACKAGE_NAME + "/files/",
					"ss");
			file.mkdirs();
			File outputFile = new File(file, pFile);

			OutputStream fos = new FileOutputStream(outputFile);
			try {
				byte[] buffer = new byte[1024];

				int len = 0;

				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
					fos.write(buffer, 0, len);
				}

			} finally {
				fos.close();
			}
		} catch (Exception ex) {
			Logger.Log(ex);
			// Removes a partial file so the next LoadFromWeb downloads again instead of reading a
			// truncated stylesheet.
			new File(Environment.getExternalStorageDirectory() + "/Android/data/"
					+ ImobiMain2.PACKAGE_NAME + "/files/ss/", pFile).delete();
		}
	}
}
