/*
 * Two layout states, LIVE and GAME, which ModeDispatch compares when choosing whether to replace
 * its layout.
 */
package com.bralefen.detail.refactor;

/**
 * 当前模块中状态的分离
 */

public class ModeStateMatch {
    public enum State {
        LIVE("live"),
        GAME("game");

        private String label;

        State(String l) {
            label = l;
        }

    }
}
