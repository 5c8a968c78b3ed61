/*
 * Vertical LinearLayout with a pull-down refresh header. A text header is inserted as child 0 and
 * hidden by a negative top margin equal to its height; the content is expected as child 1. A
 * downward drag while the content is at its top is intercepted and handed to onTouchEvent, which
 * moves the header by changing that margin. Releasing with the header fully shown starts a refresh
 * and calls the listener. The header then stays open until onHeaderRefreshComplete is called.
 */
package com.syberen.werow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 函数类说明 :下拉刷新布局，内容（列表）滑到顶部后继续下拉显示头部，松开超过头部高度时刷新，
 * 刷新结束调用 onHeaderRefreshComplete 收起头部
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * 下拉刷新监听
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    private TextView mHeaderView;
    private int mHeaderHeight;
    private int mTouchSlop;
    private float mLastY;
    private boolean mRefreshing;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 50 dp converted to pixels, for example 150 px at density 3.
        mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText("下拉刷新");
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // A top margin of minus the header height places the header entirely above the layout's
        // top edge.
        params.topMargin = -mHeaderHeight;
        // Added in the constructor, before any children from a layout file, so the header is
        // always child 0 and the content becomes child 1.
        addView(mHeaderView, 0, params);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    /**
     * 函数功能说明 : 刷新结束，收起头部
     */
    public void onHeaderRefreshComplete() {
        // Until this is called, mRefreshing blocks any new pull and keeps the header open.
        mRefreshing = false;
        mHeaderView.setText("下拉刷新");
        setHeaderTopMargin(-mHeaderHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN only records the start; it is not intercepted, so children still receive
                // taps.
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Requires downward movement beyond the touch slop with the content at its top.
                // Upward or small moves stay with the content.
                if (!mRefreshing && ev.getY() - mLastY > mTouchSlop && isContentAtTop()) {
                    // The start point is reset so onTouchEvent measures from the moment of
                    // interception and the header does not jump by the slop distance.
                    mLastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Returning true on DOWN keeps the rest of the gesture coming here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mRefreshing) {
                    return true;
                }
                // 拉动距离减半，手感更重
                int margin = getHeaderTopMargin() + (int) ((event.getY() - mLastY) / 2);
                mLastY = event.getY();
                // The margin is kept between fully hidden (minus the header height) and one header
                // height past fully shown. With height 150, a 120 px drag from hidden adds 60,
                // which gives -90.
                setHeaderTopMargin(Math.min(Math.max(margin, -mHeaderHeight), mHeaderHeight));
                // A margin of 0 means the header is fully visible, which is the release threshold
                // for refreshing.
                mHeaderView.setText(getHeaderTopMargin() >= 0 ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing) {
                    if (getHeaderTopMargin() >= 0) {
                        mRefreshing = true;
                        mHeaderView.setText("正在刷新...");
                        // Snaps to exactly fully visible while refreshing, even if the header was
                        // pulled further.
                        setHeaderTopMargin(0);
                        if (mOnHeaderRefreshListener != null) {
                            mOnHeaderRefreshListener.onHeaderRefresh(this);
                        }
                    } else {
                        // Released before fully showing, the header returns to hidden without a
                        // refresh.
                        setHeaderTopMargin(-mHeaderHeight);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 内容（头部之后的第一个子控件）是否已滑到顶部
     */
    private boolean isContentAtTop() {
        // With no content child, the content counts as at the top, so pulling is always allowed.
        if (getChildCount() < 2) {
            return true;
        }
        View content = getChildAt(1);
        if (content instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) content;
            if (adapterView.getChildCount() == 0) {
                return true;
            }
            // Counts as at the top only when the first item is shown and its top has not moved
            // above the list's top padding.
            return adapterView.getFirstVisiblePosition() == 0
                    && adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
        }
        // Any other view counts as at the top when its own scroll offset is 0; scrolling inside
        // its nested children is not checked.
        return content.getScrollY() == 0;
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        // Setting the params again requests a new layout, so the changed margin takes effect.
        mHeaderView.setLayoutParams(params);
    }
}
