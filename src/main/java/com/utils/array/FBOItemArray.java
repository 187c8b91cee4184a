package com.utils.array;

import com.alberen.derive.FBOBaseRender;

import java.util.LinkedList;

/**
 * A pool of framebuffer nodes kept in the order they were pushed: pop takes the oldest, get(i)
 * reads by position (0 is the oldest).
 */
public class FBOItemArray {
    private final LinkedList<FBOBaseRender> mList = new LinkedList<FBOBaseRender>();

    /** Fills the pool with count nodes whose framebuffers are width x height. */
    public void init(int count, int width, int height) {
        for (int i = 0; i < count; i++) {
            FBOBaseRender item = new FBOBaseRender();
            item.setFBOWH(width, height);
            mList.add(item);
        }
    }

    public void push(FBOBaseRender item) {
        if (item != null) {
            mList.add(item);
        }
    }

    /** The oldest node, or null when empty. */
    public FBOBaseRender pop() {
        return mList.isEmpty() ? null : mList.removeFirst();
    }

    public FBOBaseRender get(int index) {
        return index >= 0 && index < mList.size() ? mList.get(index) : null;
    }

    public int getSize() {
        return mList.size();
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    /** Frees every node's framebuffer and empties the pool. */
    public void release() {
        for (FBOBaseRender item : mList) {
            item.release_child();
            item.release_base();
        }
        mList.clear();
    }
}
