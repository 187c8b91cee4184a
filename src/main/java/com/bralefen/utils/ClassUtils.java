/*
 * Reads the concrete class passed as the single type argument when a class extends or implements a
 * one-parameter generic type, and builds objects through a public no-arg constructor. For a
 * generic class the code climbs the superclass chain to the class that names the target directly.
 * For an interface it first finds the nearest class in the chain that declares a matching
 * interface, then searches that class's interfaces, recursing through sub-interfaces. Failure on
 * either path yields null rather than an exception.
 */
package com.bralefen.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ClassUtils {
    /**
     * This method finds the Type Argument for a given class that is necessary to support the given super class
     *
     * @param search your class (e.g. your StringAdapter)
     * @param superClass the base class you are seeking the type argument from (e.g. BaseAdapter)
     * @return  the Type Argument related to this (e.g. String)
     */
    public static Class<?> findTypeArgument(final Class<?> search, final Class<?> superClass) {
        if (search == null || superClass == null)
            return null;

        // Only a target with exactly one type parameter, which search really extends or
        // implements, goes on to resolution; anything else gives null.
        if (superClass.getTypeParameters().length == 1
                && superClass.isAssignableFrom(search)
                && !superClass.isPrimitive()
                && !superClass.isArray()
                && !superClass.isEnum()
                && !superClass.isAnnotation()) {
            if (superClass.isInterface())
                return resolveInterfaceOwner(search, superClass);
            else
                return resolveSuperclassTypeArgument(search, superClass);
        }
        return null;
    }

    private static Class<?> resolveInterfaceOwner(final Class<?> search, final Class<?> superClass) {
        Class<?> c = search;
        boolean found = false;
        // Climbs superclasses until one of them directly declares an interface assignable to the
        // target, e.g. from Sub up to Base when Base implements Adapter<String>.
        while (c != null && superClass.isAssignableFrom(c) && !found) {
            final Class<?>[] interfaces = c.getInterfaces();
            found = false;
            for (int i = 0; i < interfaces.length && !found; i++) {
                found = superClass.isAssignableFrom(interfaces[i]);
            }
            if (found)
                break;
            else
                c = c.getSuperclass();
        }

        if (found)
            return resolveInterfaceTypeArgument(c, superClass);
        else
            return null;
    }

    private static Class<?> resolveInterfaceTypeArgument(final Class<?> search, final Class<?> superClass) {
        final Class<?>[] interfaces = search.getInterfaces();
        final Type[] genericInterfaces = search.getGenericInterfaces();
        // Raw and generic arrays are paired by index, as both list the directly declared
        // interfaces in declaration order; a sub-interface of the target is followed by recursion
        // into its own declarations.
        for (int i = 0, max = interfaces.length; i < max && i < genericInterfaces.length; i++) {
            if (superClass == interfaces[i]) { // get type argument
                if (genericInterfaces[i] instanceof ParameterizedType) {
                    final Type[] args = ((ParameterizedType) genericInterfaces[i]).getActualTypeArguments();
                    // Only a concrete Class counts; a type variable, as in Base<T> implements
                    // Adapter<T>, gives null.
                    if (args != null && args.length >= 1 && args[0] instanceof Class) {
                        return (Class<?>) args[0];
                    } else {
                        // failed to get type argument in your superclass argument
                        return null;
                    }
                }
            } else if (superClass.isAssignableFrom(interfaces[i])) {
                // go up
                return resolveInterfaceTypeArgument(interfaces[i], superClass);
            }
        }

        return null;
    }

    private static Class<?> resolveSuperclassTypeArgument(final Class<?> search, final Class<?> superClass) {
        Class<?> child = search;
        Class<?> parent = child.getSuperclass();

        // Stops once parent is the target, leaving child as the class that names it: for MyAdapter
        // extends StringAdapter extends BaseAdapter<String>, child ends at StringAdapter and
        // String.class is returned.
        while (superClass.isAssignableFrom(parent)) {
            if (superClass == parent)
                break;
            else {
                child = parent;
                parent = child.getSuperclass();
            }
        }
        // If search is the target class itself, parent already lies above it, the loop never runs
        // and null follows.
        if (superClass == parent) {
            final Type type = child.getGenericSuperclass();
            if (!(type instanceof ParameterizedType))
                return null; // failed to get type argument in your superclass argument
            else {
                final Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (args != null && args.length >= 1 && args[0] instanceof Class)
                    return (Class<?>) args[0];
            }
        }

        return null;
    }


    /**
     * 通过公开的无参构造函数创建实例
     * @param type 类型
     * @param <T> 字面意思
     * @return 实例化对象
     */
    public static <T> T newInstance2(Class<T> type) {
        try {
            // Checked reflection failures are rethrown unchecked; an InvocationTargetException is
            // unwrapped to the exception the constructor itself threw.
            return type.getConstructor().newInstance();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Unable to find a public constructor that takes an argument View in "
                    + type.getSimpleName(), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getTargetException());
        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to instantiate " + type.getSimpleName(), e);
        }
    }
}
