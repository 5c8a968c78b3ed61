/*
 * Keeps at most one loading dialog on screen for the whole app. A lazily created singleton holds
 * the current ProgressDialog and the context it was shown in. loading either reuses that dialog or
 * replaces it. dismissDialog closes it and clears both fields, so each loading call is expected to
 * be paired with a later dismissDialog.
 */
package com.syberen.werow.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 函数类说明 :网络请求时的加载对话框，同一时间只显示一个
 */
public class NetLoadingDialog {

    private static NetLoadingDialog instance;

    private ProgressDialog dialog;

    /**
     * 对话框所在的界面
     */
    private Context dialogContext;

    private NetLoadingDialog() {
    }

    public static synchronized NetLoadingDialog getInstance() {
        if (instance == null) {
            instance = new NetLoadingDialog();
        }
        return instance;
    }

    /**
     * 函数功能说明 : 显示加载对话框（已在该界面显示时不再重复显示）
     *
     * @param context 界面
     */
    public void loading(Context context) {
        // A finishing Activity is skipped because a window shown on a screen that is going away
        // cannot be displayed.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            // When the same screen is already showing the dialog, nothing is recreated. When a
            // different screen calls, the old dialog is dismissed first so only one remains.
            if (dialogContext == context) {
                return;
            }
            dismissDialog();
        }
        dialogContext = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 函数功能说明 : 关闭加载对话框
     */
    public void dismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // 所在界面已销毁
            }
            // Both fields are cleared even when dismiss threw, so the next loading call starts
            // from a clean state.
            dialog = null;
            dialogContext = null;
        }
    }
}
