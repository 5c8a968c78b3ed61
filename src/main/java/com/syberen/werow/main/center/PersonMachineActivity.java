/*
 * Scans for nearby BLE devices, lists those whose name starts with "PM", and reports a connection
 * made through the shared C2Manager. onCreate checks BLE support and adapter state: with Bluetooth
 * on it starts a scan at once, and with it off it offers to turn Bluetooth on. The state callback
 * registered on the manager starts a scan when the adapter reports STATE_ON. Each scan, including
 * one started by pulling the list down, replaces the list and adapter when its results come in.
 * Tapping a row asks the manager to connect, and once the manager reports a connected device, a
 * dialog confirms and closes the screen.
 */
package com.syberen.werow.main.center;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.clj.fastble.BleManager;
import com.clj.fastble.scan.ListScanCallback;
import com.syberen.werow.BaseActivity;
import com.syberen.werow.HeadView;
import com.syberen.werow.R;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.center.PersonMachineData;
import com.syberen.werow.c2sdk.manager.BleStateCallback;
import com.syberen.werow.c2sdk.manager.C2Manager;
import com.syberen.werow.constant.NotiTag;
import com.syberen.werow.tools.ToastUtil;
import com.syberen.werow.view.PullToRefreshView;

import java.util.ArrayList;

public class PersonMachineActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    private ListView listView;
    private PullToRefreshView mPullToRefreshView;
    private PersonMachineAdapter adapter;
    /**
     * Replaced by a new list on each completed scan rather than filled in place.
     */
    private ArrayList<PersonMachineData> machines;
    private ProgressDialog dialog;
    /**
     * Kept so onDestroy can tell whether the manager still holds this screen's callback.
     */
    private BleStateCallback bleStateCallback;
    /**
     * Shared singleton; bleManager is read from it once, when the activity instance is created.
     */
    C2Manager manager = C2Manager.getInstance();
    BleManager bleManager = manager.bleManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_machine);
        initTitle();
        machines = new ArrayList<>();
        listView = (ListView) findViewById(R.id.person_machine_list_lv);
        adapter = new PersonMachineAdapter(this,machines);
        listView.setAdapter(adapter);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.list_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);


        // Without BLE support only a toast is shown, but the state callback below is still
        // registered.
        if (bleManager.isSupportBle()) {
            if (bleManager.isBlueEnable()) {
                init();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("打开蓝牙来允许\"WeRow\"连接到配件")
                        .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bleManager.enableBluetooth();
                            }
                        })
                        .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        } else {
            ToastUtil.makeText(this, this.getResources().getString(R.string.support_ble_no));
        }

        // Assigning this field replaces any callback set earlier on the shared manager; onDestroy
        // releases it.
        manager.bleStateCallback = bleStateCallback = new BleStateCallback() {
            @Override
            public void bleState(int state) {
                // The state is compared with BluetoothAdapter's constants: STATE_ON starts a scan,
                // STATE_OFF asks again to turn Bluetooth on, and other states are ignored.
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        init();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        new AlertDialog.Builder(PersonMachineActivity.this)
                                .setTitle("")
                                .setMessage("打开蓝牙来允许\"WeRow\"连接到配件")
                                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        bleManager.enableBluetooth();
                                    }
                                })
                                .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void bleConnectState() {
                // runOnUiThread runs the Runnable at once when already on the main thread and
                // posts it there otherwise. The device name is read when the Runnable runs, and
                // confirming the dialog closes the screen.
                if (manager.bluetoothDevice != null) {
                    PersonMachineActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(PersonMachineActivity.this)
                                    .setTitle("")
                                    .setMessage(manager.bluetoothDevice.getName() + " 设备连接成功")
                                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            }
        };
    }

    private void initTitle(){
        View view = findViewById(R.id.common_back);
        HeadView headView = new HeadView((ViewGroup) view);
        headView.setTitleText(getResources().getString(R.string.person_do_two));
        headView.setHiddenRight();
    }

    private void init(){
        // Each call opens a new indeterminate progress dialog and overwrites the field. The scan
        // callback dismisses whichever dialog the field holds at that moment.
        dialog = ProgressDialog.show(this, null, "搜索中，请稍后...", true);
        // C2Manager.TIME_OUT is passed as the scan's time limit; the collected results come back
        // together in onDeviceFound.
        bleManager.scanDevice(new ListScanCallback(C2Manager.TIME_OUT) {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                super.onLeScan(bluetoothDevice, rssi, scanRecord);
            }
            @Override
            public void onDeviceFound(BluetoothDevice[] devices) {
                machines = new ArrayList<>();
                for(BluetoothDevice device : devices){
                    // Unnamed devices are skipped before startsWith, which would throw on null.
                    // Only names starting with "PM" are kept, so "PM-01" is listed and "Phone" is
                    // not.
                    if(device.getName() == null) continue;
                    String name = device.getName();
                    if(name.startsWith("PM")){
                        PersonMachineData personMachineData = new PersonMachineData();
                        personMachineData.setName(name);
                        // Status "1" makes the adapter show the machine_status_out text, since
                        // only "0" selects machine_status_in.
                        personMachineData.setStatus("1");
                        machines.add(personMachineData);
                    }
                }
                adapter = new PersonMachineAdapter(PersonMachineActivity.this,machines);
                listView.setAdapter(adapter);
                // Ends the pull-to-refresh animation and the progress dialog together, whether the
                // scan came from a pull, from onCreate or from the STATE_ON callback.
                mPullToRefreshView.onHeaderRefreshComplete();
                dialog.dismiss();
            }
        });
    }

    private void updateList(){
        adapter.update(machines);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A scan still running ends later on a closed screen: its dialog goes with the screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Clears the callback only if it is still this screen's, so a callback set later by
        // another screen stays in place.
        if (manager.bleStateCallback == bleStateCallback) {
            manager.bleStateCallback = null;
        }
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
}
