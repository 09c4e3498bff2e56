package com.rendatec.imobs.core.scanner.ScannerFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.databinding.FragmentPreviewBinding;
import com.rendatec.imobs.core.scanner.Adapter.ImageAdapter;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Scanner page preview: the pages of the saved page-list file, one per swipe, opened at the page
 * that was tapped. Back returns to the default screen.
 */
public class PreviewFragment extends Fragment {
    static final String ARG_INDEX = "index";
    static final String ARG_FILE_NAME = "fileName";

    FragmentPreviewBinding binding = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPreviewBinding.inflate(inflater, container, false);
        Utility.isExternalWindow = true;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        binding.imgPreviews.setAdapter(new ImageAdapter(readPages(args.getString(ARG_FILE_NAME))));
        binding.imgPreviews.setCurrentItem(args.getInt(ARG_INDEX));
    }

    /** The list ScanActivity.SaveState wrote; empty when the file can't be read. */
    @SuppressWarnings("unchecked")
    private List<String> readPages(String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName))) {
            return (List<String>) in.readObject();
        } catch (Exception e) {
            Logger.error(e);
            return new ArrayList<>();
        }
    }
}
