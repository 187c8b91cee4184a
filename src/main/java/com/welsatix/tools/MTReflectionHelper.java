package com.welsatix.tools;

import java.lang.reflect.Method;

/** Reads constants and calls methods that the running Android version may not have; null when it hasn't. */
public class MTReflectionHelper {

    public static Object getConstantValue(Class<?> cls, String name) {
        try {
            return cls.getField(name).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeInstanceMethod(Object target, String name, Class<?>[] types, Object[] args) {
        try {
            Method method = target.getClass().getMethod(name, types);
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
