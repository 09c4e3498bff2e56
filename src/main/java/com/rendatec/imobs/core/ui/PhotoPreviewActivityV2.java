/*
 * Full-screen viewer that loads the `picture` extra with Glide, showing a loading placeholder and
 * fitting the image inside the view, plus drag and pinch-to-zoom by touch. `onTouch` keeps state
 * across events in shared fields: `matrix` (the current transform), `savedMatrix` (a snapshot from
 * gesture start), `mode`, `startPoint`, `midPoint` and `oldDist`. A finger going down snapshots
 * the transform, and each move rebuilds it from that snapshot. A true `signature` extra turns the
 * root layout white.
 */
package com.rendatec.imobs.core.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.Utility;

public class PhotoPreviewActivityV2 extends Activity implements View.OnTouchListener{

    private ImageView imageview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_prev);

        Utility.isExternalWindow = true;

        imageview = (ImageView) findViewById(R.id.imgPreview);
        // The activity itself handles touches on the image to pan and zoom it.
        imageview.setOnTouchListener(this);
        try {
            Bundle bundle =  getIntent().getExtras();
            String picture = bundle.getString("picture");

            Log.d("TEST_S","image "+picture);
            // `fitCenter` scales the whole image to fit inside the view; the first touch then
            // takes this fitted transform as its starting matrix.
            Glide.with(this).load(picture).fitCenter().placeholder(R.drawable.loading).into(imageview);

            if(bundle.getBoolean("signature"))
            {
                RelativeLayout rootlayout = findViewById(R.id.rootlayout);
                rootlayout.setBackgroundColor(Color.WHITE);
            }

        }catch (Exception ex){
            Logger.error(ex);
        }


    }


    @Override
    protected void onResume() {
        Utility.isExternalWindow = true;
        super.onResume();
    }


    /**
     * `matrix` is the transform applied to the image; `savedMatrix` is its state when the current
     * drag or pinch began.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    /**
     * Gesture states: nothing in progress, one-finger drag, or two-finger pinch zoom.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger distance at the start of a pinch; each later distance is divided by it to get the
     * zoom factor.
     */
    float oldDist = 1f;

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        try{

            ImageView view1 = (ImageView) view;
            // The scale type is switched to MATRIX on every touch so that `setImageMatrix` takes
            // effect instead of the fit-centre layout.
            view1.setScaleType(ImageView.ScaleType.MATRIX);
            float scale;

            dumpEvent(event);
            // Handle touch events here...

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:   // first finger down only
                    // Copying the view's current image matrix makes the drag continue from what is
                    // on screen, so the image does not jump.
                    matrix.set(view1.getImageMatrix());
                    savedMatrix.set(matrix);

                    startPoint.set(event.getX(), event.getY());
                    Log.d(TAG, "mode=DRAG" ); // write to LogCat
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_UP: // first finger lifted
                // Lifting any finger ends the gesture; if one finger stays down, no drag resumes
                // until a new first-finger down.
                case MotionEvent.ACTION_POINTER_UP: // second finger lifted
                    mode = NONE;
                    Log.d(TAG, "mode=NONE" );
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down
                    oldDist = spacing(event);
                    Log.d(TAG, "oldDist=" + oldDist);
                    // Pinches that start with fingers 5 px apart or less are ignored, because a
                    // tiny starting distance would make the zoom factor jump sharply.
                    if (oldDist > 5f) {
                        savedMatrix.set(matrix);
                        midPoint(midPoint, event);
                        mode = ZOOM;
                        Log.d(TAG, "mode=ZOOM" );
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (mode == DRAG) { //movement of first finger
                        // Each move starts again from the snapshot and adds the whole offset since
                        // the finger went down, so offsets do not pile up; a finger moved from
                        // (100,100) to (130,90) shifts the image by (30,-10).
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);

                    }
                    else if (mode == ZOOM) { //pinch zooming
                        float newDist = spacing(event);
                        Log.d(TAG, "newDist=" + newDist);
                        if (newDist > 5f) {
                            matrix.set(savedMatrix);
                            // For example, an `oldDist` of 100 and a `newDist` of 150 scale the
                            // image by 1.5 around the midpoint of the two fingers.
                            scale = newDist / oldDist; //setting the scaling of the
                            // matrix...if scale > 1 means
                            // zoom in...if scale < 1 means
                            // zoom out
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                    }
                    break;
            }

            // Applied after every event, including those that did not change `matrix`.
            view1.setImageMatrix(matrix);
        }catch (Exception ex){}


        // Returning true consumes the event, so the view keeps receiving the rest of the gesture.
        return true; // indicate event was handled
    }

    private static final String TAG = "Touch";
    /**
     * Logs the action name and each pointer's id and coordinates. For pointer down and up events,
     * the index of the pointer that changed is taken from the action bits above
     * `ACTION_POINTER_ID_SHIFT`.
     */
    private void dumpEvent(MotionEvent event) {
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid " ).append(
                    action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        Log.d("Touch Events ---------" , sb.toString());
    }

    /**
     * Straight-line distance between the first two pointers, for example (0,0) and (30,40) gives
     * 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Sets `point` to the average of the first two pointers' coordinates, which is the centre used
     * for zooming.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

}
