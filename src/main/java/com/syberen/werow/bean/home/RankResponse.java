/*
 * Pairs the BaseResponse envelope with a RankData payload held in data, which stays null until
 * set.
 */
package com.syberen.werow.bean.home;

import com.syberen.werow.bean.BaseResponse;

public class RankResponse extends BaseResponse {
    private RankData data;

    public RankData getData() {
        return data;
    }

    public void setData(RankData data) {
        this.data = data;
    }
}
