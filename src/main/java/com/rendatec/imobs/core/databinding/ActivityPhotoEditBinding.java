/*
 * Holds typed references to the views of the activity_photo_edit layout. inflate builds the view
 * tree and passes its root to bind. bind looks up seven required children by ID, then either
 * returns a binding holding all of them or throws, naming the first one it could not find. The
 * fields never change after construction, and getRoot returns the inflated ConstraintLayout.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.imanagerapps.photoeditor.PhotoEditorView;
import com.rendatec.imobs.core.R;

public final class ActivityPhotoEditBinding implements ViewBinding {

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView imgBrush;

    @NonNull
    public final ImageView imgEraser;

    @NonNull
    public final ImageView imgRedo;

    @NonNull
    public final ImageView imgSave;

    @NonNull
    public final ImageView imgUndo;

    @NonNull
    public final PhotoEditorView photoEditorView;

    /**
     * This is the same object as rootView, because bind passes the cast root view for both
     * arguments. It refers to the layout root itself, not to a child found by ID.
     */
    @NonNull
    public final ConstraintLayout rootlayout;

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The constructor is private, so instances come only from bind, which has already checked
     * every argument for null.
     */
    private ActivityPhotoEditBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline, @NonNull ImageView imgBrush, @NonNull ImageView imgEraser, @NonNull ImageView imgRedo, @NonNull ImageView imgSave, @NonNull ImageView imgUndo, @NonNull PhotoEditorView photoEditorView, @NonNull ConstraintLayout rootlayout) {
        this.rootView = rootView;
        this.guideline = guideline;
        this.imgBrush = imgBrush;
        this.imgEraser = imgEraser;
        this.imgRedo = imgRedo;
        this.imgSave = imgSave;
        this.imgUndo = imgUndo;
        this.photoEditorView = photoEditorView;
        this.rootlayout = rootlayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent layout parameters and is attached
        // nowhere.
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing attachToRoot false makes inflate return the layout's own root rather than the
        // parent, which is what bind needs. A non-null parent only supplies layout parameters, and
        // attaching is done separately below.
        View root = inflater.inflate(R.layout.activity_photo_edit, parent, false);
        // When attachToParent is true, parent must be non-null, or addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPhotoEditBinding bind(@NonNull View rootView) {
        // id always holds the ID looked up last, so when any check fails, the code after the nest
        // reports exactly that view. For example, if imgBrush is absent, guideline passes, id
        // becomes R.id.imgBrush, and the message ends in a name of the form package:id/imgBrush.
        int id = R.id.guideline;
        Guideline guideline = (Guideline) rootView.findViewById(id);
        if (guideline != null) {
            id = R.id.imgBrush;
            ImageView imgBrush = (ImageView) rootView.findViewById(id);
            if (imgBrush != null) {
                id = R.id.imgEraser;
                ImageView imgEraser = (ImageView) rootView.findViewById(id);
                if (imgEraser != null) {
                    id = R.id.imgRedo;
                    ImageView imgRedo = (ImageView) rootView.findViewById(id);
                    if (imgRedo != null) {
                        id = R.id.imgSave;
                        ImageView imgSave = (ImageView) rootView.findViewById(id);
                        if (imgSave != null) {
                            id = R.id.imgUndo;
                            ImageView imgUndo = (ImageView) rootView.findViewById(id);
                            if (imgUndo != null) {
                                id = R.id.photoEditorView;
                                PhotoEditorView photoEditorView = (PhotoEditorView) rootView.findViewById(id);
                                if (photoEditorView != null) {
                                    // The root must itself be a ConstraintLayout. Otherwise this
                                    // cast throws ClassCastException even though every child was
                                    // found.
                                    ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
                                    return new ActivityPhotoEditBinding(constraintLayout, guideline, imgBrush, imgEraser, imgRedo, imgSave, imgUndo, photoEditorView, constraintLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when some lookup returned null. getResourceName turns the numeric
        // ID into its resource name so the exception text names the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
