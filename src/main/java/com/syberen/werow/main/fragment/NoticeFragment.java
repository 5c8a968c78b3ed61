/*
 * Hosts a WebView showing a remote page, driven entirely by NoticeEvents. init shows the loading
 * dialog and initialises the web view with url, which is null unless TAG_NOTICE_FLASH has already
 * arrived. TAG_NOTICE_FLASH builds the url from the user id, mask name and icon, then posts
 * web_view_refresh, which reloads after 500 ms and marks history for clearing. web_view_finish and
 * web_view_error close the dialog, and the finish after a refresh clears history once more.
 * TAG_SAVE_WEB_IMAGE saves an image only while BaseApplication.currentFragment names this class.
 */
package com.syberen.werow.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syberen.werow.BaseApplication;
import com.syberen.werow.BaseFragment;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ImageLoaderUtil;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.WebViewUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NoticeFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private WebView webView;
    /**
     * Set only by TAG_NOTICE_FLASH; the refresh runnable reads it when it runs, not when it is
     * posted.
     */
    private String url;
    /**
     * Raised by web_view_refresh and consumed by the next web_view_finish.
     */
    private boolean clear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.notice_fragment, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        NetLoadingDialog.getInstance().loading(getActivity());
        webView = (WebView) mView.findViewById(R.id.notice_fragment_web);
        WebViewUtil.initWebView(getActivity(), webView, url);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onEventMainThread(BaseResponse event) {
        if (event instanceof NoticeEvent) {
            String tag = ((NoticeEvent) event).getTag();
            //将图片保存到本地
            if ("TAG_SAVE_WEB_IMAGE".equals(tag) && BaseApplication.currentFragment.equals(getClass().getName())) {
                String saveImageUrl = ((NoticeEvent) event).getText();
                ImageLoaderUtil.saveImgToSD(getActivity(), saveImageUrl);
            }
            if ("TAG_NOTICE_FLASH".equals(tag)) {
                NetLoadingDialog.getInstance().dismissDialog();
                String user_id = ((NoticeEvent) event).getText();
                String mask_name = ((NoticeEvent) event).getTextTwo();
                String icon = ((NoticeEvent) event).getTextThree();
                // Each value is URL-encoded so spaces or "&" in a name cannot break the query
                // string.
                url = "http://www.club.example/bbs/tBbsUser/clubLogin.l?user_id=" + encodeParam(user_id) + "&mask_name=" + encodeParam(mask_name) + "&icon=" + encodeParam(icon);
                EventBus.getDefault().post(new NoticeEvent("web_view_refresh"));
            }
            if ("TAG_WEBVIEW_TITLE".equals(tag)) {
                String webViewTitle = ((NoticeEvent) event).getText();
                if (GeneralUtils.isNotNullOrZeroLenght(webViewTitle)) {
                }
            }
            if ("web_view_error".equals(tag)) {
                NetLoadingDialog.getInstance().dismissDialog();
            }
            if ("web_view_start".equals(tag)) {
            }
            if ("web_view_finish".equals(tag)) {
                NetLoadingDialog.getInstance().dismissDialog();
                if (clear) {
                    // Clearing after the new page has finished leaves it as the start of the back
                    // history.
                    webView.clearHistory();
                    clear = false;
                }
            }
            // Before init the web view isn't there yet; init then loads the url itself.
            if ("web_view_refresh".equals(tag) && webView != null) {
                clear = true;
                NetLoadingDialog.getInstance().loading(getActivity());
                // The reload runs 500 ms later on the web view's thread, so a url changed in
                // between is the one loaded.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.clearHistory();
                        webView.loadUrl(url);
                    }
                }, 500);
            }
        }
    }

    // URL-encodes a query parameter value; null becomes "null" as in plain concatenation
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            // UTF-8 is always supported by Java, so the fallback below only returns the text
            // unencoded if that ever failed.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

}
