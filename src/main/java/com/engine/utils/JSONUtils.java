package com.engine.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON through Gson: objects and lists from text (the class comes first), and text from objects.
 * A list is read through its array class, e.g. fromJsonArray(Item[].class, text).
 */
public class JSONUtils {

    private static final Gson GSON = new Gson();

    /** Null when the text does not fit the class (e.g. an array for an object). */
    public static <T> T fromJson(Class<T> clazz, String json) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T parse(Class<T> clazz, String json) {
        return fromJson(clazz, json);
    }

    public static <T> T parseObject(Class<T> clazz, String json) {
        return fromJson(clazz, json);
    }

    public static Object fromJsonWithType(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /** A list of the array's items; null when the text is null or not an array. */
    public static <T> List<T> fromJsonArray(Class<T[]> arrayClass, String json) {
        T[] array = GSON.fromJson(json, arrayClass);
        return array == null ? null : new ArrayList<>(Arrays.asList(array));
    }

    public static <T> List<T> fromJsonList(Class<T[]> arrayClass, String json) {
        return fromJsonArray(arrayClass, json);
    }

    public static <T> List<T> parseList(Class<T[]> arrayClass, String json) {
        return fromJsonArray(arrayClass, json);
    }

    public static <T> List<T> toList(Class<T[]> arrayClass, String json) {
        return fromJsonArray(arrayClass, json);
    }

    public static <T> List<T> jsonToList(Class<T[]> arrayClass, String json) {
        return fromJsonArray(arrayClass, json);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static String toJsonString(Object object) {
        return toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(clazz, json);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Type type) {
        return (T) fromJsonWithType(json, type);
    }

}
