/*
 * Lets a component report its current LiveMode to whoever holds it.
 */
package com.prinono.zego;

public interface LiveModeAware {
    LiveMode getLiveMode();
}
