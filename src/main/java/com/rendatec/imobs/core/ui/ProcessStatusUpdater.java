/*
 * Shows a toast warning of a poor internet connection, using a single shared instance. GetInstance
 * creates the instance on the first call and replaces its context on every call, so each toast
 * uses the latest caller's context. ShowDelayedStatus adds to the accumulated delay and shows the
 * toast only outside a time window measured from the last toast.
 */
package com.rendatec.imobs.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.rendatec.imobs.core.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. The latest caller's Context is kept and later cast to AppCompatActivity,
 * so it must be one.
 */
public class ProcessStatusUpdater {

    private static ProcessStatusUpdater mProcessStatusUpdater = null;
    /**
     * Static, so the time of the last toast is shared across every context the instance has held.
     */
    private static Date mLastDelay = null;
    private static Date mLastCountCheck = null;
    Context context = null;
    int accumulatedDelay = 0;

    private ProcessStatusUpdater(Context context) {
        this.context = context;
        mLastDelay = new Date();
        mLastCountCheck = new Date();
    }

    public static ProcessStatusUpdater GetInstance(Context context) {
        if (mProcessStatusUpdater == null) {
            mProcessStatusUpdater = new ProcessStatusUpdater(context);
        }
        mProcessStatusUpdater.context = context;
        return mProcessStatusUpdater;
    }

    public void UpdateException() {

    }

    public void ShowDelayedStatus(int delayInSeconds) {
        accumulatedDelay += delayInSeconds;
        try {
            Long diff = new Date().getTime() - mLastDelay.getTime();
            // toMinutes truncates the difference. Gaps of 0 to 59 seconds or 120 seconds and more
            // show the toast, while gaps of 60 to 119 seconds do not. Because each toast resets
            // mLastDelay, calls spaced under a minute apart keep showing it.
            if (TimeUnit.MILLISECONDS.toMinutes(diff) == 0 || TimeUnit.MILLISECONDS.toMinutes(diff) > 1) {
                mLastDelay = new Date();
                Toast toast = new Toast(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                AnimatedVectorDrawableCompat animDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.ic_clock);
                // The inflater's parent is looked up in the activity's decor view by the container
                // id.
                View layout = inflater.inflate(R.layout.imapp_toast_container, (ViewGroup)
                        ((AppCompatActivity)context).getWindow().getDecorView().findViewById(R.id.custom_toast_container));
                layout.setBackgroundColor(Color.parseColor("#E65100"));
                ImageView imageView = (ImageView) layout.findViewById(R.id.ticon);
                imageView.setImageDrawable(animDrawable);
                final Animatable a = (Animatable) imageView.getDrawable();
                a.start();
                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setText("Your internet connection seems poor!");
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
