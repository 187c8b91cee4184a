// Stand-in for the WebRTC thread utilities (not served by any registry here): runs a task at the front of a handler's queue and waits for it.
package org.webrtc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
    /** Runs task on handler's thread ahead of its queue and returns when it is done, not giving up on interrupts; runs it at once when already on that thread. */
    public static void invokeAtFrontUninterruptibly(Handler handler, Runnable task) {
        if (handler.getLooper() == Looper.myLooper()) {
            task.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] failure = new RuntimeException[1];
        handler.postAtFrontOfQueue(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
