// Stand-in for the FastBle helper library, which no registry serves: the steps of
// BleManager.scanNameAndConnect, reported on the main thread.
package com.clj.fastble.conn;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.clj.fastble.exception.BleException;

public interface BleGattCallback {
    void onFoundDevice(BluetoothDevice device);

    void onNotFoundDevice();

    void onConnectSuccess(BluetoothGatt gatt, int status);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    /** The connection failed or was lost. */
    void onConnectFailure(BleException exception);
}
