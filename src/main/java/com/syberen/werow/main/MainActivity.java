/*
 * Hosts the main screen, a bottom bar of five buttons over main_content_frame. Home, Friend and
 * Center switch fragments directly, Notice switches only after a successful person-info reply, and
 * Row opens ShipActivity. Fragments are found by tag, each tag being the fragment's class name
 * from tags. Switching hides all other fragments and shows or adds the chosen one, so fragments
 * left behind keep their state. modelName holds the current tag and is copied into
 * BaseApplication.currentFragment. Replies arrive through onEventMainThread, which also handles
 * the version check started in onCreate; that reply sets code and BaseApplication.isForced, which
 * onKeyDown reads to block Back.
 */
package com.syberen.werow.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.BaseApplication;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.UpdateApkResponse;
import com.syberen.werow.bean.center.PersonInfoData;
import com.syberen.werow.bean.home.MainInfoResponse;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.Global;
import com.syberen.werow.main.fragment.CenterFragment;
import com.syberen.werow.main.fragment.FriendFragment;
import com.syberen.werow.main.fragment.HomeFragment;
import com.syberen.werow.main.fragment.NoticeFragment;
import com.syberen.werow.main.ship.ShipActivity;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.CMLog;
import com.syberen.werow.tools.CustomWebChromeClient;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.MediaUtility;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.update.UpdateHelper;
import com.syberen.werow.update.UpdateInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult, where a RESULT_OK reply has its strcode and result
     * extras logged.
     */
    private static final int SCANNING_REQUEST_CODE = 10011;
    private LinearLayout llHome;
    private LinearLayout llNotice;
    private LinearLayout llRow;
    private LinearLayout llFriend;
    private LinearLayout llCenter;
    private ImageView ivHome;
    private ImageView ivNotice;
    private ImageView ivRow;
    private ImageView ivFriend;
    private ImageView ivCenter;
    private String[] tags;
    private FragmentManager fragmentManager;
    /**
     * Tag of the fragment currently shown; it starts as tags[0] and changes only in init,
     * changeFragment and the Back handling in onKeyDown.
     */
    public String modelName;
    /**
     * Down time of the last Back press that showed the exit toast; it is 0 until then and is
     * compared with the next press to detect a second press within 2000 ms.
     */
    private long downTime;
    /**
     * Version code from the update reply, kept as a string; it stays null until a reply with a
     * non-empty apk URL arrives, and while null the forced-update Back block in onKeyDown stays
     * off.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init runs first so the views, tags and myHandler exist before any reply reaches
        // onEventMainThread.
        init();

        mainUpdate();
    }

    private void init() {

        llHome = (LinearLayout) findViewById(R.id.main_home_ll);
        llNotice = (LinearLayout) findViewById(R.id.main_notice_ll);
        llRow = (LinearLayout) findViewById(R.id.main_row_ll);
        llFriend = (LinearLayout) findViewById(R.id.main_friend_ll);
        llCenter = (LinearLayout) findViewById(R.id.main_center_ll);

        ivHome = (ImageView) findViewById(R.id.main_home_iv);
        ivNotice = (ImageView) findViewById(R.id.main_notice_iv);
        ivRow = (ImageView) findViewById(R.id.main_row_iv);
        ivFriend = (ImageView) findViewById(R.id.main_friend_iv);
        ivCenter = (ImageView) findViewById(R.id.main_center_iv);

        // Index 0 is Home, 1 Notice, 2 Friend and 3 Center; clearSelection and changeFragment use
        // the same indices.
        tags = new String[] {
                HomeFragment.class.getName(),
                NoticeFragment.class.getName(),
                FriendFragment.class.getName(),
                CenterFragment.class.getName()
        };

        fragmentManager = getSupportFragmentManager();

        // The Home fragment is created and shown at startup.
        modelName = tags[0];
        viewChange(modelName);

        llHome.setOnClickListener(this);
        llNotice.setOnClickListener(this);
        llRow.setOnClickListener(this);
        llFriend.setOnClickListener(this);
        llCenter.setOnClickListener(this);

        // The Notice reply handler posts a delayed Runnable through this handler.
        myHandler = new MyHandler(this);
    }

    /**
     * Resets the Home, Notice, Friend and Center icons to their unselected images, then sets the
     * selected image for index id in the same 0–3 order as tags. Any other id leaves all four
     * unselected, and the Row icon is never changed.
     */
    private void clearSelection(int id){
        ivHome.setImageResource(R.mipmap.main_near_un_select);
        ivNotice.setImageResource(R.mipmap.main_charge_un_select);
        ivFriend.setImageResource(R.mipmap.main_center_un_select);
        ivCenter.setImageResource(R.mipmap.main_service_un_select);

        switch (id){
            case 0:
                ivHome.setImageResource(R.mipmap.main_near_select);
                break;
            case 1:
                ivNotice.setImageResource(R.mipmap.main_charge_select);
                break;
            case 2:
                ivFriend.setImageResource(R.mipmap.main_center_select);
                break;
            case 3:
                ivCenter.setImageResource(R.mipmap.main_service_select);
                break;
            default:break;
        }
    }

    /**
     * Works in two transactions: detachView first commits one that hides every other tab. This one
     * then shows the target if it is hidden, or on first use instantiates it from its class name
     * (the tag) and adds it to main_content_frame under that tag. Fragments are only hidden, never
     * removed, so each keeps its state between switches.
     */
    private void viewChange(String tag) {
        detachView(tag);
        Fragment mFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(mFragment!=null){
            if (mFragment.isHidden()) {
                ft.show(mFragment);
            }
        }else{
            mFragment=Fragment.instantiate(this, tag);
            ft.add(R.id.main_content_frame, mFragment, tag);
        }
        ft.commit();
    }

    /**
     * Hides every fragment whose tag differs from tag; tags with no added fragment are skipped
     * because findFragmentByTag returns null for them. The transaction is committed even when it
     * hides nothing.
     */
    private void detachView(String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for(int i = 0; i < tags.length; i++) {
            if(!tag.equals(tags[i])){
                Fragment mFragment = fragmentManager.findFragmentByTag(tags[i]);
                if (mFragment!=null) {
                    ft.hide(mFragment);
                }
            }
        }
        ft.commit();
    }

    /**
     * Starts the version check; the class name passed here is the tag that onEventMainThread
     * matches to handle the update reply.
     */
    private void mainUpdate(){
        UserServiceImpl.instance().updateApk(UpdateApkResponse.class.getName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in three steps: a pending forced update swallows it, a tab other than
        // Home returns to Home, and on Home a second press within 2000 ms calls onTerminate on the
        // application.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Forced-update block: for example, code "12", an installed versionCode of 10 and
            // isForced "1" make Back do nothing.
            if(GeneralUtils.isNotNullOrZeroLenght(code)
                    && Integer.parseInt(code) > getPackageInfo().versionCode
                    && GeneralUtils.isNotNullOrZeroLenght(BaseApplication.isForced)
                    && "1".equals(BaseApplication.isForced)){
                return true;
            }else {
                // The same events as changeFragment(0) are posted and Home is shown, so Back from
                // another tab always lands on Home first.
                if (!modelName.equals(tags[0])) {
                    EventBus.getDefault().post(new NoticeEvent("TAG_CHANGE_HOME"));
                    EventBus.getDefault().post(new NoticeEvent("TAG_CHANGE_HOME_DATA"));
                    modelName = tags[0];
                    viewChange(modelName);
                    clearSelection(0);
                    BaseApplication.currentFragment = modelName;
                    return true;
                } else {
                    // Example: with downTime at 0, a press at 5000 ms shows the exit toast and
                    // stores 5000. A press at 6200 ms is only 1200 ms later, not over 2000, so
                    // onTerminate is called and the key falls through to super.onKeyDown.
                    if (event.getDownTime() - downTime > 2000) {
                        ToastUtil.makeText(this, getResources().getString(R.string.exit_tips));
                        downTime = event.getDownTime();
                        return true;
                    } else {
                        BaseApplication.getInstance().onTerminate();
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing if tags[position] is already shown, so repeated taps on the current tab post no
     * events. Home gets TAG_CHANGE_HOME and TAG_CHANGE_HOME_DATA, and Center gets
     * TAG_CHANGE_CENTER_DATA. These are posted before the fragment switch, the icon update and the
     * record in BaseApplication.currentFragment.
     */
    private void changeFragment(int position){
        if (!modelName.equals(tags[position])) {
            if (position==0){
                EventBus.getDefault().post(new NoticeEvent("TAG_CHANGE_HOME"));
                EventBus.getDefault().post(new NoticeEvent("TAG_CHANGE_HOME_DATA"));
            }
            if (position==3){
                EventBus.getDefault().post(new NoticeEvent("TAG_CHANGE_CENTER_DATA"));
            }
            modelName = tags[position];
            viewChange(modelName);
            clearSelection(position);
            BaseApplication.currentFragment = modelName;
        }
    }

    /**个人中心活动信息*/
    private void getPersonInfo(){
        // The loading dialog opened here is dismissed by onEventMainThread on the next
        // NetResponseEvent.
        NetLoadingDialog.getInstance().loading(this);
        UserServiceImpl.instance().personInfo(MainInfoResponse.class.getName());
    }

    @Override
    public void onClick(View v) {
        // Notice does not switch at once but requests person info first, and Row opens
        // ShipActivity instead of a fragment, so index 1 is reached only through the reply
        // handler.
        switch (v.getId()) {
            case R.id.main_home_ll:
                changeFragment(0);
                break;
            case R.id.main_notice_ll:
                getPersonInfo();
                break;
            case R.id.main_row_ll:
                Intent intentShip = new Intent(this, ShipActivity.class);
                startActivity(intentShip);
                break;
            case R.id.main_friend_ll:
                changeFragment(2);
                break;
            case R.id.main_center_ll:
                changeFragment(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String strCode=bundle.getString("strcode");
                    String resCode=bundle.getString("result");
                    CMLog.i("info","strCode:"+strCode+",resCode:"+resCode);
                }
                break;
            default:break;
        }

        // Completes a web file chooser. Callback 4 takes one Uri and callback 5 an array. Each one
        // that is non-null receives the picked content, resolved to a file path by MediaUtility
        // and wrapped in a file Uri, or null when the pick was cancelled or returned no data.
        if (requestCode == CustomWebChromeClient.FILE_CHOOSER_REQUEST_CODE) {
            if (CustomWebChromeClient.mFilePathCallback4 != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if(result != null) {
                    String path = MediaUtility.getPath(this, result);
                    Uri uri = Uri.fromFile(new File(path));
                    CustomWebChromeClient.mFilePathCallback4.onReceiveValue(uri);
                } else {
                    CustomWebChromeClient.mFilePathCallback4.onReceiveValue(null);
                }
            }
            if (CustomWebChromeClient.mFilePathCallback5 != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if(result != null) {
                    String path = MediaUtility.getPath(this, result);
                    Uri uri = Uri.fromFile(new File(path));
                    CustomWebChromeClient.mFilePathCallback5.onReceiveValue(new Uri[]{uri});
                } else {
                    CustomWebChromeClient.mFilePathCallback5.onReceiveValue(null);
                }
            }
            // Both static callbacks are cleared after delivery, so a later result cannot reach a
            // chooser that has already been answered.
            CustomWebChromeClient.mFilePathCallback4 = null;
            CustomWebChromeClient.mFilePathCallback5 = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getStringExtra("change_one");
    }

    /**
     * NoticeEvent and NetResponseEvent are handled by two independent checks. A
     * TAG_UPDATE_APK_CANCEL notice during a forced update (isForced "1") calls onTerminate on the
     * application.
     */
    @Override
    public void onEventMainThread(BaseResponse event) {
        if(event instanceof NoticeEvent){
            String tag = ((NoticeEvent)event).getTag();
            if("TAG_UPDATE_APK_CANCEL".equals(tag)){
                if(GeneralUtils.isNotNullOrZeroLenght(BaseApplication.isForced)
                        && "1".equals(BaseApplication.isForced)) {
                    BaseApplication.getInstance().onTerminate();
                }
            }
        }
        if(event instanceof NetResponseEvent) {
            // The dialog is dismissed for every network reply, including the update check, which
            // opened none.
            NetLoadingDialog.getInstance().dismissDialog();
            String tag = ((NetResponseEvent) event).getTag();
            String result = ((NetResponseEvent) event).getResult();

            if(tag.equals(MainInfoResponse.class.getName())){
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    final MainInfoResponse mainInfoResponse = GsonHelper.toType(result, MainInfoResponse.class);
                    assert mainInfoResponse != null;
                    // msgCode "101" is treated as success; any other code goes to
                    // ErrorCode.doCode, and an empty result goes to ToastUtil.showError.
                    if("101".equals(mainInfoResponse.getMsgCode())){
                        final PersonInfoData data = mainInfoResponse.getData();
                        // The Notice tab is shown first, and TAG_NOTICE_FLASH with the user id,
                        // mask name and icon is posted 500 ms later. Fragment commits run
                        // asynchronously, so a newly added Notice fragment may not exist yet when
                        // changeFragment returns.
                        changeFragment(1);
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String user_id = data.getUsrId();
                                String mask_name = data.getuMaskName();
                                String icon = data.getuIco();
                                EventBus.getDefault().post(new NoticeEvent("TAG_NOTICE_FLASH",user_id,mask_name,icon));
                            }
                        },500);
                    }
                    else {
                        ErrorCode.doCode(this,mainInfoResponse.getMsgCode(),mainInfoResponse.getMsg());
                    }
                }else {
                    ToastUtil.showError(this);
                }
            }

            /**版本更新*/
            if(tag.equals(UpdateApkResponse.class.getName())){
                // Only a "101" reply with a non-empty apk URL does anything; other update replies
                // are dropped without a message.
                if(GeneralUtils.isNotNullOrZeroLenght(result)){
                    final UpdateApkResponse updateApkResponse = GsonHelper.toType(result,UpdateApkResponse.class);
                    assert  updateApkResponse != null;
                    if("101".equals(updateApkResponse.getMsgCode())){

                        UpdateInfo updateInfo = updateApkResponse.getData();
                        if(GeneralUtils.isNotNullOrZeroLenght(updateInfo.getApkUrl())){
                            // The code and isForced stored here are what onKeyDown and the cancel
                            // notice read later.
                            code = updateInfo.getVersionCode();
                            // For a versionName of "2.1", the saved name is "WeRow2.1.apk".
                            String apkName = "WeRow" + updateInfo.getVersionName()+".apk";
                            Global.saveApkUpdate(apkName);
                            BaseApplication.isForced = updateInfo.getIsForced();
                            // Auto-install is on only when isForced is "1", and the new-version
                            // hint is turned off before the helper checks updateInfo.
                            boolean autoInstall = false;
                            if(GeneralUtils.isNotNullOrZeroLenght(BaseApplication.isForced)
                                && "1".equals(BaseApplication.isForced)){
                                autoInstall = true;
                            }
                            UpdateHelper updateHelper = new UpdateHelper.Builder(this)
                                    .isAutoInstall(autoInstall)
                                    .isHintNewVersion(false)
                                    .build();
                            updateHelper.check(updateInfo);
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns this app's PackageInfo from the package manager, or null when mContext is null or
     * the lookup throws NameNotFoundException.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pinfo = null;
        if(mContext!=null){
            try {
                pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pinfo;
    }

    /**
     * Created in init and used for the delayed TAG_NOTICE_FLASH post.
     */
    public MyHandler myHandler;
    /**
     * Holds the activity only through a WeakReference, so queued messages and Runnables do not
     * keep the activity strongly reachable. handleMessage turns a message with what 100001 into a
     * TAG_CHANGE_HOME_UI notice and ignores every other value.
     */
    public static class MyHandler extends Handler{
        WeakReference<MainActivity> mActivity;
        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100001:
                    EventBus.getDefault().post(new NoticeEvent("TAG_CHANGE_HOME_UI"));
                    break;
                default:break;
            }
        }
    }
}
