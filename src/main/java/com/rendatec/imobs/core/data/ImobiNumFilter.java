/*
 * Rejects an edit to a numeric field unless the resulting text parses as a number within the
 * inclusive min and max given at construction.
 */
package com.rendatec.imobs.core.data;

import android.text.InputFilter;
import android.text.Spanned;

import com.rendatec.imobs.core.Log.Logger;

public class ImobiNumFilter implements InputFilter{

    private double mmin=0;
    private double mmax=0;
    public ImobiNumFilter(String min,String max)
    {
        mmin=Double.parseDouble(min);
        mmax=Double.parseDouble(max);
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try
        {
            // Builds the would-be text from dest before the edit, the new source slice, then dest
            // after it. Returning null keeps the edit; returning "" drops it, as does any parse
            // failure. For example, with min 0 and max 100, typing 5 after 10 gives 105, which is
            // dropped. Clearing the field yields text that does not parse, so that edit is dropped
            // too.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            double input=Double.parseDouble(result);
            if (input >= mmin && input <= mmax)
                return null;
        }
        catch (Exception ex)
        {
            Logger.Log(ex);
        }
        return "";
    }
}
