/*
 * Declares an empty class with no fields or methods.
 */
package com.bralefen.bean.feed;

public class TEstttt {
}
