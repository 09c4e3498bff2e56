package com.rendatec.imobs.core.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.commandhandlers.SMSCommandHandler;

/**
 * Receiver for SMS_RECEIVED: every message body goes to SMSCommandHandler, which runs the
 * "[code,args]" commands it carries and ignores other text.
 */
public class SMSListener extends BroadcastReceiver implements OnSMSEventListener {
    private static SMSListener mSMSListener;

    public static SMSListener GetInstance() {
        if (mSMSListener == null)
            mSMSListener = new SMSListener();
        return mSMSListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            onSMSReceived(context, Telephony.Sms.Intents.getMessagesFromIntent(intent));
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    @Override
    public void onSMSReceived(Context context, SmsMessage[] messages) {
        for (SmsMessage message : messages)
            onSMSRetrieved(message.getMessageBody());
    }

    @Override
    public void onSMSRetrieved(String messageBody) {
        SMSCommandHandler.GetInstance().HandleCommand(messageBody);
    }
}
