/*
 * Vertical layout whose first child is a header that collapses and expands by changing its layout
 * height. A drag that moves mostly vertically past the touch slop is intercepted when it would
 * collapse a visible header. It is also intercepted when it would expand the header while
 * OnGiveUpTouchEventListener reports the content at its top. onTouchEvent then follows the finger,
 * and on release animates the header fully open or fully closed. The open height is taken lazily
 * from the header's layout params or from measuring it, and the original params value is restored
 * once the header is fully open.
 */
package com.syberen.werow.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 函数类说明 :可收起头部的布局，第一个子控件为头部，第二个为内容。
 * 向上滑动先收起头部；内容滑到顶部（见 OnGiveUpTouchEventListener）后向下滑动展开头部
 */
public class StickyLayout extends LinearLayout {

    /**
     * 内容是否放弃触摸事件（如列表已滑到顶部），放弃时由本布局展开头部
     */
    public interface OnGiveUpTouchEventListener {
        boolean giveUpTouchEvent(MotionEvent event);
    }

    private OnGiveUpTouchEventListener mGiveUpTouchEventListener;
    private int mTouchSlop;
    private float mLastX;
    private float mLastY;
    /**
     * 头部布局中原来的高度设置（如 WRAP_CONTENT），完全展开时恢复
     */
    private Integer mOriginalLayoutHeight;
    /**
     * 头部完全展开时的高度（像素）
     */
    private int mOriginalHeaderHeight;
    /**
     * 头部当前高度（像素），未设置过时为 -1
     */
    private int mHeaderHeight = -1;
    private ValueAnimator mAnimator;

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        mGiveUpTouchEventListener = listener;
    }

    private View getHeader() {
        return getChildAt(0);
    }

    /**
     * 头部完全展开时的高度，第一次用到时测量
     */
    private int getOriginalHeaderHeight() {
        View header = getHeader();
        if (mOriginalLayoutHeight == null) {
            // Read once, before setHeaderHeight has changed anything, so an original value such as
            // WRAP_CONTENT is kept.
            mOriginalLayoutHeight = header.getLayoutParams().height;
        }
        // Cached once it is positive; a result of zero is measured again on the next call.
        if (mOriginalHeaderHeight <= 0) {
            if (mOriginalLayoutHeight > 0) {
                mOriginalHeaderHeight = mOriginalLayoutHeight;
            } else {
                // Once laid out, the header is measured at exactly the current width so wrapping
                // text gets its true height; before the first layout the width is left
                // unspecified.
                int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                header.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mOriginalHeaderHeight = header.getMeasuredHeight();
            }
        }
        return mOriginalHeaderHeight;
    }

    private int getHeaderHeight() {
        // Before the first change the header's real height is used; after that, the last value set
        // is used.
        return mHeaderHeight >= 0 ? mHeaderHeight : getHeader().getHeight();
    }

    /**
     * 函数功能说明 : 设置头部高度，限制在 0 到完全展开之间
     */
    private void setHeaderHeight(int height) {
        int max = getOriginalHeaderHeight();
        ViewGroup.LayoutParams params = getHeader().getLayoutParams();
        // Clamps the request. For example, with max 300, a request of 350 gives 300 and a request
        // of -20 gives 0.
        mHeaderHeight = Math.min(Math.max(height, 0), max);
        // At full height the original params value, such as WRAP_CONTENT, is put back so the
        // header can follow its content. Any other height is set in exact pixels.
        params.height = mHeaderHeight == max ? mOriginalLayoutHeight : mHeaderHeight;
        getHeader().setLayoutParams(params);
    }

    /**
     * 函数功能说明 : 头部高度从 from 平滑变到 to
     *
     * @param from     开始高度（像素）
     * @param to       结束高度（像素）
     * @param duration 时长（毫秒）
     */
    public void smoothSetHeaderHeight(int from, int to, long duration) {
        if (getChildCount() == 0) {
            return;
        }
        if (mAnimator != null) {
            // Cancelling the previous animator stops two animations from writing the height at
            // once.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame goes through setHeaderHeight, so the same clamping applies.
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without both a header and content, nothing is intercepted.
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                // mLastX is set only on DOWN, so horizontal movement is measured from the start of
                // the gesture while dy is measured from the last reset.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mLastX)) {
                    int height = getHeaderHeight();
                    // 向上滑且头部未收起，或向下滑、内容在顶部且头部未展开
                    boolean collapse = dy < 0 && height > 0;
                    // giveUpTouchEvent is consulted only for downward drags while the header is
                    // not fully open; without a listener the header never expands by dragging.
                    boolean expand = dy > 0 && height < getOriginalHeaderHeight() && mGiveUpTouchEventListener != null
                            && mGiveUpTouchEventListener.giveUpTouchEvent(ev);
                    if (collapse || expand) {
                        // The start point is reset so onTouchEvent measures from the moment of
                        // interception.
                        mLastY = ev.getY();
                        return true;
                    }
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
                return true;
            case MotionEvent.ACTION_MOVE:
                // The header follows the finger one to one. For example, dragging up 40 px from
                // height 300 gives 260.
                setHeaderHeight(getHeaderHeight() + (int) (event.getY() - mLastY));
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手后展开或收起到底（以一半高度为界）
                int height = getHeaderHeight();
                int max = getOriginalHeaderHeight();
                // The threshold is half the open height using integer division. With max 300,
                // releasing at 151 animates open to 300 and releasing at 150 animates closed to 0,
                // both over 300 ms.
                smoothSetHeaderHeight(height, height > max / 2 ? max : 0, 300);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
