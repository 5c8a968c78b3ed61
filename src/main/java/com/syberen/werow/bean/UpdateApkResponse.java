/*
 * Adds one UpdateInfo to the shared msgCode and msg; getData returns null until setData is called.
 */
package com.syberen.werow.bean;

import com.syberen.werow.update.UpdateInfo;

/**
 * 版本更新: the version the server offers; an empty apkUrl means none.
 */
public class UpdateApkResponse extends BaseResponse {
    private UpdateInfo data;

    public UpdateInfo getData() {
        return data;
    }

    public void setData(UpdateInfo data) {
        this.data = data;
    }
}
