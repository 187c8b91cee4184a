package com.bralefen.gift.Task;

/**
 * A step that runs when its turn in a one-at-a-time queue comes; the queue is told when it ends.
 */
public interface SyncTask {

    void execute();
}
