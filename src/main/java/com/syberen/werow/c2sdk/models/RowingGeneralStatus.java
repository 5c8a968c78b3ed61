/*
 * Reads bytes 3 to 5 as a 24-bit little-endian count and multiplies it by 0.1, truncating, so 1234
 * becomes 123 metres.
 */
package com.syberen.werow.c2sdk.models;

public class RowingGeneralStatus {
    static int Datalength = 19;

    ///Distance in [m]
    public int distance;

    public RowingGeneralStatus(byte[] bytes) {
        this.distance = (int) (0.1 * (0xff & bytes[3] | (0xff & bytes[4]) << 8 | (0xff & bytes[5]) << 16));
    }
}
