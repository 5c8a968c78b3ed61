/*
 * Reads total calories from bytes 6 and 7 as an unsigned 16-bit little-endian value; 0x2C and 0x01
 * give 300.
 */
package com.syberen.werow.c2sdk.models;

public class RowingAdditionalStatus2 {
    static int Datalength = 20;

    //Accumulated calorie [Calories]
    public int totalCalories;

    public RowingAdditionalStatus2(byte[] bytes) {
        this.totalCalories = (0xff & bytes[6]) | (0xff & bytes[7]) << 8;
    }
}
