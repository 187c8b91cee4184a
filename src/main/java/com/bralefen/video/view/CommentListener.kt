/*
 * Joins both FeedCommentView click callbacks so one object can receive comment and reply events.
 */
package com.bralefen.video.view

interface CommentListener : FeedCommentView.OnFeedCommentClickListener, FeedCommentView.OnFeedCommentReplyClickListener
