// Stand-in for the FastBle helper library, which no registry serves: receives each notified value
// of one characteristic (on the main thread), or why the subscription failed.
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.clj.fastble.exception.BleException;

public interface BleCharacterCallback {
    void onSuccess(BluetoothGattCharacteristic characteristic);

    void onFailure(BleException exception);
}
