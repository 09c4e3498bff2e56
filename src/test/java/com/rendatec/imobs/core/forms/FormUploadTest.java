package com.rendatec.imobs.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.ui.CameraFinalActivity;
import com.rendatec.imobs.core.ui.PhotoEditActivity;
import com.rendatec.imobs.core.ui.VideoPreviewActivity;
import com.rendatec.imobs.core.ui.iMobi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/** A photo taken (and drawn on), files attached and a video recorded on a form: each goes with the form's save or opens from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormUploadTest extends LoggedIn {

    /** The queue reads files from the files folder of the app it was made with: make it with this test's app. */
    @Before
    public void newSaveQueue() throws Exception {
        Field queue = SaveManager.class.getDeclaredField("saveManager");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    @Test
    public void thePhotoAndTheReportOfAVisitReachTheServerWithTheVisit() throws Exception {
        shadowOf((Application) app).grantPermissions(ControlBuilder.CAMERA_PERMISSIONS);
        iMobi form = open(iMobi.class, DialogAndSubFormTest.siteForm(home, "Site visit"));
        ((EditText) form.getFieldMap().get("3201").getCtrl()[2]).setText("Ann");
        form.getFieldMap().get("3205").getCtrl()[2].performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();

        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("version", "x").putExtra("imagePath", file.getPath()));

        form.getFieldMap().get("3206").getCtrl()[2].performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        File picked = new File(app.getFilesDir(), "temp_file/report.pdf");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), "%PDF-1.4 visit report".getBytes());
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("pathList", new ArrayList<>(List.of(picked.getPath())))
                .putStringArrayListExtra("tagList", new ArrayList<>()));

        withText(form.findViewById(android.R.id.content), "Submit").performClick();
        for (int i = 0; i < 12 && (server.getStore().all("images").isEmpty() || server.getStore().all("files").isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor(() -> !server.getStore().all("images").isEmpty() && !server.getStore().all("files").isEmpty());
        }
        JsonObject image = server.getStore().all("images").get(0);
        JsonObject visit = server.getStore().all("submissions").get(0).getAsJsonObject("data").getAsJsonObject("mainform");
        JsonObject sent = image.getAsJsonObject("data");
        assertEquals("301", sent.get("formid").getAsString());
        assertEquals("3205", sent.get("fieldid").getAsString());
        assertEquals(visit.get("inst").getAsString(), sent.get("instanceid").getAsString());
        byte[] stored = Files.readAllBytes(server.getStore().files().resolve(image.get("file").getAsString()));
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);

        JsonObject report = server.getStore().all("files").get(0);
        assertEquals("3206", report.getAsJsonObject("data").get("fieldid").getAsString());
        assertEquals(visit.get("inst").getAsString(), report.getAsJsonObject("data").get("instanceid").getAsString());
        assertEquals("%PDF-1.4 visit report", Files.readString(server.getStore().files().resolve(report.get("file").getAsString())));
    }

    /** Runs the queue until the server holds this many records of the kind. */
    private void uploaded(String kind, int count) throws Exception {
        for (int i = 0; i < 12 && server.getStore().all(kind).size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor(() -> server.getStore().all(kind).size() >= count);
        }
    }

    private static boolean hasGreen(Bitmap picture) {
        for (int x = 0; x < picture.getWidth(); x++)
            for (int y = 0; y < picture.getHeight(); y++) {
                int c = picture.getPixel(x, y);
                if (Color.green(c) > 180 && Color.red(c) < 90 && Color.blue(c) < 90)
                    return true;
            }
        return false;
    }

    @Test
    public void twoFilesOnAnAttachmentFieldWithoutAMaximumGoWithTheEvidence() throws Exception {
        iMobi form = open(iMobi.class, tap(home, "Evidence"));
        form.getFieldMap().get("2107").getCtrl()[2].performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<>();
        for (String name : List.of("a.pdf", "b.pdf")) {
            File file = new File(app.getFilesDir(), "temp_file/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), ("%PDF-1.4 " + name).getBytes());
            picked.add(file.getPath());
        }
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("pathList", picked).putStringArrayListExtra("tagList", new ArrayList<>()));

        withText(form.findViewById(android.R.id.content), "Submit").performClick();
        uploaded("files", 2);
        assertEquals(2, server.getStore().all("files").size());
    }

    /** The camera of a device: its picture is a JPEG of a blue scene. */
    @Implements(Camera.class)
    public static class BlueCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap scene = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            scene.eraseColor(Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scene.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    @Config(shadows = BlueCamera.class)
    public void aPhotoDrawnOnBeforeItIsKeptReachesTheServerAsDrawn() throws Exception {
        shadowOf((Application) app).grantPermissions(ControlBuilder.CAMERA_PERMISSIONS);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        iMobi form = open(iMobi.class, tap(home, "Evidence"));
        form.getFieldMap().get("2101").getCtrl()[2].performClick();
        ShadowActivity.IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
        CameraFinalActivity camera = open(CameraFinalActivity.class, capture.intent);
        camera.takePicture(camera.findViewById(R.id.imgbtnclick));
        shadowOf(Looper.getMainLooper()).idle();

        withText(camera.findViewById(android.R.id.content), "Edit").performClick();
        ShadowActivity.IntentForResult edit = shadowOf(camera).getNextStartedActivityForResult();
        PhotoEditActivity editor = open(PhotoEditActivity.class, edit.intent);
        editor.findViewById(R.id.imgBrush).performClick();
        ViewGroup photo = editor.findViewById(R.id.photoEditorView);
        View layer = photo.getChildAt(photo.getChildCount() - 1);
        int cx = layer.getWidth() / 2, cy = layer.getHeight() / 2;
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - 40, cy, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + 40, cy, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, cx + 40, cy, 0));
        editor.findViewById(R.id.imgSave).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(camera).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ImageView preview = camera.findViewById(R.id.imgPreview);
        assertTrue(hasGreen(((BitmapDrawable) preview.getDrawable()).getBitmap()));

        camera.findViewById(R.id.btnSave).performClick();
        shadowOf(form).receiveResult(capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        withText(form.findViewById(android.R.id.content), "Submit").performClick();
        uploaded("images", 1);
        JsonObject image = server.getStore().all("images").get(0);
        assertEquals("2101", image.getAsJsonObject("data").get("fieldid").getAsString());
        byte[] stored = Files.readAllBytes(server.getStore().files().resolve(image.get("file").getAsString()));
        assertTrue(hasGreen(BitmapFactory.decodeByteArray(stored, 0, stored.length)));
    }

    @Test
    public void aRecordedVideoOpensFromItsThumbnail() throws Exception {
        shadowOf((Application) app).grantPermissions(ControlBuilder.VIDEO_PERMISSIONS);
        iMobi form = open(iMobi.class, tap(home, "Evidence"));
        IMobiCtrl video = form.getFieldMap().get("2106");
        video.getCtrl()[2].performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(form).getNextStartedActivityForResult();
        // the start of an MP4 file as a recorder writes it: its "ftyp" box
        File clip = new File(app.getFilesDir(), "temp_file/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), java.util.HexFormat.of().parseHex("00000018667479706d7034320000000069736f6d6d703432"));
        shadowOf(form).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("url", clip.getPath()));

        video.getCtrl()[3].performClick();
        VideoPreviewActivity player = open(VideoPreviewActivity.class, next(form));
        assertEquals(Formatter.formatFileSize(player, 24), ((TextView) player.findViewById(R.id.tvVideoSize)).getText().toString());
    }
}
