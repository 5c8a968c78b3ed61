/*
 * Adds one PersonInfoData payload field, with getter and setter, to what BaseResponse already
 * carries.
 */
package com.syberen.werow.bean.center;

import com.syberen.werow.bean.BaseResponse;

public class PersonInfoResponse extends BaseResponse {
	private PersonInfoData data;

	public PersonInfoData getData() {
		return data;
	}

	public void setData(PersonInfoData data) {
		this.data = data;
	}
}
