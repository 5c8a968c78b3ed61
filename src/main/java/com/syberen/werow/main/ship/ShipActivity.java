/*
 * Entry screen for ship training: shows a three-picture banner and two buttons that lead to
 * PlanActivity or straight to StartActivity. The banner adapter starts with no list, since
 * imageDatas is still null when init runs. initView fills it each time window focus changes, once
 * the top area has a laid-out height to size the pictures from. Each button tap first checks
 * Bluetooth LE support, then that Bluetooth is on, then that the shared C2Manager holds a device,
 * and only then opens the chosen screen. A close_activity notice finishes this screen.
 */
package com.syberen.werow.main.ship;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.c2sdk.manager.C2Manager;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.main.center.PersonMachineActivity;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.MyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ShipActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<String> imageDatas;
	private DetailImagePagerAdapter circleImagePagerAdapter;
	private MyViewPager banner_Pager;
	private CirclePageIndicator banner_indicator;
	
	/**
	 * Shared manager; bleManager is read from it once, when this activity object is constructed.
	 */
	C2Manager manager = C2Manager.getInstance();
	BleManager bleManager = manager.bleManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ship);
		
		initTitle();
		init();
	}
	
	//标题栏控件
	private void initTitle() {
		View view = findViewById(R.id.common_back);
		HeadView headView = new HeadView((ViewGroup) view);
		headView.setTitleText(getResources().getString(R.string.ship_title));
		headView.setHiddenRight();
	}

	//初始化
	private void init(){
		banner_Pager = (MyViewPager) findViewById(R.id.circlepager);
		banner_indicator = (CirclePageIndicator) findViewById(R.id.circleindicator);
		// imageDatas is null here, so the adapter reports 0 pages until initView supplies the
		// list.
		circleImagePagerAdapter = new DetailImagePagerAdapter(ShipActivity.this, imageDatas);
		banner_Pager.setAdapter(circleImagePagerAdapter);
		banner_indicator.setViewPager(banner_Pager);
		
		TextView tvLeft = (TextView) findViewById(R.id.ship_left_tv);
		TextView tvRight = (TextView) findViewById(R.id.ship_right_tv);
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
	}

	private void initView() {
		// A fresh list is built on every call, so repeated focus changes never grow it; only its
		// size matters, since the adapter picks pictures by position.
		imageDatas = new ArrayList<String>();
		imageDatas.add("ship_one");
		imageDatas.add("ship_two");
		imageDatas.add("ship_three");
		LinearLayout llTopView = (LinearLayout) findViewById(R.id.shop_view_pager_top_ll);
		// Before the layout pass this height reads 0.
		int imageHeight = llTopView.getHeight();
		// Keeps a 720:1012 width-to-height ratio with integer division, e.g. a height of 506 gives
		// 506 * 720 / 1012 = 360.
		int imageWidth = (imageHeight * 720 / 1012);
		circleImagePagerAdapter.setWidthHeight(imageWidth, imageHeight);

		if (GeneralUtils.isNotNullOrZeroSize(imageDatas)) {
			banner_Pager.getMaxSelectoinPager(imageDatas.size());
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = llTopView.getHeight();
			// The pager spans the full screen width and the top area's height.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			banner_Pager.setLayoutParams(params);
			// 重新绘制ViewPager的指示器
			banner_indicator.notifyDataSetChanged();
			banner_Pager.setVisibility(View.VISIBLE);
			banner_indicator.setVisibility(View.VISIBLE);
			// Handing the list over last makes the adapter rebuild its pages with the size set
			// above.
			circleImagePagerAdapter.getData(imageDatas);

		} else {
			banner_Pager.setVisibility(View.GONE);
			banner_indicator.setVisibility(View.GONE);
		}

	}

	@Override
	public void onEventMainThread(BaseResponse event) {
		if(event instanceof NoticeEvent){
			String tag = ((NoticeEvent) event).getTag();
			if(NotiTag.equalsTags(ShipActivity.this, "close_activity", tag)){
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(bleManager.isSupportBle()){
			if(bleManager.isBlueEnable()){
				// With no device held, either button opens PersonMachineActivity instead of its
				// own screen.
				if(manager.bluetoothDevice==null){
					Intent intentStart = new Intent(ShipActivity.this, PersonMachineActivity.class);
					startActivity(intentStart);
				}else{
					switch (v.getId()) {
					case R.id.ship_left_tv:
						Intent intentPlan = new Intent(ShipActivity.this, PlanActivity.class);
						startActivity(intentPlan);
						break;
					case R.id.ship_right_tv:
						Intent intentStart = new Intent(ShipActivity.this, StartActivity.class);
						startActivity(intentStart);
						break;
					default:
						break;
					}
				}
				
			}else{
				// With Bluetooth off, the positive button asks bleManager to enable it and the
				// negative one only dismisses; the original tap is not repeated afterwards in
				// either case.
				new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage("打开蓝牙来允许\"WeRow\"连接到配件")
				.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bleManager.enableBluetooth();
					}
				})
				.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		}else{
			ToastUtil.makeText(ShipActivity.this, getResources().getString(R.string.support_ble_no));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on both gaining and losing focus, so the banner list and sizes are rebuilt each
		// time, not only once.
		initView();
	}

}
