/*
 * Lookup for a field that adds one call, passing the field id and "1" to UpdateMesssage on the
 * DBMessage instance from GetInstance(null).
 */
package com.rendatec.imobs.core.data.lookup;

import android.content.Context;

import com.rendatec.imobs.core.database.DBMessage;

public class IMobi_MessageLookup extends IMobi_lookup {

    public IMobi_MessageLookup(Context context, String pFieldId) {
        super(context, pFieldId);
    }
    public void UpdateMessageStatus(String fieldId) {
        DBMessage dbMessage=  DBMessage.GetInstance(null);
        dbMessage.UpdateMesssage(fieldId,"1");
    }


}
