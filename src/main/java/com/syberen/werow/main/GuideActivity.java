/*
 * Shows a swipeable guide screen: onCreate inflates activity_guide, finds its ViewPager and gives
 * it a GuidePagerAdapter built from the imgs drawable array, which lists splash_bg twice.
 */
package com.syberen.werow.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.R;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity{

    private ViewPager viewPager;
    private GuidePagerAdapter guideAdapter;
    private int[] imgs =
    new int[]{
            R.drawable.splash_bg,
            R.drawable.splash_bg
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        guideAdapter = new GuidePagerAdapter(this,imgs);
        viewPager.setAdapter(guideAdapter);
    }



}
