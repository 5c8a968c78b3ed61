/*
 * Lets C2Manager report the adapter's raw state code and, with no arguments, each connection
 * success or failure.
 */
package com.syberen.werow.c2sdk.manager;

public interface BleStateCallback {
    void bleState(int state);
    void bleConnectState();
}
