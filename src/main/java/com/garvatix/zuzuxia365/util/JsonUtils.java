/*
 * Gson helper for reading a JSON array into a typed list.
 */
package com.garvatix.zuzuxia365.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils {

    /**
     * Parses a JSON array into a list of the given element class.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        // TypeToken.getParameterized builds List<clazz> at run time, so the elements come back as
        // clazz objects instead of Gson's default maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
