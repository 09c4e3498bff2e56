/*
 * Stand-in for com.imanagerapps.photoeditor, a repackaged photo editor library (not published):
 * only what PhotoEditActivity and its layout use, i.e. drawing with a brush or eraser over a photo,
 * undo/redo, and saving the result as an image file.
 */
package com.imanagerapps.photoeditor;

import android.view.View;

public interface OnPhotoEditorListener {
    void onEditTextChangeListener(View rootView, String text, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
