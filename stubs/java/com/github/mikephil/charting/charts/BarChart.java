// Stand-in for MPAndroidChart 3.0.x's com.github.mikephil.charting.charts.BarChart: a View that
// draws its BarData as bars on a Canvas, with the x axis labels from the axis' value formatter.
// There is no touch handling (pinch zoom), legend or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final Description description = new Description();
    private BarData data;
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = false;
    private boolean pinchZoom = false;
    private int maxVisibleValueCount = 100;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final DecimalFormat valueFormat = new DecimalFormat("###,###,##0.#");

    public BarChart(Context context) {
        super(context);
        textPaint.setColor(Color.DKGRAY);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(dp(1));
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Kept for the caller; this stand-in has no touch zoom. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Bar values are written only while the data has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null)
            data.notifyDataChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setTextSize(dp(10));
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        float labelSpace = textPaint.getTextSize() * 3;
        float valueSpace = dp(data.getValueTextSize()) * 1.5f;
        boolean labelsAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float left = dp(8), right = getWidth() - dp(8);
        float top = valueSpace + (labelsAtBottom ? 0 : labelSpace);
        float bottom = getHeight() - (labelsAtBottom ? labelSpace : dp(4));

        float halfBar = data.getBarWidth() / 2f;
        float xFrom = data.getXMin() - halfBar, xTo = data.getXMax() + halfBar;
        float yFrom = Math.min(0f, data.getYMin()), yTo = Math.max(0f, data.getYMax());
        if (yTo == yFrom)
            yTo = yFrom + 1f;
        float xScale = (right - left) / (xTo - xFrom);
        float yScale = (bottom - top) / (yTo - yFrom);
        float zeroY = bottom - (0f - yFrom) * yScale;

        if (drawGridBackground) {
            barPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, barPaint);
        }

        boolean drawValues = data.getEntryCount() < maxVisibleValueCount;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float barLeft = left + (entry.getX() - halfBar - xFrom) * xScale;
                float barRight = left + (entry.getX() + halfBar - xFrom) * xScale;
                float barTop = bottom - (entry.getY() - yFrom) * yScale;
                if (drawBarShadow) {
                    barPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(barLeft, top, barRight, bottom, barPaint);
                }
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(barLeft, Math.min(barTop, zeroY), barRight, Math.max(barTop, zeroY), barPaint);
                if (drawValues) {
                    textPaint.setTextSize(dp(data.getValueTextSize()));
                    float valueY = drawValueAboveBar ? Math.min(barTop, zeroY) - dp(3)
                            : Math.min(barTop, zeroY) + textPaint.getTextSize() + dp(2);
                    canvas.drawText(valueFormat.format(entry.getY()), (barLeft + barRight) / 2f, valueY, textPaint);
                }
            }
        }

        canvas.drawLine(left, zeroY, right, zeroY, linePaint);
        drawXAxisLabels(canvas, left, xFrom, xScale, labelsAtBottom ? bottom : top, top, bottom, labelsAtBottom);
    }

    /** Labels start at the first whole x and step by the granularity, widened to keep about labelCount labels. */
    private void drawXAxisLabels(Canvas canvas, float left, float xFrom, float xScale, float axisY,
                                 float top, float bottom, boolean below) {
        float range = data.getXMax() - data.getXMin();
        float step = Math.max(xAxis.getGranularity(), 1e-3f);
        if (xAxis.getLabelCount() > 0 && range / step > xAxis.getLabelCount())
            step = (float) Math.ceil(range / xAxis.getLabelCount() / step) * step;
        textPaint.setTextSize(dp(10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textY = below ? axisY + textPaint.getTextSize() + dp(4) : axisY - dp(4);
        for (float x = (float) Math.ceil(data.getXMin()); x <= data.getXMax(); x += step) {
            float px = left + (x - xFrom) * xScale;
            if (xAxis.isDrawGridLinesEnabled())
                canvas.drawLine(px, top, px, bottom, linePaint);
            String label = xAxis.getValueFormatter() != null
                    ? xAxis.getValueFormatter().getFormattedValue(x, xAxis) : valueFormat.format(x);
            if (label == null)
                continue;
            canvas.save();
            canvas.rotate(xAxis.getLabelRotationAngle(), px, textY);
            canvas.drawText(label, px, textY, textPaint);
            canvas.restore();
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
