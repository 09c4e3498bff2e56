/*
 * Wraps the Palette library's asynchronous colour extraction from a bitmap and forwards the
 * extracted Palette to a caller-supplied callback.
 */
package com.rendatec.imobs.core.Util;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

public class ColorPalette {

    public static ColorPalette newInsatnce(){
        return new ColorPalette();
    }

    public void generateColorsAsync(Bitmap bitmap, final com.rendatec.imobs.core.Util.ColorPalette.Callback colorCallback){
        // generate works asynchronously, so this method returns before extraction ends; the
        // listener may receive a null Palette, and with a null callback the result is simply
        // dropped.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@Nullable Palette p) {
                if (colorCallback != null)
                colorCallback.onColorGenerated(p);

            }
        });
    }

    /**
     * The single method has an empty default body, so a subclass overrides onColorGenerated to
     * receive the result.
     */
    public static abstract class Callback{
        public void onColorGenerated(Palette coloredPalette){

        }
    }
}
