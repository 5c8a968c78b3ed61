/*
 * Shows a paged leaderboard for one of three periods, with the current user's own name and rank
 * above the list. Requests go out through UserServiceImpl, and replies come back as
 * NetResponseEvent to onEventMainThread. There, a page-1 reply redraws the user summary and clears
 * the list, and every accepted reply appends rows and advances page. Scrolling to the bottom while
 * idle asks for the next page; pull-to-refresh and the day, week and month tabs go back to page 1
 * through initDataAgain. The fields ifGet, page, downData and rankType are the paging state that
 * all of these paths read and change.
 */
package com.syberen.werow.main.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.home.RankInfo;
import com.syberen.werow.bean.home.RankList;
import com.syberen.werow.bean.home.RankResponse;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.PullToRefreshView;

import java.util.ArrayList;

/**
 * 首页中排行榜相关内容
 */
public class RankingActivity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshView
        .OnHeaderRefreshListener, View.OnClickListener {


    private ListView listView;
    private RankAdapter adapter;
    /**
     * The same instance is handed to the adapter, so rows are added and cleared here and the
     * adapter only has to be told to redraw.
     */
    private ArrayList<RankList> lists;
    /**
     * Index of the last visible child, counting the header and footer, kept by onScroll for the
     * bottom check in onScrollStateChanged.
     */
    private int lastVisibleItem;
    // pullToRefreshView
    private PullToRefreshView mPullToRefreshView;

    private TextView tvDay;
    private TextView tvWeek;
    private TextView tvMonth;

    private TextView tvDistance;
    private TextView tvName;

    private View loadingView;
    private LinearLayout llLoading;
    /**
     * True while more pages may exist. It turns false once a reply is shorter than num, and from
     * then on initData sends nothing until initDataAgain resets it.
     */
    private boolean ifGet = true;
    /**
     * Next page to request, starting at 1. It advances only on a successful reply, so a failed
     * page is requested again on the next scroll.
     */
    private int page = 1;
    private int num = 10;
    /**
     * False while a scroll-triggered request is outstanding, so repeated bottom scrolls don't send
     * duplicate page requests; a reply with the matching tag sets it back to true.
     */
    private boolean downData = true;

    /**
     * Period code sent with each request: 1 for day, 4 for week, 3 for month, as set in onClick.
     */
    private int rankType = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranking);

        initTitle();
        init();
        initData(true);
    }

    private void initTitle() {
        View view = findViewById(R.id.common_back);
        HeadView headView = new HeadView((ViewGroup) view);
        headView.setTitleText(getResources().getString(R.string.ranking_title));
        headView.setHiddenRight();
    }

    private void init() {
        lists = new ArrayList<RankList>();
        listView = (ListView) findViewById(R.id.ranking_lv);
        adapter = new RankAdapter(this, lists);

        loadingView = LayoutInflater.from(this).inflate(R.layout.loading_test, null);
        llLoading = (LinearLayout) loadingView.findViewById(R.id.loading_test_ll);
        llLoading.setVisibility(View.GONE);

        View lineView = LayoutInflater.from(this).inflate(R.layout.loading_test_one, null);
        // The footer holds the loading row shown while the next page is fetched; the paging code
        // removes it at the end of the list and adds it back on a reset.
        listView.addHeaderView(lineView);

        listView.addFooterView(loadingView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        // refresh init
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.list_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        tvDay = (TextView) findViewById(R.id.ranking_day_tv);
        tvWeek = (TextView) findViewById(R.id.ranking_week_tv);
        tvMonth = (TextView) findViewById(R.id.ranking_month_tv);

        tvDistance = (TextView) findViewById(R.id.ranking_distance_tv);
        tvName = (TextView) findViewById(R.id.ranking_name_tv);

        tvDay.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
    }

    /**
     * 根据info更新view
     *
     * @param rankInfo
     */
    private void updateInfo(RankInfo rankInfo) {
        // Only a positive rank number is shown: num "5" gives "name | 5", while an empty value or
        // "0" falls back to the home_row_no string.
        if (GeneralUtils.isNotNullOrZeroLenght(rankInfo.getNum()) && Integer.parseInt(rankInfo.getNum()) > 0) {
            tvName.setText(rankInfo.getU_mask_name() + " | " + rankInfo.getNum());
        } else {
            tvName.setText(rankInfo.getU_mask_name() + " | " + getResources().getString(R.string.home_row_no));
        }
        GeneralUtils.showAnotherFont(this, rankInfo.getTotal_km(), tvDistance);
    }

    private void initData(boolean showDialog) {
        if (ifGet) {
            if (showDialog) {
                NetLoadingDialog.getInstance().loading(this);
            }
            // The response comes back tagged with RankResponse's class name, the type and the page,
            // which onEventMainThread matches on: a late reply to an earlier type or page is dropped.
            UserServiceImpl.instance().ranking("1", rankType + "", page + "", num + "",
                    RankResponse.class.getName() + rankType + "/" + page);
        }
    }

    private void updateData() {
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
            // The dialog is dismissed before the tag check, so a reply to any request closes it.
            NetLoadingDialog.getInstance().dismissDialog();
            String tag = ((NetResponseEvent) event).getTag();
            String result = ((NetResponseEvent) event).getResult();

            if (tag.equals(RankResponse.class.getName() + rankType + "/" + page)) {
                // downData and the refresh header are reset for every matching reply, whether it
                // succeeded or failed, so neither scrolling nor pull-to-refresh is left waiting.
                downData = true;
                mPullToRefreshView.onHeaderRefreshComplete();
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    RankResponse rankResponse = GsonHelper.toType(result, RankResponse.class);
                    assert rankResponse != null;
                    if ("101".equals(rankResponse.getMsgCode())) {
                        // Page 1 means a fresh load, so the user's summary is redrawn and the old
                        // rows are dropped only now; the previous rows stay on screen until the
                        // new ones arrive.
                        if (page == 1) {
                            RankInfo rankInfo = rankResponse.getData().getInfo();
                            updateInfo(rankInfo);

                            lists.clear();
                        }
                        ArrayList<RankList> listsMore = (ArrayList) rankResponse.getData().getList();
                        if (listsMore == null) {
                            listsMore = new ArrayList<>();
                        }
                        // A short page marks the end of the list. With num 10, a reply of 7 rows
                        // sets ifGet to false and removes the loading footer, so later scrolls
                        // send nothing.
                        if (listsMore.size() < num) {
                            ifGet = false;
                            listView.removeFooterView(loadingView);
                        }
                        lists.addAll(listsMore);
                        if (!ifGet || listsMore.size() != 0) {
                            llLoading.setVisibility(View.GONE);
                            updateData();
                        }
                        // Advanced only after the rows are appended, so the next request and its
                        // tag use the following page.
                        page++;
                    } else {
                        // Any message code other than "101" goes to ErrorCode.doCode with the
                        // server's message; page and the list are left unchanged.
                        ErrorCode.doCode(this, rankResponse.getMsgCode(), rankResponse.getMsg());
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
        // 头部刷新
        initDataAgain(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With firstVisibleItem 5 and 4 visible children this gives 8; the count includes the
        // header and footer rows.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The footer is the last child, so this holds when the list comes to rest with its last
        // row showing. For example, a header, 10 rows and a footer make getCount 12, and
        // lastVisibleItem 11 matches.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem + 1 == listView
                .getCount()) {
            // 滑动到最底部
            if (downData) {
                downData = false;
                another();
            }
        }
    }

    private void another() {
        if (ifGet) {
            // The loading row shows only while more pages may exist. When ifGet is false, initData
            // sends nothing, so downData stays false because no reply will reset it.
            llLoading.setVisibility(View.VISIBLE);
        } else {
            llLoading.setVisibility(View.GONE);
        }
        initData(false);
    }

    /**
     * 重新初始化数据
     */
    private void initDataAgain(boolean showDialog) {
        // Resets paging so that the next reply is handled as page 1; the list itself is cleared
        // only when that reply arrives.
        ifGet = true;
        page = 1;
        // a short page removed the footer; the new list may have more pages
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(loadingView);
        }
        initData(showDialog);
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already selected still recolours the tabs and reloads from page
        // 1.
        switch (v.getId()) {
            case R.id.ranking_day_tv:
                if (rankType != 1) {
                    rankType = 1;
                }
                break;
            case R.id.ranking_week_tv:
                if (rankType != 4) {
                    rankType = 4;
                }
                break;
            case R.id.ranking_month_tv:
                if (rankType != 3) {
                    rankType = 3;
                }
                break;
            default:
                break;
        }
        doRankColor();

        // Reloads with the blocking loading dialog, whereas pull-to-refresh calls
        // initDataAgain(false) without it.
        initDataAgain(true);
    }

    /**
     * 排行榜颜色
     */
    private void doRankColor() {
        // All three tabs are set to grey first, and then only the tab matching rankType is
        // highlighted; a type other than 1, 3 or 4 leaves all three grey.
        tvDay.setTextColor(getResources().getColor(R.color.main_home_text_grey));
        tvWeek.setTextColor(getResources().getColor(R.color.main_home_text_grey));
        tvMonth.setTextColor(getResources().getColor(R.color.main_home_text_grey));

        switch (rankType) {
            case 1:
                tvDay.setTextColor(getResources().getColor(R.color.rank_yellow));
                break;
            case 3:
                tvMonth.setTextColor(getResources().getColor(R.color.rank_yellow));
                break;
            case 4:
                tvWeek.setTextColor(getResources().getColor(R.color.rank_yellow));
                break;
            default:
                break;
        }
    }
}
