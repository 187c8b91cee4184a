/*
 * Reports that a task finished, passing a boolean auth flag.
 */
package com.bralefen.fansgroup.tasks

interface TaskCompleteCallback {
    fun onComplete(auth: Boolean)
}
