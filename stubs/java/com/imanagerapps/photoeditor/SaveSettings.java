/*
 * Stand-in for com.imanagerapps.photoeditor, a repackaged photo editor library (not published):
 * only what PhotoEditActivity and its layout use, i.e. drawing with a brush or eraser over a photo,
 * undo/redo, and saving the result as an image file.
 */
package com.imanagerapps.photoeditor;

public class SaveSettings {
    final boolean clearViewsEnabled;
    final boolean transparencyEnabled;

    private SaveSettings(Builder builder) {
        clearViewsEnabled = builder.clearViewsEnabled;
        transparencyEnabled = builder.transparencyEnabled;
    }

    public static class Builder {
        private boolean clearViewsEnabled = true;
        private boolean transparencyEnabled = true;

        /** True: the strokes are wiped from the editor once saved. */
        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            this.clearViewsEnabled = clearViewsEnabled;
            return this;
        }

        /** True: the fully transparent border around the picture is cut off the saved image. */
        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            this.transparencyEnabled = transparencyEnabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
