/*
 * Wraps the shared title bar inside a screen's layout: the constructor finds the back icon, the
 * title and the right text, and listens to both buttons, while the setters change text and
 * visibility. A click does not act by itself. It posts a NoticeEvent whose tag is a base word
 * joined to the class name of the view's Context, so only the screen that matches that tag through
 * NotiTag.equalsTags reacts.
 */
package com.syberen.werow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syberen.werow.bean.NoticeEvent;

import de.greenrobot.event.EventBus;

/**
 * 函数类说明 :公共标题栏（layout common_head，界面以 @id/common_back 引入）
 * 返回键发送 "close_activity"、右侧按钮发送 "do_right" 通知，均带上所在界面的类名（见 NotiTag）
 */
public class HeadView implements View.OnClickListener {

    private Context mContext;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRight;

    public HeadView(ViewGroup view) {
        // mContext is used only to put a class name into the posted tags.
        mContext = view.getContext();
        ivBack = (ImageView) view.findViewById(R.id.head_back_iv);
        tvTitle = (TextView) view.findViewById(R.id.head_title_tv);
        tvRight = (TextView) view.findViewById(R.id.head_right_tv);
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    /**
     * 设置并显示右侧文字按钮
     */
    public void setRightText(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(View.VISIBLE);
    }

    public void setHiddenLeft() {
        ivBack.setVisibility(View.GONE);
    }

    public void setHiddenRight() {
        tvRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            // Example: when the view's Context is AboutUsActivity, the tag is "close_activity"
            // followed by com.syberen.werow.main.center.AboutUsActivity, which that activity
            // matches before it finishes.
            EventBus.getDefault().post(new NoticeEvent("close_activity" + mContext.getClass().getName()));
        } else if (v == tvRight) {
            EventBus.getDefault().post(new NoticeEvent("do_right" + mContext.getClass().getName()));
        }
    }
}
