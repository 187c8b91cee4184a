package com.bralefen.basebean;

public final class R {
    private R() {
    }
}
