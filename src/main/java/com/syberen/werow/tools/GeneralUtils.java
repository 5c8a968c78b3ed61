/*
 * Static helpers: emptiness checks for strings and collections, a phone-number check, sorted map
 * keys, km formatting, and a span that enlarges the leading number of a text. showKm produces text
 * like "12.50km", which suits showAnotherFont's digit-then-unit split.
 */
package com.syberen.werow.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * 函数类说明 :通用工具类
 */
public class GeneralUtils {

    /**
     * 函数功能说明 : 字符串为 null 或长度为 0
     */
    public static boolean isNullOrZeroLenght(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 函数功能说明 : 字符串不为 null 且长度不为 0
     */
    public static boolean isNotNullOrZeroLenght(String str) {
        return !isNullOrZeroLenght(str);
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * 函数功能说明 : 集合不为 null 且不为空
     */
    public static boolean isNotNullOrZeroSize(Collection<?> collection) {
        return collection != null && collection.size() > 0;
    }

    /**
     * 函数功能说明 : 是否为 11 位手机号（以 1 开头）
     */
    public static boolean isTel(String phone) {
        // Matches the whole string: a 1 followed by exactly ten digits, so spaces or a country
        // prefix make it fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 函数功能说明 : 参数名按字母顺序排序
     *
     * @param map 参数
     * @return 排序后的参数名
     */
    public static ArrayList<String> doSort(Map<String, ?> map) {
        // Sorts a copy of the keys and leaves the map unchanged; natural String order puts
        // uppercase before lowercase.
        ArrayList<String> list = new ArrayList<String>(map.keySet());
        Collections.sort(list);
        return list;
    }

    /**
     * 函数功能说明 : 公里数显示文字，保留两位小数，如 "3.5" 显示 "3.50km"
     *
     * @param context 上下文
     * @param km      公里数
     * @return 显示文字
     */
    public static String showKm(Context context, String km) {
        if (isNullOrZeroLenght(km)) {
            // Missing input shows as "0.00km".
            km = "0";
        }
        try {
            // E.g. "3.5" gives "3.50km" and "12" gives "12.00km"; text that does not parse is
            // returned unchanged with "km" appended.
            return new DecimalFormat("#0.00").format(Double.parseDouble(km)) + "km";
        } catch (NumberFormatException e) {
            return km + "km";
        }
    }

    /**
     * 函数功能说明 : 文字开头的数字部分用粗体大号字显示，其余（单位）不变
     *
     * @param context  上下文
     * @param text     文字，如 "12.50km"
     * @param textView 显示控件
     */
    public static void showAnotherFont(Context context, String text, TextView textView) {
        if (text == null) {
            text = "";
        }
        int end = 0;
        // Scans leading digits and dots, e.g. "12.50km" stops at index 5, so "12.50" is bold and
        // 1.5 times larger.
        while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) {
            end++;
        }
        SpannableString span = new SpannableString(text);
        // Text with no leading number is shown plain.
        if (end > 0) {
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new RelativeSizeSpan(1.5f), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }
}
