/*
 * Supplies pages for a ViewPager banner with a circle indicator. The page count follows the size
 * of a string list, but each page shows a local drawable picked by its position, not by the list
 * entry. Callers hand over the list with getData, which swaps it in and asks the pager to refresh.
 * setWidthHeight, called before pages are built, fixes the picture size. Each page is inflated per
 * position and added to the container, and destroyItem later removes it, with the page view itself
 * serving as the key object.
 */
package com.syberen.werow.main.ship;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syberen.werow.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * Circle Image Pager Adapter
 * 
 */
public class DetailImagePagerAdapter extends PagerAdapter implements IconPagerAdapter {

	private Context mContext;
	/**
	 * May be null, since the constructor stores it unchecked; getCount then reports 0 pages.
	 */
	private ArrayList<String> imageDatas;
	/**
	 * Picture size in pixels; while mHeight stays 0 the ImageView keeps the size its layout gives
	 * it.
	 */
	private int mWidth = 0;
	private int mHeight = 0;

	public DetailImagePagerAdapter(Context context, ArrayList<String> imageDatas) {
		this.mContext = context;
		this.imageDatas = imageDatas;
	}

	public void setImageDatas(ArrayList<String> imageDatas) {
		if (imageDatas != null) {
			this.imageDatas = imageDatas;
		} else {
			this.imageDatas = new ArrayList<String>();
		}
	}

	public void setWidthHeight(int width, int height) {
		this.mWidth = width;
		this.mHeight = height;
	}

	/**
	 * Replacing the list without notifyDataSetChanged would leave the pager working from its old
	 * count.
	 */
	public void getData(ArrayList<String> imageDatas) {
		setImageDatas(imageDatas);
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 加载布局文件
		View pageView = LayoutInflater.from(mContext).inflate(R.layout.home_banner_item, null);
		// 找到ImageView
		ImageView adImageView = (ImageView) pageView.findViewById(R.id.iv_banner);

		// Only a positive height turns on the fixed size, and then both stored values replace
		// MATCH_PARENT.
		if (mHeight > 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.width = this.mWidth;
			lp.height = this.mHeight;
			adImageView.setLayoutParams(lp);
		}
		// The picture is chosen by position alone. Positions 3 and above keep whatever the layout
		// gives the ImageView.
		// 按位置显示本地图片
		if (position == 0) {
			adImageView.setImageResource(R.drawable.ship_one);
		}else if (position == 1) {
			adImageView.setImageResource(R.drawable.ship_two);
		}else if (position == 2) {
			adImageView.setImageResource(R.drawable.ship_three);
		}
		pageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// Index 0 puts the page first among the container's children; returning the view makes it
		// the object that isViewFromObject compares and destroyItem removes.
		container.addView(pageView, 0);
		return pageView;
	}

	@Override
	public int getCount() {
		return imageDatas != null ? imageDatas.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getIconResId(int index) {

		return index;
	}

	@Override
	public int getItemPosition(Object object) {
		// An empty list makes every existing page report POSITION_NONE, so the pager drops them on
		// refresh; a null or non-empty list falls to the default, which keeps pages where they
		// are.
		if (imageDatas != null && imageDatas.size() == 0) {
			return POSITION_NONE;
		} else {
			return super.getItemPosition(object);
		}

	}
}
