package com.bralefen.link;

/**
 * Reports whether PK is allowed, through its single method.
 */
public interface LivePkPermissionListener {
	boolean hasPkPermission();
}
