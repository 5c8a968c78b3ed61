/*
 * Shows the registration agreement. onCreate sets up the title bar and web view, then initData
 * shows a loading dialog and requests the agreement. The reply comes back in onEventMainThread as
 * a network event tagged with AgreementResponse's class name. It is parsed there: code "101"
 * displays the content, other codes go to ErrorCode.doCode, and an empty result shows a generic
 * error.
 */
package com.syberen.werow.person;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.person.AgreementData;
import com.syberen.werow.bean.person.AgreementResponse;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;

/**
 * 注册协议
 */
public class AgreementWebViewActivity extends BaseActivity {

	/**
	 * Kept so updateView can replace the local title with the server's title.
	 */
	private HeadView headView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		initTitle();
		// Assigned before initData, because the reply writes into it.
		webView = (WebView) findViewById(R.id.agreement_web);
		initData();
	}

	private void initTitle() {
		View view = findViewById(R.id.common_back);
		headView = new HeadView((ViewGroup) view);
		headView.setTitleText(getResources().getString(R.string.agreement_title));
		headView.setHiddenRight();
	}

	private void initData() {
		NetLoadingDialog.getInstance().loading(this);
		// The response class name doubles as the request tag that onEventMainThread matches on
		// return.
		UserServiceImpl.instance().registerAgreement(AgreementResponse.class.getName());
	}

	private void updateView(AgreementData data) {
		// An empty server title leaves the local string in place.
		if (GeneralUtils.isNotNullOrZeroLenght(data.getTitle())) {
			headView.setTitleText(data.getTitle());
		}
		// Renders the content as an HTML string with no base URL, rather than fetching a page.
		webView.loadDataWithBaseURL(null, data.getContent(), "text/html", "utf-8", null);
	}

	@Override
	public void onEventMainThread(BaseResponse event) {
		if (event instanceof NoticeEvent) {
			String tag = ((NoticeEvent) event).getTag();
			if (NotiTag.equalsTags(this, "close_activity", tag)) {
				finish();
			}
		}
		if (event instanceof NetResponseEvent) {
			// Dismissed on any network event, including ones whose tag is for another request.
			NetLoadingDialog.getInstance().dismissDialog();
			String tag = ((NetResponseEvent) event).getTag();
			String result = ((NetResponseEvent) event).getResult();
			if (tag.equals(AgreementResponse.class.getName())) {
				if (GeneralUtils.isNotNullOrZeroLenght(result)) {
					AgreementResponse agreementResponse = GsonHelper.toType(result, AgreementResponse.class);
					assert agreementResponse != null;
					// Only the code "101" takes the display path; every other code goes to the
					// error handler.
					if ("101".equals(agreementResponse.getMsgCode())) {
						updateView(agreementResponse.getData());
					} else {
						ErrorCode.doCode(this, agreementResponse.getMsgCode(), agreementResponse.getMsg());
					}
				} else {
					ToastUtil.showError(this);
				}
			}
		}
	}
}
