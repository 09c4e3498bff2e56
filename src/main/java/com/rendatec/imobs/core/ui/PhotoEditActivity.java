/*
 * Shows an image in an on-screen photo editor with brush, eraser, undo and redo tools, then saves
 * the edited result and hands it back to the calling screen. The `preview` extra read in
 * `onCreate` picks the source and sets `isPreview`: either base64 image data loaded from
 * `DBImageQ` under an id, or a bitmap file path. Saving is a chain of callbacks: `onSaveClicked`,
 * then `saveImage`, then the file helper's `createFile` callback into `onSaveResult`, then
 * `photoEditor.saveAsFile`. Its success handler waits two seconds on the main thread and calls
 * `callParentActivity`. That method writes the image back to the database or returns the file
 * path, depending on `isPreview`. A progress dialog opens before the save and is dismissed on
 * every outcome.
 */
package com.rendatec.imobs.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.imanagerapps.photoeditor.OnPhotoEditorListener;
import com.imanagerapps.photoeditor.PhotoEditor;
import com.imanagerapps.photoeditor.SaveSettings;
import com.imanagerapps.photoeditor.ViewType;
import com.rendatec.imobs.core.Base64;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.FileSaveHelper;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.databinding.ActivityPhotoEditBinding;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PhotoEditActivity extends AppCompatActivity implements OnPhotoEditorListener{

    /**
     * Assigned the helper-supplied URI once the edited image has been written.
     */
    Uri imageUri;
    /**
     * Chosen in `onCreate` from the `preview` extra; `callParentActivity` uses it to choose
     * between storing the result in the database and returning a file path.
     */
    boolean isPreview = false;
    String imagePath;
    /**
     * Database key of the image being edited; it is used both to load the original and to
     * overwrite it with the edited version.
     */
    String imageQid;
    DBImageQ dbImageQ = null;
    PhotoEditor photoEditor;
    private Bitmap imageBitmap;
    FileSaveHelper mSaveFileHelper;


    /**
     * Replaced with a new dialog on each `showProgressDialog` call; `dismissProgressDialog` only
     * closes the latest one.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Request code passed to `requestPermissions`, so a permission result for this request can be
     * told apart.
     */
    public static final int READ_WRITE_STORAGE = 52;

    ActivityPhotoEditBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding =  ActivityPhotoEditBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // The same flag is raised again in `onResume`, so it holds whenever this screen comes back
        // to the foreground.
        Utility.isExternalWindow = true;

        try{

            // If the intent has no extras, `bundle` is null and `getBoolean` throws; the catch
            // below logs it, so the editor is never built and the tool buttons get no listeners.
            Bundle bundle = getIntent().getExtras();

            if(bundle.getBoolean("preview")){
                Log.d("TEST_S", "PhotoEditor : Preview");

                isPreview = true;
                imageQid=bundle.getString("picture");
                dbImageQ = DBImageQ.GetInstance(this);

                // The database holds the image as base64 text, which is decoded to bytes and then
                // to a bitmap; `decodeByteArray` returns null for bytes it cannot read.
                byte[] imgbyte = Base64.decode(dbImageQ.GetImageData(imageQid));
                imageBitmap =  BitmapFactory.decodeByteArray(imgbyte, 0, imgbyte.length);

            }
            else{
                Log.d("TEST_S", "PhotoEditor : Camera");

                isPreview = false;
                imagePath = bundle.getString("imagePath");
                Log.d("TEST_S", "onCreate : ImagePath - " + imagePath);
                // A null or empty path leaves `imageBitmap` null, so the editor opens over an
                // unset source image.
                if (imagePath != null && imagePath.length() > 0)
                    imageBitmap = BitmapFactory.decodeFile(imagePath);

            }

            if(imageBitmap != null){
                binding.photoEditorView.getSource().setImageBitmap(imageBitmap);
            }

            // Built after the source bitmap is set, so the editor draws over the loaded image.
            photoEditor = new PhotoEditor.Builder(this, binding.photoEditorView) //pass the layout view
                    .build(); // build photo editor sdk
            photoEditor.setOnPhotoEditorListener(this);

            mSaveFileHelper = new FileSaveHelper(this);

            binding.imgUndo.setOnClickListener(this::onUndoClicked);
            binding.imgRedo.setOnClickListener(this::onRedoClicked);
            binding.imgSave.setOnClickListener(this::onSaveClicked);
            binding.imgBrush.setOnClickListener(this::onBrushClicked);
            binding.imgEraser.setOnClickListener(this::onEraserClicked);
        }catch (Exception ex){
            Logger.error(ex);
            Log.d("TEST_S", "PhotoEditor ex " + ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        Utility.isExternalWindow = true;
        super.onResume();
    }

    private void onUndoClicked(View view){

        resetControls();
        // Each tool handler first resets all five buttons and then inverts its own to a black
        // background with a white icon, so only the last tapped button looks selected.
        binding.imgUndo.setBackgroundColor(getResources().getColor(R.color.black));
        binding.imgUndo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        photoEditor.undo();
    }

    private void onRedoClicked(View view){
        resetControls();
        binding.imgRedo.setBackgroundColor(getResources().getColor(R.color.black));
        binding.imgRedo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        photoEditor.redo();
    }

    private void onSaveClicked(View view){
        resetControls();
        binding.imgSave.setBackgroundColor(getResources().getColor(R.color.black));
        binding.imgSave.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        saveImage();
    }

    /**
     * Brush colour and size are set again on every tap, so the brush always restarts as green at
     * size 16, even after the eraser was used.
     */
    private void onBrushClicked(View view){
        photoEditor.setBrushDrawingMode(true);
        photoEditor.setBrushColor(Color.GREEN);
        photoEditor.setBrushSize(16);
        resetControls();
        binding.imgBrush.setBackgroundColor(getResources().getColor(R.color.black));
        binding.imgBrush.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
    }

    private void onEraserClicked(View view){
        photoEditor.brushEraser();
        resetControls();
        binding.imgEraser.setBackgroundColor(getResources().getColor(R.color.black));
        binding.imgEraser.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
    }



    /**
     * The editor listener interface requires these callbacks; this screen does not react to added,
     * removed or changed views.
     */
    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {

    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {

    }

    /**
     * Puts every tool button back to a white background with a black icon.
     */
    private void resetControls() {
        binding.imgBrush.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        binding.imgBrush.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
        binding.imgEraser.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        binding.imgEraser.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
        binding.imgUndo.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        binding.imgUndo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
        binding.imgRedo.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        binding.imgRedo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
        binding.imgSave.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        binding.imgSave.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
    }

    @SuppressLint("MissingPermission")
    private void saveImage() {

        // The name comes from the current time in milliseconds, so each save gets a new file
        // unless two saves start within the same millisecond.
        final String fileName =System.currentTimeMillis() + ".png";
        String folderName =  getFilesDir()+ File.separator + "temp_file";
        // `mkdir` creates only the last folder level; this relies on the app's files directory
        // already existing.
        if (!new File(folderName).exists()) {
            new File(folderName).mkdir();
        }
        // Rebuilds the same folder path plus the file name; this is the path the editor later
        // writes to.
        String fullPath =getFilesDir() + File.separator + "temp_file" + File.separator+fileName;

        {
            showProgressDialog("Saving...");
            // The lambda captures `fullPath`, so `onSaveResult` writes to the path built here
            // rather than to the `filePath` the helper reports.
            mSaveFileHelper.createFile(fileName,fullPath,(fileCreated, filePath, error, uri) -> onSaveResult(fullPath,fileCreated, filePath, error, uri));
        }
    }

    private void onSaveResult(String fullPath, boolean fileCreated, String filePath, String error, Uri uri) {
        if (fileCreated) {

            // Views are not cleared, so the edits stay on screen, and transparency is kept in the
            // PNG output.
            SaveSettings saveSettings = new SaveSettings.Builder()
                    .setClearViewsEnabled(false)
                    .setTransparencyEnabled(true)
                    .build();

            photoEditor.saveAsFile(fullPath,saveSettings,new PhotoEditor.OnSaveListener() {
                @Override
                public void onSuccess(@NonNull String publicSharedPath) {
                    mSaveFileHelper.notifyThatFileIsNowPubliclyAvailable(getContentResolver());
                    imageUri = uri;
                    // The result is returned after a fixed 2000 ms delay on the main thread, and
                    // the progress dialog stays visible during that wait.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callParentActivity(fullPath);

                                dismissProgressDialog();
                            }catch (Exception ex){
                                dismissProgressDialog();
                                Log.d("TEST_S","Exception :"+ex.getMessage());
                                showMessage("Something went wrong please try again");

                            }
                        }
                    },2000);

                }

                @Override
                public void onFailure(@NonNull Exception e) {
                    // On a failed write the dialog closes and the user stays in the editor, so
                    // they can retry.
                    dismissProgressDialog();
                    showMessage("Something went wrong please try again");
                    Log.d("TEST_S","onFailure Exception :"+e.getMessage());
                }
            });

        } else {
            // When the helper could not create the file, its own error text is shown and no image
            // is written.
            dismissProgressDialog();
            showMessage(error);
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * In preview mode, reads the saved PNG back, re-encodes it as JPEG at quality 90,
     * base64-encodes it and overwrites the database entry under the same id, returning that id as
     * `image_qid`. Otherwise it returns the saved file's path as `imagePath`. Any exception here
     * is only logged, so no result is set and the activity stays open.
     */
    public void callParentActivity(String fullPath){
        try{
            Intent ans = new Intent();
            if(isPreview){
                Bitmap bmp = BitmapFactory.decodeFile(fullPath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG has no alpha channel, so the transparency kept in the PNG does not carry
                // into the stored data.
                bmp.compress(Bitmap.CompressFormat.JPEG,90,stream);
                byte[] bytes = stream.toByteArray();
                String imageString = Base64.encodeBytes(bytes);

                Log.d("TEST_S","PhotoEdit ImageQid : "+imageQid);
                // `dbImageQ` is only assigned in the preview branch of `onCreate`, which is also
                // the only way to reach this line.
                if(dbImageQ != null)
                    dbImageQ.SetData(imageQid,imageString);
                ans.putExtra("image_qid", imageQid);

            }
            else{
                ans.putExtra("imagePath", fullPath);
            }
            setResult(Activity.RESULT_OK, ans);
            finish();
        }catch (Exception ex){
            Log.d("TEST_S","callParentActivity ex : "+ex.getMessage());
        }


    }

    /**
     * The dialog cannot be cancelled, so the user cannot close it while the save callbacks are
     * still pending.
     */
    protected void showProgressDialog(@NonNull String message) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Uses a Snackbar on the activity's content view when that view exists, and falls back to a
     * Toast otherwise.
     */
    protected void showMessage(@NonNull String message) {
        View container = findViewById(android.R.id.content);
        if (container != null) {
            Snackbar.make(container, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the permission state at the moment of the call; when it is not yet granted, the
     * request is only started, and this returns false without waiting for the user's answer.
     */
    public boolean requestPermission(String permission) {
        boolean isGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        if (!isGranted) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    READ_WRITE_STORAGE);
        }
        return isGranted;
    }
}
