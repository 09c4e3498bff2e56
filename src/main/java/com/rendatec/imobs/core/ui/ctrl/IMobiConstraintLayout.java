/*
 * Constraint layout that turns size strings with unit suffixes into pixel paddings and accepts
 * background colors as strings. GetPixels picks the unit by suffix, and setInnerPaddings applies
 * it to all four sides.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.constraintlayout.widget.ConstraintLayout;

public class IMobiConstraintLayout extends ConstraintLayout {
    private Context mContext;

    public IMobiConstraintLayout(Context context) {
        super(context);
        this.mContext = context;

    }

    public IMobiConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public IMobiConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

    }

    private int widthInDp = ConstraintLayout.LayoutParams.WRAP_CONTENT;
    private int heightInDp = ConstraintLayout.LayoutParams.WRAP_CONTENT;

    private ConstraintLayout.LayoutParams layoutParams;

    /**
     * Traced examples: "16dp" gives 16 × density, so 32 at density 2.0; "10px" gives 10; a bare
     * "8" gives 8. Null or unparseable input prints the stack trace and returns 0.
     */
    private int GetPixels(String size)
    {
        int pixels = 0;
        try
        {

            if (size.contains("dp"))
            {

                size = size.replace("dp", "");
                int dp = Integer.parseInt(size);
                pixels = dpToPx(dp);

            }
            else if (size.contains("px"))
            {
                size = size.replace("px", "");
                pixels = Integer.parseInt(size);

            }
            else if (size.contains("dip"))
            {
                size = size.replace("dip", "");
                int piexl = Integer.parseInt(size);
                pixels = dipToPx(piexl);
            }
            else if (size.contains("sp"))
            {
                size = size.replace("sp", "");
                int sp = Integer.parseInt(size);
                // The sp unit scales by the user's font scale as well as density, and the result
                // is truncated, not rounded.
                pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mContext.getResources().getDisplayMetrics());
            }
            else
            {
                pixels = Integer.parseInt(size);
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }

        return pixels;
    }

    /**
     * Rounds to the nearest pixel; for example, 3 dip at density 1.5 is 4.5, which rounds to 5.
     */
    private int dipToPx(int dipValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, mContext.getApplicationContext().getResources().getDisplayMetrics()));
    }

    /**
     * Scales by the logical display density, as dipToPx does.
     */
    private int dpToPx(int dipValue) {

        // scale factor: logical display density
        int px = Math.round((float) dipValue *
                mContext.getApplicationContext().getResources().getDisplayMetrics().density);
        return px;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
     * IllegalArgumentException on anything else, which is not caught here.
     */
    protected void setBackgroundColor(String backgrounColor) {

        int color = Color.parseColor(backgrounColor);
        setBackgroundColor(color);
    }

    /**
     * Each side is converted on its own, so a bad value gives 0 padding on that side only.
     */
    public void setInnerPaddings(String left, String top, String right, String bottom) {

        this.setPadding(GetPixels(left),GetPixels(top),
                GetPixels(right), GetPixels(bottom));

    }
}
