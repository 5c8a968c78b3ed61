/*
 * Adds one FriendDetailData payload field, with getter and setter, to what BaseResponse already
 * carries.
 */
package com.syberen.werow.bean.friend;

import com.syberen.werow.bean.BaseResponse;

public class FriendDetailResponse extends BaseResponse {

	/**
	 * 漫游者信息
	 */

	private FriendDetailData data;

	public FriendDetailData getData() {
		return data;
	}

	public void setData(FriendDetailData data) {
		this.data = data;
	}
}
