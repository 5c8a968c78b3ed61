/*
 * Shows the user's profile summary: avatar, masked name, ID, level text and a progress bar, all
 * loaded from the center request. It also opens detail screens when rows are tapped.
 * onActivityCreated binds the views and calls initData(true), which shows a loading dialog and
 * sends the request tagged with the CenterResponse class name. onEventMainThread parses the reply
 * and, on a msgCode of "101", passes the data to updateView. Person-info and center-data notices
 * fetch the data again without the dialog, and a nickname notice reloads the name that updateView
 * saved in Global. onCreateView must set mView before initTitle and init look up views through it.
 */
package com.syberen.werow.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syberen.werow.BaseFragment;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.center.CenterData;
import com.syberen.werow.bean.center.CenterResponse;
import com.syberen.werow.constant.Constants;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.Global;
import com.syberen.werow.main.center.AboutUsActivity;
import com.syberen.werow.main.center.PersonDoActivity;
import com.syberen.werow.main.center.PersonInfoActivity;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ImageLoaderUtil;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;

/**
 * 个人中心
 */
public class CenterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * This is the inflated root view, and every view lookup in this fragment goes through it. It
	 * is only usable after onCreateView has run.
	 */
	private View mView;

	/**头像*/
	private ImageView ivHead;
	/**用户名*/
	private TextView tvName;
	/**用户ID*/
	private TextView tvId;
	/**当前职位*/
	private TextView tvLevel;
	/**当前进度*/
	private TextView tvCenterOne;
	/**
	 * The width of this view is used as the full length of the progress bar, and tvCenterOne is
	 * resized to the filled share of it.
	 */
	private TextView tvCenterTwo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.center_fragment, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitle();

		init();
		
		initData(true);
	}

	private void initTitle() {
		View view = mView.findViewById(R.id.common_back);
		HeadView headView = new HeadView((ViewGroup) view);
		headView.setHiddenLeft();
		headView.setTitleText(getResources().getString(R.string.center_title));
		headView.setHiddenRight();
	}

	private void init() {
		ivHead = (ImageView) mView.findViewById(R.id.center_head_iv);
		LinearLayout llInfo = (LinearLayout) mView
				.findViewById(R.id.center_info_ll);
		LinearLayout llLevel = (LinearLayout) mView
				.findViewById(R.id.center_level_ll);
		LinearLayout llTime = (LinearLayout) mView
				.findViewById(R.id.center_time_ll);
		tvName = (TextView) mView.findViewById(R.id.center_name_tv);
		tvId = (TextView) mView.findViewById(R.id.center_id_tv);
		tvLevel = (TextView)mView.findViewById(R.id.center_level_tv);
		tvCenterOne = (TextView)mView.findViewById(R.id.center_one_tv);
		tvCenterTwo = (TextView)mView.findViewById(R.id.center_two_tv);
		final LinearLayout llDo = (LinearLayout) mView
				.findViewById(R.id.center_do_ll);
		final LinearLayout llUs = (LinearLayout) mView
				.findViewById(R.id.center_us_ll);
		llInfo.setOnClickListener(this);
		llLevel.setOnClickListener(this);
		llTime.setOnClickListener(this);
		llDo.setOnClickListener(this);
		llUs.setOnClickListener(this);
		
		// The level text stays hidden until updateView fills it from a successful reply, so the
		// empty placeholder is never shown.
		tvLevel.setVisibility(View.INVISIBLE);
	}
	
	private void updateView(CenterData data){
		ImageLoaderUtil.getInstance().initImageRound(getActivity(),
				data.getuIco(), ivHead, Constants.DEFAULT_HEAD);
		tvName.setText(data.getMaskName());
		tvId.setText(getResources().getString(R.string.home_row_id, data.getUserId()));
		tvLevel.setText(getResources().getString(R.string.center_level_hint, data.getGap(), data.getTitle()));
		tvLevel.setVisibility(View.VISIBLE);
		// per stays 0 when the server sends an empty value, which gives a zero-width bar.
		// Otherwise it is parsed as a fraction of tvCenterTwo's width at call time: a width of 400
		// px and per "0.35" give 140 px, with the int cast dropping any fraction.
		double per = 0;
		if(GeneralUtils.isNotNullOrZeroLenght(data.getPer())){
			per = Double.valueOf(data.getPer());
		}
		// The params are created fresh, then width and height are overwritten. The height copies
		// tvCenterOne's current height so the bar keeps its size.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = (int) (tvCenterTwo.getWidth() * per);
		lp.height = tvCenterOne.getHeight();
		tvCenterOne.setLayoutParams(lp);
		
		// The saved nickname is what the TAG_NICKNAME_UPDATE notice later reads back into tvName.
		Global.saveUserNickName(data.getMaskName());
	}

	/**
	 * open only controls the loading dialog. The first load passes true, and refetches triggered
	 * by notices pass false so they update quietly.
	 */
	private void initData(boolean open) {
		if(open){
			NetLoadingDialog.getInstance().loading(getActivity());
		}
		UserServiceImpl.instance().center(CenterResponse.class.getName());
	}

	@Override
	public void onEventMainThread(BaseResponse event) {
		if (event instanceof NoticeEvent) {
			String tag = ((NoticeEvent) event).getTag();
			// 个人信息修改
			if (tag.equals("TAG_PERSON_INFO_UPDATE")) {
				initData(false);
			}
			if (tag.equals("TAG_CHANGE_CENTER_DATA")) {
				initData(false);
			}
			if (tag.equals("TAG_NICKNAME_UPDATE")) {
				tvName.setText(Global.getUserNickName());
			}
		}
		if (event instanceof NetResponseEvent) {
			// The dialog is dismissed for every network reply, even one that belongs to another
			// request.
			NetLoadingDialog.getInstance().dismissDialog();
			String tag = ((NetResponseEvent) event).getTag();
			String result = ((NetResponseEvent) event).getResult();// 网络请求返回数据
			// 中心数据请求
			if (tag.equals(CenterResponse.class.getName())) {
				if (GeneralUtils.isNotNullOrZeroLenght(result)) {
					CenterResponse response = GsonHelper.toType(result, CenterResponse.class);
					if ("101".equals(response.getMsgCode())) {
						CenterData data = response.getData();
						updateView(data);
					}else{
						ErrorCode.doCode(getActivity(), response.getMsgCode(), response.getMsg());
					}
				} else {
					// 请求失败或者后台数据处理异常
					ToastUtil.showError(getActivity());
				}
			}
		}
	}

	/**
	 * Only the info, dynamics and about-us rows start screens. Clicks on the level and time rows
	 * reach the default branch and do nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.center_info_ll:
			// 编辑个人信息
			intent = new Intent(getActivity(), PersonInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.center_do_ll:
			// 我的动态
			intent = new Intent(getActivity(), PersonDoActivity.class);
			startActivity(intent);
			break;
		case R.id.center_us_ll:
			// 关于我们
			intent = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
