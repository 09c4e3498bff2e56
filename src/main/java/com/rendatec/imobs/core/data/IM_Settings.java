/*
 * Holds registration and version settings in private fields with plain getters and setters and no
 * checks. Each setter stores its argument as given, null included. Until then the getters return
 * the defaults: an interval of 20, empty strings and a false SIM auth flag.
 */
package com.rendatec.imobs.core.data;

public class IM_Settings {
    private int mVersionCheckInterval=20;
    private String mRegisterScreen="";
    private String mLongCodeNumber="";
    private boolean issimauthenabled=false;
    private String simauthcontent="";
    private String regscreens="";

    public String getRegisterScreen(){
        return mRegisterScreen;
    }

    public String getRegscreens() {
        return regscreens;
    }

    public String getSimauthcontent() {
        return simauthcontent;
    }

    public int getVersionCheckInterval(){
        return mVersionCheckInterval;
    }

    public boolean getisIssimauthenabled() {
        return issimauthenabled;
    }

    public String getmLongCodeNumber() {
        return mLongCodeNumber;
    }

    public void setIssimauthenabled(boolean issimauthenabled) {
        this.issimauthenabled = issimauthenabled;
    }

    /**
     * regscreens is a separate field from mRegisterScreen, so this setter leaves
     * getRegisterScreen's value unchanged.
     */
    public void setRegScreens(String regscreens) {
        this.regscreens = regscreens;
    }

    public void setRegisterScreen(String mRegister_screen){
        this.mRegisterScreen=mRegister_screen;
    }

    public void setSimauthcontent(String simauthcontent) {
        this.simauthcontent = simauthcontent;
    }

    public void setVersionCheckInterval(int mInterval){
        this.mVersionCheckInterval=mInterval;
    }

    public void setmLongCodeNumber(String mLongCodeNumber) {
        this.mLongCodeNumber = mLongCodeNumber;
    }
}
