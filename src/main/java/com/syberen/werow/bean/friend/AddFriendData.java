/*
 * Carries one entry of the list held by AddFriendResponse as five String fields with plain
 * accessors. totalKm stays text, so any sorting or arithmetic on it needs parsing first.
 */
package com.syberen.werow.bean.friend;

public class AddFriendData {
	/**
	 * 头像
	 */
	private String uIco;
	/**
	 * 用户ID
	 */
	private String uId;
	/**
	 * 名字
	 */
	private String uMaskName;
	/**
	 * 所有距离
	 */
	private String totalKm;
	/**
	 * 首字母
	 */
	private String fisrtWord;

	/**
	 * These accessor names keep the field's spelling fisrtWord, so the field and both methods must
	 * be renamed together.
	 */
	public String getFisrtWord() {
		return fisrtWord;
	}

	public void setFisrtWord(String fisrtWord) {
		this.fisrtWord = fisrtWord;
	}

	public String getTotalKm() {
		return totalKm;
	}

	public void setTotalKm(String totalKm) {
		this.totalKm = totalKm;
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
}
