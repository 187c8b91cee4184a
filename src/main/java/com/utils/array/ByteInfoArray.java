package com.utils.array;

import java.util.LinkedList;

/**
 * A queue of frame buffers shared between threads. popBlock waits for a buffer until one is
 * pushed or {@link #join()} ends the waiting.
 */
public class ByteInfoArray {
    private final LinkedList<ByteInfo> mList = new LinkedList<ByteInfo>();
    private boolean mJoined = false;

    /** Fills the queue with count new buffers of size bytes each. */
    public synchronized void create(int count, int size) {
        for (int i = 0; i < count; i++) {
            mList.add(new ByteInfo(size));
        }
    }

    public synchronized void push(ByteInfo info) {
        if (info != null) {
            mList.add(info);
            notifyAll();
        }
    }

    public synchronized ByteInfo popNoBlock() {
        return mList.isEmpty() ? null : mList.removeFirst();
    }

    /** The first buffer, waiting for one; null once join has been called. */
    public synchronized ByteInfo popBlock() {
        while (mList.isEmpty() && !mJoined) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        return mList.isEmpty() ? null : mList.removeFirst();
    }

    public synchronized int getSize() {
        return mList.size();
    }

    /** Ends every wait in popBlock. */
    public synchronized void join() {
        mJoined = true;
        notifyAll();
    }

    public synchronized void release() {
        mList.clear();
    }
}
