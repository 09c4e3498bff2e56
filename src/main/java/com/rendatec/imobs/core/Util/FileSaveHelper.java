package com.rendatec.imobs.core.Util;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

/**
 * Makes the file an edited photo is saved into (PhotoEditActivity) and tells content observers
 * once it has been written.
 */
public class FileSaveHelper {

    public interface OnFileCreateResult {
        /** created false: filePath and uri are null and error says why. */
        void onFileCreateResult(boolean created, String filePath, String error, Uri uri);
    }

    private Uri fileUri;

    /** The file goes to the app's own storage, so nothing of the activity is needed. */
    public FileSaveHelper(AppCompatActivity activity) {
    }

    /**
     * Creates fullPath (and its folders) if missing and reports back at once, on the calling
     * thread. An existing file is kept, to be overwritten by the save.
     */
    public void createFile(String fileName, String fullPath, OnFileCreateResult listener) {
        File file = new File(fullPath);
        try {
            File folder = file.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            if (!file.exists() && !file.createNewFile()) {
                throw new IOException("cannot create " + fileName);
            }
            fileUri = Uri.fromFile(file);
            listener.onFileCreateResult(true, file.getAbsolutePath(), null, fileUri);
        } catch (IOException | SecurityException e) {
            listener.onFileCreateResult(false, null, e.getMessage(), null);
        }
    }

    /** Call once the file is written: observers of its uri are told it changed. */
    public void notifyThatFileIsNowPubliclyAvailable(ContentResolver contentResolver) {
        if (fileUri != null) {
            contentResolver.notifyChange(fileUri, null);
        }
    }
}
