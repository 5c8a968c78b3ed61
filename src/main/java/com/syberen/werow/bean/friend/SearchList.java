/*
 * Holds one search result as eight String fields with plain accessors, including running totals
 * and several name and id fields. Nothing is converted, so totalKm, totalMs and totalNum need
 * parsing before any arithmetic or numeric sorting.
 */
package com.syberen.werow.bean.friend;

public class SearchList {

	/**
	 * 累计划行距离
	 */
	private String totalKm;
	/**
	 * 累计划行时长
	 */
	private String totalMs;
	/**
	 * 用户id
	 */
	private String userId;

	/**
	 * uName and uMaskName are separate fields, and so are userId above and uId below. Setting one
	 * field of such a pair never updates the other.
	 */
	private String uName;
	private String totalNum;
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

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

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

	public String getTotalMs() {
		return totalMs;
	}

	public void setTotalMs(String totalMs) {
		this.totalMs = totalMs;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
}
