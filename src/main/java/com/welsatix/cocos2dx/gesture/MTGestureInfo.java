package com.welsatix.cocos2dx.gesture;

import java.util.ArrayList;
import java.util.List;

/** The hand gestures of a frame, sent to the game engines as JSON: type and normalized x, y. */
public class MTGestureInfo {
    public List<GesturesBean> gestures = new ArrayList<>();

    public static class GesturesBean {
        public int type;
        public float x;
        public float y;

        public GesturesBean(int type, float x, float y) {
            this.type = type;
            this.x = x;
            this.y = y;
        }
    }
}
