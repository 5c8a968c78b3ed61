/*
 * Screen where the user enters up to three optional training targets and submits them. The close
 * icon finishes the screen. The submit button checks each non-empty field against its own range
 * and, when all pass, starts StartActivity with the three raw strings as extras and finishes. The
 * first field out of range shows its tip toast and stops the submit, leaving the screen open.
 */
package com.syberen.werow.main.ship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.ClearEditText;

public class PlanActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Read only in doSubmit; init looks them up, so init must run after setContentView.
	 */
	private ClearEditText etOne,etTwo,etThree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan);
		initTitle();
		init();
	}

	//标题栏控件
	private void initTitle() {
		ImageView ivClose = (ImageView) findViewById(R.id.plan_close_iv);
		ivClose.setOnClickListener(this);
	}
	
	//初始化
	private void init(){
		
		etOne = (ClearEditText) findViewById(R.id.plan_one_et);
		etTwo = (ClearEditText) findViewById(R.id.plan_two_et);
		etThree = (ClearEditText) findViewById(R.id.plan_three_et);
		
		TextView btSubmit = (TextView) findViewById(R.id.plan_submit_bt);
		btSubmit.setOnClickListener(this);
		
	}
	
	//提交设置
	private void doSubmit(){
		String strOne = etOne.getText().toString().trim();
		String strTwo = etTwo.getText().toString().trim();
		String strThree = etThree.getText().toString().trim();
		// An empty field skips checking entirely and is passed on as an empty string.
		if(!GeneralUtils.isNullOrZeroLenght(strOne)){
			// Distance must be 100 to 100000, inclusive. The fields take digits only, and more than
			// nine of them would not fit an int: such a number is out of range too.
			if(strOne.length() > 9 || Integer.parseInt(strOne)<100||Integer.parseInt(strOne)>100000){
				ToastUtil.makeText(PlanActivity.this, getResources().getString(R.string.plan_one_tip));
				return;
			}
		}
		if(!GeneralUtils.isNullOrZeroLenght(strTwo)){
			// Second field: 10 to 10000 inclusive, so "9" fails and "10000" passes.
			if(strTwo.length() > 9 || Integer.parseInt(strTwo) < 10 || Integer.parseInt(strTwo) > 10000){
				ToastUtil.makeText(PlanActivity.this, getResources().getString(R.string.plan_two_tip));
				return;
			}
		}
		if(!GeneralUtils.isNullOrZeroLenght(strThree)){
			// Third field: 1 to 600 inclusive, so "0" fails.
			if(strThree.length() > 9 || Integer.parseInt(strThree) < 1 || Integer.parseInt(strThree) > 600){
				ToastUtil.makeText(PlanActivity.this, getResources().getString(R.string.plan_three_tip));
				return;
			}
		}
		Intent intentStart = new Intent(PlanActivity.this, StartActivity.class);
		// The extra keys don't follow field order: the third field goes out as kTrainTime, the
		// first as kTrainDistance and the second as kTrainHot.
		intentStart.putExtra("kTrainTime", strThree);
		intentStart.putExtra("kTrainDistance", strOne);
		intentStart.putExtra("kTrainHot", strTwo);
		startActivity(intentStart);
		// Finishing here takes this screen off the back stack, so going back from StartActivity
		// skips it.
		finish();
	}
	

	@Override
	public void onEventMainThread(BaseResponse event) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plan_close_iv:
			finish();
			break;
		case R.id.plan_submit_bt:
			doSubmit();
			break;
		default:
			break;
		}
	}

}
