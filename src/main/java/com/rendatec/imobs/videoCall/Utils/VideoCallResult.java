package com.rendatec.imobs.videoCall.Utils;

/**
 * EventBus event posted by CallActivity when a call ends. The times are epoch milliseconds as
 * text (start is empty when this device never joined); the fields name the form fields that
 * receive them.
 */
public class VideoCallResult {

    private final String startTime;
    private final String endTime;
    private final String startField;
    private final String endField;

    public VideoCallResult(String startTime, String endTime, String startField, String endField) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.startField = startField;
        this.endField = endField;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartField() {
        return startField;
    }

    public String getEndField() {
        return endField;
    }
}
