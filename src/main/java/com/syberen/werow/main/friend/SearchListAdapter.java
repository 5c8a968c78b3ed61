/*
 * Binds SearchList items to rows of search_list_item for the search list, showing name, id text
 * and a round head image. Rows reuse recycled views through a ViewHolder stored in the view tag.
 * Tapping a row opens FriendDetailActivity for that item.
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
import com.syberen.werow.bean.friend.SearchList;
import com.syberen.werow.constant.Constants;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.tools.ImageLoaderUtil;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Never null after the constructor, since setLists substitutes an empty list.
     */
    private ArrayList<SearchList> lists;

    private class ViewHolder {
        private ImageView ivHead;
        private TextView tvName;
        private TextView tvId;
        private LinearLayout llItem;
    }

    /**
     * Stores the reference as given, so later changes to the caller's list show up at the next
     * notifyDataSetChanged.
     */
    public void setLists(ArrayList<SearchList> lists) {
        if(lists != null) {
            this.lists = lists;
        } else {
            this.lists = new ArrayList<>();
        }
    }

    public SearchListAdapter(Context con, ArrayList<SearchList> lists) {
        this.inflater = LayoutInflater.from(con);

        setLists(lists);

        this.context = con;
    }

    /**
     * Replaces the data and asks the ListView to redraw its rows.
     */
    public void update(ArrayList<SearchList> lists) {
        setLists(lists);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position; no stable id from the data is used.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered; otherwise its stored holder
        // is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_list_item, null);
            holder = new ViewHolder();
            holder.llItem = (LinearLayout) convertView.findViewById(R.id.search_list_item_ll);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.search_list_item_head_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.search_list_item_name_tv);
            holder.tvId = (TextView) convertView.findViewById(R.id.search_list_item_id_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SearchList list = lists.get(position);
        holder.tvName.setText(list.getuMaskName());
        // The id text uses getUserId, while the click below passes getuId to the detail screen.
        holder.tvId.setText(context.getResources().getString(R.string.home_row_id, list.getUserId()));

        ImageLoaderUtil.getInstance().initImageRound(context, list.getuIco(), holder.ivHead, Constants.DEFAULT_HEAD);

        // A fresh listener is set on each bind, replacing the one a recycled view held, so a tap
        // always opens the item now shown in the row.
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the adapter's context; SearchListActivity passes itself, so no
                // new-task flag is needed.
                Intent intentDetail = new Intent(context, FriendDetailActivity.class);
                intentDetail.putExtra(IntentCode.USER_ID, list.getuId());
                context.startActivity(intentDetail);
            }
        });
        return convertView;
    }
}
