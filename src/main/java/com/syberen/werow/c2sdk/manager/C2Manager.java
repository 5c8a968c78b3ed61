/*
 * Keeps one process-wide object that owns a fastble BleManager, tracks the connected Bluetooth
 * device and forwards adapter and connection events to a single BleStateCallback. getInstance
 * builds it lazily, creating the BleManager on the application context and registering a receiver
 * for adapter state changes at that moment. connectNameDevice scans by name, stores the device on
 * success and clears it on failure, notifying the callback either way, then starts service
 * discovery on success. Callers assign bleStateCallback themselves, and while it is null every
 * event is dropped.
 */
package com.syberen.werow.c2sdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.exception.BleException;
import com.syberen.werow.BaseApplication;

public class C2Manager {

    public BleManager bleManager;//保存操作工具类的引用

    public BleStateCallback bleStateCallback;

    public BluetoothDevice bluetoothDevice;//保存链接外部设备的引用

    private static C2Manager instance;

    public static final long TIME_OUT = 5000;

    /**
     * Runs the task at once when already on the main looper, otherwise posts it to handler for the
     * main thread to run later. handler is declared below this method, but as a field initializer
     * it is set when the object is built, so it is ready before any call.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    private C2Manager() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance and register the
     * receiver only once; every later call returns that same object.
     */
    public static synchronized C2Manager getInstance() {
        if (instance == null) {
            instance = new C2Manager();
            instance.bleManager = new BleManager(BaseApplication.getInstance());
            instance.openBluetoothState();
        }
        return instance;
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action =intent.getAction();
            if(action == BluetoothAdapter.ACTION_STATE_CHANGED){
                // Falls back to 0 when the extra is absent, and the raw int goes to the callback
                // without any mapping.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if(bleStateCallback!=null){
                    bleStateCallback.bleState(blueState);
                }
            }
        }
    };
    public void openBluetoothState(){
        // Registering on the application context ties the receiver to the process rather than to
        // any one screen.
        BaseApplication.getInstance().registerReceiver(mReceiver,makeFilter());
    }
    private IntentFilter makeFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//监听蓝牙开启状态 on,off,turning_on
        return intentFilter;
    }

    public void connectNameDevice(String bleName){
        bleManager.scanNameAndConnect(bleName,2500, false, new BleGattCallback() {
            @Override
            public void onConnectFailure(BleException exception) {
                Log.i("C2Manager", "连接失败或连接中断："+exception.toString());
                // Cleared before the callback runs, so a listener that reads bluetoothDevice sees
                // null on failure and the device on success, and can tell the two apart.
                bluetoothDevice = null;
                if(bleStateCallback!=null){
                    bleStateCallback.bleConnectState();
                }
                bleManager.handleException(exception);
            }

            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                Log.i("C2Manager", "连接成功！");
                // Stored before notifying, so bleConnectState handlers already read the newly
                // connected device.
                C2Manager.this.bluetoothDevice = gatt.getDevice();
                if(bleStateCallback!=null){
                    bleStateCallback.bleConnectState();
                }
                // Discovery results arrive later in onServicesDiscovered.
                gatt.discoverServices();//搜索该设备下的GATT服务
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                Log.i("C2Manager", "服务被发现！");
                bleManager.getBluetoothState();
            }

            @Override
            public void onFoundDevice(BluetoothDevice bleDevice) {
                Log.i("C2Manager", "发现设备: "+bleDevice.getAddress());
            }

            @Override
            public void onNotFoundDevice() {
                Log.i("C2Manager", "未发现设备！");
            }
        });
    }
}
