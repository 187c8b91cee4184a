/*
 * Exposes a KMusicPlayer through one getter on whatever object implements it.
 */
package com.bralefen.kmusic.helper;

public interface MusicPlayerDelegate {
	KMusicPlayer getMusicPlayer();
}
