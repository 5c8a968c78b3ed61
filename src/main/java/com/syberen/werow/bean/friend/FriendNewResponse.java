/*
 * Adds one FriendNewData payload field, with getter and setter, to what BaseResponse already
 * carries.
 */
package com.syberen.werow.bean.friend;

import com.syberen.werow.bean.BaseResponse;

/**
 * 是否存在新的好友请求
 */
public class FriendNewResponse extends BaseResponse {
	private FriendNewData data;

	public FriendNewData getData() {
		return data;
	}

	public void setData(FriendNewData data) {
		this.data = data;
	}
}
