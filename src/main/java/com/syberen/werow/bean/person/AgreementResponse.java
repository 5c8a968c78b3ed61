/*
 * Pairs the BaseResponse envelope with an AgreementData payload, which stays null until setData is
 * called.
 */
package com.syberen.werow.bean.person;

import com.syberen.werow.bean.BaseResponse;

public class AgreementResponse extends BaseResponse {
    private AgreementData data;

    public AgreementData getData() {
        return data;
    }

    public void setData(AgreementData data) {
        this.data = data;
    }
}
