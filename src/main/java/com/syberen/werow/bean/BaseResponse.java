/*
 * Gives every reply and every event two shared fields, both null until set; screens test msgCode
 * and pass failures to ErrorCode.doCode.
 */
package com.syberen.werow.bean;

/**
 * Common part of every server reply and of every EventBus event: msgCode "101" is success, any
 * other code is an error whose msg the app shows.
 */
public class BaseResponse {
    private String msgCode;
    private String msg;

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
