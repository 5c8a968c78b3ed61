/*
 * Settings screen with three rows: one opens password reset, one opens the device scan screen, and
 * one clears the app cache directory. When the screen opens, sumCache measures that directory and
 * shows its size in the clear row's hint. Clearing deletes the directory and sets the hint to "0"
 * directly, without measuring again.
 */
package com.syberen.werow.main.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.tools.FileSystemManager;
import com.syberen.werow.tools.FileUtil;

import java.io.File;
import java.text.DecimalFormat;

public class PersonDoActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvClear;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_do);
        initTitle();
        init();
        // Runs after init because it writes to tvClear, which init looks up.
        sumCache();
    }
    private void initTitle(){
        View view = findViewById(R.id.common_back);
        HeadView headView = new HeadView((ViewGroup) view);
        headView.setTitleText(getResources().getString(R.string.person_do_title));
        headView.setHiddenRight();
    }

    private void init(){
        LinearLayout llUpdate = (LinearLayout) findViewById(R.id.person_do_update_password_ll);
        LinearLayout llMachine = (LinearLayout) findViewById(R.id.person_do_machine_ll);
        LinearLayout llClear = (LinearLayout) findViewById(R.id.person_do_clear_ll);
        tvClear = (TextView) findViewById(R.id.person_do_clear_tv);

        llUpdate.setOnClickListener(this);
        llMachine.setOnClickListener(this);
        llClear.setOnClickListener(this);
    }

    @Override
    public void onEventMainThread(BaseResponse response) {
        if (response instanceof NoticeEvent) {
            String tag = ((NoticeEvent) response).getTag();
            if (NotiTag.equalsTags(this, "close_activity", tag)) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.person_do_update_password_ll:
                Intent intentPass = new Intent(PersonDoActivity.this,ResetPasswordActivity.class);
                startActivity(intentPass);
                break;
            case R.id.person_do_machine_ll:
                Intent intentMachine = new Intent(PersonDoActivity.this,PersonMachineActivity.class);
                startActivity(intentMachine);
                break;
            case R.id.person_do_clear_ll:
                // The hint is then set to "0" directly instead of calling sumCache again.
                FileUtil.deleteDirectory(FileSystemManager.getCacheFilePath(this));
                tvClear.setText(getResources().getString(R.string.person_do_three_hint,"0"));
                break;
            default:
                break;
        }
    }

    /**
     * Measures the cache directory with FileUtil.getDirSize and formats the number with the #0.00
     * pattern. For example, 1.5 shows as 1.50 and 0.256 as 0.26, since DecimalFormat rounds
     * half-even by default.
     */
    private void sumCache(){
        File file = new File(FileSystemManager.getCacheFilePath(PersonDoActivity.this));
        double size = FileUtil.getDirSize(file);
        DecimalFormat df = new DecimalFormat("#0.00");
        String cacheSize = df.format(size);
        tvClear.setText(getResources().getString(R.string.person_do_three_hint,cacheSize));
    }
}
