/*
 * Stores, reads and removes string values by session name in a private SharedPreferences file
 * named IMPrefFile. Each write uses commit, which saves synchronously before returning.
 */
package com.rendatec.imobs.core;

import android.content.Context;
import android.content.SharedPreferences;

public class Imsession {
	private static final String PREFS_NAME = "IMPrefFile";

	public static void SetSession(Context context, String sessionName, String value) {
		SharedPreferences prefsPrivate = context.getSharedPreferences(
		        PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
		prefsPrivateEditor.putString(sessionName, value);
		// commit blocks until the write ends and returns whether it succeeded; the result is
		// ignored here.
		prefsPrivateEditor.commit();
	}

	public static void RemoveSession(Context context, String sessionName) {
		SharedPreferences prefsPrivate = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
		prefsPrivateEditor.remove(sessionName);
		prefsPrivateEditor.commit();
	}

	public static void RemoveAllSession(Context context) {
		SharedPreferences prefsPrivate = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
		// Clears every key in this preferences file, not only those set through SetSession.
		prefsPrivateEditor.clear();
		prefsPrivateEditor.commit();
	}
	public static String GetSession(Context context, String sessionName) {
        SharedPreferences prefsPrivate = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when the key is absent, so a missing value and a stored empty
        // string look the same to callers.
        return prefsPrivate.getString(sessionName, "");

    }
}
