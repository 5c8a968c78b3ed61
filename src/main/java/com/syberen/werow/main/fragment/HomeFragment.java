/*
 * Shows the home screen: a header with the user's avatar, name, id and distance, above a one-group
 * expandable list whose single child row shows totals, rank and the Bluetooth link state. On
 * activity creation it sets up the title bar and views, posts TAG_CHANGE_HOME and requests home
 * data behind a loading dialog. The reply comes back as a NetResponseEvent in onEventMainThread,
 * is matched by HomeResponse's class name, parsed with Gson and handed to updateView, which builds
 * the lists and a fresh adapter. The C2Manager singleton is shared state: its bluetoothDevice
 * decides the row's link text and the pinned header's colour.
 */
package com.syberen.werow.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.syberen.werow.BaseFragment;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.home.Group;
import com.syberen.werow.bean.home.HomeData;
import com.syberen.werow.bean.home.HomeResponse;
import com.syberen.werow.c2sdk.manager.BleStateCallback;
import com.syberen.werow.c2sdk.manager.C2Manager;
import com.syberen.werow.constant.Constants;
import com.syberen.werow.constant.ErrorCode;
import com.syberen.werow.constant.Global;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.main.MainActivity;
import com.syberen.werow.main.friend.BestResultActivity;
import com.syberen.werow.main.home.RankingActivity;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.network.UserServiceImpl;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.ImageLoaderUtil;
import com.syberen.werow.tools.NetLoadingDialog;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.PinnedHeaderExpandableListView;
import com.syberen.werow.view.StickyLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements PinnedHeaderExpandableListView.OnHeaderUpdateListener, StickyLayout.OnGiveUpTouchEventListener {

    /**
     * Root view from onCreateView; every findViewById goes through it, so initTitle and init only
     * work after onCreateView has run.
     */
    private View mView;
    private PinnedHeaderExpandableListView expandableListView;
    private StickyLayout stickyLayout;
    /**
     * Backing data read directly by the adapter: index i of childList holds the children of group
     * i, and updateView always builds one group with one child.
     */
    private ArrayList<Group> groupList;
    private ArrayList<List<HomeData>> childList;

    private MyExpandableListAdapter adapter;

    private ImageView ivHead;
    private TextView tvName, tvId, tvOne, tvTwo;
    private TextView tvDistance;

    /**
     * Fraction from the server's per field, used on TAG_CHANGE_HOME_UI to size tvOne against
     * tvTwo; it stays 0.0 while per is empty.
     */
    private double per = 0.0;

    /**
     * Borrowed from MainActivity in onAttach, so it is null until the fragment is attached.
     */
    private Handler handler;

    /**
     * Field initialisers run at construction, so bleManager is whatever the singleton's bleManager
     * field holds at that moment.
     */
    C2Manager manager = C2Manager.getInstance();
    BleManager bleManager = manager.bleManager;
    /**
     * The callback this fragment last installed, kept so onDestroy can tell whether the manager
     * still points at it.
     */
    private BleStateCallback bleStateCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root params from XML are not applied.
        mView = inflater.inflate(R.layout.home_fragment, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initTitle and init need mView, and init must come before initData because the data reply
        // feeds updateView, which uses the views init looks up.
        initTitle();
        init();
        initData();
    }

    private void initTitle() {
        View view = mView.findViewById(R.id.common_back);
        HeadView headView = new HeadView((ViewGroup) view);
        // Both side buttons of the shared title bar are hidden, leaving only the app name.
        headView.setHiddenLeft();
        headView.setTitleText(getResources().getString(R.string.app_name));
        headView.setHiddenRight();
    }

    private void init() {
        expandableListView = (PinnedHeaderExpandableListView) mView.findViewById(R.id.expandablelist);
        stickyLayout = (StickyLayout) mView.findViewById(R.id.sticky_layout);
        // In this class's event handler, TAG_CHANGE_HOME animates the sticky header through
        // smoothSetHeaderHeight.
        EventBus.getDefault().post(new NoticeEvent("TAG_CHANGE_HOME"));

        ivHead = (ImageView) mView.findViewById(R.id.home_head_iv);
        tvName = (TextView) mView.findViewById(R.id.home_name_tv);
        tvId = (TextView) mView.findViewById(R.id.home_id_tv);
        tvOne = (TextView) mView.findViewById(R.id.home_one_tv);
        tvTwo = (TextView) mView.findViewById(R.id.home_two_tv);
        tvDistance = (TextView) mView.findViewById(R.id.home_distance_tv);
    }

    private void initData() {
        // The dialog is closed when any NetResponseEvent arrives; the tag passed to home is
        // HomeResponse's class name, which the handler uses to pick out this reply.
        NetLoadingDialog.getInstance().loading(getActivity());
        UserServiceImpl.instance().home(HomeResponse.class.getName());
    }

    /**
     * Runs on every successful home reply and rebuilds everything: a placeholder group titled
     * "title" holding the single HomeData, then a new adapter that replaces the old one.
     */
    private void updateView(HomeData data) {
        groupList = new ArrayList<>();
        Group group = new Group();
        group.setTitle("title");
        groupList.add(group);

        childList = new ArrayList<>();
        ArrayList<HomeData> childTemp = new ArrayList<>();
        childTemp.add(data);
        childList.add(childTemp);

        adapter = new MyExpandableListAdapter(getActivity());
        expandableListView.setAdapter(adapter);
        expandableListView.setTop(0);
        // Expanding group 0 makes the only child row visible; the list has no other group.
        expandableListView.expandGroup(0);
        expandableListView.setOnHeaderUpdateListener(this);
        stickyLayout.setOnGiveUpTouchEventListener(this);

        ImageLoaderUtil.getInstance().initImageRound(getActivity(), data.getuIco(), ivHead, Constants.DEFAULT_HEAD);
        tvName.setText(data.getMaskName());
        tvId.setText(getResources().getString(R.string.home_row_id, data.getUserId()));
        tvDistance.setText(getResources().getString(R.string.home_row_name_distance, data.getGap(), data.getTitle()));
        // per is only replaced when the text is non-empty; Double.valueOf throws
        // NumberFormatException on text that is not a number.
        if (GeneralUtils.isNotNullOrZeroLenght(data.getPer())) {
            per = Double.valueOf(data.getPer());
        }
        // Sends message what 100001 to MainActivity's handler one second later; skipped when no
        // handler was taken in onAttach.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(100001, 1000);
        }
    }

    private void updateData() {
        childList.get(0).get(0).setMachine("DB12306");
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getPinnedHeader() {
        // A new group layout is inflated on each call, given AbsListView params so the list can
        // measure it as a header.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.group, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        TextView textView = (TextView) headerView.findViewById(R.id.home_group_line_tv);
        if (manager.bluetoothDevice == null) {
            textView.setBackgroundColor(getResources().getColor(R.color.main_home_line));
        } else {
            textView.setBackgroundColor(getResources().getColor(R.color.state_green));
        }

    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        boolean isGiveUp = false;
        if (expandableListView.getFirstVisiblePosition() == 0) {
            View view = expandableListView.getChildAt(0);
            if (view != null && view.getTop() >= 0) {
                isGiveUp = true;
            }
        }
        return isGiveUp;
    }

    /**
     * Inner class so it reads the fragment's groupList and childList fields directly; both must be
     * set before it is attached, as updateView does.
     */
    class MyExpandableListAdapter extends BaseExpandableListAdapter {

        private Context context;
        private LayoutInflater inflater;

        public MyExpandableListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public int getGroupCount() {
            return groupList.size();
        }

        public int getChildrenCount(int groupPosition) {
            return childList.get(groupPosition).size();
        }

        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are plain positions, which stay stable here because the data never reorders within
         * one adapter.
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            // Holder pattern: a recycled convertView carries its holder in the tag; GroupHolder
            // has no fields, so the group row only shows its inflated layout.
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group, null);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            return convertView;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            // View lookups happen only on first inflation; recycled rows reuse the stored holder.
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = inflater.inflate(R.layout.child, null);
                childHolder.tvLink = ((TextView) convertView.findViewById(R.id.home_child_link_tv));
                childHolder.tvTotal = ((TextView) convertView.findViewById(R.id.home_child_add_distance_tv));
                childHolder.tvTime = ((TextView) convertView.findViewById(R.id.home_child_time_tv));
                childHolder.tvNumber = (TextView) convertView.findViewById(R.id.home_child_number_tv);
                childHolder.llOne = (LinearLayout) convertView.findViewById(R.id.home_child_num_one_ll);
                childHolder.tvOne = (TextView) convertView.findViewById(R.id.home_child_num_one_tv);
                childHolder.llTwo = (LinearLayout) convertView.findViewById(R.id.home_child_num_two_ll);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            // The link text is recomputed on every bind from manager.bluetoothDevice, which is why
            // bleConnectState only needs notifyDataSetChanged.
            if (manager.bluetoothDevice == null) {
                childHolder.tvLink.setText("未连接");
            } else {
                childHolder.tvLink.setText(manager.bluetoothDevice.getName() + " 已连接");
            }
            GeneralUtils.showAnotherFont(context, ((HomeData) getChild(groupPosition, childPosition)).getTotalKm(), childHolder.tvTotal);
            childHolder.tvTime.setText(((HomeData) getChild(groupPosition, childPosition)).getTotalMs());
            childHolder.tvNumber.setText(((HomeData) getChild(groupPosition, childPosition)).getTotalNum());
            // A rank is shown only when non-empty and above zero, e.g. "12" shows 12 while "0" or
            // "" shows home_row_no; non-numeric text makes parseInt throw.
            if (GeneralUtils.isNotNullOrZeroLenght(((HomeData) getChild(groupPosition, childPosition)).getRankNum()) &&
                    Integer.parseInt(((HomeData) getChild(groupPosition, childPosition)).getRankNum()) > 0) {
                childHolder.tvOne.setText(((HomeData) getChild(groupPosition, childPosition)).getRankNum());
            } else {
                childHolder.tvOne.setText(context.getResources().getString(R.string.home_row_no));
            }
            // Listeners are set on every bind, replacing those left on a recycled row.
            childHolder.llOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentRank = new Intent(getActivity(), RankingActivity.class);
                    startActivity(intentRank);
                }
            });
            childHolder.llTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentDetail = new Intent(getActivity(), BestResultActivity.class);
                    // The best-result screen opens for the signed-in user's id.
                    intentDetail.putExtra(IntentCode.USER_ID, Global.getUserId());
                    startActivity(intentDetail);
                }
            });
            convertView.setTag(childHolder);
            return convertView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    class GroupHolder {
    }

    /**
     * Row views cached once per inflated child layout.
     */
    class ChildHolder {
        TextView tvLink;
        TextView tvTotal;
        TextView tvTime;
        TextView tvNumber;
        LinearLayout llOne, llTwo;
        TextView tvOne;
    }

    /**
     * EventBus delivers local NoticeEvents and network NetResponseEvents here; the tag string
     * picks the action.
     */
    @Override
    public void onEventMainThread(BaseResponse event) {
        // The callback is replaced on every event received, and onDestroy releases it. Each time
        // it posts a list refresh to the main thread when the connection state changes.
        manager.bleStateCallback = bleStateCallback = new BleStateCallback() {
            @Override
            public void bleState(int state) {

            }

            @Override
            public void bleConnectState() {
                manager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // the list is only set up once the home data has loaded
                        if (adapter == null) {
                            return;
                        }
                        adapter.notifyDataSetChanged();
                        expandableListView.expandGroup(0);
                    }
                });

            }
        };

        if (event instanceof NoticeEvent) {
            String tag = ((NoticeEvent) event).getTag();
            if ("TAG_CHANGE_HOME".equals(tag)) {
                stickyLayout.smoothSetHeaderHeight(10, 0, 500);
            }
            if ("TAG_NICKNAME_UPDATE".equals(tag)) {
                tvName.setText(Global.getUserNickName());
            }
            if ("TAG_CHANGE_HOME_DATA".equals(tag)) {
                // Refetches without showing the loading dialog; the reply still goes through the
                // NetResponseEvent branch below.
                UserServiceImpl.instance().home(HomeResponse.class.getName());
            }
            if ("TAG_CHANGE_HOME_UI".equals(tag)) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Width is tvTwo's current width times per, e.g. 300 px × 0.5 = 150 px; before
                // layout the widths read 0.
                lp.width = (int) (tvTwo.getWidth() * per);
                lp.height = tvTwo.getHeight();
                tvOne.setLayoutParams(lp);
            }
        }
        //服务器接口数据
        if (event instanceof NetResponseEvent) {
            // Closed for every NetResponseEvent, whatever its tag.
            NetLoadingDialog.getInstance().dismissDialog();
            String tag = ((NetResponseEvent) event).getTag();
            String result = ((NetResponseEvent) event).getResult();
            if (tag.equals(HomeResponse.class.getName())) {
                if (GeneralUtils.isNotNullOrZeroLenght(result)) {
                    HomeResponse homeResponse = GsonHelper.toType(result, HomeResponse.class);
                    // "101" is the only message code treated as success; any other code goes to
                    // ErrorCode.doCode with the server message, and an empty body shows a generic
                    // error toast.
                    if ("101".equals(homeResponse.getMsgCode())) {
                        HomeData data = homeResponse.getData();
                        updateView(data);
                    } else {
                        ErrorCode.doCode(getActivity(), homeResponse.getMsgCode(), homeResponse.getMsg());
                    }
                } else {
                    ToastUtil.showError(getActivity());
                }
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException.
        handler = ((MainActivity) activity).myHandler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the shared manager lets go of this fragment, unless another screen has set its own since
        if (manager.bleStateCallback == bleStateCallback) {
            manager.bleStateCallback = null;
        }
    }
}
