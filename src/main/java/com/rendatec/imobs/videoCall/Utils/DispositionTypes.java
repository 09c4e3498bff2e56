package com.rendatec.imobs.videoCall.Utils;

/**
 * Call states posted to the call server as "disposition" and read back by VideoCallService's
 * polling (2 busy, 3 ringing, 4 accepted, 5 rejected).
 */
public enum DispositionTypes {
    CALLING(1),
    BUSY(2),
    RINGING(3),
    ACCEPT(4),
    REJECT(5),
    JOINED(6);

    private final int id;

    DispositionTypes(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
