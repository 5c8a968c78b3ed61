/*
 * Configures a WebView for in-app browsing and turns its events into EventBus notifications. Page
 * start, page finish and load errors each post a NoticeEvent with a fixed tag. A long press on an
 * image posts the image's address so the screen can save it. The screen that owns the WebView
 * subscribes to these tags, and file choosing is handed to CustomWebChromeClient together with the
 * Activity.
 */
package com.syberen.werow.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syberen.werow.bean.NoticeEvent;

import de.greenrobot.event.EventBus;

/**
 * 函数类说明 :WebView 初始化；页面开始、结束、出错与长按图片以 NoticeEvent 通知界面
 */
public class WebViewUtil {

    /**
     * 函数功能说明 : 设置 WebView 并加载地址
     *
     * @param activity 所在界面（网页选择文件时由它打开选择界面）
     * @param webView  WebView
     * @param url      地址，为空时不加载
     */
    public static void initWebView(Activity activity, final WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Returning false from shouldOverrideUrlLoading keeps every link inside this WebView
        // instead of passing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 链接在本 WebView 中打开
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each callback calls super and then posts an event. Subscribers match on the tag
                // text, so these strings must match what the receiving screen checks.
                EventBus.getDefault().post(new NoticeEvent("web_view_start"));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                EventBus.getDefault().post(new NoticeEvent("web_view_finish"));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                EventBus.getDefault().post(new NoticeEvent("web_view_error"));
            }
        });
        webView.setWebChromeClient(new CustomWebChromeClient(activity));

        // 长按图片：通知界面保存该图片
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // getHitTestResult describes what lies under the last touch. For an image, or an
                // image inside a link, getExtra holds the image URL.
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    EventBus.getDefault().post(new NoticeEvent("TAG_SAVE_WEB_IMAGE", result.getExtra()));
                    // Returning true consumes the long press, so the WebView's own long-press
                    // handling does not also run.
                    return true;
                }
                // Any other target falls through to the WebView's default long-press behaviour.
                return false;
            }
        });

        // The settings and listeners are installed even when no URL is given, so the caller can
        // load content later.
        if (GeneralUtils.isNotNullOrZeroLenght(url)) {
            webView.loadUrl(url);
        }
    }
}
