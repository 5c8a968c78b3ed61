/*
 * Adds one LoginData field to the shared msgCode and msg; that data is what Global.saveLoginData
 * takes.
 */
package com.syberen.werow.bean.person;

import com.syberen.werow.bean.BaseResponse;

/**
 * 登录: wraps LoginData. getData returns null until setData is called.
 */
public class LoginResponse extends BaseResponse {
    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }
}
