/*
 * Shows one user's profile, fetched by the user id passed in the intent, and lets the viewer send
 * a friend request from it. onCreate builds the views, then starts the detail request. Replies
 * come back as NetResponseEvent objects on onEventMainThread and are matched to the request by a
 * tag equal to the response class name. The detail reply fills the views and sets isAddFriend,
 * which onClick later reads, together with the button text, to decide whether a tap sends the add
 * request, shows a notice or does nothing.
 */
package com.syberen.werow.main.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.friend.FriendDetailAddResponse;
import com.syberen.werow.bean.friend.FriendDetailData;
import com.syberen.werow.bean.friend.FriendDetailResponse;
import com.syberen.werow.constant.Constants;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ImageLoaderUtil;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;

import de.greenrobot.event.EventBus;

public class FriendDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvNickname;
    private TextView tvId;
    private TextView tvLevel;
    private TextView tvDistance;
    private TextView tvTime;
    private TextView tvSubmit;

    private ImageView ivHead;
    private String mUserId;

    /**
     * Relation state string from the last detail reply: only "1", "2" and "3" show the button, and
     * onClick reads it to choose what a tap does.
     */
    private String isAddFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_detail);

        // init must run before initData, because it reads the user id that the detail request
        // sends and creates the views that the reply fills.
        initTitle();
        init();
        initData();
    }

    private void initTitle() {
        View view = findViewById(R.id.common_back);
        HeadView headView = new HeadView((ViewGroup) view);
        headView.setTitleText(getResources().getString(R.string.friend_detail_title));
        headView.setHiddenRight();
    }

    private void init() {
        // If the extra is absent, getStringExtra returns null and that null is passed on to both
        // requests and to BestResultActivity.
        mUserId = getIntent().getStringExtra(IntentCode.USER_ID);

        ivHead = (ImageView) findViewById(R.id.friend_detail_head_iv);
        tvNickname = (TextView) findViewById(R.id.friend_detail_name_tv);
        tvId = (TextView) findViewById(R.id.friend_detail_id_tv);
        tvLevel = (TextView) findViewById(R.id.friend_detail_level_tv);
        tvDistance = (TextView) findViewById(R.id.friend_detail_distance_tv);
        tvTime = (TextView) findViewById(R.id.friend_detail_time_tv);
        tvSubmit = (TextView) findViewById(R.id.friend_detail_submit_tv);

        LinearLayout llBest = (LinearLayout) findViewById(R.id.friend_detail_best_ll);

        llBest.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // Hidden until the detail reply decides whether, and with which text, the button is shown.
        tvSubmit.setVisibility(View.GONE);
    }

    private void initData() {
        NetLoadingDialog.getInstance().loading(this);
        // The dialog opened here is closed in onEventMainThread when a reply arrives; the
        // class-name tag is what routes the reply to the detail branch there.
        UserServiceImpl.instance().friendDetail(mUserId, FriendDetailResponse.class.getName());
    }

    private void submitAdd() {
        NetLoadingDialog.getInstance().loading(this);
        // Same pattern as initData, but tagged with the add response class so its reply takes the
        // second branch in onEventMainThread.
        UserServiceImpl.instance().friendDetailAdd(mUserId, FriendDetailAddResponse.class.getName());
    }

    private void updateView(FriendDetailData data) {
        isAddFriend = data.getIsAddFriend();

        ImageLoaderUtil.getInstance().initImageRound(this, data.getuIco(), ivHead, Constants.DEFAULT_HEAD);
        // Nickname and row name are joined with a bar, giving text such as "name|row".
        tvNickname.setText(data.getuMaskName() + "|" + data.getRowName());
        tvId.setText(getResources().getString(R.string.home_row_id, data.getUserId()));
        tvLevel.setText(data.getTitle());
        tvDistance.setText(getResources().getString(R.string.friend_detail_distance_hint, data.getuTotalKm()));
        tvTime.setText(data.getuTotalMs());

        // Each known state picks a label and colour; "1" and "3" share the red background but use
        // different labels.
        if("1".equals(isAddFriend)) {
            tvSubmit.setVisibility(View.VISIBLE);
            tvSubmit.setText(getResources().getString(R.string.friend_detail_one));
            tvSubmit.setBackgroundResource(R.color.state_red);
        } else if("2".equals(isAddFriend)) {
            tvSubmit.setVisibility(View.VISIBLE);
            tvSubmit.setText(getResources().getString(R.string.friend_detail_three));
            tvSubmit.setBackgroundResource(R.color.main_home_id);
        } else if("3".equals(isAddFriend)) {
            tvSubmit.setVisibility(View.VISIBLE);
            tvSubmit.setText(getResources().getString(R.string.friend_detail_two));
            tvSubmit.setBackgroundResource(R.color.state_red);
        } else {
            tvSubmit.setVisibility(View.GONE);
        }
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
            // The dialog is dismissed for every network reply, before its tag is checked, so a
            // reply meant for another screen also closes it.
            NetLoadingDialog.getInstance().dismissDialog();
            String tag = ((NetResponseEvent) event).getTag();
            String result = ((NetResponseEvent) event).getResult();

            if (tag.equals(FriendDetailResponse.class.getName())) {
                // A null or empty body gives only the generic error toast and leaves the views
                // unchanged.
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    FriendDetailResponse friendDetailResponse = GsonHelper.toType(result, FriendDetailResponse.class);
                    assert friendDetailResponse != null;
                    // Only message code "101" fills the view; any other code, with the server
                    // message, goes to ErrorCode.doCode.
                    if ("101".equals(friendDetailResponse.getMsgCode())) {
                        FriendDetailData data = friendDetailResponse.getData();
                        updateView(data);
                    } else {
                        ErrorCode.doCode(this, friendDetailResponse.getMsgCode(), friendDetailResponse.getMsg());
                    }
                } else {
                    ToastUtil.showError(this);
                }
            }

            if (tag.equals(FriendDetailAddResponse.class.getName())) {
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    FriendDetailAddResponse friendDetailAddResponse = GsonHelper.toType(result, FriendDetailAddResponse.class);
                    assert friendDetailAddResponse != null;
                    if ("101".equals(friendDetailAddResponse.getMsgCode())) {

                        ToastUtil.makeText(this, friendDetailAddResponse.getMsg());

                        // Tells other EventBus subscribers that a friend was added.
                        EventBus.getDefault().post(new NoticeEvent("TAG_ADD_FRIEND_SUCCESS"));

                        // isAddFriend is left at "1"; it is this label change that makes onClick
                        // skip further add requests.
                        tvSubmit.setText(getResources().getString(R.string.friend_detail_three));
                        tvSubmit.setBackgroundResource(R.color.main_home_id);
                    } else {
                        ErrorCode.doCode(this, friendDetailAddResponse.getMsgCode(), friendDetailAddResponse.getMsg());
                    }
                } else {
                    ToastUtil.showError(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_detail_best_ll:
                Intent intentDetail = new Intent(this, BestResultActivity.class);
                intentDetail.putExtra(IntentCode.USER_ID, mUserId);
                startActivity(intentDetail);
                break;
            case R.id.friend_detail_submit_tv:
                // The button text, not only isAddFriend, gates the action: once it reads
                // friend_detail_three (state "2", or after a successful add), a tap does nothing.
                if(!tvSubmit.getText().toString().trim().equals(getResources().getString(R.string.friend_detail_three)) ) {
                    if("1".equals(isAddFriend)) {
                        submitAdd();
                    } else if("3".equals(isAddFriend)) {
                        ToastUtil.makeText(this, getResources().getString(R.string.friend_detail_wait));
                    }
                }
                break;
        }
    }
}
