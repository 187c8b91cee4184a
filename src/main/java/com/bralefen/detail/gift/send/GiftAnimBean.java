/*
 * Declares an empty class with no fields or methods.
 */
package com.bralefen.detail.gift.send;

public class GiftAnimBean {
}
