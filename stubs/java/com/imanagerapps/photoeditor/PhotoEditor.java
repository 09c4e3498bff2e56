/*
 * Stand-in for com.imanagerapps.photoeditor, a repackaged photo editor library (not published):
 * only what PhotoEditActivity and its layout use, i.e. drawing with a brush or eraser over a photo,
 * undo/redo, and saving the result as an image file.
 */
package com.imanagerapps.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.FileOutputStream;

public class PhotoEditor {

    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    public static class Builder {
        private final PhotoEditorView parentView;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            parentView = photoEditorView;
        }

        public PhotoEditor build() {
            return new PhotoEditor(parentView);
        }
    }

    private final PhotoEditorView parentView;
    private final BrushDrawingView brush;

    private PhotoEditor(PhotoEditorView parentView) {
        this.parentView = parentView;
        brush = parentView.brushDrawingView;
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
        brush.listener = listener;
    }

    /** True: touches on the photo draw; false: they do not. */
    public void setBrushDrawingMode(boolean brushDrawingMode) {
        brush.drawingMode = brushDrawingMode;
    }

    /** Back to the brush, in this colour. */
    public void setBrushColor(int color) {
        brush.setBrush(color, brush.getSize());
    }

    /** Back to the brush, this many pixels wide. */
    public void setBrushSize(float size) {
        brush.setBrush(brush.getColor(), size);
    }

    /** Touches now erase earlier strokes. */
    public void brushEraser() {
        brush.setEraser();
    }

    public boolean undo() {
        return brush.undo();
    }

    public boolean redo() {
        return brush.redo();
    }

    /** Writes the photo with its strokes, as shown, to imagePath as PNG, on the calling thread. */
    public void saveAsFile(String imagePath, SaveSettings saveSettings, OnSaveListener onSaveListener) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
            parentView.draw(new Canvas(bitmap));
            if (saveSettings.transparencyEnabled) {
                bitmap = cropTransparentBorder(bitmap);
            }
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (saveSettings.clearViewsEnabled) {
                brush.clear();
            }
            onSaveListener.onSuccess(imagePath);
        } catch (Exception e) {
            onSaveListener.onFailure(e);
        }
    }

    /** The smallest part holding every pixel that is not fully transparent; all of it if none is. */
    private static Bitmap cropTransparentBorder(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
