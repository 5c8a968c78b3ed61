/*
 * Blurs a bitmap by running a horizontal and then a vertical box average over its pixels, twice,
 * which approximates a Gaussian blur. doBlur chooses the target bitmap and copies its pixels into
 * an int array. It then alternates between that array and temp through boxBlur and writes the
 * result back. clamp repeats edge pixels, so windows near the border stay full size.
 */
package com.syberen.werow.main.ship;

import android.graphics.Bitmap;

/**
 * 函数类说明 :图片模糊（横向、纵向各做两遍滑动窗口均值模糊，近似高斯模糊）
 */
public class FastBlur {

    /**
     * 函数功能说明 : 模糊图片
     *
     * @param sentBitmap       原图
     * @param radius           模糊半径（像素），小于 1 时不模糊
     * @param canReuseInBitmap 为 true 时直接修改原图（原图须可修改），否则在副本上模糊
     * @return 模糊后的图片
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // The copy is made mutable (true) so setPixels works on it, and a null config falls back
        // to ARGB_8888; with radius below 1 the copy is still returned.
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig() == null
                ? Bitmap.Config.ARGB_8888 : sentBitmap.getConfig(), true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass goes horizontal from pixels into temp, then vertical from temp back into
        // pixels, so the final result always ends up in pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 一行（或一列）内的滑动窗口均值，窗口为 2 * radius + 1，边缘像素重复
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // E.g. radius 2 gives a window of 5; each channel sum is divided by it with integer
        // division, which truncates.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int step = horizontal ? 1 : w;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums with the window centred on index 0; indices -radius to -1
            // clamp to the first pixel.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window by adding the pixel entering at i+radius+1 and dropping the
                // one leaving at i-radius, so each output costs the same work whatever the radius.
                int add = in[start + clamp(i + radius + 1, length) * step];
                int remove = in[start + clamp(i - radius, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    /**
     * E.g. with length 10, -2 maps to 0 and 12 maps to 9.
     */
    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
