/*
 * Lets the user find people to add, either by typed search or by scanning a QR code. The keyboard
 * search action calls search(), which trims the box text and either hands it to SearchListActivity
 * under the "u_name_key" extra or shows a hint toast when it is blank. The code row starts the
 * scanner for a result, and onActivityResult turns the reply into a FriendDetailActivity,
 * MyCodeActivity or ScanImageActivity launch. A "close_activity" notice from the event bus
 * finishes the screen.
 */
package com.syberen.werow.main.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ciciwl.zxinglibrary.scancode.MipcaActivityCapture;
import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.main.center.MyCodeActivity;
import com.syberen.werow.tools.CMLog;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.ClearEditText;

/**
 * 添加好友
 *
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
	private ClearEditText etText;    //添加文本
	/**
	 * Holds the last trimmed query; search() writes it and initData() rewrites it from the same
	 * box, so both see the same text.
	 */
	private String title;      //搜索话题
	/**
	 * 二维码
	 */
	private static final int SCANNING_REQUEST_CODE = 10011;

	/*---------------LifeCircle------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_add);
		// Both helpers call findViewById, so they must run after setContentView or they would get
		// null views.
		initTitle();
		init();
	}

	/*---------------BaseData------------------------*/

	/***
	 * 初始化 标题设置
	 */
	private void initTitle() {
		View view = findViewById(R.id.common_back);
		HeadView headView = new HeadView((ViewGroup) view);
		headView.setTitleText(getResources().getString(R.string.friend_add_title));
		headView.setHiddenRight();
	}

	/*---------------Data------------------------*/
	private void initData() {
		// The only caller is search(), after its non-blank check, so the extra sent here is never
		// empty.
		title = etText.getText().toString().trim();
		Intent intentSearch = new Intent(AddFriendActivity.this, SearchListActivity.class);
		intentSearch.putExtra("u_name_key", title);
		startActivity(intentSearch);
	}

	/*---------------View and Listening------------------------*/
	/**
	 * 初始化
	 */
	private void init() {
		LinearLayout llCode = (LinearLayout) findViewById(R.id.friend_add_code_ll);
		llCode.setOnClickListener(this);
		etText = (ClearEditText) findViewById(R.id.friend_add_search_et);
		etText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL also covers the Enter key, so a hardware keyboard can trigger search
				// too; it comes on key down and again on key up, and searches on the down only.
				// Returning true consumes the action so the editor does no default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
						actionId == EditorInfo.IME_NULL) {
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						search();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.friend_add_code_ll:
				Intent intent = new Intent();
				intent.setClass(AddFriendActivity.this, MipcaActivityCapture.class);
				// If the scanner is already in the task, the activities above it are cleared and
				// that instance is reused instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
				break;
			default:
				break;
		}
	}

	/*********开始搜索***********/
	public void search() {
		etText.clearFocus();
		title = etText.getText().toString().trim();
		// The text is trimmed before the check, so input of only spaces counts as empty; for
		// example "  ann " searches for "ann".
		if (GeneralUtils.isNotNullOrZeroLenght(title)) {
			initData();
			InputMethodManager inputMethodManager =
					(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only on the path that leaves for results; on empty input it
			// stays open so the user can keep typing.
			inputMethodManager.hideSoftInputFromWindow(
					etText.getWindowToken(), 0);
		} else {
			ToastUtil.makeText(AddFriendActivity.this, getResources().getString(R.string.friend_add_search_hint));
		}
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
	}

	/**
	 * 返回码
	 */
	@SuppressWarnings("unused")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SCANNING_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// Only "result" decides what happens; "strcode" is read just for the log line.
					Bundle bundle = data.getExtras();
					// 扫描到的内容
					String strCode = bundle.getString("strcode");
					String resCode = bundle.getString("result");

					CMLog.i("info", "strCode:" + strCode + ",resCode:" + resCode);
					// This uses contains rather than startsWith, and replace strips every
					// occurrence; for example the prefix followed by "123" opens the detail screen
					// for user id "123", and any other text shows the invalid-code toast.
					if (GeneralUtils.isNotNullOrZeroLenght(resCode) && resCode.contains("WeRow://")) {
						String mUid = resCode.replace("WeRow://", "");
						// 打开好友详情
						Intent intentDetail = new Intent(AddFriendActivity.this, FriendDetailActivity.class);
						intentDetail.putExtra(IntentCode.USER_ID, mUid);
						startActivity(intentDetail);
					} else {
						ToastUtil.makeText(AddFriendActivity.this, "无效的二维码");
					}

				}
				// These result codes are checked apart from RESULT_OK: 10030 opens MyCodeActivity
				// and 10040 opens ScanImageActivity, while a cancelled scan matches none of them
				// and does nothing.
				if (resultCode == 10030) {
					Intent intentCode = new Intent(AddFriendActivity.this, MyCodeActivity.class);
					startActivity(intentCode);
				}
				if (resultCode == 10040) {
					Intent intentCode = new Intent(AddFriendActivity.this, ScanImageActivity.class);
					startActivity(intentCode);
				}
				break;
		}
	}
}
