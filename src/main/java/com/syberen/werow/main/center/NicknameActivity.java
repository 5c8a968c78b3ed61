/*
 * Edits the user's nickname. The field starts with the value stored in Global, the header's right
 * button sends the trimmed text to the server, and the reply stores the name and closes the
 * screen. The reply is matched by the UpdateNicknameResponse class name used as its tag. The
 * submitted text is kept in nickName between the request and its reply, so the value saved is the
 * one that was sent, not anything read from the response. A successful save also posts
 * TAG_NICKNAME_UPDATE on the default EventBus.
 */
package com.syberen.werow.main.center;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.center.UpdateNicknameResponse;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.Global;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.ClearEditText;

import de.greenrobot.event.EventBus;

public class NicknameActivity extends BaseActivity {
    private ClearEditText etNickname;
    /**
     * Set by submitData and read again when the reply arrives; it holds the text of the latest
     * submission.
     */
    private String nickName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nickname);
        initTitle();
        init();
    }
    private void initTitle(){
        View view = findViewById(R.id.common_back);
        HeadView headView = new HeadView((ViewGroup) view);
        headView.setTitleText(getResources().getString(R.string.person_info_nickname));
        headView.setRightText(getResources().getString(R.string.nickname_submit));
    }

    private void init(){
        etNickname = (ClearEditText) findViewById(R.id.nickname_et);
        etNickname.setText(Global.getUserNickName());
    }

    private void submitData(){
        // Trimming first means input made only of spaces counts as empty: it gets a toast and no
        // request is sent.
        nickName = etNickname.getText().toString().trim();
        if(GeneralUtils.isNullOrZeroLenght(nickName)){
            ToastUtil.makeText(this,getResources().getString(R.string.register_nickname_input));
        }else {
            NetLoadingDialog.getInstance().loading(this);
            UserServiceImpl.instance().updateNickname(nickName, UpdateNicknameResponse.class.getName());
        }
    }
    @Override
    public void onEventMainThread(BaseResponse response) {
        if (response instanceof NoticeEvent) {
            String tag = ((NoticeEvent) response).getTag();
            if (NotiTag.equalsTags(this, "close_activity", tag)) {
                finish();
            }
            if (NotiTag.equalsTags(this, "do_right", tag)) {
                // 点击了右上角按钮，可以提交数据
                submitData();
            }
        }

        if (response instanceof NetResponseEvent) {
            NetLoadingDialog.getInstance().dismissDialog();
            String tag = ((NetResponseEvent) response).getTag();
            String result = ((NetResponseEvent) response).getResult();

            if (tag.equals(UpdateNicknameResponse.class.getName())) {
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    UpdateNicknameResponse updateNicknameResponse = GsonHelper.toType(result, UpdateNicknameResponse.class);
                    assert updateNicknameResponse != null;
                    String msgCode = updateNicknameResponse.getMsgCode();
                    // On "101" the name is saved, the change is posted to other subscribers and
                    // the screen closes. Any other code leaves the screen open and goes to
                    // ErrorCode.doCode.
                    if ("101".equals(msgCode)) {
                        Global.saveUserNickName(nickName);
                        EventBus.getDefault().post(new NoticeEvent("TAG_NICKNAME_UPDATE"));
                        finish();
                    } else {
                        ErrorCode.doCode(this, msgCode, updateNicknameResponse.getMsg());
                    }

                } else {
                    // A null or empty reply shows a generic error toast and leaves the entered
                    // text in place for another try.
                    ToastUtil.showError(this);
                }
            }
        }
    }
}
