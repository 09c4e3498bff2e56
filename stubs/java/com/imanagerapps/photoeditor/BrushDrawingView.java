/*
 * Stand-in for com.imanagerapps.photoeditor, a repackaged photo editor library (not published):
 * only what PhotoEditActivity and its layout use, i.e. drawing with a brush or eraser over a photo,
 * undo/redo, and saving the result as an image file.
 */
package com.imanagerapps.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

/** Strokes drawn with the finger, kept for undo and redo; the eraser clears earlier strokes. */
class BrushDrawingView extends View {
    private static final float ERASER_SIZE = 50;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final Deque<Stroke> strokes = new ArrayDeque<>();
    private final Deque<Stroke> redoStrokes = new ArrayDeque<>();
    private Stroke current;
    boolean drawingMode;
    private boolean eraser;
    private int color = Color.BLACK;
    private float size = 25;
    OnPhotoEditorListener listener;

    BrushDrawingView(Context context) {
        super(context);
        // its own layer, so the eraser clears strokes and not the photo below
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    void setBrush(int color, float size) {
        this.color = color;
        this.size = size;
        eraser = false;
        drawingMode = true;
    }

    int getColor() {
        return color;
    }

    float getSize() {
        return size;
    }

    void setEraser() {
        eraser = true;
        drawingMode = true;
    }

    boolean undo() {
        if (strokes.isEmpty()) {
            return false;
        }
        redoStrokes.push(strokes.pop());
        invalidate();
        if (listener != null) {
            listener.onRemoveViewListener(ViewType.BRUSH_DRAWING, strokes.size());
        }
        return true;
    }

    boolean redo() {
        if (redoStrokes.isEmpty()) {
            return false;
        }
        strokes.push(redoStrokes.pop());
        invalidate();
        if (listener != null) {
            listener.onAddViewListener(ViewType.BRUSH_DRAWING, strokes.size());
        }
        return true;
    }

    void clear() {
        strokes.clear();
        redoStrokes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // strokes holds the newest first
        java.util.Iterator<Stroke> it = strokes.descendingIterator();
        while (it.hasNext()) {
            Stroke s = it.next();
            canvas.drawPath(s.path, s.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(color);
                paint.setStrokeWidth(eraser ? ERASER_SIZE : size);
                if (eraser) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                current = new Stroke(paint);
                current.path.moveTo(x, y);
                strokes.push(current);
                redoStrokes.clear();
                if (listener != null) {
                    listener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                current.path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                current.path.lineTo(x, y);
                if (listener != null) {
                    listener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
                    listener.onAddViewListener(ViewType.BRUSH_DRAWING, strokes.size());
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
