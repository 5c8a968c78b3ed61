/*
 * Checks the rower-machine scan screen under Robolectric, with a Rower test double that advertises
 * Bluetooth devices. One test scans, filters out a name not starting with PM, rescans after a
 * pull-down gesture, then taps a row. It expects C2Manager to hold the device and a success dialog
 * whose button closes the screen. The other tests cover the enable-Bluetooth prompt followed by a
 * STATE_ON broadcast, tearing the screen down while its search dialog shows, and the toast-only
 * path when no Rower is set up.
 */
package com.syberen.werow.main.center;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.c2sdk.manager.C2Manager;
import com.syberen.werow.main.ship.Rower;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the scan lists rowers ("PM…") only, a tap connects through C2Manager; pull down, Bluetooth off, no BLE. */
public class PersonMachineActivityTest extends JobSupport {

    @Test
    public void scanListsRowersAndTapConnects() {
        Rower rower = new Rower("PM5 123", true);
        // HR-1 is advertised but must not appear: only names starting with PM reach the list.
        rower.advertise("HR-1", "00:11:22:33:44:66");
        PersonMachineActivity screen = Robolectric.buildActivity(PersonMachineActivity.class).setup().get();
        // Five seconds of idle time let the scan run its course before the list is read.
        idleFor(5000);
        assertEquals("PM5 123", names(screen));

        rower.advertise("PM3 9", "00:11:22:33:44:77");
        View pull = screen.findViewById(R.id.list_pull_refresh_view);
        // A drag at x 50 from y 10 down to 400, ending with ACTION_UP, is what triggers the
        // pull-to-refresh and so a new scan.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
        }
        idleFor(5000);
        // The second scan keeps the first rower and adds PM3 9 after it.
        assertEquals("PM5 123,PM3 9", names(screen));

        ListView list = screen.findViewById(R.id.person_machine_list_lv);
        list.getAdapter().getView(0, null, list).performClick();
        // The rower accepts only after the tap, so the connection comes from the row click rather
        // than from the scan.
        rower.accept();
        idleFor(100);
        assertEquals(rower.device, C2Manager.getInstance().bluetoothDevice);
        AlertDialog connected = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PM5 123 设备连接成功", shadowOf(connected).getMessage().toString());
        // Confirming the success dialog is what finishes the screen.
        connected.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToEnableThenScansWhenOn() {
        Rower rower = new Rower("PM5 123", false);
        PersonMachineActivity screen = Robolectric.buildActivity(PersonMachineActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打开蓝牙来允许\"WeRow\"连接到配件", shadowOf(prompt).getMessage().toString());
        // The prompt's positive button must turn the adapter on; the list fills only after the
        // broadcast reports STATE_ON.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(rower.adapter.isEnabled());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idleFor(0);
        idleFor(5000);
        assertEquals("PM5 123", names(screen));
    }

    @Test
    public void closedScreenLetsGoOfItsDialogAndCallback() {
        new Rower("PM5 123", true);
        ActivityController<PersonMachineActivity> screen = Robolectric.buildActivity(PersonMachineActivity.class).setup();
        Dialog searching = ShadowDialog.getLatestDialog();
        // Tearing the screen down while the searching dialog shows must dismiss that dialog and
        // clear C2Manager's BLE callback.
        screen.pause().stop().destroy();
        assertFalse(searching.isShowing());
        assertNull(C2Manager.getInstance().bleStateCallback);
        // This lets any pending scan work run after destroy; the test fails if that work throws.
        idleFor(5000);
    }

    @Test
    public void withoutBleOnlyTheHint() {
        // No Rower is built in this test, and the screen must show only the no-BLE toast, with no
        // Bluetooth dialog.
        PersonMachineActivity screen = Robolectric.buildActivity(PersonMachineActivity.class).setup().get();
        assertEquals(screen.getString(R.string.support_ble_no), toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Joins the names of all adapter rows with commas, for example "PM5 123,PM3 9". It inflates
     * each row with getView and reads its name view.
     */
    private static String names(PersonMachineActivity screen) {
        ListView list = screen.findViewById(R.id.person_machine_list_lv);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.machine_item_name_tv)).getText());
        }
        return names.toString();
    }
}
