/*
 * Collects the current password, a new password and its confirmation, checks them on the device,
 * then sends an update-password request and handles the reply in the event callback. doSubmit runs
 * its checks in order and stops at the first failure with a toast. Only when all checks pass does
 * it show the shared loading dialog and call UserServiceImpl, tagging the request with the
 * UpdatePasswordResponse class name. onEventMainThread matches that same tag, parses the JSON
 * reply, and on a msgCode of "101" shows the server message and opens the login page. Any other
 * code goes to ErrorCode.doCode, and a "close_activity" notice finishes the screen.
 */
package com.syberen.werow.main.center;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.center.UpdatePasswordResponse;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.Global;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.ClearPasswordEditText;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ClearPasswordEditText etPassword;
	
	private ClearPasswordEditText etNew;
	
	private ClearPasswordEditText etNewAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset);
		
		initTitle();
		
		init();
	}

	private void initTitle() {
		View view = findViewById(R.id.common_back);
		HeadView headView = new HeadView((ViewGroup) view);
		headView.setTitleText(getResources().getString(R.string.reset_title));
		headView.setHiddenRight();
	}
	
	/**
	 * The three fields bound here are read by doSubmit, so this must run in onCreate before the
	 * submit button can be clicked.
	 */
	private void init(){
		etPassword = (ClearPasswordEditText) findViewById(R.id.reset_password_et);
		etNew = (ClearPasswordEditText) findViewById(R.id.reset_password_new_et);
		etNewAgain = (ClearPasswordEditText) findViewById(R.id.reset_password_new_again_et);
		final TextView tvSubmit = (TextView) findViewById(R.id.reset_submit_bt);
		tvSubmit.setOnClickListener(this);
	}

	/**
	 * Values are trimmed before checking, so the length rule counts only inner characters: " 12345
	 * " becomes five characters and is rejected. The confirmation has no length check of its own,
	 * but it must equal the new password, which has already passed.
	 */
	private void doSubmit() {
		String password = etPassword.getText().toString().trim();
		String newPassword = etNew.getText().toString().trim();
		String confirmPassword = etNewAgain.getText().toString().trim();
		if (GeneralUtils.isNullOrZeroLenght(password)) {
			ToastUtil.makeText(this, getResources().getString(R.string.reset_one_hint));
			return;
		} else if(password.length() < 6){
			ToastUtil.makeText(this, getResources().getString(R.string.register_password_length));
			return;
		}
		if (GeneralUtils.isNullOrZeroLenght(newPassword)) {
			ToastUtil.makeText(this, getResources().getString(R.string.reset_two_hint));
			return;
		} else if(newPassword.length() < 6){
			ToastUtil.makeText(this, getResources().getString(R.string.register_password_length));
			return;
		}
		if (GeneralUtils.isNullOrZeroLenght(confirmPassword)) {
			ToastUtil.makeText(this, getResources().getString(R.string.reset_three_hint));
			return;
		}
		if(!confirmPassword.equals(newPassword)){
			ToastUtil.makeText(this, getResources().getString(R.string.register_two_password));
			return;
		}
		// The class name passed as the last argument comes back as the tag of the
		// NetResponseEvent, and onEventMainThread uses it to pick out this reply.
		NetLoadingDialog.getInstance().loading(this);
		UserServiceImpl
				.instance()
				.updatePassword(password, newPassword, confirmPassword,
						UpdatePasswordResponse.class.getName());
	}

	@Override
	public void onEventMainThread(BaseResponse event) {
		if (event instanceof NoticeEvent) {
			String tag = ((NoticeEvent) event).getTag();
			if (NotiTag.equalsTags(this, "close_activity", tag)) {
				// tag一致，执行事件
				finish();
			}
		}
		if (event instanceof NetResponseEvent) {
			// The dialog is dismissed before the tag is compared, so any network reply closes it,
			// even one that belongs to another request.
			NetLoadingDialog.getInstance().dismissDialog();
			String tag = ((NetResponseEvent) event).getTag();
			String result = ((NetResponseEvent) event).getResult();// 网络请求返回数据
			if (tag.equals(UpdatePasswordResponse.class.getName())) {
				if (GeneralUtils.isNotNullOrZeroLenght(result)) {
					UpdatePasswordResponse response = GsonHelper.toType(result,
							UpdatePasswordResponse.class);
					assert response != null;
					if ("101".equals(response.getMsgCode())) {
						ToastUtil.makeText(this, response.getMsg());
						Global.loginPage(this);
					}else{
						ErrorCode.doCode(this, response.getMsgCode(), response.getMsg());
					}
				} else {
					// 请求失败或者后台数据处理异常
					ToastUtil.showError(this);
				}
			}
		}
	}

	/**
	 * The submit button is the only view that registers this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_submit_bt:
			doSubmit();
			break;
		default:
		}
	}

}
