/*
 * Carries six strings describing one image save, as a holder with getters and setters only.
 * Nothing is checked or derived: every field starts null, and each setter stores what it is given.
 * A reader must therefore handle null for any value the caller never set.
 */
package com.rendatec.imobs.core.data;

public class ImageSaveArgs {
    private String instance;
    public String getInstance() {
        return instance;
    }
    public void setInstance(String instance) {
        this.instance = instance;
    }
    public String getFieldid() {
        return fieldid;
    }
    public void setFieldid(String fieldid) {
        this.fieldid = fieldid;
    }
    public String getFieldAttributes() {
        return fieldAttributes;
    }
    public void setFieldAttributes(String fieldAttributes) {
        this.fieldAttributes = fieldAttributes;
    }
    public String getFormid() {
        return formid;
    }
    public void setFormid(String formid) {
        this.formid = formid;
    }
    public String getPrefix() {
        return prefix;
    }
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    public String getImageQid() {
        return imageQid;
    }
    public void setImageQid(String imageQid) {
        this.imageQid = imageQid;
    }

    private String fieldid;
    private String fieldAttributes;
    private String formid;
    private String prefix;
    private String imageQid;

}
