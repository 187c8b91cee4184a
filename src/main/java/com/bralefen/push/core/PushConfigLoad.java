/*
 * Produces a value of type T on demand through load().
 */
package com.bralefen.push.core;

public interface PushConfigLoad<T>
{
    T load();
}
