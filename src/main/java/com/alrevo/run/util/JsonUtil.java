/*
 * JSON helpers over a single Gson instance, built once in the static initializer and shared by
 * both methods. toJson serialises any object, and fromJsonList reads a list whose element type
 * comes from a TypeToken.
 */
package com.alrevo.run.util;

import com.google.gson.Gson;

import java.util.List;

public class JsonUtil {
    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 将object对象转成json字符串
     */
    public static String toJson(Object object) {
        String gsonString = null;
        if (gson != null) {
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 将json转成特定的typeToken下的列表
     *
     * @param typeToken token
     */
    public static <T> List<T> fromJsonList(String json, com.google.gson.reflect.TypeToken<?> typeToken) {
        T m = null;
        if (gson != null) {
            // The cast to List<T> is unchecked, so a token that does not describe a list fails
            // with ClassCastException only where the result is used; Gson returns null for null
            // input.
            m = gson.fromJson(json, typeToken.getType());
        }
        return (List<T>) m;
    }
}
