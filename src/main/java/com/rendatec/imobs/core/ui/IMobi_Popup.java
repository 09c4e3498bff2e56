/*
 * Shows a Screenbase screen as a rounded blue popup window that spans the width and fits its
 * content height. A refresh button, found in the window by resource id, asks for confirmation
 * before calling Refresh. Back does nothing while isMainScreen is set. Titles are drawn in white
 * into titleView. The options menu is never shown.
 */
package com.rendatec.imobs.core.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.transition.Explode;
import android.transition.Slide;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;

import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.WebCommandHandler;

public class IMobi_Popup extends Screenbase {

    private WebCommandHandler webCommandHandler;

    private void AddRefreshButton() {
        View decorView = getWindow().getDecorView();
        View rootView = decorView.getRootView();
        // The button is searched from the decor root. If the layout has no view with this id, no
        // refresh action is wired.
        AppCompatImageButton refresh = (AppCompatImageButton) rootView.findViewById(SystemResid.Refesh.getValue());
        if (refresh != null) {
            refresh.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_refresh));
            refresh.setBackgroundColor(getResources().getColor(R.color.titleBlue));
            refresh.setOnClickListener(v -> showRefreshConfirm(v));
        }
    }

    private void confirmRefresh(DialogInterface dialog, int which) {
        Refresh();
    }

    private void showRefreshConfirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by touching outside it, so the user must choose Yes,
        // which calls Refresh, or No, which cancels.
        builder.setMessage("Are you sure you want to refresh?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> confirmRefresh(dialog, which))
                .setNegativeButton("No", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    @Override
    public void onBackPressed() {
        if (!isMainScreen)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate sets up content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color
                    .parseColor("#1073C1")));
        }

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Slide());
            getWindow().setExitTransition(new Explode());
        }
        getWindow().setBackgroundDrawableResource(R.drawable.bg_rounded_blue);
        AddRefreshButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The platform displays the options menu only when this returns true, so returning false
        // keeps it hidden.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setTitle(CharSequence title) {
        try {
            Spannable text = new SpannableString(title);
            // The white colour spans the whole title, from index 0 to its length.
            text.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                    text.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // super.setTitle is not called, so only titleView changes. When titleView is null, the
            // title is dropped.
            TextView view = titleView;
            if (view != null)
                view.setText(text);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
