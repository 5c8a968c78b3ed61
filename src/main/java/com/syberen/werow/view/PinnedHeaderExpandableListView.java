/*
 * ExpandableListView that draws a header for the current top group on top of its rows. The header
 * view comes once from OnHeaderUpdateListener.getPinnedHeader. It is measured and laid out with
 * the list but never added as a child, and it is drawn last in dispatchDraw. refreshHeader runs on
 * every scroll and layout. It finds the group at the top, lets the listener rebind the header, and
 * shifts the header up while the next group's row pushes into it. The list registers itself as its
 * own scroll listener and forwards events to any listener set from outside.
 */
package com.syberen.werow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 函数类说明 :分组标题固定在顶部的 ExpandableListView。固定标题由 OnHeaderUpdateListener 提供并刷新，
 * 下一组的标题滑到顶部时把它推上去
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * 固定标题的提供与刷新
     */
    public interface OnHeaderUpdateListener {
        /**
         * 固定标题控件（只调用一次）
         */
        View getPinnedHeader();

        /**
         * 按顶部第一个可见的组刷新固定标题
         */
        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    private View mHeaderView;
    private int mHeaderWidth;
    private int mHeaderHeight;
    /**
     * 固定标题向上的偏移（被下一组标题推上去时为负）
     */
    private int mHeaderOffset;
    /**
     * 顶部没有分组（如列表为空）时不画固定标题
     */
    private boolean mHeaderVisible;
    private OnHeaderUpdateListener mHeaderUpdateListener;
    private OnScrollListener mScrollListener;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        // The call goes through super because the overridden setOnScrollListener only stores an
        // outside listener.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The outside listener is stored rather than registered, so this view stays the real
        // scroll listener and header refresh keeps running.
        mScrollListener = l;
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        mHeaderUpdateListener = listener;
        // getPinnedHeader is called each time a listener is set. A null listener removes the
        // header.
        mHeaderView = listener == null ? null : listener.getPinnedHeader();
        if (mHeaderView != null && mHeaderView.getLayoutParams() == null) {
            // The header has no parent to supply layout params, and measureChild needs them.
            mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        refreshHeader();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // measureChild combines the list's specs with the header's params, giving full width
            // and the header's wrapped height.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // The header is placed at the list's top-left corner. Its vertical shift is applied
            // while drawing, not through layout.
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            refreshHeader();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super places the header above the rows.
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisible) {
            canvas.save();
            // A negative offset draws the header partly above the top edge, so it looks pushed up.
            canvas.translate(0, mHeaderOffset);
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 按第一个可见的组刷新固定标题及其偏移
     */
    private void refreshHeader() {
        if (mHeaderView == null || mHeaderUpdateListener == null) {
            return;
        }
        int firstVisiblePos = getFirstVisiblePosition();
        // A position that maps to no group yields group -1, which hides the header, as does a list
        // with no children.
        int group = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
        mHeaderVisible = group >= 0 && getChildCount() > 0;
        if (!mHeaderVisible) {
            return;
        }
        mHeaderOffset = 0;
        int nextGroup = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos + 1));
        View next = getChildAt(1);
        // The push applies only when the second visible row is the next group's own row. For
        // example, with a 60 px header and that row's top at 45, the offset is -15.
        if (nextGroup == group + 1 && next != null && next.getTop() < mHeaderHeight) {
            mHeaderOffset = next.getTop() - mHeaderHeight;
        }
        // The listener is called on every refresh, even when the group has not changed.
        mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header is refreshed before forwarding, so it stays in step with each scroll frame.
        refreshHeader();
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
