/*
 * Holds one user's detail view as ten String fields with plain accessors. They combine identity,
 * totals, single-trip bests, rowName, title and the isAddFriend flag. All values stay as text, so
 * the totals and bests must be parsed before use, and isAddFriend holds its digit as a String, not
 * a boolean.
 */
package com.syberen.werow.bean.friend;

public class FriendDetailData {
	/**
	 * 名字
	 */
	private String uMaskName;
	/**
	 * 排位
	 */
	private String rowName;
	/**
	 * 总公里数
	 */
	private String uTotalKm;
	/**
	 * 总时间
	 */
	private String uTotalMs;
	/**
	 * 头像
	 */
	private String uIco;
	/**
	 * 单次最远距离
	 */
	private String maxKm;
	/**
	 * 单次最远时间
	 */
	private String maxMs;
	/**
	 * uId
	 */
	private String userId;
	/**
	 * 勋章
	 */
	private String title;

	/**
	 * 是否加入我的好友列表， 0：不加入 1：已经加入
	 */
	private String isAddFriend;

	public String getMaxKm() {
		return maxKm;
	}

	public void setMaxKm(String maxKm) {
		this.maxKm = maxKm;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMaxMs() {
		return maxMs;
	}

	public void setMaxMs(String maxMs) {
		this.maxMs = maxMs;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRowName() {
		return rowName;
	}

	public void setRowName(String rowName) {
		this.rowName = rowName;
	}

	public String getuMaskName() {
		return uMaskName;
	}

	public void setuMaskName(String uMaskName) {
		this.uMaskName = uMaskName;
	}

	public String getuTotalMs() {
		return uTotalMs;
	}

	public void setuTotalMs(String uTotalMs) {
		this.uTotalMs = uTotalMs;
	}

	public String getuIco() {
		return uIco;
	}

	public void setuIco(String uIco) {
		this.uIco = uIco;
	}

	/**
	 * Reading isAddFriend before it is set returns null, which is neither of the two documented
	 * values, so callers need to handle that case as well.
	 */
	public String getIsAddFriend() {
		return isAddFriend;
	}

	public void setIsAddFriend(String isAddFriend) {
		this.isAddFriend = isAddFriend;
	}

	public String getuTotalKm() {
		return uTotalKm;
	}

	public void setuTotalKm(String uTotalKm) {
		this.uTotalKm = uTotalKm;
	}
}
