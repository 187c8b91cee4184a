package com.bralefen.yuewan.worldNotice;

import java.util.HashSet;
import java.util.PriorityQueue;

/**
 * Notices waiting to be shown, newest generateTime first (WorldNoticeBean's order), and the ids of
 * those already shown.
 */
public class WorldNoticeQueue {
    private final PriorityQueue<WorldNoticeBean> queue = new PriorityQueue<>();
    private final HashSet<String> remainIds = new HashSet<>();

    public void push(WorldNoticeBean data) {
        queue.offer(data);
    }

    /** The head, left in the queue; null when empty. */
    public WorldNoticeBean get() {
        return queue.peek();
    }

    /** Takes the head out; null when empty. */
    public WorldNoticeBean remove() {
        return queue.poll();
    }

    public boolean hasData() {
        return !queue.isEmpty();
    }

    public void addRemainData(WorldNoticeBean data) {
        remainIds.add(data.noticeId);
    }

    public boolean containsRemainData(WorldNoticeBean data) {
        return remainIds.contains(data.noticeId);
    }
}
