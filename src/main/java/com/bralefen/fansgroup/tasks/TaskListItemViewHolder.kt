/*
 * Sealed FeedViewHolder base that task-list holders such as TaskViewHolder extend.
 */
package com.bralefen.fansgroup.tasks

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class TaskListItemViewHolder(view: View) : FeedViewHolder(view)
