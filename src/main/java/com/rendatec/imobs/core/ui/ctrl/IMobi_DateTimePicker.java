/*
 * Shows a dialog with a date picker and a time picker, seeded from a text value, and returns the
 * chosen value as text to one registered handler. The data type picks the pattern: 6 gives
 * dd/MM/yyyy HH:mm:ss, 5 gives dd/MM/yyyy and 8 gives MM/yyyy. For 5 and 8 the time picker is
 * hidden, and for 8 the day spinner is hidden too. The picker listeners keep year, month, day,
 * hour and minute in fields and refresh the title; Set formats those fields, Clear sends an empty
 * string and Cancel sends nothing. The constructor runs the whole setup, so the handler may be
 * attached after show().
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.rendatec.imobs.core.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IMobi_DateTimePicker extends Dialog {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button btnSet, btnCancel, btnClear;

    /**
     * Current selection; the month is zero-based, as in Calendar and DatePicker.
     */
    private int mYear, mMonth, mDate, mHour, mMinute;
    private String mDateString = "";
    /**
     * 6, 5 or 8 select an output pattern; any other value gives an empty string from Set and an
     * empty title after a change.
     */
    private int mdataType = 0;
    private View mRefView;

    private OnDateChangeClickHandler mOnDateChangeClickHandler;

    /**
     * Static formatters shared by every picker; GetDate accepts the same patterns, so text this
     * dialog writes reopens at the value it holds.
     */
    public static final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public static final SimpleDateFormat hourMonthFormat = new SimpleDateFormat("MM/yyyy");

    public IMobi_DateTimePicker(Context context, String dateString, View refView,
                                int dataType) {
        super(context);
        // The layout must be set before initialize, which looks up the buttons and pickers in it.
        setContentView(R.layout.imobidatetime);
        this.mDateString = dateString;
        this.mRefView = refView;
        this.mdataType = dataType;
        initialize();
    }

    /**
     * Tries the full pattern first, then the pattern for the data type: MM/yyyy for 8, dd/MM/yyyy
     * otherwise. Text in dd/MM/yyyy form fails the first pattern for lack of a time and then
     * parses at midnight. If both patterns fail, the date stays at the current moment.
     */
    private Date GetDate(String s) {
        Date date = new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try{
            date = sdf.parse(s);
        }catch(Exception e) {
            String pattern = mdataType == 8 ? "MM/yyyy" : "dd/MM/yyyy";
            try {
                date = new SimpleDateFormat(pattern).parse(s);
            } catch (Exception e2) {}
        }
        return date;
    }

    // For month/year selection, hides the date picker's day spinner via reflection
    private void SetDataType(int dataType)
    {
        // Only type 8 names a field; for other types the day spinner is left alone. The lookup
        // scans the fields declared by the picker's runtime class, and any failure is swallowed,
        // which leaves the day spinner visible.
        try {
            String fieldName = "";
            if(dataType == 8)
                fieldName = "mDaySpinner";
            if(!fieldName.isEmpty()) {
                Field[] datePickerDialogFields = datePicker.getClass().getDeclaredFields();
                for (Field datePickerDialogField : datePickerDialogFields) {
                    if (datePickerDialogField.getName().equals(fieldName)) {
                        datePickerDialogField.setAccessible(true);
                        View mdayView = (View) datePickerDialogField.get(datePicker);
                        mdayView.setVisibility(View.GONE);
                    }
                }
            }
        } catch( Exception ex ) {
        }
    }

    private void ShowTitle() {
        String selectedDate = "";
        Calendar dateTime = Calendar.getInstance();
        // Seconds are zeroed; the millisecond from getInstance stays, but none of the patterns
        // shows it.
        dateTime.set(mYear, mMonth, mDate, mHour, mMinute, 0);
        if(mdataType == 6) {
            selectedDate = format.format(dateTime.getTime());
        }else if(mdataType == 5){
            selectedDate = dateFormat.format(dateTime.getTime());
        } else if(mdataType == 8){
            selectedDate = hourMonthFormat.format(dateTime.getTime());
        }
        setTitle(selectedDate);
    }

    private void initialize() {
        Date dt = GetDate(mDateString);
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dt.getTime());
        // The first title always uses the full date-time pattern, whatever the type, until a
        // picker change calls ShowTitle.
        setTitle(format.format(c.getTime()));

        btnSet = (Button) findViewById(R.id.btnSetDateTime);
        btnCancel = (Button) findViewById(R.id.btnCancelDateTime);
        btnClear = (Button) findViewById(R.id.btnClear);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);

        // Types 5 and 8 hide the time picker, but Set still reads it; their patterns drop the
        // time, so its value never shows.
        if(mdataType != 6) {
            timePicker.setVisibility(View.GONE);
        }

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDate = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        SetDataType(mdataType);
        datePicker.init(mYear, mMonth, mDate, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker arg0, int year, int month, int date) {
                mYear = year;
                mMonth = month;
                mDate = date;
                ShowTitle();
            }
        });

        // Seeded before the time listener is attached, so these calls do not trigger ShowTitle and
        // the first title stays as set.
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
                ShowTitle();
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no handler, Set only closes the dialog and the chosen value goes nowhere.
                if (mOnDateChangeClickHandler != null) {
                    // Hour and minute are read again from the picker, so the time on screen counts
                    // even if no change callback fired.
                    mHour = timePicker.getCurrentHour();
                    mMinute = timePicker.getCurrentMinute();
                    String dateString = "";
                    Calendar dateTime = Calendar.getInstance();
                    // Month index 2 is March, so for type 5 day 7 formats as 07/03/ followed by
                    // the year.
                    dateTime.set(mYear, mMonth, mDate, mHour, mMinute, 0);
                    if(mdataType == 6) {
                        dateString = format.format(dateTime.getTime());
                    }else if(mdataType == 5){
                        dateString = dateFormat.format(dateTime.getTime());
                    } else if(mdataType == 8){
                        dateString = hourMonthFormat.format(dateTime.getTime());
                    }
                    mOnDateChangeClickHandler.onChange(mRefView, dateString);
                }
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Clear hands the handler an empty string, which the date controls write as both the
        // button text and the stored value.
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnDateChangeClickHandler != null) {
                    mOnDateChangeClickHandler.onChange(mRefView, "");
                }
                dismiss();
            }
        });

    }

    public void setDateChangeClickHandler(OnDateChangeClickHandler click) {
        mOnDateChangeClickHandler = click;
    }

    /**
     * Receives the refView given to the constructor, so the caller can find its button and the
     * button's tag.
     */
    public interface OnDateChangeClickHandler {
        public abstract void onChange(View v, String dateString);
    }

}
