/*
 * Adds an AddFriendData list to BaseResponse; the getter returns the very list reference the
 * setter stored.
 */
package com.syberen.werow.bean.friend;

import com.syberen.werow.bean.BaseResponse;

import java.util.List;

/**
 * 感兴趣的人
 */
public class AddFriendResponse extends BaseResponse {

	private List<AddFriendData> data;

	public List<AddFriendData> getData() {
		return data;
	}

	public void setData(List<AddFriendData> data) {
		this.data = data;
	}
}
