/*
 * Lists the users found for a search key, loading them a page of ten at a time. onCreate requests
 * page 1; each matching reply appends to lists, hands it to SearchListAdapter and advances page.
 * Scrolling to the bottom while idle asks for the next page, and pulling down resets paging and
 * reloads from page 1. ifGet stops paging after a short page, and downData keeps a second
 * load-more from starting while one is pending; both are reset when a matching reply arrives or
 * the list is refreshed.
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
import com.syberen.werow.bean.friend.SearchList;
import com.syberen.werow.bean.friend.SearchResponse;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.PullToRefreshView;

import java.util.ArrayList;

public class SearchListActivity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

    private ListView listView;
    private LinearLayout llLoading;
    private SearchListAdapter adapter;
    private ArrayList<SearchList> lists;

    private View loadingView;
    /**
     * Index of the last visible row, counted the way the ListView counts, so the header and footer
     * views are included.
     */
    private int lastVisibleItem;
    /**
     * 当前页是否可以获取网络上的数据,若上一页获取的网络数据不足一页则停止再次获取网络
     */
    private boolean ifGet = true;
    private int page = 1;
    /**
     * Page size sent with each request; a reply shorter than this ends paging.
     */
    private int num = 10;
    private ArrayList<SearchList> newLists;
    private PullToRefreshView mPullToRefreshView;
    /**
     * True when no load-more is pending; onScrollStateChanged clears it and a matching reply sets
     * it back.
     */
    private boolean downData = true;

    private String uNameKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friend);

        initTitle();
        init();
        initData(true);
    }

    private void initTitle() {
        View view = findViewById(R.id.common_back);
        HeadView headView = new HeadView((ViewGroup) view);
        headView.setTitleText(getResources().getString(R.string.search_list_title));
        headView.setHiddenRight();
    }

    private void init() {
        // Search key sent unchanged with every page request.
        uNameKey = getIntent().getStringExtra("u_name_key");

        listView = (ListView) findViewById(R.id.search_friend_lv);
        // lists is still null here; SearchListAdapter substitutes an empty list for it.
        adapter = new SearchListAdapter(this, lists);
        loadingView = LayoutInflater.from(this).inflate(R.layout.loading_test, null);
        llLoading = (LinearLayout) loadingView.findViewById(R.id.loading_test_ll);
        llLoading.setVisibility(View.GONE);

        final View lineView = LayoutInflater.from(this).inflate(R.layout.loading_test_one, null);
        // Header and footer are added before setAdapter, which older Android versions require;
        // both are counted in listView.getCount.
        listView.addHeaderView(lineView);

        listView.addFooterView(loadingView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.list_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
    }

    private void initData(boolean showDialog) {
        // When ifGet is false nothing is sent, so no reply resets downData; only a refresh starts
        // paging again.
        if (ifGet) {
            if (showDialog) {
                NetLoadingDialog.getInstance().loading(this);
            }
            // The tag names the page, so a reply to a page asked before a refresh is not taken as page 1.
            UserServiceImpl.instance().searchFriend(uNameKey, page + "", num + "", SearchResponse.class.getName() + page);
        }
    }

    private void updateData() {
        // setLists keeps this same reference, so adapter and activity share one list until a page
        // 1 reply replaces it.
        adapter.update(lists);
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
            NetLoadingDialog.getInstance().dismissDialog();
            String tag = ((NetResponseEvent) event).getTag();
            String result = ((NetResponseEvent) event).getResult();

            // Only a reply for the current page is handled; other replies are ignored here.
            if (tag.equals(SearchResponse.class.getName() + page)) {
                downData = true;
                mPullToRefreshView.onHeaderRefreshComplete();

                if(GeneralUtils.isNotNullOrZeroLenght(result)) {
                    SearchResponse searchResponse = GsonHelper.toType(result, SearchResponse.class);
                    assert searchResponse != null;
                    if("101".equals(searchResponse.getMsgCode())) {
                        // Page 1 starts a new list, so a refresh drops the old rows; later pages
                        // append.
                        if (page == 1) {
                            lists = new ArrayList<>();
                        }

                        newLists = (ArrayList<SearchList>) searchResponse.getData().getList();

                        if (newLists == null) {
                            newLists = new ArrayList<>();
                        }
                        // Example: with num 10, a reply of 10 rows keeps paging on, while a reply
                        // of 7 sets ifGet to false and removes the loading footer.
                        if (newLists.size() < num) {
                            ifGet = false;
                            listView.removeFooterView(loadingView);
                        }
                        lists.addAll(newLists);

                        // The adapter is refreshed when paging has ended or new rows arrived.
                        if (!ifGet || newLists.size() != 0) {
                            llLoading.setVisibility(View.GONE);
                            updateData();
                        }

                        // Advanced even after a short page; ifGet then blocks any further request.
                        page = page + 1;
                    } else {
                        // On an error page is not advanced, so the next scroll to the bottom asks
                        // for the same page again.
                        ErrorCode.doCode(this, searchResponse.getMsgCode(), searchResponse.getMsg());
                        llLoading.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showError(this);
                    llLoading.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull refresh reloads from page 1 without the loading dialog.
        initDataAgain(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //计算最后可见条目的索引
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滚动到最后一个条目,并且空闲
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == listView.getCount()) {
            if (downData) {
                // Cleared before the request, so further idle events at the bottom do not send
                // duplicate requests.
                downData = false;
                another();
            }
        }
    }

    private void another() {

        if (ifGet) {
            // The footer spinner is shown only while more pages may exist.
            llLoading.setVisibility(View.VISIBLE);
        } else {
            llLoading.setVisibility(View.GONE);
        }
        initData(false);
    }

    private void initDataAgain(boolean showDialog) {
        ifGet = true;
        page = 1;
        // a short page removed the footer; the new list may have more pages
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(loadingView);
        }
        initData(showDialog);
    }
}
