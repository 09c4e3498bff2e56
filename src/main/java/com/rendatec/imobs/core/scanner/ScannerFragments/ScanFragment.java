package com.rendatec.imobs.core.scanner.ScannerFragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.FileUtil;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.databinding.FragmentScanBinding;
import com.rendatec.imobs.core.scanner.ScanActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Scanner crop screen. It shows the new page (imagePath, a content or file URI) under a
 * four-corner selection: rotate turns the page a quarter, expand selects the whole page, and the
 * button straightens the selected quadrilateral into a rectangle, saves it in the temp folder and
 * goes back to the default screen with the saved file as its imagePath.
 */
public class ScanFragment extends Fragment {
    static final String ARG_IMAGE_PATH = "imagePath";

    FragmentScanBinding binding = null;
    private Bitmap page;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentScanBinding.inflate(inflater, container, false);
        Utility.isExternalWindow = true;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            page = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(),
                    Uri.parse(requireArguments().getString(ARG_IMAGE_PATH)));
        } catch (Exception e) {
            Logger.error(e);
            Navigation.findNavController(view).navigateUp();
            return;
        }
        binding.polygonView.setImageBitmap(page);
        binding.btnrotate.setOnClickListener(this::onRotateClick);
        binding.btnexpand.setOnClickListener(this::onExpandClick);
        binding.button.setOnClickListener(this::onCropClick);
    }

    private void onRotateClick(View v) {
        Matrix m = new Matrix();
        m.postRotate(90);
        page = Bitmap.createBitmap(page, 0, 0, page.getWidth(), page.getHeight(), m, true);
        binding.polygonView.setImageBitmap(page);
        binding.polygonView.setPoints(null);
    }

    private void onExpandClick(View v) {
        float w = page.getWidth();
        float h = page.getHeight();
        binding.polygonView.setPoints(Arrays.asList(new PointF(0, 0), new PointF(w, 0), new PointF(w, h), new PointF(0, h)));
    }

    private void onCropClick(View v) {
        ScanActivity activity = (ScanActivity) requireActivity();
        String path = FileUtil.saveImageToTempDirectory(activity, straighten(page, binding.polygonView.getPoints()),
                activity.getmImageWidth());
        Bundle args = new DefaultFragmentArgs.Builder()
                .setImagePath(Uri.fromFile(new File(path)).toString()).build().toBundle();
        Navigation.findNavController(v).navigate(R.id.scanToDefault, args);
    }

    /**
     * Maps the quadrilateral (image coordinates, upper-left, upper-right, lower-right, lower-left
     * first) onto a rectangle as wide as its longer top/bottom edge and as high as its longer side.
     */
    static Bitmap straighten(Bitmap source, List<PointF> corners) {
        PointF ul = corners.get(0), ur = corners.get(1), lr = corners.get(2), ll = corners.get(3);
        int width = Math.round(Math.max(distance(ul, ur), distance(ll, lr)));
        int height = Math.round(Math.max(distance(ul, ll), distance(ur, lr)));
        float[] src = {ul.x, ul.y, ur.x, ur.y, lr.x, lr.y, ll.x, ll.y};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
