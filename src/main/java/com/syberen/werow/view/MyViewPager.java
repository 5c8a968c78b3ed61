/*
 * ViewPager with one helper that sets the offscreen page limit from the page count, so every page
 * stays created while the user swipes.
 */
package com.syberen.werow.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 函数类说明 :广告图 ViewPager，所有页面都保留，滑动时不重新创建
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 函数功能说明 : 按页数保留页面（当前页两侧各保留 pageCount - 1 页）
     *
     * @param pageCount 页数
     */
    public void getMaxSelectoinPager(int pageCount) {
        // With pageCount 5 the limit is 4, which keeps every page alive even from either end.
        // Counts below 2 give 1, the smallest limit ViewPager uses.
        setOffscreenPageLimit(Math.max(1, pageCount - 1));
    }
}
