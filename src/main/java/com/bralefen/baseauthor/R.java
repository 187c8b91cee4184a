package com.bralefen.baseauthor;

public final class R {
    private R() {
    }
}
