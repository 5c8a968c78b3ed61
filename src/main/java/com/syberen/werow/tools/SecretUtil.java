/*
 * Builds a request signature. The parameter values are concatenated in the key order that
 * GeneralUtils.doSort returns, and the user ID is appended. The MD5 digest of the UTF-8 bytes is
 * then hex-encoded.
 */
package com.syberen.werow.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 函数类说明 :接口签名工具类
 */
public class SecretUtil {

    /**
     * 函数功能说明 : 生成 appKey：参数值按参数名排序（GeneralUtils.doSort）依次拼接，再接用户ID，取 MD5 的十六进制
     *
     * @param map    请求参数
     * @param userId 用户ID
     * @return appKey
     */
    public static String validateAppKey(Map<String, String> map, String userId) {
        StringBuilder builder = new StringBuilder();
        // Only the values are joined, never the keys. A null value or a null userId is appended as
        // the text "null".
        for (String key : GeneralUtils.doSort(map)) {
            builder.append(map.get(key));
        }
        builder.append(userId);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return Encodes.encodeHex(md5.digest(builder.toString().getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Java requires every platform to provide MD5 and UTF-8, so these checked exceptions
            // are rethrown as unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
