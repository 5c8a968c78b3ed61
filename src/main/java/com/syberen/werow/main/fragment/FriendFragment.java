/*
 * Shows the friend list and a marker for new requests. Once the activity exists it sets up the
 * bar, the two entry rows and an adapter with no data, then sends two requests tagged with their
 * reply class names. onEventMainThread routes each reply by tag: it sorts friends by initial
 * before handing them to the adapter, and shows the dot when the request flag is "1". A
 * TAG_FLASH_FRIEND notice repeats both requests without the loading dialog.
 */
package com.syberen.werow.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syberen.werow.BaseFragment;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.friend.FriendNewData;
import com.syberen.werow.bean.friend.FriendNewResponse;
import com.syberen.werow.bean.friend.FriendResponse;
import com.syberen.werow.bean.friend.SortModel;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.main.friend.AddFriendActivity;
import com.syberen.werow.main.friend.AddFriendListActivity;
import com.syberen.werow.main.friend.FriendAdapter;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 好友
 */
public class FriendFragment extends BaseFragment implements View.OnClickListener {

	private View mView;
	private FriendAdapter adapter;
	/** 新的好友请求标记 */
	private View vNewDot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.friend_fragment, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Setup waits for this callback because the adapter, the click targets and the loading
		// dialog all need getActivity and mView.
		super.onActivityCreated(savedInstanceState);
		initTitle();
		init();
		initData(true);
	}

	private void initTitle() {
		View view = mView.findViewById(R.id.common_back);
		HeadView headView = new HeadView((ViewGroup) view);
		headView.setHiddenLeft();
		headView.setTitleText(getResources().getString(R.string.friend_title));
		headView.setHiddenRight();
	}

	private void init() {
		LinearLayout llNew = (LinearLayout) mView.findViewById(R.id.friend_new_ll);
		LinearLayout llAdd = (LinearLayout) mView.findViewById(R.id.friend_add_ll);
		vNewDot = mView.findViewById(R.id.friend_new_dot);
		ListView listView = (ListView) mView.findViewById(R.id.friend_lv);
		// The list fills only when a friend reply calls adapter.update.
		adapter = new FriendAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		llNew.setOnClickListener(this);
		llAdd.setOnClickListener(this);
		// Hidden until a FriendNewResponse reports "1".
		vNewDot.setVisibility(View.GONE);
	}

	/**
	 * 好友列表和新的好友请求
	 */
	private void initData(boolean open) {
		// open is true only for the first load; a refresh from TAG_FLASH_FRIEND passes false and
		// shows no dialog.
		if (open) {
			NetLoadingDialog.getInstance().loading(getActivity());
		}
		// Both requests share one dialog, and whichever reply arrives first dismisses it.
		UserServiceImpl.instance().myFriend("1", FriendResponse.class.getName());
		UserServiceImpl.instance().myFriendNew(FriendNewResponse.class.getName());
	}

	/**
	 * 按昵称首字母分组排序：A-Z 在前，其他字符归入 "#" 排在最后
	 */
	private ArrayList<SortModel> sortFriends(List<SortModel> data) {
		ArrayList<SortModel> friends = new ArrayList<SortModel>();
		// A null list yields an empty one, so adapter.update always gets a list.
		if (data == null) {
			return friends;
		}
		for (SortModel model : data) {
			String name = model.getuMaskName();
			String letter = GeneralUtils.isNotNullOrZeroLenght(name)
					? name.substring(0, 1).toUpperCase(Locale.ENGLISH) : "#";
			// The letter is written onto the model, so later getSortLetters calls, including the
			// comparator's, read it without recomputing.
			model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
			friends.add(model);
		}
		// Collections.sort is stable, so friends under the same letter keep the order the server
		// sent.
		Collections.sort(friends, new Comparator<SortModel>() {
			@Override
			public int compare(SortModel one, SortModel two) {
				String a = one.getSortLetters(), b = two.getSortLetters();
				if (a.equals(b)) {
					return 0;
				}
				// "#" sorts after every letter and letters sort alphabetically; for example, "#",
				// "B", "A" becomes "A", "B", "#".
				if ("#".equals(a)) {
					return 1;
				}
				if ("#".equals(b)) {
					return -1;
				}
				return a.compareTo(b);
			}
		});
		return friends;
	}

	@Override
	public void onEventMainThread(BaseResponse event) {
		if (event instanceof NoticeEvent) {
			String tag = ((NoticeEvent) event).getTag();
			// The refresh reuses initData, so both the list and the dot are requested again.
			if (tag.equals("TAG_FLASH_FRIEND")) {
				initData(false);
			}
		}
		if (event instanceof NetResponseEvent) {
			// The loading dialog closes before the tag is checked, whichever reply this is.
			NetLoadingDialog.getInstance().dismissDialog();
			String tag = ((NetResponseEvent) event).getTag();
			String result = ((NetResponseEvent) event).getResult();
			if (tag.equals(FriendResponse.class.getName())) {
				if (GeneralUtils.isNotNullOrZeroLenght(result)) {
					FriendResponse response = GsonHelper.toType(result, FriendResponse.class);
					assert response != null;
					if ("101".equals(response.getMsgCode())) {
						// Each reply replaces the adapter's contents with a newly sorted list
						// built from it.
						adapter.update(sortFriends(response.getData()));
					} else {
						ErrorCode.doCode(getActivity(), response.getMsgCode(), response.getMsg());
					}
				} else {
					ToastUtil.showError(getActivity());
				}
			}
			if (tag.equals(FriendNewResponse.class.getName())) {
				if (GeneralUtils.isNotNullOrZeroLenght(result)) {
					FriendNewResponse response = GsonHelper.toType(result, FriendNewResponse.class);
					assert response != null;
					if ("101".equals(response.getMsgCode())) {
						FriendNewData data = response.getData();
						// The dot shows only when data is present and its flag is exactly "1"; any
						// other value or missing data hides it, so a later reply can also clear
						// it.
						vNewDot.setVisibility(data != null && "1".equals(data.getFalg()) ? View.VISIBLE : View.GONE);
					} else {
						ErrorCode.doCode(getActivity(), response.getMsgCode(), response.getMsg());
					}
				} else {
					ToastUtil.showError(getActivity());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.friend_new_ll:
			// 新的朋友
			intent = new Intent(getActivity(), AddFriendListActivity.class);
			startActivity(intent);
			break;
		case R.id.friend_add_ll:
			// 添加好友
			intent = new Intent(getActivity(), AddFriendActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
