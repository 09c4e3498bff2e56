/*
 * Renders each Lookup as a list row built from a text template. getView fills in [NAME], [ID],
 * [DISTANCE] and every lookup attribute, builds a view from the result with UIBuilder, and adds
 * that view to the row's layout_lookup container. With geofencing on, the lookup's enabled flag
 * picks bold black or grey text; otherwise the text is black. getCount and getView both read
 * mData, which setmData can replace.
 */
package com.rendatec.imobs.core.data;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.UIBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IMobiLookupAdapter extends ArrayAdapter<Lookup> {


    private String mtemplate;
    private List<Lookup> mData;
    private int mResourceId;
    private AppBase mAppbase;
    private boolean mismGeoFenced=false;


    public IMobiLookupAdapter(@NonNull AppBase appbase, int resource, @NonNull List<Lookup> objects, String template,boolean ismGeoFenced) {
        super(appbase.getApplicationContext(), resource, objects);
        mData=objects;
        mAppbase=appbase;
        mtemplate=template;
        mResourceId=resource;
        mismGeoFenced=ismGeoFenced;
    }

    /**
     * Replaces every [key] with that attribute's value, one attribute at a time. Values are cast
     * to CharSequence, and a key that does not appear in the text changes nothing.
     */
    private String ReplaceSettings(String text,Lookup lookup)
    {
        String replacedtext=text;
        Iterator it=lookup.getattributes().entrySet().iterator();

        while(it.hasNext())
        {
            Map.Entry attr=(Map.Entry)it.next();
            replacedtext=replacedtext.replace("[" + attr.getKey() + "]", (CharSequence) attr.getValue());
        }
        return replacedtext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }



    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        try
        {
            // A new row is inflated on every call, so the convertView passed in is not reused.
            convertView=mAppbase.getLayoutInflater().inflate(mResourceId,null,false);
            RelativeLayout mlayout=(RelativeLayout)convertView.findViewById(R.id.layout_lookup);
            Lookup lookup =getmData().get(position);
            String temp=mtemplate.replace("[NAME]", lookup.getName()).replace("[ID]", lookup.getId());
            String sdistance="";
            // Distances over 1000 are shown in km and the rest in metres, with two decimals.
            // Exactly 1000 falls into the metres branch, and -1 or anything lower shows --.
            if(lookup.getDistance()>1000)
                sdistance=String.format("%.2f",((lookup.getDistance())/1000))+" km";
            else if(lookup.getDistance()>-1) sdistance=String.format("%.2f",lookup.getDistance())+" mtrs";
            else sdistance="--";
            temp=temp.replace("[DISTANCE]", sdistance);
            // Every & is stripped from the template before attribute placeholders are filled, so &
            // inside attribute values survives.
            String responseString=ReplaceSettings(temp.replace("&",""),lookup);
            View view=new UIBuilder(mAppbase,null).Build(responseString,null, AttributeBuilder.ImLayout.RelativeLayout);
            // The lookup id must parse as an integer, because it names the text view inside the
            // built layout. A non-numeric id throws, the error is logged, and the inflated row is
            // returned without the built view.
            View mview=view.findViewById(Integer.parseInt(lookup.getId()));
            if(mview!=null)
            {
                if(mismGeoFenced && lookup.isEnabled())
                {
                    ((TextView)mview).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    ((TextView)mview).setTextColor(Color.BLACK);
                }
                else if(mismGeoFenced)
                {
                    ((TextView)mview).setTextColor(Color.GRAY);
                }
                else
                {
                    ((TextView)mview).setTextColor(Color.BLACK);
                }
            }
            mlayout.addView(view);
            convertView.setTag(lookup);
        }
        catch(Exception ex)
        {
            Logger.error(ex);
        }

        return convertView;
    }

    public List<Lookup> getmData() {
        return mData;
    }

    public void setmData(@NonNull List<Lookup> mData) {
        this.mData = mData;
    }


}
