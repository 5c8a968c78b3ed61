/*
 * Plain holder in which every field is a String and null until set, so the numeric ones must be
 * parsed by whoever shows them.
 */
package com.syberen.werow.bean.center;

/**
 * 个人中心: head, name, id and level of the signed-in user. gap is the distance (km) to the next
 * level, title the current level's name, per the progress within the level as a fraction 0–1.
 */
public class CenterData {
    private String uIco;
    private String maskName;
    private String userId;
    /**
     * Held as text, so a value such as "12.5" has to be converted before any arithmetic.
     */
    private String gap;
    private String title;
    /**
     * Also text; nothing here checks that it is numeric or inside 0–1.
     */
    private String per;

    public String getuIco() {
        return uIco;
    }

    public void setuIco(String uIco) {
        this.uIco = uIco;
    }

    public String getMaskName() {
        return maskName;
    }

    public void setMaskName(String maskName) {
        this.maskName = maskName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGap() {
        return gap;
    }

    public void setGap(String gap) {
        this.gap = gap;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPer() {
        return per;
    }

    public void setPer(String per) {
        this.per = per;
    }
}
