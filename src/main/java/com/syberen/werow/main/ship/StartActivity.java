/*
 * Runs one rowing session screen. After a 500 ms delay it shows a five-second countdown over a
 * blurred snapshot of the window, then subscribes through the shared C2Manager's BleManager to
 * three notify characteristics of one service. Each notification updates counters and the text
 * shown for calories, time with stroke rate, or distance; with a preset target from the launching
 * intent these counters count down, and reaching zero submits the session. The stop button or a
 * reached target calls requestSubmitSport once, guarded by isEnd, and the network reply arrives in
 * onEventMainThread, which opens StopActivity with the display strings on success. onDestroy
 * cancels the timer and the pending start and stops all three notifications.
 */
package com.syberen.werow.main.ship;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.syberen.werow.BaseActivity;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.ship.StartRespose;
import com.syberen.werow.c2sdk.manager.BleStateCallback;
import com.syberen.werow.c2sdk.manager.C2Manager;
import com.syberen.werow.c2sdk.models.RowingAdditionalStatus1;
import com.syberen.werow.c2sdk.models.RowingAdditionalStatus2;
import com.syberen.werow.c2sdk.models.RowingGeneralStatus;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.CMLog;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;

/**
 * 开启运动
 **/
public class StartActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvDownTime;
    private LinearLayout llDownTime;
    private LinearLayout llPause;
    private ImageView ivGoOnBg;
    private ImageView ivStop;
    private ImageView ivGoOn;
    private TextView tvTime;
    private TextView tvDistance;
    private TextView tvHot;
    private TextView tvUp;
    private TextView tvState;

    /**
     * Set before any submission, whether by the stop button or by a reached target; while it is
     * true every notification callback returns at once, so the shown and submitted values stay
     * fixed.
     */
    private boolean isEnd = false;
    /**
     * Baselines come from the first non-zero device reading: a reading of 0 leaves a baseline at
     * 0, so a later reading becomes it. Without a preset, later values are shown relative to the
     * baseline; a first calorie reading of 30 and a later one of 45 show 15.
     */
    private int defineTime = 0;//同步后的时间
    private int defineDistance = 0;//同步后的距离
    private int defineHot = 0;//同步后的卡路里

    /**
     * -1 means no preset. Every check is > 0, so a preset of 0 also counts as none, though it
     * still seeds its counter with 0.
     */
    private int intTrainTime = -1;//预定时间
    private int intTrainDistance = -1;//预定距离
    private int intTrainHot = -1;//预定卡路里

    /**
     * With a preset these hold the amount left, not the amount done; requestSubmitSport turns them
     * into the submitted figures.
     */
    private int intTime = 0;//累计时间
    private int intDistance = 0;//累计距离
    private int intHot = 0;//累计卡路里
    private int intUp = 0;//桨频

    /**
     * Display strings, also passed to StopActivity. They change only when a reading arrives, so
     * they keep these initial values if none does.
     */
    private String strTime = "00:00:00";
    private String strDistance = "0";
    private String strHot = "0";
    private String strUp = "0";

    private MyTime myTime;
    /**
     * Taken from the C2Manager singleton: its bluetoothDevice decides the link label, and its
     * BleManager carries the three subscriptions made in MyTime.onFinish.
     */
    C2Manager manager = C2Manager.getInstance();
    BleManager bleManager = manager.bleManager;
    /**
     * Kept so that onDestroy can remove the delayed start if the screen closes before the 500 ms
     * delay has passed.
     */
    private Runnable runnable;
    private BleStateCallback bleStateCallback;
    /**
     * Set on the first pause, so the pause background is blurred only once.
     */
    private boolean show;
    /**
     * Created with the activity on the main thread, so the posted start runs there and may touch
     * views.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_ship);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
    }

    /**
     * Binds the views and click listeners, schedules the countdown, shows the link state and
     * listens for changes, then reads the optional presets. Presets only matter once readings
     * arrive after the countdown.
     */
    private void init() {
        tvDownTime = (TextView) findViewById(R.id.start_ship_one_tv);
        llDownTime = (LinearLayout) findViewById(R.id.start_ship_one_ll);
        llPause = (LinearLayout) findViewById(R.id.start_ship_two_ll);
        ivGoOnBg = (ImageView) findViewById(R.id.start_ship_two_iv);
        ivStop = (ImageView) findViewById(R.id.start_ship_two_stop_iv);
        ivGoOn = (ImageView) findViewById(R.id.start_ship_two_go_on_iv);

        tvTime = (TextView) findViewById(R.id.start_ship_time_tv);
        tvDistance = (TextView) findViewById(R.id.ship_start_distance_tv);
        tvHot = (TextView) findViewById(R.id.ship_start_hot_tv);
        tvUp = (TextView) findViewById(R.id.ship_start_up_tv);
        tvState = (TextView) findViewById(R.id.ship_start_link_tv);

        ImageView ivPause = (ImageView) findViewById(R.id.start_ship_pause_tv);
        ivPause.setOnClickListener(this);
        ivStop.setOnClickListener(this);
        ivGoOn.setOnClickListener(this);
        // The delayed start shows the countdown panel, blurs its background and starts the timer.
        // blur reads the panel's measured size and position, which exist only after layout.
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                llDownTime.setVisibility(View.VISIBLE);
                applyBlur(llDownTime);
                startTime();
            }
        }, 500);
        // Sets the link label once now; later changes arrive through the callback below.
        bleConnectState();
        // This replaces any callback already set on the shared manager, and onDestroy releases it.
        // Connection changes are posted to the main thread because the handler updates views.
        manager.bleStateCallback = bleStateCallback = new BleStateCallback() {
            @Override
            public void bleState(int state) {

            }

            @Override
            public void bleConnectState() {
                manager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        StartActivity.this.bleConnectState();
                    }
                });

            }
        };
        // A preset also seeds its running counter. If the session is submitted before any reading
        // arrives, 0 is sent as the amount done. A non-numeric extra throws NumberFormatException here.
        String time = getIntent().getStringExtra("kTrainTime");
        if (!GeneralUtils.isNullOrZeroLenght(time)) {
            intTrainTime = Integer.parseInt(time);
            intTime = intTrainTime;
        }
        String distance = getIntent().getStringExtra("kTrainDistance");
        if (!GeneralUtils.isNullOrZeroLenght(distance)) {
            intTrainDistance = Integer.parseInt(distance);
            intDistance = intTrainDistance;
        }
        String hot = getIntent().getStringExtra("kTrainHot");
        if (!GeneralUtils.isNullOrZeroLenght(hot)) {
            intTrainHot = Integer.parseInt(hot);
            intHot = intTrainHot;
        }
    }

    /**
     * A null device gives the main_home_line colour and 未连接; otherwise the device name followed by
     * 已连接 on state_green.
     */
    private void bleConnectState() {
        if (manager.bluetoothDevice == null) {
            tvState.setBackgroundColor(getResources().getColor(R.color.main_home_line));
            tvState.setText("未连接");
        } else {
            tvState.setBackgroundColor(getResources().getColor(R.color.state_green));
            tvState.setText(manager.bluetoothDevice.getName() + " " + "已连接");
        }
    }

    @Override
    public void onEventMainThread(BaseResponse baseResponse) {
        if (baseResponse instanceof NoticeEvent) {
            String tag = ((NoticeEvent) baseResponse).getTag();
            // A close_activity notice finishes this screen; NotiTag.equalsTags decides whether the
            // tag matches.
            if (NotiTag.equalsTags(this, "close_activity", tag)) {
                finish();
            }
        }
        if (baseResponse instanceof NetResponseEvent) {//处理响应结果
            // The loading dialog is dismissed for every network response, before the tag is
            // checked.
            NetLoadingDialog.getInstance().dismissDialog();
            String tag = ((NetResponseEvent) baseResponse).getTag();
            String result = ((NetResponseEvent) baseResponse).getResult();//返回的字符串
            // Only the reply to requestSubmitSport, tagged with StartRespose's class name, is
            // handled here.
            if (tag.equals(StartRespose.class.getName())) {
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    StartRespose bean = GsonHelper.toType(result, StartRespose.class);
                    assert bean != null;
                    // Only "101" counts as success; after a failure isEnd is cleared, so the session
                    // can be submitted again. The summary screen gets the display strings, not the
                    // integer counters.
                    if ("101".equals(bean.getMsgCode())) {
                        Intent intentStop = new Intent(this, StopActivity.class);
                        intentStop.putExtra("kTime", strTime);
                        intentStop.putExtra("kDistance", strDistance);
                        intentStop.putExtra("kHot", strHot);
                        intentStop.putExtra("kUp", strUp);
                        startActivity(intentStop);
                        finish();
                    } else {
                        isEnd = false;
                        ErrorCode.doCode(this, bean.getMsgCode(), bean.getMsg());
                    }
                } else {
                    // An empty body is handled like a failed submit, with a generic error toast.
                    isEnd = false;
                    ToastUtil.showError(this);
                }
            }
        }
    }

    /**
     * Pause only shows the overlay: notifications keep updating the counters underneath, and
     * continue just hides the overlay again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_ship_pause_tv://暂停
                llPause.setVisibility(View.VISIBLE);
                // The blurred pause background is built on the first pause and kept for every
                // later one.
                if (!show) {
                    applyBlur(ivGoOnBg);
                    show = true;
                }
                break;
            case R.id.start_ship_two_stop_iv://停止
                // once the session is submitted, a second tap sends nothing more
                if (!isEnd) {
                    isEnd = true;
                    requestSubmitSport();
                }
                break;
            case R.id.start_ship_two_go_on_iv://继续
                llPause.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Values are sent as decimal strings. When a preset is active, the time, distance and calorie
     * counters hold the amount left, so the amount done is the preset less that.
     */
    public void requestSubmitSport() {
        //结束
        NetLoadingDialog.getInstance().loading(this);
        // For example, a time preset of 1800 with 600 left sends "1200", while with no preset the
        // counter is sent as it is. The stroke rate is always the last reading.
        UserServiceImpl.instance().submitSport(String.valueOf(intTrainTime > 0 ? intTrainTime - intTime : intTime),
                String.valueOf(intTrainDistance > 0 ? intTrainDistance - intDistance : intDistance), String.valueOf(intTrainHot > 0 ? intTrainHot - intHot : intHot), String.valueOf(intUp),
                StartRespose.class.getName());
    }

    /**
     * Snapshots the whole window through the decor view's drawing cache, cuts off the top
     * otherHeight rows and blurs the rest into the given view's background. The drawing cache
     * stays enabled after the call.
     */
    private void applyBlur(View view) {
        View decorView = getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache(true);
        Bitmap bkg = decorView.getDrawingCache();
        int otherHeight = getOtherHeight();
        // For example, a 1080x1920 snapshot with otherHeight 63 yields a 1080x1857 bitmap.
        Bitmap overlay = Bitmap.createBitmap(bkg, 0, otherHeight,
                bkg.getWidth(), bkg.getHeight() - otherHeight);
        blur(overlay, view);
    }

    /**
     * Draws the snapshot at one-eighth scale into a bitmap one-eighth the view's size, shifted by
     * the view's own left and top, so the part of the snapshot behind the view lands in it. That
     * small bitmap is blurred with radius 20 and set, stretched, as the view's background;
     * downscaling first keeps the blur work small.
     */
    @SuppressLint("NewApi")
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();
        float scaleFactor = 8;
        float radius = 20;
        // For example, a 720x400 view gives a 90x50 bitmap; the int casts drop fractions, so a
        // 725-wide view also gives 90.
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // The shift is divided by the same factor because it is applied before the scale: a view
        // at top 800 moves the snapshot up by 100 pixels of the small bitmap.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        view.setBackground(new BitmapDrawable(getResources(), overlay));
        CMLog.i("blur_debug", "blur time:" + (System.currentTimeMillis() - startMs));
    }

    //获取状态栏和标题栏高度
    private int getOtherHeight() {
        // The status bar height is the top of the visible frame, and the title bar height is the
        // content view's top less it, so the sum always equals the content view's top. For
        // example, a frame top of 63 and a content top of 63 give 63, with a title bar of 0.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;
        return statusBarHeight + titleBarHeight;
    }


    /**
     * Cancels any running countdown first, so only one timer ever runs: 5000 ms with a tick every
     * 1000 ms.
     */
    private void startTime() {
        cancelTime();
        myTime = new MyTime(5 * 1000, 1000);
        myTime.start();
    }

    /**
     * Nulls the field after cancelling, so a repeated call does nothing.
     */
    private void cancelTime() {
        if (myTime != null) {
            myTime.cancel();
            myTime = null;
        }
    }

    /*自定义计时器*/
    private class MyTime extends CountDownTimer {

        public MyTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        /**
         * Hides the countdown and subscribes, in order, to the calories, time with stroke rate,
         * and distance characteristics, each 100 ms after the one before. The timer was started on
         * the main thread, so onFinish runs there and those sleeps hold up the UI.
         */
        @Override
        public void onFinish() {
            llDownTime.setVisibility(View.GONE);
            // Releases the finished timer, so a later startTime or onDestroy has nothing left to
            // cancel.
            cancelTime();

            bleManager.notify("CE060030-43E5-11E4-916C-0800200C9A66",
                    "CE060033-43E5-11E4-916C-0800200C9A66",
                    new BleCharacterCallback() {
                        @Override
                        public void onSuccess(final BluetoothGattCharacteristic characteristic) {
                            if (isEnd) {
                                return;
                            }
                            RowingAdditionalStatus2 additionalStatus2 =
                                    new RowingAdditionalStatus2(characteristic.getValue());
                            intHot = additionalStatus2.totalCalories;

                            if (defineHot == 0) {
                                defineHot = intHot;//同步的初始值
                            }

                            intHot = intHot - defineHot;//设备最新的值-初始值

                            // With a preset, the amount left is taken from the raw device total
                            // rather than the baseline-adjusted value: a preset of 50 and a total
                            // of 12 show 38.
                            if (intTrainHot > 0) {//预定卡路里大于0
                                intHot = intTrainHot - additionalStatus2.totalCalories;
                                // isEnd is shared by all three characteristics and the stop
                                // button, so whichever comes first submits once. Later readings
                                // change and submit nothing unless that submit fails.
                                if (intHot <= 0 && !isEnd) {
                                    isEnd = true;
                                    // When the target is reached, the summary shows the preset
                                    // itself rather than the overshoot.
                                    strHot = String.valueOf(intTrainHot);
                                    requestSubmitSport();
                                    return;
                                }
                                strHot = String.valueOf(intHot);
                            } else {
                                strHot = String.valueOf(intHot);
                            }
                            // View text is set only through runOnUiThread; the counters themselves
                            // are written in the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvHot.setText(strHot);
                                }
                            });
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            bleManager.handleException(exception);
                        }
                    });

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            //up
            bleManager.notify("CE060030-43E5-11E4-916C-0800200C9A66",
                    "CE060032-43E5-11E4-916C-0800200C9A66",
                    new BleCharacterCallback() {
                        @Override
                        public void onSuccess(final BluetoothGattCharacteristic characteristic) {
                            if (isEnd) {
                                return;
                            }
                            RowingAdditionalStatus1 additionalStatus1 =
                                    new RowingAdditionalStatus1(characteristic.getValue());
                            // strokeRate and elapsedTime come from the same packet, so the stroke
                            // rate and time fields update together. The stroke rate is shown and
                            // submitted as read.
                            intUp = additionalStatus1.strokeRate;
                            strUp = String.valueOf(intUp);

                            intTime = additionalStatus1.elapsedTime;

                            if (defineTime == 0) {
                                defineTime = intTime;//同步的初始值
                            }

                            intTime = intTime - defineTime;//设备最新的值-初始值
                            // With a preset, time is computed the same way: a preset of 1800 and
                            // an elapsed reading of 300 leave 1500, formatted by converMs.
                            if (intTrainTime > 0) {//预定时间大于0

                                intTime = intTrainTime - additionalStatus1.elapsedTime;

                                if (intTime <= 0 && !isEnd) {
                                    isEnd = true;
                                    // When the target is reached, the summary gets the full preset
                                    // time, formatted.
                                    strTime = RowingAdditionalStatus1.converMs(intTrainTime);
                                    requestSubmitSport();
                                    return;
                                }
                                strTime = RowingAdditionalStatus1.converMs(intTime);
                            } else {
                                strTime = RowingAdditionalStatus1.converMs(intTime);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvTime.setText(strTime);
                                    tvUp.setText(strUp);
                                }
                            });
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            bleManager.handleException(exception);
                        }
                    });
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            //distance
            bleManager.notify("CE060030-43E5-11E4-916C-0800200C9A66",
                    "CE060031-43E5-11E4-916C-0800200C9A66",
                    new BleCharacterCallback() {
                        @Override
                        public void onSuccess(final BluetoothGattCharacteristic characteristic) {
                            if (isEnd) {
                                return;
                            }
                            RowingGeneralStatus generalStatus =
                                    new RowingGeneralStatus(characteristic.getValue());
                            intDistance = generalStatus.distance;

                            // Without a preset, distance is counted from the first non-zero
                            // reading.
                            if (defineDistance == 0) {
                                defineDistance = intDistance;
                            }

                            intDistance = intDistance - defineDistance;//设备最新的值-初始值
                            if (intTrainDistance > 0) {//预定距离大于0
                                // A preset of 2000 with 500 read leaves 1500. At 2000 or more the
                                // session is submitted and the summary shows 2000.
                                intDistance = intTrainDistance - generalStatus.distance;
                                if (intDistance <= 0 && !isEnd) {
                                    isEnd = true;
                                    strDistance = String.valueOf(intTrainDistance);
                                    requestSubmitSport();
                                    return;
                                }
                                strDistance = String.valueOf(intDistance);
                            } else {
                                strDistance = String.valueOf(intDistance);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvDistance.setText(strDistance);
                                }
                            });
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            bleManager.handleException(exception);
                        }
                    });

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division of the remaining milliseconds, so for example 3999 ms shows 3.
            tvDownTime.setText("" + millisUntilFinished / 1000);
        }
    }


    /**
     * Stops the countdown, drops the pending start if it has not yet run, and stops the same three
     * characteristics that onFinish subscribed to. This is done even if the countdown never
     * finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTime();
        handler.removeCallbacks(runnable);
        bleManager.stopNotify("CE060030-43E5-11E4-916C-0800200C9A66",
                "CE060031-43E5-11E4-916C-0800200C9A66");
        bleManager.stopNotify("CE060030-43E5-11E4-916C-0800200C9A66",
                "CE060032-43E5-11E4-916C-0800200C9A66");
        bleManager.stopNotify("CE060030-43E5-11E4-916C-0800200C9A66",
                "CE060033-43E5-11E4-916C-0800200C9A66");
        // the shared manager lets go of this screen, unless another has set its own callback since
        if (manager.bleStateCallback == bleStateCallback) {
            manager.bleStateCallback = null;
        }
    }

    /**
     * Back is consumed and does nothing, so the screen ends only through a successful submit or a
     * close_activity notice; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
