/*
 * Declares an empty class with no fields or behavior.
 */
package com.bralefen.dispatch;

public class CloseActivityEvent {
}
