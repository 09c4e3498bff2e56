/*
 * Serializable record of one push message: header, time, text, sender, and read and flash flags,
 * all held as strings.
 */
package com.rendatec.imobs.core.notification.gcm;

import java.io.Serializable;

public class GcmMessage implements Serializable {

    /**
     * Fixed so serialized instances stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = -9040534587634429351L;

    private String mHeader;

    private String mTime;

    private String mMessage;

    private String mSenderId;

    private String mHasRead;
    private String misFlash;

    public GcmMessage() {
        super();
        // A new message starts unread, marked by the string "0".
        mHasRead = "0";
    }

    public String getisFlash() {
        return misFlash;
    }

    public String getmHasRead() {
        return mHasRead;
    }

    public String getmHeader() {
        return mHeader;
    }

    public String getmMessage() {
        return mMessage;
    }

    public String getmSenderId() {
        return mSenderId;
    }

    public String getmTime() {
        return mTime;
    }

    public void setisFlash(String isFlash) {
        misFlash = isFlash;
    }

    public void setmHasRead(String mHasRead) {
        this.mHasRead = mHasRead;
    }

    public void setmHeader(String mHeader) {
        this.mHeader = mHeader;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setmSenderId(String mSenderId) {
        this.mSenderId = mSenderId;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }
}
