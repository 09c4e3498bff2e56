package com.rendatec.imobs.core.ui;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.databinding.ActivityVideoPreviewBinding;

import java.io.File;

/**
 * Plays the video whose path or URL comes in the "url" extra (started from IMobi_VideoCtrl's
 * preview icon). The controller icon pauses and resumes; the size line is shown for local files,
 * the resolution once the video is prepared.
 */
public class VideoPreviewActivity extends AppCompatActivity {

    ActivityVideoPreviewBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.isExternalWindow = true;
        binding = ActivityVideoPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String url = getIntent().getStringExtra("url");
        File file = new File(url);
        if (file.exists()) {
            binding.tvVideoSize.setText(Formatter.formatFileSize(this, file.length()));
        }
        binding.videoview.setOnPreparedListener(mp -> {
            binding.tvVideoResolution.setText(mp.getVideoWidth() + " x " + mp.getVideoHeight());
            binding.videoview.start();
            binding.ivVideoController.setImageResource(android.R.drawable.ic_media_pause);
        });
        binding.videoview.setOnCompletionListener(mp -> binding.ivVideoController.setImageResource(android.R.drawable.ic_media_play));
        binding.ivVideoController.setOnClickListener(this::onControllerClick);
        binding.videoview.setVideoPath(url);
    }

    @Override
    protected void onResume() {
        Utility.isExternalWindow = true;
        super.onResume();
    }

    private void onControllerClick(View view) {
        if (binding.videoview.isPlaying()) {
            binding.videoview.pause();
            binding.ivVideoController.setImageResource(android.R.drawable.ic_media_play);
        } else {
            binding.videoview.start();
            binding.ivVideoController.setImageResource(android.R.drawable.ic_media_pause);
        }
    }
}
