package com.bralefen.mytask

/**
 * Posted on the event bus when a claimed reward asks for the whole task list to be fetched again.
 */
class TaskRefreshMessage
