/*
 * Holds the LiveCloudDot constants for no, new and hot dot states.
 */
package com.bralefen.live;

public class LiveManager {

	public interface LiveCloudDot {
		int DOT_NONE = 0;
		int DOT_NEW = 1;
		int DOT_HOT = 2;
	}
}
