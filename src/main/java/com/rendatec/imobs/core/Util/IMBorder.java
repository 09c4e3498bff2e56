/*
 * Drawable that paints a plain rectangular outline in one colour around whatever bounds it is
 * given.
 */
package com.rendatec.imobs.core.Util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class IMBorder extends Drawable {
    public Paint paint;
    public Rect bounds_rect;

    /**
     * width is the stroke width in pixels; strokes are centred on the edge, so a width of 4 draws
     * 2 pixels inside the bounds and 2 outside.
     */
    public IMBorder(int color, int width) {
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        // bounds_rect is set only in onBoundsChange, so bounds must be assigned before the first
        // draw.
        canvas.drawRect(bounds_rect, paint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        bounds_rect = bounds;
    }

    /**
     * Alpha and colour filters are ignored here, and getOpacity reports UNKNOWN rather than a
     * specific pixel format.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
