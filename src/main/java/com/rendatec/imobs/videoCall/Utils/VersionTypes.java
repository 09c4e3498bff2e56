package com.rendatec.imobs.videoCall.Utils;

/**
 * Call protocol version sent as "version" to the call server and as "video_call_current_version"
 * in the FCM data. Callers of the first version send no video_call_extra_data and are detected by
 * IMobiFCMService instead.
 */
public enum VersionTypes {
    CURRENT_VERSION(2);

    private final int id;

    VersionTypes(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
