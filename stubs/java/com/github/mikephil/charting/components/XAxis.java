// Stand-in for MPAndroidChart 3.0.x's com.github.mikephil.charting.components.XAxis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    XAxisPosition position = XAxisPosition.TOP;
    float labelRotationAngle = 0f;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Degrees, clockwise. */
    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }
}
