/*
 * Stand-in for com.imanagerapps.photoeditor, a repackaged photo editor library (not published):
 * only what PhotoEditActivity and its layout use, i.e. drawing with a brush or eraser over a photo,
 * undo/redo, and saving the result as an image file.
 */
package com.imanagerapps.photoeditor;

/** What was added to or changed on the photo; this stand-in only draws brush strokes. */
public enum ViewType {
    BRUSH_DRAWING
}
