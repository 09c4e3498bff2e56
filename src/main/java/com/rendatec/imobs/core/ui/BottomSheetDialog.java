package com.rendatec.imobs.core.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.databinding.BottomSheetBinding;

/**
 * Bottom sheet with a title, a body and positive/negative actions (layout bottom_sheet). The
 * answer goes to the callback, or, when none is given, to the screen itself if it implements
 * IBottomSheetCallback (the camera screens, whose onchange scripts open the sheet). A dismissible
 * sheet can be swiped away, which counts as the negative answer.
 */
public class BottomSheetDialog extends BottomSheetDialogFragment {

    public interface IBottomSheetCallback {
        void OnResult(boolean result);
    }

    private final IBottomSheetCallback callback;
    private final String title;
    private final String body;
    private final String positiveText;
    private final String negativeText;
    private final boolean dismissible;

    public BottomSheetDialog(AppBase appBase, IBottomSheetCallback callback, String title, String body,
                             String positiveText, String negativeText, boolean dismissible) {
        if (callback == null && appBase instanceof IBottomSheetCallback)
            callback = (IBottomSheetCallback) appBase;
        this.callback = callback;
        this.title = title;
        this.body = body;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.dismissible = dismissible;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(dismissible);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BottomSheetBinding binding = BottomSheetBinding.inflate(inflater, container, false);
        binding.textTitle.setText(title);
        binding.textBody.setText(body);
        binding.textPositiveText.setText(positiveText);
        binding.textNegativeText.setText(negativeText);
        if (negativeText == null || negativeText.length() == 0)
            binding.textNegativeText.setVisibility(View.GONE);
        int swipeHint = dismissible ? View.VISIBLE : View.GONE;
        binding.imgSwipe.setVisibility(swipeHint);
        binding.txtSwipe.setVisibility(swipeHint);
        binding.textPositiveText.setOnClickListener(v -> answer(true));
        binding.textNegativeText.setOnClickListener(v -> answer(false));
        return binding.getRoot();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null)
            callback.OnResult(false);
    }

    private void answer(boolean result) {
        dismiss();
        if (callback != null)
            callback.OnResult(result);
    }
}
