/*
 * Stand-in for com.imanagerapps.photoeditor, a repackaged photo editor library (not published):
 * only what PhotoEditActivity and its layout use, i.e. drawing with a brush or eraser over a photo,
 * undo/redo, and saving the result as an image file.
 */
package com.imanagerapps.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** The photo (getSource) with a drawing layer of the same size over it. */
public class PhotoEditorView extends RelativeLayout {
    private final ImageView source;
    final BrushDrawingView brushDrawingView;

    public PhotoEditorView(Context context) {
        this(context, null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        source = new ImageView(context);
        source.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        brushDrawingView = new BrushDrawingView(context);
        addView(brushDrawingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }
}
