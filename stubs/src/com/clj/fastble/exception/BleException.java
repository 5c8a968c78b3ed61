// Stand-in for the FastBle helper library, which no registry serves: a failed BLE step, with the
// GATT status (or -1) and what went wrong.
package com.clj.fastble.exception;

public class BleException extends Exception {
    private final int code;

    public BleException(int code, String description) {
        super(description);
        this.code = code;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description=" + getMessage() + "}";
    }
}
