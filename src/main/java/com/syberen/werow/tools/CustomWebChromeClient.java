/*
 * Posts each page title on the event bus and serves file-input requests from pages by starting a
 * system content picker from the host activity. Both openFileChooser and onShowFileChooser store
 * the page's callback in a static field and then call startPick. The activity's result code for
 * request 1 reads those fields to hand the picked file back. cancelPending keeps at most one
 * callback waiting at a time.
 */
package com.syberen.werow.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.syberen.werow.bean.NoticeEvent;

import de.greenrobot.event.EventBus;

/**
 * 函数类说明 :网页标题与网页选择文件；选择结果由界面的 onActivityResult（请求码 1）交回回调
 */
public class CustomWebChromeClient extends WebChromeClient {

    /**
     * 选择文件的请求码
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 1;

    /**
     * 等待选择结果的回调（Android 5.0 以下）
     */
    public static ValueCallback<Uri> mFilePathCallback4;

    /**
     * 等待选择结果的回调（Android 5.0 及以上）
     */
    public static ValueCallback<Uri[]> mFilePathCallback5;

    /**
     * Used only to start the picker, so its onActivityResult receives the choice.
     */
    private Activity mActivity;

    public CustomWebChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Posted under "TAG_WEBVIEW_TITLE" so the listening screen can show the page title.
        EventBus.getDefault().post(new NoticeEvent("TAG_WEBVIEW_TITLE", title));
    }

    /**
     * Android 4.1 - 4.4 的网页选择文件
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Ends any earlier pending pick before the new callback is stored.
        cancelPending();
        mFilePathCallback4 = uploadMsg;
        startPick(acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        cancelPending();
        mFilePathCallback5 = filePathCallback;
        String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        startPick(types != null && types.length > 0 ? types[0] : null);
        // Returning true tells the WebView that this client will call the callback.
        return true;
    }

    /**
     * 上一次选择还未返回时先结束它，每个回调只收到一个结果
     */
    private void cancelPending() {
        // Passing null tells the page that no file was chosen, so each callback still receives
        // exactly one answer.
        if (mFilePathCallback4 != null) {
            mFilePathCallback4.onReceiveValue(null);
            mFilePathCallback4 = null;
        }
        if (mFilePathCallback5 != null) {
            mFilePathCallback5.onReceiveValue(null);
            mFilePathCallback5 = null;
        }
    }

    private void startPick(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // 只接受 MIME 类型（如 "image/*"），扩展名或空值时不限类型
        intent.setType(acceptType != null && acceptType.contains("/") ? acceptType : "*/*");
        mActivity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
    }
}
