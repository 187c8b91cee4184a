/*
 * Converts between JSON text and Java objects through one shared Gson instance built in the static
 * initializer. fromJson and fromJsonArray catch any exception, print its trace and return null or
 * an empty list, while fromJsonType and toJson let exceptions reach the caller.
 */
package com.welsatix.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MTJSONUtils<T> {
    public static Gson gson;

    static {
        gson = new Gson();
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        try {
            return gson.fromJson(json.toString(), classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final <T> T fromJsonType(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> List<T> fromJsonArray(Class<T[]> clazz, String json) {
        try {
            T[] arr = gson.fromJson(json, clazz);
            // A null array from Gson, as for empty input, makes Arrays.asList throw, so the catch
            // returns an empty list; otherwise copying into an ArrayList gives a list that can
            // grow.
            return new ArrayList<T>(Arrays.asList(arr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    public static <T> String toJson(T obj) {
        return gson.toJson(obj);
    }
}
