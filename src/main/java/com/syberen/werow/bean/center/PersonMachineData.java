/*
 * Two String fields, null until set. status is compared as text, so only the exact string "0"
 * counts as in, and null falls into the out case.
 */
package com.syberen.werow.bean.center;

/**
 * A rower found by the Bluetooth scan: its name and status ("0" shows machine_status_in, anything
 * else machine_status_out).
 */
public class PersonMachineData {
    private String name;
    private String status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
