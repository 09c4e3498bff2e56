/*
 * Static helpers that read, write and delete named files through FileManager, logging any
 * exception instead of throwing it. Read adds a second source: when FileManager returns an empty
 * string, it reads the same file name from the app's private imobi directory.
 */
package com.rendatec.imobs.core.data;

import android.content.Context;

import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class imFile {
	public static final String DIR = "imobi";

	public static void Delete(Context owner, String fileName) {
		try {
			FileManager.RemoveFile(owner, fileName);
		} catch (Exception ex) {
			Logger.Log(ex);
		}
	}

	public static String Read(Context owner, String fileName) {
		// If ReadFile returns null, data.length() throws, the exception is logged and null is
		// returned.
		String data = FileManager.ReadFile(owner, fileName);
		try {
			// Fall back to the app's private directory when nothing was read
			if (data.length() <= 0) {
				File dir = owner.getDir(DIR, Context.MODE_PRIVATE);
				File fs = new File(dir, fileName);

				FileInputStream inputStream = new FileInputStream(fs);
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";

				// readLine strips line endings, so lines are joined with no separator; for example
				// "a\nb" becomes "ab".
				while ((receiveString = bufferedReader.readLine()) != null) {
					data += receiveString;
				}
				inputStreamReader.close();
				inputStream.close();
			}
		} catch (Exception ex) {
			Logger.Log(ex);
		}
		// After a failure partway through, this returns whatever was appended before it.
		return data;
	}

	public static void Write(Context owner, String fileName, String data) {
		try {

			// Writes go only through SaveFileToSD, never to the private directory Read falls back
			// to.
			FileManager.SaveFileToSD(owner, fileName, data);
		} catch (Exception ex) {

			Logger.Log(ex);
		}
	}

}
