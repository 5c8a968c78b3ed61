/*
 * Feeds a ViewPager one cropped ImageView per resource ID in imgs. instantiateItem builds and adds
 * the view and returns it as the page key, isViewFromObject matches by identity, and destroyItem
 * removes that same view. A null array gives zero pages.
 */
package com.syberen.werow.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页适配器：每个图片资源一页
 */
public class GuidePagerAdapter extends PagerAdapter {

	private Context mContext;
	private int[] imgs;

	public GuidePagerAdapter(Context context, int[] imgs) {
		this.mContext = context;
		this.imgs = imgs;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// position is always below getCount, so it stays inside imgs.
		imageView.setImageResource(imgs[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public int getCount() {
		return imgs != null ? imgs.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
