/*
 * Resets a forgotten password in two round trips. The send link asks for an SMS code for the typed
 * phone, and the submit button checks all four fields and then posts the reset. Each request is
 * tagged with a response class name. onEventMainThread matches that tag on each NetResponseEvent,
 * closes the loading dialog and parses the JSON. On the code reply, msgCode "101" starts a
 * 120-second countdown that disables the send link. On the reset reply, "101" saves the phone and
 * opens LoginActivity.
 */
package com.syberen.werow.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.person.GetCodeResponse;
import com.syberen.werow.bean.person.ResetPasswordResponse;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.Global;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.ClearEditText;
import com.syberen.werow.view.ClearPasswordEditText;

/**
 * 忘记密码
 *
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText etPhone;
    private ClearEditText etCode;
    private ClearPasswordEditText etPassword;
    private ClearPasswordEditText etAgain;

    private TextView tvCode;
    /**
     * Holds the phone last read by initCode or doSubmit. The reset reply saves this value, so the
     * number saved is the one submitted, not whatever is in the field when the reply arrives.
     */
    private String phone;

    /**
     * Null while no countdown runs. startTime and cancelTime keep at most one timer alive.
     */
    private MyTime myTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget);
        initTitle();
        init();
    }

    private void initTitle() {
        ImageView ivClose = (ImageView) this.findViewById(R.id.forget_close_iv);
        TextView tvForget = (TextView) this.findViewById(R.id.forget_register_tv);
        ivClose.setOnClickListener(this);
        tvForget.setOnClickListener(this);
    }

    private void init() {
        etPhone = (ClearEditText) this.findViewById(R.id.forget_phone_et);
        etCode = (ClearEditText) this.findViewById(R.id.forget_code_et);
        tvCode = (TextView) this.findViewById(R.id.forget_code_sms_send_tv);
        etPassword = (ClearPasswordEditText) this.findViewById(R.id.forget_password_et);
        etAgain = (ClearPasswordEditText) this.findViewById(R.id.forget_password_again_et);
        TextView tvSubmit = (TextView) this.findViewById(R.id.forget_submit_bt);

        tvSubmit.setOnClickListener(this);
        tvCode.setOnClickListener(this);

        etPhone.setText(Global.getUserPhone());
    }

    /**
     * Only an empty phone is turned away here; the isTel format check is made only in doSubmit.
     */
    private void initCode() {
        phone = etPhone.getText().toString().trim();
        if (GeneralUtils.isNullOrZeroLenght(phone)) {
            ToastUtil.makeText(this, getResources().getString(R.string.register_phone_hint_notice));
            return;
        }

        // The dialog opened here is closed in onEventMainThread when any NetResponseEvent arrives.
        NetLoadingDialog.getInstance().loading(this);
        UserServiceImpl.instance().getCode(phone, GetCodeResponse.class.getName());
    }

    /**
     * The checks run in order, and the first one that fails shows its toast and returns, so only
     * one message appears. Example: a valid phone with an empty code shows the code notice and
     * sends nothing.
     */
    private void doSubmit() {
        phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String again = etAgain.getText().toString().trim();

        if (GeneralUtils.isNullOrZeroLenght(phone)) {
            ToastUtil.makeText(this, getResources().getString(R.string.register_phone_hint_notice));
            return;
        }
        if (!GeneralUtils.isTel(phone)) {
            ToastUtil.makeText(this, getResources().getString(R.string.register_phone_hint_notice_real));
            return;
        }
        if (GeneralUtils.isNullOrZeroLenght(code)) {
            ToastUtil.makeText(this, getResources().getString(R.string.register_code_hint_notice));
            return;
        }
        if (GeneralUtils.isNullOrZeroLenght(password)) {
            ToastUtil.makeText(this, getResources().getString(R.string.register_pass_hint));
            return;
        }
        // The length is counted after trim, so "12345" or " 12345 " fails, while "123456" passes.
        if (password.length() < 6) {
            ToastUtil.makeText(this, getResources().getString(R.string.register_password_length));
            return;
        }
        if (GeneralUtils.isNullOrZeroLenght(again)) {
            ToastUtil.makeText(this, getResources().getString(R.string.reset_again_hint));
            return;
        }
        // An exact, case-sensitive match is required. Both values are then still sent to reset.
        if (!password.equals(again)) {
            ToastUtil.makeText(this, getResources().getString(R.string.register_two_password));
            return;
        }

        NetLoadingDialog.getInstance().loading(this);
        UserServiceImpl.instance().reset(phone,code, password, again, ResetPasswordResponse.class.getName());
    }

    @Override
    public void onEventMainThread(BaseResponse event) {
        // Other BaseResponse types are ignored. The dialog is closed for every network reply, even
        // one whose tag matches neither request here.
        if (event instanceof NetResponseEvent) {
            NetLoadingDialog.getInstance().dismissDialog();
            String tag = ((NetResponseEvent) event).getTag();
            String result = ((NetResponseEvent) event).getResult();

            if (tag.equals(GetCodeResponse.class.getName())) {
                // A null or empty body falls through to the generic error toast instead of being
                // parsed.
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    GetCodeResponse getCodeResponse = GsonHelper.toType(result, GetCodeResponse.class);
                    assert getCodeResponse != null;
                    // Only this code toasts the message and starts the countdown. Any other code
                    // goes to ErrorCode.doCode with the reply's own message, and the send link
                    // stays clickable.
                    if ("101".equals(getCodeResponse.getMsgCode())) {
                        ToastUtil.makeText(this, getCodeResponse.getMsg());
                        startTime();
                    } else {
                        ErrorCode.doCode(this, getCodeResponse.getMsgCode(), getCodeResponse.getMsg());
                    }
                } else {
                    ToastUtil.showError(this);
                }
            }
            if (tag.equals(ResetPasswordResponse.class.getName())) {
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    ResetPasswordResponse resetPasswordResponse = GsonHelper.toType(result, ResetPasswordResponse.class);
                    assert resetPasswordResponse != null;
                    if ("101".equals(resetPasswordResponse.getMsgCode())) {
                        ToastUtil.makeText(this, resetPasswordResponse.getMsg());

                        // Saving the phone lets LoginActivity fill it in, because it reads
                        // Global.getUserPhone in init and again in onResume.
                        Global.saveUserPhone(phone);
                        Intent intentLogin = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                        startActivity(intentLogin);
                        finish();
                    } else {
                        ErrorCode.doCode(this, resetPasswordResponse.getMsgCode(), resetPasswordResponse.getMsg());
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
            case R.id.forget_close_iv:
                finish();
                break;
            // Opening registration also finishes this screen, so Back does not return here.
            case R.id.forget_register_tv:
                Intent intentRegister = new Intent(ForgetPasswordActivity.this, RegisterActivity.class);
                startActivity(intentRegister);
                finish();
                break;
            case R.id.forget_code_sms_send_tv:
                initCode();
                break;
            case R.id.forget_submit_bt:
                doSubmit();
                break;
        }
    }


    /**
     * Drives the label of the send link during the countdown. onTick shows the whole seconds left
     * by integer division, so 119500 ms becomes "119". onFinish makes the link clickable again and
     * restores its label.
     */
    private class MyTime extends CountDownTimer {
        public MyTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvCode.setClickable(true);
            tvCode.setText(getString(R.string.register_code));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick so the link stays disabled for the whole countdown.
            tvCode.setClickable(false);
            tvCode.setText(getResources().getString(R.string.register_code_time, "" + (millisUntilFinished / 1000)));
        }
    }

    private void startTime() {
        cancelTime();
        // 120000 ms with 1000 ms ticks gives about 120 updates. Cancelling first means a second
        // successful code reply restarts the count rather than running two timers.
        myTime = new MyTime(120000L, 1000);
        myTime.start();
    }

    private void cancelTime() {
        if (myTime != null) {
            myTime.cancel();
            // Clearing the field makes a later cancelTime call do nothing.
            myTime = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that it no longer writes to tvCode after the screen is gone.
        cancelTime();
    }
}
