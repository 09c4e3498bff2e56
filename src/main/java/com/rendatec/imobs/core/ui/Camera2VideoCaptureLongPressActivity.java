package com.rendatec.imobs.core.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.rendatec.imobs.core.databinding.ActivityCamera2videoCaptureLongPressBinding;

/**
 * Camera2VideoActivity with one button: recording runs while the button is held and is returned
 * when it is let go (or when capture_time runs out).
 */
public class Camera2VideoCaptureLongPressActivity extends Camera2VideoActivity {

    ActivityCamera2videoCaptureLongPressBinding pressBinding;
    private boolean released = true;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setUpViews() {
        pressBinding = ActivityCamera2videoCaptureLongPressBinding.inflate(getLayoutInflater());
        setContentView(pressBinding.getRoot());
        textureView = pressBinding.texture;
        timerView = pressBinding.timer;
        pressBinding.cameraRotate.setOnClickListener(v -> switchCamera());
        pressBinding.video.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                released = false;
                startRecording();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                released = true;
                stopRecording();
            }
            return false;
        });
    }

    /** Recording has begun; if the button was let go meanwhile, it ends at once. */
    @Override
    protected void showRecordingControls() {
        pressBinding.cameraRotate.setVisibility(isRecording ? View.GONE : View.VISIBLE);
        if (isRecording && released) {
            stopRecording();
        }
    }
}
