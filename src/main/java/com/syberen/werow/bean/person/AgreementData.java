/*
 * Two String fields, both null until set, holding a page title and its body; nothing here checks
 * or escapes content before it is shown.
 */
package com.syberen.werow.bean.person;

/**
 * 注册协议: the title and the text (HTML allowed) that AgreementWebViewActivity shows.
 */
public class AgreementData {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
