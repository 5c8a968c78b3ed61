/*
 * Holds one user's best results as thirteen String fields, most of them in pairs of a record value
 * and the time it was set, such as maxKm with maxKmTime. No field is checked or converted, and
 * nothing here keeps a pair consistent, so a caller that updates a value must also set its time.
 */
package com.syberen.werow.bean.friend;

public class BestResultData {

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 头像
	 * 
	 */
	private String uIco;
	/**
	 * 漫游者的用户名
	 * 
	 */
	private String uMaskName;
	/**
	 * 用户最大时速
	 * 
	 */
	private String maxSpeed;
	/**
	 * 单次划行最远距离
	 * 
	 */
	private String maxKm;
	/**
	 * 单次划行最远距离时间
	 * 
	 */
	private String maxKmTime;
	/**
	 * 单次划行最远时长
	 * 
	 */
	private String maxMs;
	/**
	 * 单次划行最远时长日期
	 * 
	 */
	private String maxMsTime;
	/**
	 * 5公里间最远的5公里（km）
	 * 
	 */
	private String fivesMaxKm;
	/**
	 * 5公里间最远的5公里日期
	 * 
	 */
	private String fivesMaxKmTime;

	/**
	 * ssMaxKm pairs with ssMaxKmTime below, in the same value-and-time pattern as fivesMaxKm and
	 * fivesMaxKmTime.
	 */
	private String ssMaxKm;

	private String ssMaxKmTime;

	/**
	 * 最快5公里时间
	 * 
	 */
	private String maxSpeedTime;

	/**
	 * The accessors are not in field order; each one only reads or writes its own field, so their
	 * order here carries no meaning.
	 */
	public String getMaxKm() {
		return maxKm;
	}

	public void setMaxKm(String maxKm) {
		this.maxKm = maxKm;
	}

	public String getMaxKmTime() {
		return maxKmTime;
	}

	public void setMaxKmTime(String maxKmTime) {
		this.maxKmTime = maxKmTime;
	}

	public String getFivesMaxKmTime() {
		return fivesMaxKmTime;
	}

	public void setFivesMaxKmTime(String fivesMaxKmTime) {
		this.fivesMaxKmTime = fivesMaxKmTime;
	}

	public String getFivesMaxKm() {
		return fivesMaxKm;
	}

	public void setFivesMaxKm(String fivesMaxKm) {
		this.fivesMaxKm = fivesMaxKm;
	}

	public String getMaxSpeedTime() {
		return maxSpeedTime;
	}

	public void setMaxSpeedTime(String maxSpeedTime) {
		this.maxSpeedTime = maxSpeedTime;
	}

	public String getuIco() {
		return uIco;
	}

	public void setuIco(String uIco) {
		this.uIco = uIco;
	}

	public String getSsMaxKm() {
		return ssMaxKm;
	}

	public void setSsMaxKm(String ssMaxKm) {
		this.ssMaxKm = ssMaxKm;
	}

	public String getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public String getMaxMs() {
		return maxMs;
	}

	public void setMaxMs(String maxMs) {
		this.maxMs = maxMs;
	}

	public String getSsMaxKmTime() {
		return ssMaxKmTime;
	}

	public void setSsMaxKmTime(String ssMaxKmTime) {
		this.ssMaxKmTime = ssMaxKmTime;
	}

	/**
	 * userId is the only identifier in this class; it has no uId field like the other friend
	 * beans.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMaxMsTime() {
		return maxMsTime;
	}

	public void setMaxMsTime(String maxMsTime) {
		this.maxMsTime = maxMsTime;
	}

	public String getuMaskName() {
		return uMaskName;
	}

	public void setuMaskName(String uMaskName) {
		this.uMaskName = uMaskName;
	}
}
