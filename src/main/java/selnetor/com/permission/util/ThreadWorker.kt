package selnetor.com.permission.util

import android.os.Handler
import android.os.Looper

internal class ThreadWorker {

    companion object {
        /**
         * Bound to the main looper, so posted work always runs on the UI thread, whatever thread
         * posts it.
         */
        private val mainHandler =
            Handler(Looper.getMainLooper())

        fun post2(r: Runnable) {
            mainHandler.post(r)
        }

        fun postDelayed2(r: Runnable, delayMillis: Long) {
            mainHandler.postDelayed(r, delayMillis)
        }
    }
}
