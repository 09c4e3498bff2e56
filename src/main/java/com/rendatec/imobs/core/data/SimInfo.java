/*
 * Holds the details of one SIM subscription as plain values: slot index, carrier name, number,
 * MCC, MNC, data roaming setting, ICC id and an IMEI. A constructor fills them, one of them by
 * copying from an Android SubscriptionInfo, or the setters do, and the getters return the stored
 * values unchanged.
 */
package com.rendatec.imobs.core.data;

import android.telephony.SubscriptionInfo;

public class SimInfo {
    private String dataRoaming;
    private String SimName;
    private String Mcc;
    private String Mnc;
    private String SimNumber;
    private int SlotIndex;
    /**
     * Only setImei assigns this; neither constructor does, so it stays null unless set.
     */
    private String imei;
    private String simid;

    public SimInfo() {
    }
    /**
     * Leaves MCC, MNC, roaming, ICC id and IMEI null. The name is cast, so simname must be a
     * String instance or a ClassCastException is thrown.
     */
    public SimInfo(int slotIndex, CharSequence simname, String simnumber) {
        this.SlotIndex = slotIndex;
        this.SimName = (String) simname;
        this.SimNumber = simnumber;
    }
    /**
     * Integer values become decimal text, e.g. an MCC of 310 becomes "310" and a roaming setting
     * of 0 becomes "0". The carrier name cast also needs a String instance.
     */
    public SimInfo(SubscriptionInfo subscriptionInfo) {
        this.SlotIndex = subscriptionInfo.getSimSlotIndex();
        this.SimName = (String) subscriptionInfo.getCarrierName();
        this.SimNumber = subscriptionInfo.getNumber();
        this.Mcc = String.valueOf(subscriptionInfo.getMcc());
        this.Mnc = String.valueOf(subscriptionInfo.getMnc());
        this.dataRoaming = String.valueOf(subscriptionInfo.getDataRoaming());
        this.simid = subscriptionInfo.getIccId();
    }

    public String getDataRoaming() {
        return this.dataRoaming;
    }

    public String getImei() {
        return this.imei;
    }

    public String getMcc() {
        return this.Mcc;
    }

    public String getMnc() {
        return this.Mnc;
    }

    public String getSimName() {
        return this.SimName;
    }

    public String getSimNumber() {
        return this.SimNumber;
    }

    public String getSimid() {
        return this.simid;
    }

    public int getSlotIndex() {
        return this.SlotIndex;
    }

    public void setDataRoaming(String str) {
        this.dataRoaming = str;
    }

    public void setImei(String str) {
        this.imei = str;
    }

    public void setMcc(String str) {
        this.Mcc = str;
    }

    public void setMnc(String str) {
        this.Mnc = str;
    }

    public void setSimName(String simName) {
        this.SimName = simName;
    }

    public void setSimNumber(String simNumber) {
        this.SimNumber = simNumber;
    }

    public void setSimid(String simid) {
        this.simid = simid;
    }

    public void setSlotIndex(int slotIndex) {
        this.SlotIndex = slotIndex;
    }
}
