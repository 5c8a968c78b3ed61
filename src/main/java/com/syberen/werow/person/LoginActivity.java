/*
 * Logs a user in with phone and password or through WeChat, and tags both requests with the
 * LoginResponse class name. The WeChat path asks the Umeng share API for the platform profile, and
 * umAuthListener forwards name, uid, icon and gender to loginWeiXin. Both paths share the reply
 * handling in onEventMainThread: msgCode "101" saves the login data with the phone field and opens
 * MainActivity. onActivityResult passes results on to UMShareAPI.
 */
package com.syberen.werow.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.BaseApplication;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.bean.person.LoginResponse;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.Global;
import com.syberen.werow.main.MainActivity;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.ClearEditText;
import com.syberen.werow.view.ClearPasswordEditText;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private ClearEditText etPhone;
    private ClearPasswordEditText etPassword;

    /**
     * Set by doSubmit, or by a WeChat click, before the request goes out. On a "101" reply it is
     * saved with the login data.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initTitle();
        init();
    }

    private void initTitle() {
        TextView tvRegister = (TextView) this.findViewById(R.id.login_register_tv);
        tvRegister.setOnClickListener(this);
    }

    private void init() {
        etPhone = (ClearEditText) this.findViewById(R.id.login_phone_et);
        etPassword = (ClearPasswordEditText) this.findViewById(R.id.login_password_et);
        TextView btSubmit = (TextView) this.findViewById(R.id.login_submit_bt);
        TextView tvForget = (TextView) this.findViewById(R.id.login_forget_tv);
        ImageView ivWeiXin = (ImageView) this.findViewById(R.id.login_weixin_iv);

        btSubmit.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        ivWeiXin.setOnClickListener(this);

        etPhone.setText(Global.getUserPhone());
    }

    /**
     * The checks run in order, and each one that fails shows its toast and stops. Example:
     * "13800000000" with the password "abc" passes the phone checks but fails the six-character
     * minimum, so no request is sent.
     */
    private void doSubmit() {
        phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (GeneralUtils.isNullOrZeroLenght(phone)) {
            ToastUtil.makeText(this, getResources().getString(R.string.register_phone_hint));
            return;
        }
        if (!GeneralUtils.isTel(phone)) {
            ToastUtil.makeText(this, getResources().getString(R.string.register_phone_hint_notice_real));
            return;
        }
        if (GeneralUtils.isNullOrZeroLenght(password)) {
            ToastUtil.makeText(this, getResources().getString(R.string.login_password));
            return;
        }
        if (password.length() < 6) {
            ToastUtil.makeText(this, getResources().getString(R.string.register_password_length));
            return;
        }

        NetLoadingDialog.getInstance().loading(this);
        UserServiceImpl.instance().login(phone, password, LoginResponse.class.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilled on every resume, so a phone saved by the reset or registration screens appears
        // on return. Anything typed but not saved is overwritten.
        etPhone.setText(Global.getUserPhone());
    }

    @Override
    public void onEventMainThread(BaseResponse event) {
        // The two checks are separate ifs, not else-if, so one event is tested against both kinds.
        if(event instanceof NoticeEvent) {
            String tag = ((NoticeEvent) event).getTag();
            if ("TAG_REGISTER_SUCCESS".equals(tag)) {
                etPhone.setText(Global.getUserPhone());
            }
        }
        if (event instanceof NetResponseEvent) {
            // The dialog is closed for any network reply, whatever its tag.
            NetLoadingDialog.getInstance().dismissDialog();
            String tag = ((NetResponseEvent) event).getTag();
            String result = ((NetResponseEvent) event).getResult();

            if (tag.equals(LoginResponse.class.getName())) {
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    LoginResponse loginResponse = GsonHelper.toType(result, LoginResponse.class);
                    assert loginResponse != null;
                    if ("101".equals(loginResponse.getMsgCode())) {
                        ToastUtil.makeText(this, loginResponse.getMsg());

                        LoginData data = loginResponse.getData();
                        // Stores the login data with the phone kept in the field, which on the
                        // WeChat path is the stored phone, not a typed one.
                        Global.saveLoginData(this, data, phone);
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ErrorCode.doCode(this, loginResponse.getMsgCode(), loginResponse.getMsg());
                    }
                } else {
                    ToastUtil.showError(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_register_tv:
                Intent intentRegister = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intentRegister);
                break;
            case R.id.login_forget_tv:
                Intent intentForget = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intentForget);
                break;
            case R.id.login_submit_bt:
                doSubmit();
                break;
            case R.id.login_weixin_iv:
                // a WeChat log-in has no phone: the one kept stays, not one typed for a password log-in
                phone = Global.getUserPhone();
                NetLoadingDialog.getInstance().loading(this);
                // The dialog opened here is closed in each listener callback: complete, error and
                // cancel.
                BaseApplication.mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            NetLoadingDialog.getInstance().dismissDialog();
            if (map != null) {
                // Keys that are missing from the map give null values, which are passed on as they
                // are.
                String name = map.get("name");
                String uid = map.get("uid");
                String iconUrl = map.get("iconurl");
                String gender = map.get("gender");

                NetLoadingDialog.getInstance().loading(LoginActivity.this);
                UserServiceImpl.instance().loginWeiXin(name, uid, iconUrl, gender, LoginResponse.class.getName());
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            NetLoadingDialog.getInstance().dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            NetLoadingDialog.getInstance().dismissDialog();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to UMShareAPI after the default handling, so the share
        // library gets the outcome of the WeChat authorization it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
