package com.bralefen.main.square.question.util;

/**
 * Names of the request parameters the square's requests share.
 */
public class Utils {

    public static class HttpParam {

        public static class Key {
            public static final String ID = "id";
            public static final String PAGE = "page";
        }
    }
}
