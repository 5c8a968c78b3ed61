/*
 * Wraps the single falg flag, stored as a String rather than a number.
 */
package com.syberen.werow.bean.friend;

public class FriendNewData {
	/**
	 * 0.没有新的朋友 1.存在新的朋友
	 */
	private String falg;

	public String getFalg() {
		return falg;
	}

	public void setFalg(String falg) {
		this.falg = falg;
	}
}
