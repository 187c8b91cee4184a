/*
 * Null-tolerant checks for emptiness, index range and null arguments, plus collection adds that
 * quietly skip null or empty input.
 */
package com.bralefen.utils;

import java.util.Collection;

import org.json.JSONArray;

public class CollectionUtils {

	public static boolean isEmpty(int[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(float[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(boolean[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(long[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(JSONArray array) {
		return array == null || array.length() == 0;
	}

	public static boolean isNotEmpty(JSONArray array) {
		return !isEmpty(array);
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	public static boolean hasIndex(Object[] array, int index) {
		// The index must lie from 0 to length-1; a null or empty array always gives false.
		return !isEmpty(array) && index >= 0 && index < array.length;
	}

	public static boolean hasIndex(Collection<?> c, int index) {
		return !isEmpty(c) && index >= 0 && index < c.size();
	}


	/**
	 * With no arguments the loop never runs, so allNull returns true and anyNotNull returns false.
	 */
	public static boolean allNull(Object... objects) {
		for (Object obj : objects) {
			if (obj != null) {
				return false;
			}
		}

		return true;
	}

	public static boolean anyNotNull(Object... objects) {
		return !allNull(objects);
	}

	public static <T> void addIfNotNull(Collection<T> c, T t) {
		// A null collection is skipped rather than throwing, so the value is silently dropped.
		if (c != null && t != null) {
			c.add(t);
		}
	}

    public static <T> void addAllIfNotEmpty(Collection<T> c, Collection<T> other) {
        if (c != null && other != null && !other.isEmpty()) {
            c.addAll(other);
        }
    }

}
