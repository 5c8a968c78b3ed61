/*
 * Converts between JSON text and Java objects through one shared Gson instance, returning null
 * instead of throwing when parsing fails.
 */
package com.syberen.werow.network;

import com.google.gson.Gson;
import com.syberen.werow.tools.CMLog;

 public class GsonHelper {

     private static Gson gson = new Gson();

     /** JSON to Type **/
     public static <T> T toType(String jsonStr, Class<T> clazz) {
         T t = null;
         try {
             // Null, empty or whitespace-only input skips Gson and returns null.
             if (jsonStr != null && !"".equals(jsonStr.trim())) {
                 t = gson.fromJson(jsonStr.trim(), clazz);
             }
         } catch (Exception e) {
             CMLog.e("数据转换出错", "exception:" + e.getMessage());
         }
         return t;
     }

     /** Object to JSON **/
     public static <T> String toJson(T t){
         return gson.toJson(t);
     }

 }
