/*
 * Holds one list row as five String fields: sortLetters plus a user's totalKm, uIco, uId and
 * uMaskName. No code here computes sortLetters from the name, so whoever builds the row must set
 * it, or it stays null.
 */
package com.syberen.werow.bean.friend;

public class SortModel {

	private String sortLetters; // 显示数据拼音的首字母

	/**
	 * 累计划行距离
	 */
	private String totalKm;


	/**
	 * 用户头像
	 */
	private String uIco;
	/**
	 * 用户id
	 */
	private String uId;
	/**
	 * 马斯克名字
	 */
	private String uMaskName;


    public String getuIco() {
        return uIco;
    }

    public void setuIco(String uIco) {
        this.uIco = uIco;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getuMaskName() {
        return uMaskName;
    }

    public void setuMaskName(String uMaskName) {
        this.uMaskName = uMaskName;
    }

    public String getTotalKm() {
        return totalKm;
    }

    public void setTotalKm(String totalKm) {
        this.totalKm = totalKm;
    }

    /**
     * sortLetters is stored apart from uMaskName, so changing the name does not refresh it.
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
