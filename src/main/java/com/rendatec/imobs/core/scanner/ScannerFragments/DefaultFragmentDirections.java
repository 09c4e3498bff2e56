package com.rendatec.imobs.core.scanner.ScannerFragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.rendatec.imobs.core.R;

/**
 * Actions out of the scanner's default screen, in the shape Safe Args gives them: to the crop
 * screen (ScanFragment) with the new page's imagePath, and to the page preview (PreviewFragment)
 * with the page index and the saved page-list file.
 */
public class DefaultFragmentDirections {
  private DefaultFragmentDirections() {
  }

  @NonNull
  public static DefaultToScan defaultToScan() {
    return new DefaultToScan();
  }

  @NonNull
  public static DefaultToPreview defaultToPreview() {
    return new DefaultToPreview();
  }

  public static class DefaultToScan implements NavDirections {
    private String imagePath = "";

    private DefaultToScan() {
    }

    /** A content or file URI, as a string. */
    @NonNull
    public DefaultToScan setImagePath(@NonNull String imagePath) {
      this.imagePath = imagePath;
      return this;
    }

    @Override
    public int getActionId() {
      return R.id.defaultToScan;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle bundle = new Bundle();
      bundle.putString(ScanFragment.ARG_IMAGE_PATH, imagePath);
      return bundle;
    }
  }

  public static class DefaultToPreview implements NavDirections {
    private int index = 0;
    private String fileName = "";

    private DefaultToPreview() {
    }

    /** Position of the page to show first. */
    @NonNull
    public DefaultToPreview setIndex(int index) {
      this.index = index;
      return this;
    }

    /** The file ScanActivity saved the page list in. */
    @NonNull
    public DefaultToPreview setFileName(@NonNull String fileName) {
      this.fileName = fileName;
      return this;
    }

    @Override
    public int getActionId() {
      return R.id.defaultToPreview;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle bundle = new Bundle();
      bundle.putInt(PreviewFragment.ARG_INDEX, index);
      bundle.putString(PreviewFragment.ARG_FILE_NAME, fileName);
      return bundle;
    }
  }
}
