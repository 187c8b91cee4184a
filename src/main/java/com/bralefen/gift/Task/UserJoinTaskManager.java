package com.bralefen.gift.Task;

import java.util.ArrayDeque;

/**
 * Runs user-join tasks one at a time: a task added while another runs waits until finishTask.
 */
public class UserJoinTaskManager {

    private static final UserJoinTaskManager INSTANCE = new UserJoinTaskManager();

    private final ArrayDeque<UserJoinTask> pendingTasks = new ArrayDeque<>();
    private UserJoinTask currentTask;

    public static UserJoinTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addTask(UserJoinTask task) {
        pendingTasks.offer(task);
        if (currentTask == null) {
            runNextTask();
        }
    }

    /**
     * The running task has ended: the next one starts.
     */
    public synchronized void finishTask() {
        currentTask = null;
        runNextTask();
    }

    /**
     * The running task was broken off: it and those waiting are dropped.
     */
    public synchronized void cancelTask() {
        currentTask = null;
        pendingTasks.clear();
    }

    public synchronized void release() {
        cancelTask();
    }

    private void runNextTask() {
        currentTask = pendingTasks.poll();
        if (currentTask != null) {
            currentTask.execute();
        }
    }
}
