/*
 * Full-screen viewer for an image stored as base64 text in `DBImageQ` under the key given in the
 * `picture` extra. `onCreate` decodes that text to bytes and then to a bitmap, and shows it in the
 * preview `ImageView`. A true `signature` extra turns the root layout white. `RotateImage` decodes
 * bytes into `imageBitmap` and, for a nonzero angle, replaces it with a rotated copy.
 */
package com.rendatec.imobs.core.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rendatec.imobs.core.Base64;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.database.DBImageQ;

public class PhotoPreviewActivity extends Activity{

    private ImageView imageview;
    private Bitmap imageBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_prev);

        Utility.isExternalWindow = true;

        imageview = (ImageView) findViewById(R.id.imgPreview);

        // The shared-element transition name needs API 21 or later; it lets a caller's view with
        // the same name animate into this image.
        if (Build.VERSION.SDK_INT >= 21) {
            imageview.setTransitionName("profile");
        }

        // On a newly created instance the field is still null at this point, so the database
        // branch below runs.
        if (imageBitmap != null) {
            imageview.setImageBitmap(imageBitmap);
        } else {
            try {
                Bundle bundle =  getIntent().getExtras();
                // A missing extras bundle makes `getString` throw; the catch logs it and the
                // screen stays empty.
                String picture = bundle.getString("picture");

                DBImageQ db = DBImageQ.GetInstance(this);
                String base64Str = db.GetImageData(picture);

                byte[] data = Base64.decode(base64Str);

                imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // `decodeByteArray` returns null for unreadable data, and then the view is left
                // without an image.
                if(imageBitmap != null){
                    imageview.setImageBitmap(imageBitmap);
                }
                if(bundle.getBoolean("signature"))
                {
                    RelativeLayout rootlayout = findViewById(R.id.rootlayout);
                    rootlayout.setBackgroundColor(Color.WHITE);
                }

            }catch (Exception ex){
                Logger.error(ex);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Angle 180 keeps the width and height, and any other nonzero angle swaps them; for example, a
     * 400x300 image at 90 gets a 300x400 output. The rotated copy is drawn at 0,0 onto that
     * output, the decoded original is recycled, and the output becomes `imageBitmap`. An angle of
     * 0 keeps the decoded bitmap unchanged.
     */
    private void RotateImage(byte[] data, int angle) {
        try {
            imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            if (angle != 0) {
                int w = imageBitmap.getWidth();
                int h = imageBitmap.getHeight();
                int cx = w / 2;
                int cy = h / 2;
                Bitmap bitmapOut;
                if (angle == 180)
                    bitmapOut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                else
                    bitmapOut = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapOut);
                Matrix m = new Matrix();
                m.setRotate(angle, (float) cx, (float) cy);
                Bitmap imageBitmap2 = Bitmap.createBitmap(imageBitmap, 0, 0, w, h, m, true);
                canvas.drawBitmap(imageBitmap2, 0, 0, null);
                imageBitmap.recycle();
                imageBitmap = null;
                System.gc();
                imageBitmap = bitmapOut;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Utility.isExternalWindow = true;
        super.onResume();
    }
}
