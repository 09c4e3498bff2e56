// Stand-in for MPAndroidChart 3.0.x's com.github.mikephil.charting.components.Description. The
// app sets no description text, so there is none to draw; only the switch is kept.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
