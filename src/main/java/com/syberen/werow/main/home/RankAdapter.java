/*
 * Turns a list of ranking entries into rows of the ranking_item layout. Each row gets an avatar, a
 * masked name, a total time, a distance, and a rank number taken from the row position. The list
 * is held by reference and swapped in through setLists, which both the constructor and update use;
 * update then calls notifyDataSetChanged so the ListView rebinds its rows. Rows are recycled
 * through a ViewHolder stored as the view's tag, so getView must reset every styled attribute on
 * each call.
 */
package com.syberen.werow.main.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syberen.werow.R;
import com.syberen.werow.bean.home.RankList;
import com.syberen.werow.constant.Constants;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ImageLoaderUtil;

import java.util.ArrayList;

public class RankAdapter extends BaseAdapter {
    /**
     * Never null after setLists runs, because a null argument is replaced by an empty list;
     * getCount can therefore call size without a check.
     */
    private ArrayList<RankList> lists;
    private LayoutInflater inflater;
    private Context context;

    public void setLists(ArrayList<RankList> lists) {
        if (lists != null) {
            this.lists = lists;
        } else {
            this.lists = new ArrayList<RankList>();
        }
    }

    public RankAdapter(Context context, ArrayList<RankList> lists) {
        inflater = LayoutInflater.from(context);
        setLists(lists);
        this.context = context;
    }

    /**
     * The ranking screen passes the same list object it changes in place, so the main effect of
     * this call is the notifyDataSetChanged that redraws rows after they are added or cleared.
     */
    public void update(ArrayList<RankList> lists) {
        setLists(lists);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.lists.size();
    }

    @Override
    public Object getItem(int position) {
        return this.lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a place in the list rather than a
        // particular entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row reuses the
        // holder cached in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ranking_item, null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView) convertView.findViewById(R.id.ranking_item_head_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.ranking_item_name_tv);
            holder.tvTime = (TextView) convertView.findViewById(R.id.ranking_item_time_tv);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.ranking_item_distance_tv);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.ranking_item_number_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RankList list = lists.get(position);
        // 用户名
        holder.tvName.setText(list.getU_mask_name());
        // 头像
        ImageLoaderUtil.getInstance().initImageRound(context, list.getU_ico(), holder.ivHead, Constants
                .DEFAULT_HEAD);
        // time
        holder.tvTime.setText(list.getTotal_ms());
        // distance
        GeneralUtils.showAnotherFont(context, GeneralUtils.showKm(context, list.getTotal_km()), holder.tvDistance);

        // Rank is 1-based and comes only from list order: position 0 shows "1", position 9 shows
        // "10". The number shown is therefore only as right as the order of lists.
        int number = position + 1;
        holder.tvNumber.setText(number + "");

        // Each branch sets the number colour, the distance colour and the background together.
        // Without all three, a recycled row that last showed rank 1 would keep its yellow styling
        // when it is reused for rank 11. Ranks 2 and 3 share the distance colour and differ only
        // in the number's background.
        if (number == 1) {
            holder.tvNumber.setTextColor(context.getResources().getColor(R.color.white_color));
            holder.tvDistance.setTextColor(context.getResources().getColor(R.color.rank_yellow_one));
            holder.tvNumber.setBackgroundResource(R.mipmap.rank_bg_yellow);

        } else if (number == 2) {
            holder.tvNumber.setTextColor(context.getResources().getColor(R.color.white_color));
            holder.tvDistance.setTextColor(context.getResources().getColor(R.color.rank_blue_one));
            holder.tvNumber.setBackgroundResource(R.mipmap.rank_bg_blue);

        } else if (number == 3) {
            holder.tvNumber.setTextColor(context.getResources().getColor(R.color.white_color));
            holder.tvDistance.setTextColor(context.getResources().getColor(R.color.rank_blue_one));
            holder.tvNumber.setBackgroundResource(R.mipmap.rank_bg_grey);

        } else {
            holder.tvNumber.setTextColor(context.getResources().getColor(R.color.black_color));
            holder.tvDistance.setTextColor(context.getResources().getColor(R.color.black_color));
            holder.tvNumber.setBackgroundResource(R.mipmap.rank_bg_white);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private ImageView ivHead;
        private TextView tvName;
        private TextView tvTime;
        private TextView tvDistance;
        private TextView tvNumber;
    }
}
