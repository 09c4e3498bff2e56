package com.rendatec.imobs.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.databinding.ActivityCamera2videoBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Camera2 video capture with start/stop, pause/resume and lens buttons, started by
 * IMobi_VideoCtrl for request 123 when CameraX is not used. MediaRecorder writes
 * filesDir/temp_file/<time>.mp4 at the requested size, bit rate and frame rate, and stops by
 * itself after capture_time ms. The result carries the file path under "url".
 */
public class Camera2VideoActivity extends AppCompatActivity {

    private static final String TAG = "Camera2Video";

    protected AutoFitTextureVideoView textureView;
    protected TextView timerView;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private MediaRecorder mediaRecorder;
    private CountDownTimer countDownTimer;
    private String videoPath;
    protected boolean isRecording = false;
    private int facing = CameraCharacteristics.LENS_FACING_BACK;
    private int sensorOrientation = 90;

    private int captureTime = 10000;
    private int bitRate = 1600000;
    private int frameRate = 30;
    private int videoWidth = 640;
    private int videoHeight = 480;

    ActivityCamera2videoBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.isExternalWindow = true;
        Intent in = getIntent();
        captureTime = in.getIntExtra("capture_time", captureTime);
        bitRate = in.getIntExtra("capture_bit_rate", bitRate);
        frameRate = in.getIntExtra("capture_frame_rate", frameRate);
        videoWidth = in.getIntExtra("outputWidth", videoWidth);
        videoHeight = in.getIntExtra("outputHeight", videoHeight);
        if ("front".equalsIgnoreCase(in.getStringExtra("camera"))) {
            facing = CameraCharacteristics.LENS_FACING_FRONT;
        }
        setUpViews();
        textureView.setAspectRatio(videoHeight, videoWidth);
    }

    /** Inflates the layout and wires its buttons; the long-press screen replaces it. */
    protected void setUpViews() {
        binding = ActivityCamera2videoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        textureView = binding.texture;
        timerView = binding.timer;
        binding.cameraRotate.setOnClickListener(v -> switchCamera());
        binding.videoCapture.setOnClickListener(v -> startRecording());
        binding.videoStop.setOnClickListener(v -> stopRecording());
        binding.CameraPause.setOnClickListener(v -> pauseRecording(true));
        binding.CameraPlay.setOnClickListener(v -> pauseRecording(false));
        showRecordingControls();
    }

    /** Shows the buttons that fit the recording state. */
    protected void showRecordingControls() {
        binding.videoCapture.setVisibility(isRecording ? View.GONE : View.VISIBLE);
        binding.cameraRotate.setVisibility(isRecording ? View.GONE : View.VISIBLE);
        binding.videoStop.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        binding.CameraPause.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        binding.CameraPlay.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.isExternalWindow = true;
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    protected void onPause() {
        if (isRecording) {
            stopRecorder();
        }
        closeCamera();
        super.onPause();
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    };

    /** Opens the first camera on the current side; the caller has checked the permissions. */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer lens = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lens != null && lens == facing) {
                    Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    sensorOrientation = orientation == null ? 90 : orientation;
                    manager.openCamera(id, stateCallback, null);
                    return;
                }
            }
            Toast.makeText(this, "No camera available", Toast.LENGTH_SHORT).show();
        } catch (CameraAccessException e) {
            Log.e(TAG, "openCamera", e);
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            startSession(null);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            finish();
        }
    };

    /** Preview alone, or preview plus the recorder's surface, which then starts recording. */
    private void startSession(final MediaRecorder recorder) {
        if (cameraDevice == null) {
            return;
        }
        try {
            closeSession();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(videoWidth, videoHeight);
            final List<Surface> surfaces = new ArrayList<>(Arrays.asList(new Surface(texture)));
            if (recorder != null) {
                surfaces.add(recorder.getSurface());
            }
            final CaptureRequest.Builder request = cameraDevice.createCaptureRequest(
                    recorder != null ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
            for (Surface s : surfaces) {
                request.addTarget(s);
            }
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    session = cameraCaptureSession;
                    try {
                        session.setRepeatingRequest(request.build(), null, null);
                        if (recorder != null) {
                            recorder.start();
                            isRecording = true;
                            startTimer();
                            showRecordingControls();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "session", e);
                        if (recorder != null && !isRecording) {
                            releaseFailedRecorder(recorder);
                            Toast.makeText(Camera2VideoActivity.this, "Recording failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Toast.makeText(Camera2VideoActivity.this, "Camera failed", Toast.LENGTH_SHORT).show();
                    if (recorder != null) {
                        releaseFailedRecorder(recorder);
                    }
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (CameraAccessException e) {
            Log.e(TAG, "startSession", e);
            if (recorder != null) {
                releaseFailedRecorder(recorder);
            }
        }
    }

    protected void startRecording() {
        if (cameraDevice == null || isRecording) {
            return;
        }
        try {
            File folder = new File(getFilesDir(), "temp_file");
            folder.mkdirs();
            videoPath = new File(folder, System.currentTimeMillis() + ".mp4").getAbsolutePath();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.setVideoEncodingBitRate(bitRate);
            mediaRecorder.setVideoFrameRate(frameRate);
            mediaRecorder.setVideoSize(videoWidth, videoHeight);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOrientationHint(sensorOrientation);
            mediaRecorder.setMaxDuration(captureTime);
            mediaRecorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                }
            });
            mediaRecorder.prepare();
            startSession(mediaRecorder);
        } catch (Exception e) {
            Log.e(TAG, "startRecording", e);
            if (mediaRecorder != null) {
                releaseFailedRecorder(mediaRecorder);
            }
            Toast.makeText(this, "Recording failed", Toast.LENGTH_SHORT).show();
        }
    }

    /** Ends the recording and returns its file to the caller. */
    protected void stopRecording() {
        if (!isRecording) {
            return;
        }
        stopRecorder();
        if (videoPath != null) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("url", videoPath));
        }
        finish();
    }

    private void pauseRecording(boolean pause) {
        if (!isRecording) {
            return;
        }
        if (pause) {
            mediaRecorder.pause();
            countDownTimer.cancel();
        } else {
            mediaRecorder.resume();
            startTimer();
        }
        binding.CameraPause.setVisibility(pause ? View.GONE : View.VISIBLE);
        binding.CameraPlay.setVisibility(pause ? View.VISIBLE : View.GONE);
    }

    protected void switchCamera() {
        if (isRecording) {
            return;
        }
        facing = facing == CameraCharacteristics.LENS_FACING_BACK
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        closeCamera();
        openCamera();
    }

    private long remaining;

    /** Counts down the seconds left; after a pause it goes on from where it stopped. */
    private void startTimer() {
        if (remaining <= 0) {
            remaining = captureTime;
        }
        countDownTimer = new CountDownTimer(remaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remaining = millisUntilFinished;
                timerView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                timerView.setText("00");
            }
        }.start();
    }

    private void stopRecorder() {
        isRecording = false;
        remaining = 0;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        closeSession();
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written; the file is unusable and is dropped
            Log.e(TAG, "stop", e);
            new File(videoPath).delete();
            videoPath = null;
        }
        mediaRecorder.release();
        mediaRecorder = null;
    }

    private void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    private void releaseFailedRecorder(MediaRecorder recorder) {
        recorder.release();
        if (mediaRecorder == recorder) {
            mediaRecorder = null;
        }
    }

    private void closeCamera() {
        closeSession();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }
}
