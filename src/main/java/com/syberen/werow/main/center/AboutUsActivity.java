/*
 * Shows the title bar and the version text: onCreate sets the layout, fills the bar and reads
 * versionName from the PackageManager. onEventMainThread finishes the screen when the bar's back
 * button posts its close tag.
 */
package com.syberen.werow.main.center;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.constant.NotiTag;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		initTitle();
		init();
	}

	private void initTitle() {
		View view = findViewById(R.id.common_back);
		HeadView headView = new HeadView((ViewGroup) view);
		headView.setTitleText(getResources().getString(R.string.about_us_title));
		headView.setHiddenRight();
	}

	private void init() {
		TextView tvVersion = (TextView) findViewById(R.id.about_us_version_tv);
		// Starts empty, so if the lookup fails the format string is still shown, with an empty
		// version, and the screen keeps running.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The version is inserted into the about_us_version format string as its argument.
		tvVersion.setText(getResources().getString(R.string.about_us_version, versionName));
	}

	@Override
	public void onEventMainThread(BaseResponse event) {
		if (event instanceof NoticeEvent) {
			String tag = ((NoticeEvent) event).getTag();
			// The back tag carries this class name, so other open screens ignore it.
			if (NotiTag.equalsTags(this, "close_activity", tag)) {
				finish();
			}
		}
	}
}
