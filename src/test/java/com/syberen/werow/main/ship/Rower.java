/*
 * Plays a rowing monitor through Robolectric's Bluetooth shadows. The constructor enables BLE and
 * the adapter and makes the device appear in scans. connect asks the app's C2Manager to connect by
 * name, then accept answers on the newest GATT the app opened: it offers the service with three
 * notifying characteristics and reports the link as connected. row then pushes readings through
 * that GATT's callback as if the monitor had notified them. The calls have to come in that order:
 * row before accept would use a null gatt.
 */
package com.syberen.werow.main.ship;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;

import com.syberen.werow.c2sdk.manager.C2Manager;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** Plays a rowing monitor through Robolectric's Bluetooth shadows: advertised devices, the GATT link, notifications. */
public class Rower {
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final BluetoothDevice device;
    /**
     * The three notifying characteristics, indexed 0 to 2 as notify and row use them; they are
     * filled by accept.
     */
    private final BluetoothGattCharacteristic[] ch = new BluetoothGattCharacteristic[3];
    private BluetoothGatt gatt;

    /** BLE supported, Bluetooth on or off; the named rower advertises to the next scans. */
    public Rower(String name, boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(on);
        device = advertise(name, "00:11:22:33:44:55");
    }

    /**
     * Each call adds one more scan result, with signal strength -50, so further devices can appear
     * beside the main one.
     */
    public BluetoothDevice advertise(String name, String address) {
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(d, null, -50, 0L));
        return d;
    }

    /** Connects the app to this rower the way a tap in the rower list does. */
    public Rower connect() {
        C2Manager.getInstance().connectNameDevice(device.getName());
        accept();
        return this;
    }

    /** Answers the connection the app opened: the rowing service is offered and the link comes up. */
    public void accept() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Takes the newest GATT, because the app may have opened more than one and only the last
        // is the live link.
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService svc = new BluetoothGattService(uuid(0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < 3; i++) {
            ch[i] = new BluetoothGattCharacteristic(uuid(i + 1), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            ch[i].addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            svc.addCharacteristic(ch[i]);
            // Allows notifications on the shadow so the app's request to enable them on each
            // characteristic succeeds.
            shadowOf(gatt).allowCharacteristicNotification(ch[i]);
        }
        shadowOf(gatt).addDiscoverableService(svc);
        link(BluetoothProfile.STATE_CONNECTED);
    }

    public void link(int state) {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, state);
    }

    /** One reading: metres on general status, seconds and stroke rate on status 1, calories on status 2. */
    public void row(int metres, int secs, int spm, int calories) {
        // Distance is sent in tenths of a metre and time in hundredths of a second, as three
        // little-endian bytes. For example, 600 m becomes 6000 = 0x1770, sent as 0x70, 0x17, 0x00.
        // Three bytes hold values up to 16777215.
        int m = metres * 10, cs = secs * 100;
        notify(0, new byte[]{0, 0, 0, (byte) m, (byte) (m >> 8), (byte) (m >> 16)});
        // Stroke rate takes one byte at offset 5. On the next characteristic, calories take two
        // little-endian bytes at offsets 6 and 7.
        notify(1, new byte[]{(byte) cs, (byte) (cs >> 8), (byte) (cs >> 16), 0, 0, (byte) spm});
        notify(2, new byte[]{0, 0, 0, 0, 0, 0, (byte) calories, (byte) (calories >> 8)});
    }

    private void notify(int i, byte[] value) {
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch[i], value);
    }

    private static UUID uuid(int i) {
        // Index 0 gives the service's UUID; 1 to 3 give the characteristics'.
        return UUID.fromString("CE06003" + i + "-43E5-11E4-916C-0800200C9A66");
    }
}
