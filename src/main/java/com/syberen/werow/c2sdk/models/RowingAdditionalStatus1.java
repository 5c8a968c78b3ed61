/*
 * Decodes a rower status packet into elapsed seconds and stroke rate, and offers converMs to
 * render a second count as hh:mm:ss. The constructor reads a 24-bit little-endian value from bytes
 * 0 to 2 and scales it by 0.01, then takes byte 5, unsigned, as strokes per minute. converMs
 * stands alone and uses no instance state.
 */
package com.syberen.werow.c2sdk.models;

public class RowingAdditionalStatus1 {
    static int Datalength = 16;

    ///Elapsed time of workout in second
    public int elapsedTime;

    ///Stroke rate in Strokes per minute
    public int strokeRate;
    public RowingAdditionalStatus1(byte[] bytes) {
        // Masking each byte with 0xff turns negative Java bytes into 0 to 255; bytes 0x10, 0x27
        // and 0x00 give 10000, which times 0.01 is 100 seconds, and the cast drops any fraction.
        // The array needs at least 6 bytes, or indexing throws.
        this.elapsedTime = (int) (0.01 * (0xff & bytes[0] | (0xff & bytes[1]) << 8 | (0xff & bytes[2]) << 16));
        this.strokeRate = 0xff & bytes[5];
    }

    /**
     * Formats seconds as zero-padded hh:mm:ss. Zero returns 00:00:00. For example, 3725 gives
     * 01:02:05, 3605 gives 01:00:05, 65 gives 00:01:05 and 5 gives 00:00:05.
     */
    public static String converMs(int second) {
        String tempStr = "";
        if (second == 0) {
            return "00:00:00";
        }

        int h = 0;
        int d = 0;
        int s = 0;

        // The remainder after whole hours; 3725 leaves 125, which then splits into 2 minutes and 5
        // seconds.
        int temp = second % 3600;
        if (second >= 3600) {
            h = second / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    d = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                } else {
                    s = temp;
                }
            }
        } else {
            // Under an hour, minutes and seconds come straight from second; 65 gives d 1 and s 5.
            d = second / 60;
            if (second % 60 != 0) {
                s = second % 60;
            }
        }

        // Hours of 10 or more print without padding, so 36000 gives 10:00:00.
        if (h > 0) {
            if (h <= 9) {
                tempStr = "0" + h + ":";
            } else {
                tempStr = h + ":";
            }
        }

        // With whole hours the minutes are always written, 00 included.
        if (d > 0 || h > 0) {
            if (tempStr.isEmpty()) {
                if (d <= 9) {
                    tempStr = "00:0" + d + ":";
                } else {
                    tempStr = "00:" + d + ":";
                }
            } else {
                if (d <= 9) {
                    tempStr = tempStr + "0" + d + ":";
                } else {
                    tempStr = tempStr + d + ":";
                }
            }
        }

        // With no hours or minutes tempStr is still empty, so the 00:00: prefix is added here.
        if (s > 0) {
            if (s <= 9) {
                if (!tempStr.isEmpty()) {
                    tempStr = tempStr + "0" + s;
                } else {
                    tempStr = "00:00:" + tempStr + "0" + s;
                }
            } else {
                if (tempStr.isEmpty()) {
                    tempStr = "00:00:" + s;
                } else {
                    tempStr = tempStr + s;
                }
            }
        }

        // The 00 seconds are added only when something was already written; 60 first builds 00:01:
        // and then ends as 00:01:00.
        if (s <= 0) {
            if (tempStr.length() > 0) {
                tempStr = tempStr + "00"; // 秒是 00
            }
        }

        // Negative input leaves every part at or below zero, skips each branch above and returns
        // an empty string.
        return tempStr;
    }
}
