/*
 * Holds a user's profile as nine independent String fields with plain getters and setters. Nothing
 * here is parsed, validated or derived, so uWeight, uHight, uBirthday and uSex stay as raw text
 * that any caller must convert itself. A field that was never set reads as null.
 */
package com.syberen.werow.bean.center;

/**
 * 个人信息
 *
 */
public class PersonInfoData {
    private String uWeight;
    private String uBirthday;
    private String uIco;
    private String usrId;
    private String uSex;
    private String uAdd;
    private String uHight;
    private String uMaskName;
    private String phone;

    /**
     * The lower-case u after get follows JavaBeans naming for the property uWeight. Renaming this
     * method to getUWeight would change the property name to UWeight, so the other u-prefixed
     * accessors keep the same form.
     */
    public String getuWeight() {
        return uWeight;
    }

    public void setuWeight(String uWeight) {
        this.uWeight = uWeight;
    }

    public String getuBirthday() {
        return uBirthday;
    }

    public void setuBirthday(String uBirthday) {
        this.uBirthday = uBirthday;
    }

    public String getuIco() {
        return uIco;
    }

    public void setuIco(String uIco) {
        this.uIco = uIco;
    }

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public String getuSex() {
        return uSex;
    }

    public void setuSex(String uSex) {
        this.uSex = uSex;
    }

    public String getuAdd() {
        return uAdd;
    }

    public void setuAdd(String uAdd) {
        this.uAdd = uAdd;
    }

    public String getuHight() {
        return uHight;
    }

    public void setuHight(String uHight) {
        this.uHight = uHight;
    }

    public String getuMaskName() {
        return uMaskName;
    }

    public void setuMaskName(String uMaskName) {
        this.uMaskName = uMaskName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
