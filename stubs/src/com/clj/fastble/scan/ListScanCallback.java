// Stand-in for the FastBle helper library, which no registry serves: a timed scan that collects
// every device seen and hands them all over when the time is up.
package com.clj.fastble.scan;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public abstract class ListScanCallback {
    private final long timeoutMillis;
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    public ListScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    /** One advertisement seen; each device (by address) is kept once. */
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    /** Called by BleManager when the scan ends. */
    public void onScanFinished() {
        onDeviceFound(devices.toArray(new BluetoothDevice[devices.size()]));
    }

    public abstract void onDeviceFound(BluetoothDevice[] devices);
}
