package com.rendatec.imobs.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose image is clipped to rounded corners. setRoundedCorners takes the corners as
 * bits: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left (15 = all four).
 */
public class RoundedImageView extends AppCompatImageView {
    private float cornerRadius = 0;
    private int roundedCorners = 0;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setRoundedCorners(int corners) {
        roundedCorners = corners;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0 && roundedCorners != 0) {
            float topLeft = (roundedCorners & 1) != 0 ? cornerRadius : 0;
            float topRight = (roundedCorners & 2) != 0 ? cornerRadius : 0;
            float bottomRight = (roundedCorners & 4) != 0 ? cornerRadius : 0;
            float bottomLeft = (roundedCorners & 8) != 0 ? cornerRadius : 0;
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, new float[]{topLeft, topLeft, topRight, topRight,
                    bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
