package com.rendatec.imobs.core.sms;

import android.content.Context;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS: the raw messages of one delivery, or the text of a message read
 * through the SMS retriever.
 */
public interface OnSMSEventListener {
    void onSMSReceived(Context context, SmsMessage[] messages);

    void onSMSRetrieved(String messageBody);
}
