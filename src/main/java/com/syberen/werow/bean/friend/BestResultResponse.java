/*
 * Adds one BestResultData payload field, with getter and setter, to what BaseResponse already
 * carries.
 */
package com.syberen.werow.bean.friend;

import com.syberen.werow.bean.BaseResponse;

public class BestResultResponse extends BaseResponse {

	private BestResultData data;

	public BestResultData getData() {
		return data;
	}

	public void setData(BestResultData data) {
		this.data = data;
	}

}
