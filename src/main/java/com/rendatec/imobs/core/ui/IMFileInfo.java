package com.rendatec.imobs.core.ui;

import java.util.Date;

/**
 * One stored settings file as listed by FileManager: its type and id (from the file name prefix),
 * its name and modification time, and its content, either as an object (Mobject) or as text
 * (Settings).
 */
public class IMFileInfo {
    private String Type;
    private String Id;
    private String mFileName;
    private Date LastModified;
    private Object Mobject;
    private String Settings;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public Date getLastModified() {
        return LastModified;
    }

    public void setLastModified(Date lastModified) {
        LastModified = lastModified;
    }

    public Object getMobject() {
        return Mobject;
    }

    public void setMobject(Object mobject) {
        Mobject = mobject;
    }

    public String getSettings() {
        return Settings;
    }

    public void setSettings(String settings) {
        Settings = settings;
    }
}
