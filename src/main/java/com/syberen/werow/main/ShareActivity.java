/*
 * Share page offering six targets through the Umeng share SDK. Each button maps to a SHARE_MEDIA
 * platform, and doShare sends the app's title, text, launcher icon and target URL to it. Results
 * come back to umShareListener, which shows a success, failure or cancel toast. onActivityResult
 * hands every activity result to UMShareAPI. A NoticeEvent whose tag NotiTag.equalsTags matches
 * against "close_activity" finishes the page.
 */
package com.syberen.werow.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.tools.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareActivity extends BaseActivity implements View.OnClickListener{

    private String shareTitle;
    private String mainUrl;
    private String shareContent;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        initTitle();
        init();
    }

    private void initTitle() {
        View view = findViewById(R.id.common_back);
        HeadView headView = new HeadView((ViewGroup) view);
        headView.setTitleText(getResources().getString(R.string.share_title));
        headView.setHiddenRight();
    }

    private void init(){
        // The title, content and URL read from the intent are replaced just below by string
        // resources, so every share uses share_app_title, share_app_content and share_app_url.
        shareTitle = getIntent().getStringExtra("share_title");
        shareContent = getIntent().getStringExtra("share_content");
        mainUrl = getIntent().getStringExtra("share_url");
        id = getIntent().getStringExtra("share_id");

        shareTitle = getResources().getString(R.string.share_app_title);
        shareContent = getResources().getString(R.string.share_app_content);
        mainUrl = getResources().getString(R.string.share_app_url);

        LinearLayout llWx = (LinearLayout) findViewById(R.id.share_wx_ll);
        LinearLayout llPyq = (LinearLayout) findViewById(R.id.share_pyq_ll);
        LinearLayout llSina = (LinearLayout) findViewById(R.id.share_sina_ll);
        LinearLayout llQQ = (LinearLayout) findViewById(R.id.share_qq_ll);
        LinearLayout llQzone = (LinearLayout) findViewById(R.id.share_qzone_ll);
        LinearLayout llSms = (LinearLayout) findViewById(R.id.share_sms_ll);

        llWx.setOnClickListener(this);
        llPyq.setOnClickListener(this);
        llSina.setOnClickListener(this);
        llQQ.setOnClickListener(this);
        llQzone.setOnClickListener(this);
        llSms.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wx_ll:
                doShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_pyq_ll:
                doShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_sina_ll:
                doShare(SHARE_MEDIA.SINA);
                break;
            case R.id.share_qq_ll:
                doShare(SHARE_MEDIA.QQ);
                break;
            case R.id.share_qzone_ll:
                doShare(SHARE_MEDIA.QZONE);
                break;
            case R.id.share_sms_ll:
                doShare(SHARE_MEDIA.SMS);
                break;
            default:break;
        }
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Compares the enum name, so only the WEIXIN_FAVORITE platform gets the
            // saved-to-favourites toast, and every other platform gets the share-success toast.
            if (platform.name().equals("WEIXIN_FAVORITE")){
                ToastUtil.makeText(ShareActivity.this, "收藏成功啦");
            } else {
                ToastUtil.makeText(ShareActivity.this, "分享成功啦");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.makeText(ShareActivity.this, "分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.makeText(ShareActivity.this, "分享取消了");
        }
    };

    @Override
    public void onEventMainThread(BaseResponse event) {
        if(event instanceof NoticeEvent){
            String tag  = ((NoticeEvent)event).getTag();
            if(NotiTag.equalsTags(this,"close_activity",tag)){
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered, so results from platform apps launched by
        // ShareAction reach the SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void doShare(SHARE_MEDIA shareMedia) {
        // The image is the launcher icon whichever platform is chosen, and mainUrl is attached as
        // the target link.
        UMImage image = new UMImage(this, R.mipmap.ic_launcher);
        new ShareAction(this).setPlatform(shareMedia)
                .setCallback(umShareListener)
                .withTitle(shareTitle)
                .withText(shareContent)
                .withMedia(image)
                .withTargetUrl(mainUrl)
                .share();
    }

}
