package com.bralefen.music.lyrics;

/**
 * Stand-in for the decryption of downloaded lyrics files. Their AES key is not in this code,
 * so nothing is decrypted: decrypt returns an empty string and a song plays without lyrics,
 * the path MusicLiveMenu already takes when decryption gives nothing.
 */
public class LyricsDecryAES {

    public static String decrypt(String path) {
        return "";
    }
}
