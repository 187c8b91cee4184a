package com.welsatix.cocos2dx.base;

import java.util.ArrayList;
import java.util.List;

/** A body's 2D skeleton for the game engines as JSON: per body, its joints as x, y pairs. */
public class MTBone2DInfo {
    public List<MTBonePoint> bean = new ArrayList<>();

    public static class MTBonePoint {
        public List<Float> m_bone_joint = new ArrayList<>();
    }
}
