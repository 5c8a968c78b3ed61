/*
 * Text field that shows a clear icon in the right compound-drawable slot only while it has focus
 * and contains text. The icon is the right drawable given in the layout, or a system icon sized to
 * the text. Focus and text callbacks show or hide the icon, and a tap that lands on it empties the
 * field.
 */
package com.syberen.werow.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 函数类说明 :带清除按钮的输入框，有内容且获得焦点时右侧显示清除按钮，点击清空内容
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 布局中给了 drawableRight 时用它，否则用系统的清除图标
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) getTextSize();
            // setCompoundDrawables draws a drawable only within bounds that are already set, so
            // the fallback icon needs them here. Its size equals the text size in pixels, so 42 px
            // text gives a 42×42 icon.
            mClearDrawable.setBounds(0, 0, size, size);
        }
        // The icon starts hidden. It stays stored in mClearDrawable, so hiding only removes it
        // from the slot.
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        if (mClearDrawable == null) {
            // 父类构造中设置文字时尚未初始化
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed through unchanged; only the right slot is
        // switched.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test runs only while the icon is shown, so taps in the right padding are
        // ordinary input when it is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 点在清除按钮上
            boolean touchClear = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            // The icon area runs from where the total right padding begins (the drawable plus its
            // padding) to where the plain right padding begins. For example, width 600, total
            // right padding 80 and right padding 20 accept x between 520 and 580.
            if (touchClear) {
                // Clearing the text triggers onTextChanged, which then hides the icon.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // length() is the current text length, so a focused but empty field shows no icon.
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // hasFocus keeps the icon hidden when text is set in code on a field that is not focused.
        setClearIconVisible(hasFocus() && text.length() > 0);
    }
}
