/*
 * Pairs the BaseResponse envelope with a PersonInfoData payload; data stays null until setData is
 * called, so callers check it first.
 */
package com.syberen.werow.bean.home;

import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.center.PersonInfoData;

public class MainInfoResponse extends BaseResponse {
    private PersonInfoData data;

    public PersonInfoData getData() {
        return data;
    }

    public void setData(PersonInfoData data) {
        this.data = data;
    }
}
