/*
 * Shows one user's best records. onCreate reads the user id from the launching intent, then
 * requests bestResult with a loading dialog, tagging the reply with BestResultResponse's class
 * name. When the reply arrives on the main thread and carries code "101", its data fills seven
 * text views; other codes go to ErrorCode.doCode, and an empty result shows an error toast. A
 * "close_activity" notice finishes the screen.
 */
package com.syberen.werow.main.friend;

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
import com.syberen.werow.bean.friend.BestResultData;
import com.syberen.werow.bean.friend.BestResultResponse;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;

/**
 * 最好成绩
 * 
 */
public class BestResultActivity extends BaseActivity {
	
	/**
	 * The first two pairs show a time and a value; tvThree takes the max speed, and tvFour and
	 * tvFive take the two "fives" fields.
	 */
	private TextView tvOne, tvOneResult, tvTwo, tvTwoResult, tvThree,
		tvFour, tvFive;
	
	/**
	 * Taken from the IntentCode.USER_ID extra and passed to the request as is.
	 */
	private String mUserId;
	/*---------------LifeCircle------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.best_result);
		initTitle();
		// init must run before initData, because the request reads mUserId, which init sets.
		init();
		initData();
	}
	/*---------------BaseData------------------------*/
	
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		View view = findViewById(R.id.common_back);
		HeadView headView = new HeadView((ViewGroup) view);
		headView.setTitleText(getResources().getString(R.string.best_result_title));
		headView.setHiddenRight();
	}
	
	/*---------------View and Listening------------------------*/
	/**
	 * 初始化
	 */
	private void init(){
		mUserId = getIntent().getStringExtra(IntentCode.USER_ID);
		tvOne = (TextView) findViewById(R.id.best_result_one_tv);
		tvOneResult = (TextView) findViewById(R.id.best_result_one_result_tv);
		tvTwo = (TextView) findViewById(R.id.best_result_two_tv);
		tvTwoResult = (TextView) findViewById(R.id.best_result_two_result_tv);
		tvThree = (TextView) findViewById(R.id.best_result_three_result_tv);
		tvFour = (TextView) findViewById(R.id.best_result_four_result_tv);
		tvFive = (TextView) findViewById(R.id.best_result_five_result_tv);
	}
	
	/**
	 * 请求最好成绩
	 */
	private void initData(){
		NetLoadingDialog.getInstance().loading(BestResultActivity.this);
		UserServiceImpl.instance().bestResult(mUserId, BestResultResponse.class.getName());
	}
	
	/**
	 * 更新界面
	 */
	private void updateView(BestResultData data){
		tvOne.setText(data.getMaxKmTime());
		// The max distance is formatted through GeneralUtils.showKm, while the other fields are
		// shown as the server sent them.
		tvOneResult.setText(GeneralUtils.showKm(BestResultActivity.this, data.getMaxKm()));
		tvTwo.setText(data.getMaxMsTime());
		tvTwoResult.setText(data.getMaxMs());
		// The speed fills the placeholder in the best_result_three_hint format string.
		tvThree.setText(getResources().getString(R.string.best_result_three_hint, data.getMaxSpeed()));
		tvFour.setText(data.getFivesMaxKm());
		
		tvFive.setText(data.getFivesMaxKmTime());
	}
	/*---------------Event------------------------*/
	@Override
	public void onEventMainThread(BaseResponse event) {
		if (event instanceof NoticeEvent) {
			String tag = ((NoticeEvent) event).getTag();
			if (NotiTag.equalsTags(this, "close_activity", tag)) {
				finish();
			}
		}
		if (event instanceof NetResponseEvent) {
			// The dialog is dismissed for any network reply, before its tag is checked.
			NetLoadingDialog.getInstance().dismissDialog();
			String tag = ((NetResponseEvent) event).getTag();
			String result = ((NetResponseEvent) event).getResult();
			if (tag.equals(BestResultResponse.class.getName())) {
				if (GeneralUtils.isNotNullOrZeroLenght(result)) {
					BestResultResponse bestResultResponse = GsonHelper.toType(result, BestResultResponse.class);
					assert bestResultResponse != null;
					if ("101".equals(bestResultResponse.getMsgCode())) {
						BestResultData data = bestResultResponse.getData();
						updateView(data);
					} else {
						ErrorCode.doCode(BestResultActivity.this, bestResultResponse.getMsgCode(), bestResultResponse.getMsg());
					}
				} else {
					ToastUtil.showError(BestResultActivity.this);
				}
			}
		}
	}
}
