/*
 * Adds one CenterData payload field, with getter and setter, to what BaseResponse already carries.
 */
package com.syberen.werow.bean.center;

import com.syberen.werow.bean.BaseResponse;

public class CenterResponse extends BaseResponse {

    private CenterData data;

    public CenterData getData() {
        return data;
    }

    public void setData(CenterData data) {
        this.data = data;
    }
}
