/*
 * Both fields are fixed by the constructor. A screen compares tag with the name it sent and treats
 * a null or empty result as a failure.
 */
package com.syberen.werow.bean;

/**
 * Posted by NetWork when a request ends: result is the reply text (null on failure), tag is the
 * caller's tag, usually the reply bean's class name.
 */
public class NetResponseEvent extends BaseResponse {
    private String result;
    private String tag;

    public NetResponseEvent(String result, String tag) {
        this.result = result;
        this.tag = tag;
    }

    public String getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }
}
