/*
 * Binds the activity_reset_password layout, whose children are four Buttons, two TextInputLayouts,
 * two LinearLayouts, a Spinner and six EditTexts. inflate creates the view tree and passes its
 * root to bind. bind looks up all fifteen children in a fixed order and builds the binding only
 * when every one is found; otherwise it throws, naming the first absent ID. The root must be a
 * ConstraintLayout, which getRoot returns unchanged.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.rendatec.imobs.core.R;

public final class ActivityResetPasswordBinding implements ViewBinding {

    /**
     * Bound from R.id.btnrecov_cancel. The Java field names drop the underscores used in the
     * resource IDs, so searching the layout for a field name will not match.
     */
    @NonNull
    public final Button btnrecovCancel;

    @NonNull
    public final Button btnrecovOk;

    @NonNull
    public final Button btnresetCancel;

    @NonNull
    public final Button btnresetOk;

    /**
     * These are wrappers only. The EditTexts inside them are held in separate fields found by
     * their own IDs, not reached through these layouts.
     */
    @NonNull
    public final TextInputLayout ilrecoverEmail;

    @NonNull
    public final TextInputLayout ilrecoverMobile;

    @NonNull
    public final LinearLayout llrecoverOTP;

    @NonNull
    public final LinearLayout llrecoveroptions;

    @NonNull
    public final Spinner recoverySpinner;

    /**
     * The inflated root, returned by getRoot. Unlike the photo and scanner bindings, this class
     * keeps no public alias of the root.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditText txtrecoverEmail;

    @NonNull
    public final EditText txtrecoverMobile;

    @NonNull
    public final EditText txtrecoverOTP;

    @NonNull
    public final EditText txtrecoverpassword;

    @NonNull
    public final EditText txtrecoverpasswrenter;

    @NonNull
    public final EditText txtrecoveryLoginName;

    /**
     * Arguments are positional, and many share a type (four Buttons, six EditTexts). Swapping two
     * of them at the single call in bind would still compile but would bind the wrong views to the
     * fields.
     */
    private ActivityResetPasswordBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnrecovCancel, @NonNull Button btnrecovOk, @NonNull Button btnresetCancel, @NonNull Button btnresetOk, @NonNull TextInputLayout ilrecoverEmail, @NonNull TextInputLayout ilrecoverMobile, @NonNull LinearLayout llrecoverOTP, @NonNull LinearLayout llrecoveroptions, @NonNull Spinner recoverySpinner, @NonNull EditText txtrecoverEmail, @NonNull EditText txtrecoverMobile, @NonNull EditText txtrecoverOTP, @NonNull EditText txtrecoverpassword, @NonNull EditText txtrecoverpasswrenter, @NonNull EditText txtrecoveryLoginName) {
        this.rootView = rootView;
        this.btnrecovCancel = btnrecovCancel;
        this.btnrecovOk = btnrecovOk;
        this.btnresetCancel = btnresetCancel;
        this.btnresetOk = btnresetOk;
        this.ilrecoverEmail = ilrecoverEmail;
        this.ilrecoverMobile = ilrecoverMobile;
        this.llrecoverOTP = llrecoverOTP;
        this.llrecoveroptions = llrecoveroptions;
        this.recoverySpinner = recoverySpinner;
        this.txtrecoverEmail = txtrecoverEmail;
        this.txtrecoverMobile = txtrecoverMobile;
        this.txtrecoverOTP = txtrecoverOTP;
        this.txtrecoverpassword = txtrecoverpassword;
        this.txtrecoverpasswrenter = txtrecoverpasswrenter;
        this.txtrecoveryLoginName = txtrecoveryLoginName;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root receives no parent layout parameters and is
        // attached nowhere.
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the layout root, not the parent, before
        // bind inspects it. Any parent given here only provides layout parameters.
        View root = inflater.inflate(R.layout.activity_reset_password, parent, false);
        // When attachToParent is true, parent must be non-null, or addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityResetPasswordBinding bind(@NonNull View rootView) {
        // Lookups run from btnrecov_cancel to txtrecoveryLoginName, and id is reassigned before
        // each one. The failure path therefore names the first view missing in this order, even if
        // later ones are also missing. For example, if llrecoverOTP is absent, the six checks
        // before it pass, id becomes R.id.llrecoverOTP, and nothing after it is looked up.
        int id = R.id.btnrecov_cancel;
        // Local names such as btnCancel, btnOk, btnResetCancel and btnResetOk differ from the
        // fields they fill. The constructor call below matches them only by position.
        Button btnCancel = (Button) rootView.findViewById(id);
        if (btnCancel != null) {
            id = R.id.btnrecov_ok;
            Button btnOk = (Button) rootView.findViewById(id);
            if (btnOk != null) {
                id = R.id.btnreset_cancel;
                Button btnResetCancel = (Button) rootView.findViewById(id);
                if (btnResetCancel != null) {
                    id = R.id.btnreset_ok;
                    Button btnResetOk = (Button) rootView.findViewById(id);
                    if (btnResetOk != null) {
                        id = R.id.ilrecoverEmail;
                        TextInputLayout ilrecoverEmail = (TextInputLayout) rootView.findViewById(id);
                        if (ilrecoverEmail != null) {
                            id = R.id.ilrecoverMobile;
                            TextInputLayout ilrecoverMobile = (TextInputLayout) rootView.findViewById(id);
                            if (ilrecoverMobile != null) {
                                id = R.id.llrecoverOTP;
                                LinearLayout llrecoverOTP = (LinearLayout) rootView.findViewById(id);
                                if (llrecoverOTP != null) {
                                    id = R.id.llrecoveroptions;
                                    LinearLayout llrecoveroptions = (LinearLayout) rootView.findViewById(id);
                                    if (llrecoveroptions != null) {
                                        id = R.id.recoverySpinner;
                                        Spinner recoverySpinner = (Spinner) rootView.findViewById(id);
                                        if (recoverySpinner != null) {
                                            id = R.id.txtrecoverEmail;
                                            EditText txtrecoverEmail = (EditText) rootView.findViewById(id);
                                            if (txtrecoverEmail != null) {
                                                id = R.id.txtrecoverMobile;
                                                EditText txtrecoverMobile = (EditText) rootView.findViewById(id);
                                                if (txtrecoverMobile != null) {
                                                    id = R.id.txtrecoverOTP;
                                                    EditText txtrecoverOTP = (EditText) rootView.findViewById(id);
                                                    if (txtrecoverOTP != null) {
                                                        id = R.id.txtrecoverpassword;
                                                        EditText txtrecoverpassword = (EditText) rootView.findViewById(id);
                                                        if (txtrecoverpassword != null) {
                                                            id = R.id.txtrecoverpasswrenter;
                                                            EditText txtrecoverpasswrenter = (EditText) rootView.findViewById(id);
                                                            if (txtrecoverpasswrenter != null) {
                                                                id = R.id.txtrecoveryLoginName;
                                                                EditText txtrecoveryLoginName = (EditText) rootView.findViewById(id);
                                                                if (txtrecoveryLoginName != null) {
                                                                    // The cast runs only after all fifteen lookups
                                                                    // succeed, so a root that is not a ConstraintLayout
                                                                    // fails with ClassCastException, not with the
                                                                    // missing-view message.
                                                                    return new ActivityResetPasswordBinding((ConstraintLayout) rootView, btnCancel, btnOk, btnResetCancel, btnResetOk, ilrecoverEmail, ilrecoverMobile, llrecoverOTP, llrecoveroptions, recoverySpinner, txtrecoverEmail, txtrecoverMobile, txtrecoverOTP, txtrecoverpassword, txtrecoverpasswrenter, txtrecoveryLoginName);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the numeric ID held
        // in id into a name of the form package:id/entry, and the NullPointerException carries
        // that name so the failure shows which view the inflated layout lacked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
