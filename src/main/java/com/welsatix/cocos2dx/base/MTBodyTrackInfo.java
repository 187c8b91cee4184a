package com.welsatix.cocos2dx.base;

import java.util.ArrayList;
import java.util.List;

/** The tracked bodies of a frame: id, key points as normalized x, y pairs, and their scores. */
public class MTBodyTrackInfo {
    public List<MTBodyTrackBean> bodyBeans = new ArrayList<>();

    public static class MTBodyTrackBean {
        public int id;
        public int keyPointsCount;
        public List<Float> keyPoints = new ArrayList<>();
        public List<Float> keyPointsScore = new ArrayList<>();
    }
}
