/*
 * Shows a captured screenshot in a bottom sheet and lets the user either discard it or submit it
 * with a required tag. The host sets the image path, and the view for the confirmation snackbar,
 * before showing the sheet. The path survives recreation through the saved state bundle.
 * Submitting broadcasts the path and tag locally, and both buttons notify the hosting activity's
 * listener and close the sheet.
 */
package com.rendatec.imobs.videoCall.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.rendatec.imobs.videoCall.R;

import org.jetbrains.annotations.NotNull;

public class ScreenShotDialog extends BottomSheetDialogFragment {

    private String path;
    private ImageView previewImage;
    private EditText edtTag;
    private View callActivityView;
    public ScreenShotListener screenShotListener;
    public interface ScreenShotListener {
        void onScreenShotAction(String data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement ScreenShotListener, the cast fails. The
            // exception is swallowed and the field keeps its previous value, which is why the
            // listener calls below are null-checked.
            screenShotListener = (ScreenShotListener) getActivity();
        } catch (Exception ignored) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        previewImage = dialogView.findViewById(R.id.previewImage);
        edtTag = dialogView.findViewById(R.id.edtTag);
        // After recreation the setter's value is gone, so the path saved in onSaveInstanceState is
        // restored here. A path that is already set takes priority.
        if (path == null && savedInstanceState != null) path = savedInstanceState.getString("path");
        // Without a view from setCallActivityView, the snackbar is anchored to the activity's
        // content view.
        if (callActivityView == null) callActivityView = requireActivity().findViewById(android.R.id.content);
        previewImage.setImageURI(Uri.parse(path));
        Button discard = dialogView.findViewById(R.id.discardButton);
        Button submit = dialogView.findViewById(R.id.submitButton);
        discard.setOnClickListener(v -> {
            if(screenShotListener!=null) screenShotListener.onScreenShotAction("");
            dismiss();
        });
        submit.setOnClickListener(v -> {
            if(edtTag.getText()==null || edtTag.getText().toString().isEmpty()){
                edtTag.requestFocus();
                edtTag.setError("A valid tag is required!");
                return;
            }
            // Receivers registered with LocalBroadcastManager for this action get the status
            // string singleFile, the path, and the tag exactly as typed.
            Intent intent = new Intent("broadcast.attachment.response.intent");
            intent.putExtra("status", "singleFile");
            intent.putExtra("path", path);
            intent.putExtra("tag", edtTag.getText().toString());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            Snackbar snackbar = Snackbar.make(callActivityView,"Screenshot captured successfully", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#1b5e20"));
            snackbar.show();
            if(screenShotListener!=null) screenShotListener.onScreenShotAction("");
            dismiss();
        });
        return dialogView;
    }
    public void setCallActivityView(@NotNull View callActivityView){
        this.callActivityView = callActivityView;
    }

    public void setImagePreview(String path){
        this.path = path;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }
}
