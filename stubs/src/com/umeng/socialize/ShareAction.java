// Stand-in for the share/sign-in SDK, which no registry serves: no platform app is opened; share()
// hands the title, text and link to the system's share (ACTION_SEND) and reports the outcome to the
// listener on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String title;
    private String text;
    private UMImage media;
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    /**
     * The listener gets onResult as soon as the chooser opens, whether or not anything is sent,
     * and never onCancel; the image and platform are not passed on, unlike the SDK's share, which
     * reports after the platform app returns.
     */
    public void share() {
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        Throwable failure = null;
        try {
            activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, targetUrl == null ? text : text + " " + targetUrl));
        } catch (ActivityNotFoundException e) {
            failure = e;
        }
        if (l == null) {
            return;
        }
        final Throwable error = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    l.onResult(p);
                } else {
                    l.onError(p, error);
                }
            }
        });
    }
}
