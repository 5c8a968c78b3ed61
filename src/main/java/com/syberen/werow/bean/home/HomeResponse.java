/*
 * Adds one HomeData field to the shared msgCode and msg, so callers check the code before reading
 * data.
 */
package com.syberen.werow.bean.home;

import com.syberen.werow.bean.BaseResponse;

/**
 * 首页: wraps HomeData. getData returns null until setData is called.
 */
public class HomeResponse extends BaseResponse {
    private HomeData data;

    public HomeData getData() {
        return data;
    }

    public void setData(HomeData data) {
        this.data = data;
    }
}
