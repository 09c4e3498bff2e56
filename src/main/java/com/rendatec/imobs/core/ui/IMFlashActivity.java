/*
 * Shows flash messages one after another in a single activity. onCreate shows the message and
 * title taken from the launch intent. Later messages added through FlashMessage wait in a list.
 * Each call to finish shows the next waiting message instead of closing, so the activity closes
 * only once the list is empty. The public static mIMFlashActivity refers to the instance from
 * onStart until onStop or until the queue runs out.
 */
package com.rendatec.imobs.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.notification.gcm.GcmMessage;
import com.rendatec.imobs.core.utility;

import java.util.ArrayList;

public class IMFlashActivity extends Activity {

    public static IMFlashActivity mIMFlashActivity;

    ArrayList<GcmMessage> pendingMessages;

    public void FlashMessage(String senderId, String message){
        GcmMessage gcmMessage =new GcmMessage();
        gcmMessage.setmSenderId(senderId);
        gcmMessage.setmMessage(message);
        pendingMessages.add(gcmMessage);
    }

    public void ShowNext(){
        if(pendingMessages.size()>0){
            // Taking index 0 shows messages in the order FlashMessage queued them.
            GcmMessage gcmMessage = pendingMessages.remove(0);
           utility.ShowFlash(this,gcmMessage.getmSenderId(),gcmMessage.getmMessage());
        }
        else{
            // The static reference is cleared before closing, so nothing can queue onto an
            // activity that is finishing.
            mIMFlashActivity = null;
            super.finish();
        }

    }

    /**
     * finish only pops messages while any wait. For example, with two queued messages the first
     * two finish calls show them and the third closes the activity.
     */
    @Override
    public void finish() {
        ShowNext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.isExternalWindow = true;
        setContentView(R.layout.activity_imflash);
        // The list exists only from here on, so FlashMessage and ShowNext need onCreate to have
        // run first.
        pendingMessages = new ArrayList<>();
        Intent intent = getIntent();
        String msg = intent.getStringExtra("message");
        // The "title" extra is what ShowFlash receives as the sender.
        String sender = intent.getStringExtra("title");
        utility.ShowFlash(this,sender,msg);
    }

    @Override
    protected void onResume() {
        Utility.isExternalWindow = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        mIMFlashActivity = this;
        super.onStart();
    }

    @Override
    protected void onStop() {
        mIMFlashActivity = null;
        super.onStop();
    }
}
