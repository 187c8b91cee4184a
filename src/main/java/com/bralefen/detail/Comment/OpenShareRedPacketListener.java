/*
 * Callback interface with two no-argument methods, onOpen and onCancel, that implementers fill in.
 */
package com.bralefen.detail.Comment;

public interface OpenShareRedPacketListener {
	void onOpen();
	void onCancel();
}
