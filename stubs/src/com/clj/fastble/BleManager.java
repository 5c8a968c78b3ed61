// Stand-in for the FastBle helper library, which no registry serves: a small BLE helper on
// android.bluetooth (LE scan, GATT connection, characteristic notifications), reporting on the main thread.
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.ListScanCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final String TAG = "BleManager";
    /** Client Characteristic Configuration descriptor: switches a characteristic's notifications. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The running scan (null when none) and what it reports when it ends. */
    private DeviceScan scan;
    private Runnable scanEnd;
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            endScan(true);
        }
    };

    private Connection connection;
    private BluetoothGatt gatt;
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /** Notification receivers by characteristic UUID. */
    private final Map<UUID, BleCharacterCallback> characterCallbacks = new HashMap<UUID, BleCharacterCallback>();

    public BleManager(Context context) {
        this.context = context;
    }

    public boolean isSupportBle() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && getAdapter() != null;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Asks the adapter to switch on; the system then broadcasts ACTION_STATE_CHANGED. */
    public void enableBluetooth() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    /** Scans for the callback's time-out, then hands it every device seen. */
    public boolean scanDevice(final ListScanCallback callback) {
        return startScan(callback.getTimeoutMillis(), new DeviceScan() {
            @Override
            void onDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
                callback.onLeScan(device, rssi, scanRecord);
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onScanFinished();
            }
        });
    }

    /** Scans until a device with the given name shows up, then connects to it. */
    public boolean scanNameAndConnect(final String name, long timeOut, final boolean autoConnect,
                                      final BleGattCallback callback) {
        return startScan(timeOut, new DeviceScan() {
            @Override
            void onDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (name != null && name.equals(device.getName())) {
                    endScan(false);
                    callback.onFoundDevice(device);
                    connect(device, autoConnect, callback);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onNotFoundDevice();
            }
        });
    }

    /** Subscribes to a characteristic of the connected device; each value goes to callback.onSuccess. */
    public boolean notify(String serviceUUID, String characteristicUUID, BleCharacterCallback callback) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) {
            callback.onFailure(new BleException(-1, "characteristic " + characteristicUUID + " not available"));
            return false;
        }
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onFailure(new BleException(-1, "notification of " + characteristicUUID + " refused"));
            return false;
        }
        characterCallbacks.put(characteristic.getUuid(), callback);
        if (!writeClientConfig(characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            characterCallbacks.remove(characteristic.getUuid());
            callback.onFailure(new BleException(-1, "notification of " + characteristicUUID + " not written"));
            return false;
        }
        return true;
    }

    public boolean stopNotify(String serviceUUID, String characteristicUUID) {
        characterCallbacks.remove(UUID.fromString(characteristicUUID));
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) {
            return false;
        }
        boolean stopped = gatt.setCharacteristicNotification(characteristic, false);
        return writeClientConfig(characteristic, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) && stopped;
    }

    public void handleException(BleException exception) {
        Log.e(TAG, exception.toString());
    }

    /** The GATT connection state, a BluetoothProfile.STATE_* value. */
    public int getBluetoothState() {
        return connectionState;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private BluetoothLeScanner getScanner() {
        return isBlueEnable() ? getAdapter().getBluetoothLeScanner() : null;
    }

    /** A scan that is still running ends (and reports) first; with Bluetooth off the time-out still reports. */
    private boolean startScan(long timeoutMillis, DeviceScan newScan, Runnable onEnd) {
        endScan(true);
        scan = newScan;
        scanEnd = onEnd;
        mainHandler.postDelayed(scanTimeout, timeoutMillis);
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            return false;
        }
        scanner.startScan(newScan);
        return true;
    }

    private void endScan(boolean report) {
        if (scan == null) {
            return;
        }
        mainHandler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(scan);
        }
        Runnable end = scanEnd;
        scan = null;
        scanEnd = null;
        if (report) {
            end.run();
        }
    }

    private void connect(BluetoothDevice device, boolean autoConnect, BleGattCallback callback) {
        closeGatt();
        connection = new Connection(callback);
        connectionState = BluetoothProfile.STATE_CONNECTING;
        gatt = device.connectGatt(context, autoConnect, connection);
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.close();
        }
        gatt = null;
        connection = null;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        characterCallbacks.clear();
    }

    private BluetoothGattCharacteristic findCharacteristic(String serviceUUID, String characteristicUUID) {
        if (gatt == null || connectionState != BluetoothProfile.STATE_CONNECTED) {
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUUID));
    }

    @SuppressWarnings("deprecation")
    private boolean writeClientConfig(BluetoothGattCharacteristic characteristic, byte[] value) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            return true;
        }
        descriptor.setValue(value);
        return gatt.writeDescriptor(descriptor);
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Scan results, passed on only while this is the running scan. */
    private abstract class DeviceScan extends ScanCallback {
        abstract void onDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scan == this) {
                onDevice(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (scan == this) {
                endScan(true);
            }
        }
    }

    /** One GATT connection; its events count only while it is the current one. */
    private class Connection extends BluetoothGattCallback {
        private final BleGattCallback callback;

        Connection(BleGattCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (connection != Connection.this) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt = g;
                        connectionState = BluetoothProfile.STATE_CONNECTED;
                        callback.onConnectSuccess(g, status);
                    } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                        closeGatt();
                        callback.onConnectFailure(new BleException(status, "connection state " + newState));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (connection == Connection.this) {
                        callback.onServicesDiscovered(g, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    BleCharacterCallback receiver = characterCallbacks.get(characteristic.getUuid());
                    if (connection == Connection.this && receiver != null) {
                        receiver.onSuccess(characteristic);
                    }
                }
            });
        }

        /** Since API 33 the value comes separately; it is put on the characteristic the receiver reads. */
        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristic.setValue(value);
            onCharacteristicChanged(g, characteristic);
        }
    }
}
