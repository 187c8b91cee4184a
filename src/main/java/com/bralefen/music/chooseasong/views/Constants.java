package com.bralefen.music.chooseasong.views;

/**
 * The letters of the singer index bar. Style 0 begins with the hot section (热) that the singer list
 * puts first; style 1 is the plain alphabet. Both end with # for initials that are not letters.
 */
class Constants {

    static final String[] DEFAULT_LETTERS = {"热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    static final String[] ALTERNATE_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
}
