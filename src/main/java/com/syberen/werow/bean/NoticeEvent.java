/*
 * Fields are fixed at construction and unused ones stay null. Receivers dispatch on tag alone,
 * either against a fixed word such as "TAG_FLASH_FRIEND" or against a base word plus a class name
 * through NotiTag.
 */
package com.syberen.werow.bean;

/**
 * An in-app notice posted on EventBus: tag names it, text, textTwo and textThree carry its values.
 */
public class NoticeEvent extends BaseResponse {
    private String tag;
    private String text;
    private String textTwo;
    private String textThree;

    /**
     * For signals that carry no value; getText, getTextTwo and getTextThree all return null.
     */
    public NoticeEvent(String tag) {
        this.tag = tag;
    }

    public NoticeEvent(String tag, String text) {
        this.tag = tag;
        this.text = text;
    }

    public NoticeEvent(String tag, String text, String textTwo, String textThree) {
        this.tag = tag;
        this.text = text;
        this.textTwo = textTwo;
        this.textThree = textThree;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public String getTextTwo() {
        return textTwo;
    }

    public String getTextThree() {
        return textThree;
    }
}
