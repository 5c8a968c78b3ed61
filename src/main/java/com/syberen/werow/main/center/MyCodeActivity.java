/*
 * Shows the user's QR card: avatar, nickname and id from the launching intent, plus a QR bitmap
 * built from the stored user id. When the intent carries no id, init shows an empty id and asks
 * the server for the profile. The reply reaches onEventMainThread, which matches it by the
 * PersonInfoResponse class name used as the request tag and passes its data to updateView.
 * onCreate must run init before initCode, because initCode writes into an ImageView that init
 * looks up.
 */
package com.syberen.werow.main.center;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ciciwl.zxinglibrary.ZXingBitmapUtil;
import com.google.zxing.WriterException;
import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.center.PersonInfoData;
import com.syberen.werow.bean.center.PersonInfoResponse;
import com.syberen.werow.constant.Constants;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.Global;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ImageLoaderUtil;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;

public class MyCodeActivity extends BaseActivity {
    private ImageView ivHead;
    private ImageView ivCode;
    private TextView tvNickname;
    private TextView tvId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_code);
        initTitle();
        init();
        // Runs after init because it writes to ivCode, which stays null until init looks it up.
        initCode();
    }

    private void initTitle(){
        View view = findViewById(R.id.common_back);
        HeadView headView = new HeadView((ViewGroup) view);
        headView.setTitleText(getResources().getString(R.string.person_info_code));
        headView.setHiddenRight();
    }

    private void init(){
        ivHead = (ImageView) findViewById(R.id.my_code_head_iv);
        ivCode = (ImageView) findViewById(R.id.my_code_iv);
        tvNickname = (TextView) findViewById(R.id.my_code_name_tv);
        tvId = (TextView) findViewById(R.id.my_code_id_tv);

        // Extras are read by key: a missing or empty name falls back to the app name, and a
        // missing or empty id starts a profile fetch from the server.
        String imageUrl = getIntent().getStringExtra("code_url");
        String mName = getIntent().getStringExtra("code_name");
        String mId = getIntent().getStringExtra("code_id");
        if(GeneralUtils.isNullOrZeroLenght(mName)){
            mName = this.getResources().getString(R.string.app_name);
        }
        if(GeneralUtils.isNullOrZeroLenght(mId)){
            // Until the server reply arrives, the id line shows the home_row_id format with an
            // empty id; updateView then replaces it.
            mId = "";
            initData();
        }
        ImageLoaderUtil.getInstance().initImageRound(this, imageUrl, ivHead, Constants.DEFAULT_HEAD);
        tvNickname.setText(mName);
        tvId.setText(this.getResources().getString(R.string.home_row_id,mId));
    }

    /**
     * Fills the header from a server profile and stores the nickname through
     * Global.saveUserNickName, the same store NicknameActivity reads when it opens.
     */
    private void updateView(PersonInfoData data){
        String imageUrl = data.getuIco();
        String mName = data.getuMaskName();
        String mId = data.getUsrId();

        ImageLoaderUtil.getInstance().initImageRound(this, imageUrl, ivHead, Constants.DEFAULT_HEAD);
        tvNickname.setText(mName);
        // As in init(), the id goes through the home_row_id format.
        tvId.setText(this.getResources().getString(R.string.home_row_id,mId));
        Global.saveUserNickName(mName);
    }

    private void initData(){
        // The loading dialog stays up until a NetResponseEvent reaches onEventMainThread. The
        // class name also serves as the tag that the reply carries back.
        NetLoadingDialog.getInstance().loading(this);
        UserServiceImpl.instance().personInfo(PersonInfoResponse.class.getName());
    }

    /**
     * 生成二维码
     */
    private void initCode(){
        Bitmap bitmap = null;
        try {
            bitmap = ZXingBitmapUtil.createQRCode(("WeRow://"+ Global.getUserId()),800);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // If encoding threw, bitmap is still null here and the ImageView is left with no image.
        ivCode.setImageBitmap(bitmap);
    }
    @Override
    public void onEventMainThread(BaseResponse response) {
        if (response instanceof NoticeEvent) {
            String tag = ((NoticeEvent) response).getTag();
            if (NotiTag.equalsTags(this, "close_activity", tag)) {
                finish();
            }
        }

        if (response instanceof NetResponseEvent) {
            // Dismissed for every network reply, whatever its tag, before the tag is checked.
            NetLoadingDialog.getInstance().dismissDialog();
            String tag = ((NetResponseEvent) response).getTag();
            String result = ((NetResponseEvent) response).getResult();

            if (tag.equals(PersonInfoResponse.class.getName())) {
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    PersonInfoResponse personInfoResponse = GsonHelper.toType(result, PersonInfoResponse.class);
                    assert personInfoResponse != null;
                    String msgCode = personInfoResponse.getMsgCode();
                    // Only msgCode "101" reaches updateView; any other code, including null, goes
                    // to ErrorCode.doCode with the server message.
                    if ("101".equals(msgCode)) {
                        PersonInfoData data = personInfoResponse.getData();
                        updateView(data);
                    } else {
                        ErrorCode.doCode(this, msgCode, personInfoResponse.getMsg());
                    }

                } else {
                    // A null or empty result body ends here with a generic error toast.
                    ToastUtil.showError(this);
                }
            }
        }
    }
}
