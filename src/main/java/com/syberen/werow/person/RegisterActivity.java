/*
 * Registration screen that collects a phone number, SMS code, nickname and a password entered
 * twice, checks them locally, then sends code and register requests through UserServiceImpl. Each
 * request is tagged with a response class name. Replies come back through onEventMainThread, which
 * matches that tag, parses the JSON with GsonHelper and treats msgCode "101" as success. A
 * confirmed code request starts a 120-second countdown that blocks the send button. A successful
 * registration saves the phone number, posts a NoticeEvent and closes the screen.
 */
package com.syberen.werow.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.person.GetCodeResponse;
import com.syberen.werow.bean.person.RegisterResponse;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.Global;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.ClearEditText;
import com.syberen.werow.view.ClearPasswordEditText;

import de.greenrobot.event.EventBus;

/**
 * 描述：注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText etPhone;
    private ClearEditText etCode;
    private ClearEditText etNickname;
    private ClearPasswordEditText etPassword;
    private ClearPasswordEditText etPasswordAgain;
    private CheckBox ckAgreement;
    private TextView tvCode;
    /**
     * Set only in doSubmit and read in the registration success branch, so the number saved is the
     * one that was submitted, even if the field is edited while the request is pending.
     */
    private String phone;
    /**
     * Null whenever no countdown is running; startTime and cancelTime keep this true.
     */
    private MyTime myTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initTitle();
        init();
    }

    /**
     * 函数功能说明 : 设置标题
     */
    private void initTitle() {
        ImageView ivClose = (ImageView) findViewById(R.id.register_close_iv);
        TextView tvForget = (TextView) findViewById(R.id.register_forget_tv);
        ivClose.setOnClickListener(this);
        tvForget.setOnClickListener(this);
    }

    /**
     * 函数功能说明 : 初始化控件
     */
    private void init() {
        etPhone = (ClearEditText) findViewById(R.id.register_phone_et);
        etCode = (ClearEditText) findViewById(R.id.register_code_et);
        etNickname = (ClearEditText) findViewById(R.id.register_nickname_et);
        tvCode = (TextView) findViewById(R.id.register_code_sms_send_tv);
        ckAgreement = (CheckBox) findViewById(R.id.register_agreement_ck);
        etPassword = (ClearPasswordEditText) findViewById(R.id.register_password_et);
        etPasswordAgain = (ClearPasswordEditText) findViewById(R.id.register_password_again_et);
        LinearLayout llAgreement = (LinearLayout) findViewById(R.id.register_agreement_ll);
        TextView btSubmit = (TextView) findViewById(R.id.register_submit_bt);
        tvCode.setOnClickListener(this);
        llAgreement.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }

    /**
     * 函数功能说明 : 请求短信验证码
     */
    private void initCode() {
        // This local shadows the phone field, so requesting a code never changes the number saved
        // after registration. Only emptiness is checked here, while doSubmit also applies isTel.
        String phone = etPhone.getText().toString().trim();
        if (GeneralUtils.isNullOrZeroLenght(phone)) {
            ToastUtil.makeText(RegisterActivity.this, getResources().getString(R.string.register_phone_hint_notice));
        } else {
            NetLoadingDialog.getInstance().loading(RegisterActivity.this);
            // The class name is the tag that onEventMainThread compares to route the reply to the
            // code branch.
            UserServiceImpl.instance().getCode(phone, GetCodeResponse.class.getName());
        }
    }

    /**
     * 函数功能说明 : 提交注册信息
     */
    private void doSubmit() {
        phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String again = etPasswordAgain.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String nickName = etNickname.getText().toString().trim();

        // Checks run in this order and stop at the first failure, so exactly one toast appears.
        // For example, an empty phone number with the agreement unchecked reports only the
        // agreement.
        if (!ckAgreement.isChecked()) {
            ToastUtil.makeText(RegisterActivity.this, getResources().getString(R.string.register_agreement_name_hint));
        } else if (GeneralUtils.isNullOrZeroLenght(phone)) {
            ToastUtil.makeText(RegisterActivity.this, getResources().getString(R.string.register_phone_hint_notice));
        } else if (!GeneralUtils.isTel(phone)) {
            ToastUtil.makeText(RegisterActivity.this, getResources().getString(R.string.register_phone_hint_notice_real));
        } else if (GeneralUtils.isNullOrZeroLenght(nickName)) {
            ToastUtil.makeText(RegisterActivity.this, getResources().getString(R.string.register_nickname_input));
        } else if (GeneralUtils.isNullOrZeroLenght(password)) {
            ToastUtil.makeText(RegisterActivity.this, getResources().getString(R.string.register_pass_hint));
        } else if (password.length() < 6) {
            ToastUtil.makeText(RegisterActivity.this, getResources().getString(R.string.register_password_length));
        } else if (GeneralUtils.isNullOrZeroLenght(code)) {
            ToastUtil.makeText(RegisterActivity.this, getResources().getString(R.string.register_code_hint_notice));
        } else if (GeneralUtils.isNullOrZeroLenght(again)) {
            ToastUtil.makeText(RegisterActivity.this, getResources().getString(R.string.register_pass_title_two_hint));
        } else if (!password.equals(again)) {
            ToastUtil.makeText(RegisterActivity.this, getResources().getString(R.string.register_two_password));
        } else {
            NetLoadingDialog.getInstance().loading(RegisterActivity.this);
            // The confirmation is sent along with the password even though equality was already
            // checked above.
            UserServiceImpl.instance().register(phone, nickName, code, password, again, RegisterResponse.class.getName());
        }
    }

    /**
     * 函数功能说明 : 处理注册及验证码请求的网络返回
     *
     * @param event 网络事件
     */
    @Override
    public void onEventMainThread(BaseResponse event) {
        if (event instanceof NetResponseEvent) {
            // Dismissed for every NetResponseEvent before the tag is examined, so a reply with any
            // tag closes the loading dialog.
            NetLoadingDialog.getInstance().dismissDialog();
            String tag = ((NetResponseEvent) event).getTag();
            String result = ((NetResponseEvent) event).getResult();
            // Replies whose tag matches neither this nor the code branch get no further handling
            // here.
            if (tag.equals(RegisterResponse.class.getName())) {
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    RegisterResponse registerResponse = GsonHelper.toType(result, RegisterResponse.class);
                    assert registerResponse != null;
                    // Any code other than "101" is handed to ErrorCode.doCode together with the
                    // server message.
                    if ("101".equals(registerResponse.getMsgCode())) {
                        ToastUtil.makeText(RegisterActivity.this, registerResponse.getMsg());
                        // Uses the phone field captured in doSubmit, not the current text of the
                        // input.
                        Global.saveUserPhone(phone);
                        // Other subscribers can react to this notice string. finish() closes the
                        // screen afterwards.
                        EventBus.getDefault().post(new NoticeEvent("TAG_REGISTER_SUCCESS"));
                        finish();
                    } else {
                        ErrorCode.doCode(RegisterActivity.this, registerResponse.getMsgCode(), registerResponse.getMsg());
                    }
                } else {
                    // A null or empty result body produces the generic network error toast.
                    ToastUtil.showError(RegisterActivity.this);
                }
            }

            if (tag.equals(GetCodeResponse.class.getName())) {
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    GetCodeResponse getCodeResponse = GsonHelper.toType(result, GetCodeResponse.class);
                    assert getCodeResponse != null;
                    if ("101".equals(getCodeResponse.getMsgCode())) {
                        ToastUtil.makeText(RegisterActivity.this, getCodeResponse.getMsg());
                        // The countdown starts only after the server confirms the send. A failed
                        // request leaves the button usable.
                        startTime();
                    } else {
                        ErrorCode.doCode(RegisterActivity.this, getCodeResponse.getMsgCode(), getCodeResponse.getMsg());
                    }
                } else {
                    ToastUtil.showError(RegisterActivity.this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; the ids match the listeners set in initTitle and init.
        switch (v.getId()) {
            case R.id.register_close_iv:
                finish();
                break;
            case R.id.register_forget_tv:
                Intent intentForget = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intentForget);
                break;
            case R.id.register_code_sms_send_tv:
                initCode();
                break;
            case R.id.register_submit_bt:
                doSubmit();
                break;
            case R.id.register_agreement_ll:
                Intent intentAgreement = new Intent(this, AgreementWebViewActivity.class);
                startActivity(intentAgreement);
                break;
            default:
                break;
        }
    }


    /**
     * Cancelling first ensures two timers never update tvCode at once, for example when a second
     * code request succeeds.
     */
    private void startTime() {
        cancelTime();
        // 120000 ms with 1000 ms ticks gives about 120 ticks, each showing the remaining seconds.
        myTime = new MyTime(120000, 1000);
        myTime.start();
    }

    private void cancelTime() {
        if (myTime != null) {
            myTime.cancel();
            myTime = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from touching the views of a destroyed activity.
        cancelTime();
    }

    private class MyTime extends CountDownTimer {
        public MyTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the send button and restores its original label once the countdown ends.
            tvCode.setClickable(true);
            tvCode.setText(getString(R.string.register_code));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Reapplied on every tick, so the button stays disabled for the whole countdown.
            tvCode.setClickable(false);
            // Integer division truncates, so 119500 ms shows "119". Appending "" turns the number
            // into the string format argument.
            tvCode.setText(getResources().getString(R.string.register_code_time, millisUntilFinished / 1000 + ""));
        }
    }

}
