/*
 * Shows a RatingBar that takes whole stars, under a caption label, with an optional check box for
 * type "5". build() lays the label across the top, then calls createView() and places the bar in a
 * LinearLayout 28 dp below the top. createView() sets the star count from the "count" attribute
 * and applies the control's default value before attaching the listener. That listener stores the
 * rating as text on the control, runs executeOnChange and, unless isDefaultValue is set, calls the
 * field handler. Values arrive as strings and are parsed as floats.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;

@SuppressLint("NewApi")
public class IMobi_RatingCtrl extends IMobi_control {

    /**
     * Created in createView(); SetValue and SetEnabled need it to exist.
     */
    private RatingBar mRatingBar;


    /**
     * One-shot flag: while set, the next rating change skips the field handler and clears it.
     */
    public boolean isDefaultValue = false;
    private IMFieldOnChangeHandler mimFieldOnChangeHandler;

    public IMobi_RatingCtrl(Screenbase screen, String type, NamedNodeMap attributes, String info, String caption,
                            String fieldName, String fieldValue, IMobiCtrl ctrl, FormData formData,
                            HashMap<String, String> values, HashMap<String, IMobiCtrl> controls,
                            ArrayList<Lookup> mItems, IMFieldOnChangeHandler mimFieldOnChangeHandler) {


        super(screen, type, attributes, info, caption, fieldName, fieldValue, ctrl, formData, values, controls);
        this.mimFieldOnChangeHandler = mimFieldOnChangeHandler;
    }


    private void SetValue(String value) {

        float mrating = 0f;


        try {

            // "3" gives 3.0; a non-numeric or null value throws inside the try, is printed, and
            // leaves the rating unchanged.
            mrating = Float.parseFloat(value);
            mRatingBar.setRating(mrating);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SetEnabled(boolean val) {
        mRatingBar.setEnabled(val);
    }

    @Override
    public void SetField(String val) {
        // The flag is cleared first so a rating change caused by SetField reaches the field
        // handler.
        isDefaultValue = false;
        SetValue(val);

    }


    @Override
    protected void build() {

        final RelativeLayout mRelative = new RelativeLayout(screen);

        final CheckBox cb = (type.equals("5")) ? createCheckBox(mRelative) : null;
        int lboffset = (type.equals("5")) ? 30 : 5;
        // Lable Field Positioning
        int p = utility.dpToPx(5, screen);
        mRelative.setPadding(p, 0, p, 0);
        TextView label = createLabel(getmIMobiCtrl(), mRelative, caption, lboffset, type, info,
                LayoutParams.WRAP_CONTENT, true, values);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // These full-width params replace whatever createLabel set on the label.
        label.setLayoutParams(params2);

        if (cb != null) {
            cb.bringToFront();
        }

        final View input = createView();
        final View[] list = {cb, label, input};


        LinearLayout pale = new LinearLayout(screen);
        RelativeLayout.LayoutParams lt = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        pale.setLayoutParams(lt);
        // The margin is set on the params already attached to the layout; the 28 dp leaves room
        // for the label above the bar.
        lt.setMargins(0, utility.dpToPx(28, screen), 0, 0);
        pale.setPadding(0, utility.dpToPx(2, screen) * -1, 0, 0);
        pale.addView(input);
        mRelative.addView(pale);

        getmIMobiCtrl().setCtrl(list);
        getmIMobiCtrl().setPCtrl(mRelative);

    }


    @Override
    protected View createView() {

        mRatingBar = new RatingBar(screen, null);

        LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int rh = utility.dpToPx(10, screen);

        mRatingBar.setLayoutParams(mparams);
        mRatingBar.setPadding(0, rh, 0, 0);

        mRatingBar.setIsIndicator(false);


        // A step of 1 restricts the bar to whole stars.
        mRatingBar.setStepSize(1.0f);

        // The "count" attribute sets the number of stars, 5 when absent; a non-numeric value
        // throws NumberFormatException.
        int noofstars = (attributes.getNamedItem("count") != null) ? Integer.parseInt(attributes.getNamedItem("count").getNodeValue()) : 5;
        mRatingBar.setNumStars(noofstars);

        // The default is applied before the listener is attached, so it fires nothing; the flag
        // is therefore cleared right after the default is applied.
        if ((getmIMobiCtrl().getDefaultValue() != null && getmIMobiCtrl().getDefaultValue().length() > 0)) {
            Log.d("TEST_S", "Rating Def Value Loading");

            isDefaultValue = true;
            SetValue(getmIMobiCtrl().getDefaultValue());
            isDefaultValue = false;
        }

        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float curRating, boolean fromUser) {

                // The rating is stored as float text, so four stars become "4.0".
                ctrl.setSelectedValue(String.valueOf(curRating));
                executeOnChange(getmIMobiCtrl(), String.valueOf(curRating));


                // When the flag is set, this change skips the handler and clears the flag, so only
                // the next change reaches the handler.
                if (!isDefaultValue) {
                    if (mimFieldOnChangeHandler != null)
                        mimFieldOnChangeHandler.HandleOnChange(ctrl.getFormid(), ctrl.getInstance(),
                                ctrl.getFieldId(), String.valueOf(curRating));

                } else {
                    isDefaultValue = false;
                }


            }
        });

        return mRatingBar;
    }


}
