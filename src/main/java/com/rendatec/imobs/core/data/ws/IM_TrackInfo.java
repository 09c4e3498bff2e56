package com.rendatec.imobs.core.data.ws;

import java.io.Serializable;

/**
 * State of a running route track, saved to the "imtrack" file so a restarted app can resume it
 * and queued for upload by SaveManager.
 */
public class IM_TrackInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int RefId;
    private int TrackType;
    private int ChainageNo;
    private int Distance;
    /**
     * 1 while the track is paused, else 0.
     */
    private int mPaused;
    private long mMasterId;
    private String Muid;
    private String mSeqId;
    private double LastLat;
    private double LastLng;

    public int getRefId() {
        return RefId;
    }

    public void setRefId(int refId) {
        RefId = refId;
    }

    public int getTrackType() {
        return TrackType;
    }

    public void setTrackType(int trackType) {
        TrackType = trackType;
    }

    public int getChainageNo() {
        return ChainageNo;
    }

    public void setChainageNo(int chainageNo) {
        ChainageNo = chainageNo;
    }

    public int getDistance() {
        return Distance;
    }

    public void setDistance(int distance) {
        Distance = distance;
    }

    public int getmPaused() {
        return mPaused;
    }

    public void setmPaused(int mPaused) {
        this.mPaused = mPaused;
    }

    public long getmMasterId() {
        return mMasterId;
    }

    public void setmMasterId(long mMasterId) {
        this.mMasterId = mMasterId;
    }

    public String getMuid() {
        return Muid;
    }

    public void setMuid(String muid) {
        Muid = muid;
    }

    public String getmSeqId() {
        return mSeqId;
    }

    public void setmSeqId(String mSeqId) {
        this.mSeqId = mSeqId;
    }

    public double getLastLat() {
        return LastLat;
    }

    public void setLastLat(double lastLat) {
        LastLat = lastLat;
    }

    public double getLastLng() {
        return LastLng;
    }

    public void setLastLng(double lastLng) {
        LastLng = lastLng;
    }
}
