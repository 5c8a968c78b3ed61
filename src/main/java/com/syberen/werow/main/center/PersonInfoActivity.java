/*
 * Loads and edits the user's profile. onCreate sets up the bar and the clickable rows and requests
 * the profile, with PersonInfoResponse's class name as the tag. Replies come back on the main
 * thread through onEventMainThread, which dispatches on that tag; a good profile fills the views
 * and is kept in personInfo for the QR-code screen. A head picked from the gallery returns through
 * onActivityResult, is Base64-encoded and uploaded under UpdateHeadResponse's tag, and a
 * successful upload posts a notice and reloads the profile.
 */
package com.syberen.werow.main.center;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.center.PersonInfoData;
import com.syberen.werow.bean.center.PersonInfoResponse;
import com.syberen.werow.bean.center.UpdateHeadResponse;
import com.syberen.werow.constant.Constants;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.Global;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.FileUtil;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ImageLoaderUtil;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 个人信息：头像（从相册选择并上传）、昵称、ID、我的二维码
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used only to recognise the picker's result in onActivityResult.
	 */
	private static final int PICK_HEAD_REQUEST_CODE = 10050;

	private ImageView ivHead;
	private TextView tvNickname;
	private TextView tvId;
	/** 最近一次返回的个人信息，打开二维码页面时传递 */
	private PersonInfoData personInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info);
		initTitle();
		init();
		// initData runs after init, so the views that a reply writes to are found before any reply
		// can arrive.
		initData();
	}

	private void initTitle() {
		View view = findViewById(R.id.common_back);
		HeadView headView = new HeadView((ViewGroup) view);
		headView.setTitleText(getResources().getString(R.string.person_info_title));
		headView.setHiddenRight();
	}

	private void init() {
		ivHead = (ImageView) findViewById(R.id.person_info_head_iv);
		tvNickname = (TextView) findViewById(R.id.person_info_nickname_tv);
		tvId = (TextView) findViewById(R.id.person_info_id_tv);
		LinearLayout llHead = (LinearLayout) findViewById(R.id.person_info_head_ll);
		LinearLayout llNickname = (LinearLayout) findViewById(R.id.person_info_nickname_ll);
		LinearLayout llCode = (LinearLayout) findViewById(R.id.person_info_code_ll);
		llHead.setOnClickListener(this);
		llNickname.setOnClickListener(this);
		llCode.setOnClickListener(this);
	}

	private void initData() {
		// The dialog shown here is dismissed at the start of the NetResponseEvent branch, whatever
		// the tag.
		NetLoadingDialog.getInstance().loading(this);
		// The class name doubles as the tag that the reply event carries back, which is how
		// onEventMainThread tells this reply apart from the upload's.
		UserServiceImpl.instance().personInfo(PersonInfoResponse.class.getName());
	}

	private void updateView(PersonInfoData data) {
		// Kept so the QR-code row can pass these values later; until a reply arrives it is null.
		personInfo = data;
		ImageLoaderUtil.getInstance().initImageRound(this, data.getuIco(), ivHead, Constants.DEFAULT_HEAD);
		tvNickname.setText(data.getuMaskName());
		tvId.setText(data.getUsrId());
		// The nickname is also saved through Global, the same store that the TAG_NICKNAME_UPDATE
		// branch reads back.
		Global.saveUserNickName(data.getuMaskName());
	}

	/**
	 * 读取选中的图片，Base64 编码后上传
	 */
	private void uploadHead(Uri uri) {
		String image;
		try {
			// The whole image is read into memory and encoded, and Base64 needs four characters
			// for every three bytes; for example, a 3,000,000-byte photo becomes 4,000,000
			// characters in the request.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtil.copy(getContentResolver().openInputStream(uri), out);
			// NO_WRAP keeps the text on a single line, without the line breaks that the default
			// flags insert every 76 characters.
			image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			// No dialog has been shown yet at this point, so returning leaves nothing to dismiss.
			ToastUtil.showError(this);
			return;
		}
		NetLoadingDialog.getInstance().loading(this);
		UserServiceImpl.instance().updateHead(image, UpdateHeadResponse.class.getName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns without RESULT_OK and usually with null data, so these checks
		// keep uploadHead from getting a null Uri.
		if (requestCode == PICK_HEAD_REQUEST_CODE && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			uploadHead(data.getData());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.person_info_head_ll:
				Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
				// ACTION_GET_CONTENT with an image MIME type lets any app that offers images
				// return one as a Uri in the result's data.
				intentPick.setType("image/*");
				startActivityForResult(intentPick, PICK_HEAD_REQUEST_CODE);
				break;
			case R.id.person_info_nickname_ll:
				startActivity(new Intent(this, NicknameActivity.class));
				break;
			case R.id.person_info_code_ll:
				Intent intentCode = new Intent(this, MyCodeActivity.class);
				// Without a loaded profile the screen still opens, just without the three extras.
				if (personInfo != null) {
					intentCode.putExtra("code_url", personInfo.getuIco());
					intentCode.putExtra("code_name", personInfo.getuMaskName());
					intentCode.putExtra("code_id", personInfo.getUsrId());
				}
				startActivity(intentCode);
				break;
			default:
				break;
		}
	}

	@Override
	public void onEventMainThread(BaseResponse response) {
		if (response instanceof NoticeEvent) {
			String tag = ((NoticeEvent) response).getTag();
			// Both checks run on every notice; the close tag matches only when the title bar that
			// posted it was built with this activity's class name.
			if (NotiTag.equalsTags(this, "close_activity", tag)) {
				finish();
			}
			// The new nickname is not in the event; it is read back from Global, so the sender has
			// to save it there before posting.
			if (tag.equals("TAG_NICKNAME_UPDATE")) {
				tvNickname.setText(Global.getUserNickName());
			}
		}

		if (response instanceof NetResponseEvent) {
			// This runs before any tag check, so every network reply posted while this screen is
			// registered closes the shared dialog.
			NetLoadingDialog.getInstance().dismissDialog();
			String tag = ((NetResponseEvent) response).getTag();
			String result = ((NetResponseEvent) response).getResult();

			if (tag.equals(PersonInfoResponse.class.getName())) {
				// A null or empty result means the request itself failed, which gets a generic
				// error toast instead of the server's message.
				if (GeneralUtils.isNotNullOrZeroLenght(result)) {
					PersonInfoResponse personInfoResponse = GsonHelper.toType(result, PersonInfoResponse.class);
					assert personInfoResponse != null;
					// Comparing against the literal sends a missing msgCode to the error branch.
					if ("101".equals(personInfoResponse.getMsgCode())) {
						updateView(personInfoResponse.getData());
					} else {
						ErrorCode.doCode(this, personInfoResponse.getMsgCode(), personInfoResponse.getMsg());
					}
				} else {
					ToastUtil.showError(this);
				}
			}
			if (tag.equals(UpdateHeadResponse.class.getName())) {
				if (GeneralUtils.isNotNullOrZeroLenght(result)) {
					UpdateHeadResponse updateHeadResponse = GsonHelper.toType(result, UpdateHeadResponse.class);
					assert updateHeadResponse != null;
					if ("101".equals(updateHeadResponse.getMsgCode())) {
						// 通知个人中心刷新，并重新获取头像地址
						EventBus.getDefault().post(new NoticeEvent("TAG_PERSON_INFO_UPDATE"));
						// initData shows the dialog again, and updateView redraws the head once
						// the fresh profile arrives.
						initData();
					} else {
						ErrorCode.doCode(this, updateHeadResponse.getMsgCode(), updateHeadResponse.getMsg());
					}
				} else {
					ToastUtil.showError(this);
				}
			}
		}
	}
}
