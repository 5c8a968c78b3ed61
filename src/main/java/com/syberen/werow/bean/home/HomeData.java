/*
 * Holds one user's home-screen summary as text: totals, maximum distance, rank, percentage beaten,
 * avatar, machine and gap. Every field is a String reached through a plain getter and setter with
 * no parsing or checks, so numeric values stay as text, any conversion is left to callers, and
 * fields never set read as null. Nothing ties one field to another, so they can be filled in any
 * order.
 */
package com.syberen.werow.bean.home;

public class HomeData {
    private String userId;
    private String totalNum;
    private String title;
    private String maskName;
    private String maxKm;//最大距离
    private String uIco;//头像
    private String machine;
    private String per;//超越百分比
    private String totalKm;//总距离
    private String rankNum;//排名
    private String totalMs;//总时间
    private String gap;

    public String getMachine() {
        return machine;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public String getMaxKm() {
        return maxKm;
    }

    public void setMaxKm(String maxKm) {
        this.maxKm = maxKm;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * The accessor names keep the field's lowercase u, as getuIco and setuIco rather than getUIco,
     * so anything that maps properties by accessor name must use this spelling.
     */
    public String getuIco() {
        return uIco;
    }

    public void setuIco(String uIco) {
        this.uIco = uIco;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMaskName() {
        return maskName;
    }

    public void setMaskName(String maskName) {
        this.maskName = maskName;
    }

    public String getPer() {
        return per;
    }

    public void setPer(String per) {
        this.per = per;
    }

    public String getRankNum() {
        return rankNum;
    }

    public void setRankNum(String rankNum) {
        this.rankNum = rankNum;
    }

    public String getTotalKm() {
        return totalKm;
    }

    public void setTotalKm(String totalKm) {
        this.totalKm = totalKm;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTotalMs() {
        return totalMs;
    }

    public void setTotalMs(String totalMs) {
        this.totalMs = totalMs;
    }

    public String getGap() {
        return gap;
    }

    public void setGap(String gap) {
        this.gap = gap;
    }
}
