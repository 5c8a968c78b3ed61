/*
 * Pages through incoming friend requests, num (10) per page, with pull-down refresh and load-more
 * at the list bottom. initData asks UserServiceImpl for a page; the reply comes back as a
 * NetResponseEvent tagged with the response class name, and onEventMainThread replaces or extends
 * friends before handing it to the adapter. Accepting posts "TAG_ADD_FRIEND" from the adapter,
 * which leads to acceptDo, and the header's right button opens a dialog given the
 * "TAG_CLEAR_FRIEND" tag; when that notice arrives, clearDo runs. Once an accept or clear
 * succeeds, a "TAG_FLASH_FRIEND" notice goes out and the list reloads from page 1. page, ifGet and
 * downData carry the paging state between these calls.
 */
package com.syberen.werow.main.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.friend.AcceptFriendResponse;
import com.syberen.werow.bean.friend.AddFriendData;
import com.syberen.werow.bean.friend.AddFriendResponse;
import com.syberen.werow.bean.friend.ClearFriendResponse;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.DialogUtil;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 添加好友
 *
 */
public class AddFriendListActivity extends BaseActivity implements AbsListView.OnScrollListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Built in init while friends is still null, so it starts empty.
	 */
	private AddFriendAdapter adapter;
	private ListView listView;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * friends collects every page loaded since the last page-1 reply; friendsMore holds only the
	 * latest page.
	 */
	private ArrayList<AddFriendData> friends, friendsMore;
	private LinearLayout llLoading;
	private View loadingView;

	/**
	 * Set false once a page shorter than num arrives; initData then sends nothing until
	 * initDataAgain sets it true again.
	 */
	private boolean ifGet = true;
	/**
	 * Next page to request; it advances only after a reply with code "101".
	 */
	private int page = 1;
	/**
	 * Page size, both sent with the request and compared with the reply size to find the last
	 * page.
	 */
	private int num = 10;
	/**
	 * Index of the last visible child, counting the header and footer, as updated by onScroll.
	 */
	private int lastVisibleItem;

	/**
	 * False while a scroll-triggered load is pending and set true when a page-list reply arrives,
	 * whatever its outcome, so repeated idle-at-bottom events send no duplicate requests.
	 */
	private boolean downData = true;
	/*---------------LifeCircle------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);
		initTitle();
		init();
		// The first load shows the loading dialog; reloads after accept, clear or refresh do not.
		initData(true);
	}

	/*---------------BaseData------------------------*/

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		View view = findViewById(R.id.common_back);
		HeadView headView = new HeadView((ViewGroup) view);
		headView.setTitleText(getResources().getString(R.string.add_friend_title));
		headView.setRightText(getResources().getString(R.string.add_friend_clear));
	}

	/*---------------View and Listening------------------------*/
	/**
	 * 初始化
	 */
	private void init() {
		listView = (ListView) findViewById(R.id.add_friend_lv);
		adapter = new AddFriendAdapter(AddFriendListActivity.this, friends);

		//创建视图
		loadingView = LayoutInflater.from(AddFriendListActivity.this).inflate(R.layout.loading_test, null);
		llLoading = (LinearLayout) loadingView.findViewById(R.id.loading_test_ll);
		llLoading.setVisibility(View.GONE);

		View lineView = LayoutInflater.from(AddFriendListActivity.this).inflate(R.layout.loading_test_one, null);
		//加载顶层视图
		listView.addHeaderView(lineView);
		//添加底层视图
		listView.addFooterView(loadingView);
		listView.setAdapter(adapter);
		//添加滑动监听
		listView.setOnScrollListener(this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.list_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}

	/**
	 * 初始化数据
	 * 初始默认第一页
	 */
	private void initData(boolean ifShow) {
		if (ifGet) {
			if (ifShow) {
				NetLoadingDialog.getInstance().loading(AddFriendListActivity.this);
			}
			// page and num go out as strings, and the response class name is the tag that
			// onEventMainThread matches on the reply.
			UserServiceImpl.instance().addFriend(page + "", num + "", AddFriendResponse.class.getName());
		}
	}


	/**
	 * 回复
	 *
	 * @param id
	 */
	private void acceptDo(String id) {
		NetLoadingDialog.getInstance().loading(AddFriendListActivity.this);
		// Its reply is tagged with AcceptFriendResponse's class name and handled in
		// onEventMainThread.
		UserServiceImpl.instance().acceptAddFriend(id, "1", AcceptFriendResponse.class.getName());
	}

	/**
	 * 忽略全部
	 */
	private void clearDo() {
		NetLoadingDialog.getInstance().loading(AddFriendListActivity.this);
		UserServiceImpl.instance().clearAddFriend(ClearFriendResponse.class.getName());
	}

	/**
	 * 更新界面
	 */
	private void updateData() {
		adapter.update(friends);
	}

	@Override
	public void onEventMainThread(BaseResponse event) {
		if (event instanceof NoticeEvent) {
			String tag = ((NoticeEvent) event).getTag();
			if (NotiTag.equalsTags(this, "close_activity", tag)) {
				finish();
			}
			if (NotiTag.equalsTags(this, "do_right", tag)) {
				DialogUtil.showTwoButtonDialog(AddFriendListActivity.this, getResources().getString(R.string.dialog_title),
						getResources().getString(R.string.dialog_cancel),
						getResources().getString(R.string.dialog_confirm),
						getResources().getString(R.string.dialog_clear_content),
						"TAG_CLEAR_FRIEND");
			}
			if (tag.equals("TAG_ADD_FRIEND")) {
				String id = ((NoticeEvent) event).getText();
				acceptDo(id);
			}
			if (tag.equals("TAG_ADD_FRIEND_SUCCESS")) {
				// Reloads from page 1 without the loading dialog.
				initDataAgain(false);
			}
			if (tag.equals("TAG_CLEAR_FRIEND")) {
				clearDo();
			}
		}
		if (event instanceof NetResponseEvent) {
			String tag = ((NetResponseEvent) event).getTag();
			String result = ((NetResponseEvent) event).getResult();
			if (tag.equals(AddFriendResponse.class.getName())) {
				NetLoadingDialog.getInstance().dismissDialog();
				// The refresh header and the scroll guard are reset before parsing, so both
				// recover even when the reply is empty or an error.
				downData = true;
				mPullToRefreshView.onHeaderRefreshComplete();
				if (GeneralUtils.isNotNullOrZeroLenght(result)) {
					AddFriendResponse addFriendResponse = GsonHelper.toType(result, AddFriendResponse.class);
					assert addFriendResponse != null;
					if ("101".equals(addFriendResponse.getMsgCode())) {
						// A page-1 reply replaces the list, so a refresh or reload starts fresh;
						// later pages append.
						if (page == 1) {
							friends = new ArrayList<AddFriendData>();
						}
						friendsMore = (ArrayList<AddFriendData>) addFriendResponse.getData();
						if (friendsMore == null) {
							friendsMore = new ArrayList<AddFriendData>();
						}
						// A short page is taken as the last one; for example, with num 10 a reply
						// of 7 items sets ifGet false, removes the footer and appends the 7.
						if (friendsMore.size() < num) {
							ifGet = false;
							listView.removeFooterView(loadingView);
						}
						friends.addAll(friendsMore);
						// An empty page also sets ifGet false above, so it still reaches
						// updateData and the list shows what was gathered.
						if (!ifGet || friendsMore.size() != 0) {
							llLoading.setVisibility(View.GONE);
							updateData();
						}
						// Not reached on an error code or empty reply, so the next load asks for
						// the same page again.
						page++;
					} else {
						ErrorCode.doCode(AddFriendListActivity.this, addFriendResponse.getMsgCode(), addFriendResponse.getMsg());
						llLoading.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.showError(AddFriendListActivity.this);
					llLoading.setVisibility(View.GONE);
				}
			}
			if (tag.equals(AcceptFriendResponse.class.getName())) {
				NetLoadingDialog.getInstance().dismissDialog();
				if (GeneralUtils.isNotNullOrZeroLenght(result)) {
					AcceptFriendResponse acceptFriendResponse = GsonHelper.toType(result, AcceptFriendResponse.class);
					assert acceptFriendResponse != null;
					if ("101".equals(acceptFriendResponse.getMsgCode())) {
						ToastUtil.makeText(AddFriendListActivity.this, acceptFriendResponse.getMsg());
						//通知刷新
						EventBus.getDefault().post(new NoticeEvent("TAG_FLASH_FRIEND"));
						// After an accept, other screens are told to refresh through
						// "TAG_FLASH_FRIEND", and this list reloads from page 1.
						initDataAgain(false);
					} else {
						ErrorCode.doCode(AddFriendListActivity.this, acceptFriendResponse.getMsgCode(), acceptFriendResponse.getMsg());
					}
				} else {
					ToastUtil.showError(AddFriendListActivity.this);
				}
			}
			if (tag.equals(ClearFriendResponse.class.getName())) {
				NetLoadingDialog.getInstance().dismissDialog();
				if (GeneralUtils.isNotNullOrZeroLenght(result)) {
					ClearFriendResponse clearFriendResponse = GsonHelper.toType(result, ClearFriendResponse.class);
					assert clearFriendResponse != null;
					if ("101".equals(clearFriendResponse.getMsgCode())) {
						ToastUtil.makeText(AddFriendListActivity.this, clearFriendResponse.getMsg());
						//通知刷新
						EventBus.getDefault().post(new NoticeEvent("TAG_FLASH_FRIEND"));
						initDataAgain(false);
					} else {
						ErrorCode.doCode(AddFriendListActivity.this, clearFriendResponse.getMsgCode(), clearFriendResponse.getMsg());
					}
				} else {
					ToastUtil.showError(AddFriendListActivity.this);
				}
			}
		}
	}


	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		/**
		 * 再次刷新数据
		 */
		initDataAgain(false);
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with firstVisibleItem 5 and 6 visible children, the last index is 10.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the header and footer; with 10 rows it is 12, so the bottom is
		// reached when the last visible index is 11.
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem + 1 == listView.getCount()) {
			if (downData) {
				downData = false;
				// When ifGet is false, initData sends nothing, so downData stays false until a
				// later page-list reply, such as one after a pull-down refresh.
				another();
			}
		}
	}

	/**
	 * 滑到底部加载更多
	 */
	private void another() {
		if (ifGet) {
			llLoading.setVisibility(View.VISIBLE);
		} else {
			llLoading.setVisibility(View.GONE);
		}
		initData(false);
	}

	/**
	 * 再次获取首页数据
	 */
	private void initDataAgain(boolean ifShow) {
		// Both are reset before the request so the page-1 reply replaces the list and paging can
		// resume.
		ifGet = true;
		page = 1;
		initData(ifShow);
	}

}
