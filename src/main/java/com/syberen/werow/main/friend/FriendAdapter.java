/*
 * Backs a list of friends that is already sorted by sort letter. setFriends swaps in a list that
 * is never null, update also asks the list to redraw, and getView binds one row. Each row shows
 * the friend's name, distance and round avatar, and reuses its child views through a holder kept
 * in the view's tag. The letter header appears only on the first row of each letter group. Tapping
 * a row opens the friend detail screen with that friend's id.
 */
package com.syberen.werow.main.friend;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syberen.werow.R;
import com.syberen.werow.bean.friend.SortModel;
import com.syberen.werow.constant.Constants;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 我的好友列表：按 sortLetters 排好序的好友，每组第一行显示字母；点击打开好友详情
 */
public class FriendAdapter extends BaseAdapter {

	/**
	 * Held by reference and replaced whole by setFriends, so getCount and getView always read the
	 * latest list.
	 */
	private ArrayList<SortModel> friends;
	private LayoutInflater inflater;
	private Context context;

	public void setFriends(ArrayList<SortModel> friends) {
		// A null list becomes an empty one, so getCount returns 0 and no caller needs a null
		// check.
		if (friends != null) {
			this.friends = friends;
		} else {
			this.friends = new ArrayList<SortModel>();
		}
	}

	public FriendAdapter(Context context, ArrayList<SortModel> friends) {
		this.inflater = LayoutInflater.from(context);
		setFriends(friends);
		this.context = context;
	}

	public void update(ArrayList<SortModel> friends) {
		setFriends(friends);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// Inflates and looks up child views only for a new row; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.friend_item_letter_tv);
			viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.friend_item_ll);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.friend_item_head_iv);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.friend_item_name_tv);
			viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.friend_item_distance_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SortModel friend = friends.get(position);

		// 每组的第一行显示字母
		String letter = friend.getSortLetters();
		// Compares with the previous row, e.g. letters A, A, B give headers on rows 0 and 2 only;
		// the GONE branch is required because a recycled row may still show a header.
		if (position == 0 || !letter.equals(friends.get(position - 1).getSortLetters())) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(letter);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvName.setText(friend.getuMaskName());
		// showKm formats the distance text, e.g. "3.5" becomes "3.50km".
		viewHolder.tvDistance.setText(GeneralUtils.showKm(context, friend.getTotalKm()));
		ImageLoaderUtil.getInstance().initImageRound(context, friend.getuIco(), viewHolder.ivHead, Constants.DEFAULT_HEAD);

		// Set again on every bind, so a recycled row opens the friend it now shows rather than the
		// one it was built for.
		viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentDetail = new Intent(context, FriendDetailActivity.class);
				intentDetail.putExtra(IntentCode.USER_ID, friend.getuId());
				context.startActivity(intentDetail);
			}
		});
		return convertView;
	}

	/**
	 * Caches the looked-up child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		private TextView tvLetter;
		private LinearLayout llItem;
		private ImageView ivHead;
		private TextView tvName, tvDistance;
	}
}
