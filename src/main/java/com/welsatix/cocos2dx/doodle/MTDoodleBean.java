package com.welsatix.cocos2dx.doodle;

/**
 * A doodle gift for the doodle game layer: its gift id and either a path (a doodle drawn by the
 * user) or a doodle type with its animation file and list.
 */
public class MTDoodleBean implements Cloneable {
    public int type;
    public String giftid;
    public String path;
    public String animFile;
    public String animList;

    @Override
    public MTDoodleBean clone() {
        try {
            return (MTDoodleBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
