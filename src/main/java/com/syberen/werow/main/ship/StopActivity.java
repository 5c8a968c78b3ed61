/*
 * Shows the summary of a finished session from four strings that StartActivity passes in. It also
 * offers to share a fixed title, text, link and launcher icon to the WEIXIN or WEIXIN_CIRCLE
 * target. The share library reports the outcome through umShareListener, which shows a toast, and
 * it gets activity results forwarded through onActivityResult.
 */
package com.syberen.werow.main.ship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.R;
import com.syberen.werow.tools.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 停止运动
 **/
public class StopActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTime;
    private TextView tvDistance;
    private TextView tvHot;
    private TextView tvUp;

    private String shareTitle;
    private String shareContent;
    private String mainUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_ship);
        init();
    }


    private void init() {
        ImageView ivClose = (ImageView) findViewById(R.id.ship_stop_close_iv);
        LinearLayout llWeiXin = (LinearLayout) findViewById(R.id.share_wx_ll);
        LinearLayout llFriend = (LinearLayout) findViewById(R.id.share_pyq_ll);

        ivClose.setOnClickListener(this);
        llWeiXin.setOnClickListener(this);
        llFriend.setOnClickListener(this);


        // The share title, text and link come from string resources, not from this session's
        // figures.
        shareTitle = getResources().getString(R.string.share_app_title);
        shareContent = getResources().getString(R.string.share_app_content);
        mainUrl = getResources().getString(R.string.share_app_url);

        tvTime = (TextView) findViewById(R.id.ship_stop_time_tv);
        tvDistance = (TextView) findViewById(R.id.ship_stop_distance_tv);
        tvHot = (TextView) findViewById(R.id.ship_stop_hot_tv);
        tvUp = (TextView) findViewById(R.id.ship_stop_s_tv);

        // Each extra is shown as given; a missing one yields null, which leaves that text empty.
        String strTime = getIntent().getStringExtra("kTime");
        String strDistance = getIntent().getStringExtra("kDistance");
        String strHot = getIntent().getStringExtra("kHot");
        String strUp = getIntent().getStringExtra("kUp");

        tvTime.setText(strTime);
        tvDistance.setText(strDistance);
        tvHot.setText(strHot);
        tvUp.setText(strUp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wx_ll:
                doShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_pyq_ll://微信朋友圈
                doShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            // Close only finishes this screen; the session was already submitted before this
            // screen opened.
            case R.id.ship_stop_close_iv:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that the share library receives the results of screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //分享

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A result reported under WEIXIN_FAVORITE gets the saved message; every other platform
            // gets the shared message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                ToastUtil.makeText(StopActivity.this, "收藏成功啦");
            } else {
                ToastUtil.makeText(StopActivity.this, "分享成功啦");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.makeText(StopActivity.this, "分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.makeText(StopActivity.this, "分享取消了");
        }
    };

    /**
     * Builds a new share on each call with the same title, text, app icon and link; only the
     * target platform varies.
     */
    private void doShare(SHARE_MEDIA share_media) {
        UMImage image = new UMImage(this, R.mipmap.ic_launcher);//资源文件

        new ShareAction(this).setPlatform(share_media)//传入平台
                .setCallback(umShareListener)//回调监听器
                .withTitle(shareTitle)//标题
                .withText(shareContent)//描述
                .withMedia(image)//分享图
                .withTargetUrl(mainUrl)//网址
                .share();
    }
}
