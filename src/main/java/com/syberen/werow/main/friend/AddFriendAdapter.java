/*
 * Binds a list of AddFriendData rows, each showing a masked name and a round avatar. Tapping a row
 * opens FriendDetailActivity for that user. The submit button sends no request itself; it posts a
 * "TAG_ADD_FRIEND" NoticeEvent carrying the user id on the default EventBus, and
 * AddFriendListActivity answers that notice. update() swaps in new data and redraws.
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
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.friend.AddFriendData;
import com.syberen.werow.constant.Constants;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.tools.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AddFriendAdapter extends BaseAdapter {

	/**
	 * Never null after construction, because setFriends substitutes an empty list; getCount and
	 * getView rely on that.
	 */
	private ArrayList<AddFriendData> friends;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Keeps the caller's list reference; a null argument becomes an empty list, so the count is 0.
	 */
	public void setFriends(ArrayList<AddFriendData> friends) {
		if (friends!=null){
			this.friends = friends;
		}else {
			this.friends = new ArrayList<AddFriendData>();
		}

	}
	public AddFriendAdapter(Context context, ArrayList<AddFriendData> friends) {
		this.inflater = LayoutInflater.from(context);
		setFriends(friends);
		this.context = context;
	}
	
	public void update(ArrayList<AddFriendData> friends){
		setFriends(friends);
		// Redraws the list with the swapped data.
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
		// The id is just the row position.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		ViewHolder viewHolder;
		// The first inflate caches the child views in the tag, and recycled rows reuse them
		// without calling findViewById again.
		if (convertView==null) {
			convertView = inflater.inflate(R.layout.add_friend_item, null);
			viewHolder = new ViewHolder();
			viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.add_friend_ll);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.add_friend_item_head_iv);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.add_friend_item_name_tv);
			viewHolder.tvSubmit = (TextView) convertView.findViewById(R.id.add_friend_item_submit_bt);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the listeners capture this row's item; listeners are set again on each bind, so
		// a recycled row never keeps the previous item's click target.
		final AddFriendData friend = friends.get(position);

		String uName = friend.getuMaskName();
		viewHolder.tvName.setText(uName);
		// 用户头像
		ImageLoaderUtil.getInstance().initImageRound(context, friend.getuIco(), viewHolder.ivHead, Constants.DEFAULT_HEAD);

		// 再查看主页
		viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentDetail = new Intent(context, FriendDetailActivity.class);
				intentDetail.putExtra(IntentCode.USER_ID, friend.getuId());
				context.startActivity(intentDetail);
			}
		});

		viewHolder.tvSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new NoticeEvent("TAG_ADD_FRIEND", friend.getuId()));
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout llItem;
		private ImageView ivHead;
		private TextView tvName, tvSubmit;
		
	}

}
