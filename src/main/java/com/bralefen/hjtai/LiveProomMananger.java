package com.bralefen.hjtai;

/**
 * Party-room switch of a live room: the states of switching the stream into and out of the party room.
 */
public class LiveProomMananger {

    public static class State {
        public static final int STATE_NONE = 0;
        public static final int STATE_ENTER_SWITCH_STREAM_START = 1;
        public static final int STATE_ENTER_SWITCH_STREAM_FINISHED = 2;
        public static final int STATE_EXIT_SWITCH_STREAM_START = 3;
        public static final int STATE_EXIT_SWITCH_STREAM_FINISHED = 4;
    }
}
