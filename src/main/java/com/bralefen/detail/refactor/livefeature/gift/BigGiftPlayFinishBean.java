/*
 * Declares an empty class that has no fields or methods.
 */
package com.bralefen.detail.refactor.livefeature.gift;

public class BigGiftPlayFinishBean {
}
