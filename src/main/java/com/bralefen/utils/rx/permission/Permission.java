package com.bralefen.utils.rx.permission;

/**
 * The answer for one runtime permission, or for a group of them asked together (granted only when
 * every one of them is).
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
