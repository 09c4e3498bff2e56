/*
 * Hosts the scanning screen: it takes field ID, label, image size and image limit from launch
 * extras and turns saved state into a PDF returned to the caller. A string list is serialized to a
 * per-field file under files/temp_file named saveState plus the field ID; SaveState writes it,
 * ReadState reads it back and RemoveFile deletes it. CreatePDFItext hands that state to
 * FileUtil.convertToPDF behind a blocking progress dialog; success returns the PDF URI and last
 * image path as RESULT_OK, and failure shows an alert whose OK button finishes the activity.
 */
package com.rendatec.imobs.core.scanner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileUtil;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.databinding.ActivityScanBinding;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public class ScanActivity extends AppBase {
    private static final int PICK_IMAGE_REQUEST = 1;
    public String fieldId = "";
    public String label = "";
    /**
     * The last entry is returned to the caller as extra "img" with the PDF.
     */
    public List<String> imagePathList = new ArrayList<String>();

    ActivityScanBinding binding;
    private boolean isBackPressed = false;
    private int mImageWidth = 480;
    private int mImageHeight = 640;
    /**
     * Stays 0 unless the max_count extra is given.
     */
    private int maxImageCount = 0;


    private static final int MAX_HEIGHT = 500;
    private static final int CAMERA_STORAGE_PERMISSION = 100;
    private static final int CAMERA_TAKE_PICTURE = 101;


    public void CreatePDFItext() {

        // Not cancelable, so the user cannot leave until a PDF callback dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Generating PDF...");
        progressDialog.setCancelable(false);

        // read the saved state to build the pdf from.
        Object stateObject = ReadState();

        // The lambdas adapt onPdfSuccess and onPdfError to Kotlin function types, which is why
        // both return Unit.
        FileUtil.convertToPDF(stateObject, getBaseContext(), fieldId,
                (String finalpath) -> onPdfSuccess(progressDialog, finalpath),
                (String finalpath) -> onPdfError(progressDialog, finalpath));

    }


    /**
     * Returns null when the file is missing or unreadable, because exceptions are only printed;
     * that null is passed on as is.
     */
    public Object ReadState() {
        File file = getFile();
        ObjectInputStream in = null;
        Object tempList = null;
        try {
            in = new ObjectInputStream(
                    new FileInputStream(file));

            tempList = in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tempList;
    }

    /**
     * Builds the same path as getFile without creating the directory; the delete result is
     * ignored, so a missing file is not an error.
     */
    public void RemoveFile() {
        String path =
                TextUtils.concat(this.getFilesDir().getPath(),
                        File.separator,
                        "temp_file",
                        File.separator,
                        "saveState",
                        fieldId).toString();
        File file = new File(path);
        file.delete();
    }

    /**
     * Replaces any earlier state for this field; write errors are printed and the method still
     * returns normally.
     */
    public void SaveState(List<String> tempList) {
        File file = getFile();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(
                    new FileOutputStream(file));
            out.writeObject(tempList);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only for a case-insensitive "true" (e.g. "TRUE" gives true, "yes" gives false); any
     * exception is logged and counts as false.
     */
    public boolean UseCameraX() {
        try {
            String value = ReadPreferences("camerax");
            if (value.length() > 0 && value.toLowerCase().equals("true")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Same rule as UseCameraX, for the legacycamera preference.
     */
    public boolean UseLegacyCamera() {
        try {
            String value = ReadPreferences("legacycamera");
            if (value.length() > 0 && value.toLowerCase().equals("true")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * With an empty list no "img" extra is sent, only the PDF URI as data.
     */
    public void afterPdfGeneration(String finalpath) {
        Intent intent = new Intent();
        File file = new File(finalpath);
        Uri uri = Uri.fromFile(file);
// Return the last image path as well
        if(imagePathList.size() > 0)
            intent.putExtra("img", imagePathList.get(imagePathList.size()-1));
        intent.setData(uri);
// Activity finished ok, return the data
        setResult(RESULT_OK, intent);
        finish();
    }


    @NotNull
    public File getFile() {
        String path = String.valueOf(this.getFilesDir());

        String filename = TextUtils.concat(path, File.separator, "temp_file").toString();
        // Creates temp_file on demand so the state file can be opened for writing; mkdir makes
        // only this one level under the files directory.
        if (!new File(filename).exists()) {
            new File(filename).mkdir();
        }

        // Example: fieldId "f7" gives <filesDir>/temp_file/saveStatef7, one file per field.
        String stateFilePath = TextUtils.concat(filename,
                File.separator,
                "saveState",
                fieldId).toString();

        File file = new File(stateFilePath);
        return file;
    }

    public int getMaxImageCount() {
        return maxImageCount;
    }

    public int getmImageHeight() {
        return mImageHeight;
    }

    public int getmImageWidth() {
        return mImageWidth;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras all defaults stay and isExternalWindow is not set here.
        if (bundle != null) {
            Utility.isExternalWindow = true;
            if (bundle.containsKey("fieldid"))
                fieldId = bundle.getString("fieldid");
            if (bundle.containsKey("label"))
                label = bundle.getString("label");
            if (bundle.containsKey("width"))
                mImageWidth = bundle.getInt("width", 480);
            if (bundle.containsKey("height"))
                mImageHeight = bundle.getInt("height", 640);
            if (bundle.containsKey("max_count"))
                maxImageCount = bundle.getInt("max_count", 0);

        }

        binding = ActivityScanBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // Set on every resume, before super, not only when launched with extras.
        Utility.isExternalWindow = true;
        super.onResume();
    }

    private Unit onPdfSuccess(ProgressDialog progressDialog, String finalpath) {

        progressDialog.dismiss();
        afterPdfGeneration(finalpath);
        return Unit.INSTANCE;
    }

    private Unit onPdfError(ProgressDialog progressDialog, String finalpath) {
        progressDialog.dismiss();
        // On failure the callback's string is a message, shown as the alert text.
        showErrorAlert("Error", finalpath);
        return Unit.INSTANCE;
    }

    public void showErrorAlert(String header, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(header);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.stat_notify_error);
        AlertDialog alertDialog = builder.create();
        // The only way to close the alert, since it is not cancelable; it also ends the activity.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> onDialogCancel(dialog, which));
        alertDialog.show();
    }

    private void onDialogCancel(DialogInterface dialog, int which) {
        dialog.cancel();
        // No result is set on this path, so the caller gets the default canceled result.
        finish();
    }
}
