/*
 * Shows a slide-up comment panel for one video. It pages comments from network requests into a
 * shared ReplyInfo, renders them through DetailCommentAdapter, and lets the user reply to a
 * comment or delete one. setRelateId starts everything by creating the reply draft and loading the
 * first page; footer pulls then append older pages, keyed by the rid of the last stored comment.
 * Comment taps arrive as MSG_REPLY_CLICK on the WeakHandler. Replies are sent through
 * AddCommentCase, and the result is folded into toasts and count updates. The host hears about
 * closing and count changes through CommentsViewCallback, and input actions go through
 * getPlayManager2().
 */
package com.bralefen.video.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.comment.ErrorFailure;
import com.bralefen.bean.comment.FeedCommentItem;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.bean.comment.ReplyInfo;
import com.bralefen.bean.comment.ReplySendInfo;
import com.bralefen.detail.adapter.DetailCommentAdapter;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.animation.CommentsHideAnimListener;
import com.bralefen.video.menu.VideoCommentMenu;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.AddCommentCase;
import com.bralefen.video.widget.AddCommentRequestParam;
import com.bralefen.video.widget.VideoDetailInputDisplayView;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.pinned.PinnedHeaderRefreshListView;
import com.lidroid.xutils.BaseBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class VideoCommentsView extends VideoPlayBaseView implements View.OnClickListener, WeakHandler.IHandler {

    public static final String TAG = "VideoCommentsView";

    public static final int MSG_COMMENT_LOAD = 10000;
    /**
     * handleMessage treats msg.obj for this message as the tapped ReplyBean.
     */
    public static final int MSG_REPLY_CLICK = 10001;

    private ViewGroup commentsContainer;

    private DetailCommentAdapter commentAdapter;

    private TextView commentsNumText;

    private PinnedHeaderRefreshListView commentsList;

    private View emptyView;

    private TextView emptyTipText;

    private VideoDetailInputDisplayView inputDisplayView;

    /**
     * Id of the video whose comments are shown. setRelateId sets it, and it is reused for paging
     * and for deletion.
     */
    private String relateId;

    /**
     * Draft for the next comment or reply. It is created in setRelateId, so sendReply and
     * clearReplyTarget need that call to have run first. It is reset after a successful send.
     */
    private ReplySendInfo replySendInfo;

    private VideoCommentMenu commentMenu;

    private CommentsViewCallback callback;

    /**
     * The pending comments request. Each new request cancels it, so at most one comments request
     * is pending at a time.
     */
    private HttpTask httpTask;

    /**
     * True while a footer-triggered page load is pending. It blocks further footer loads until a
     * response, a failure or a cancel clears it.
     */
    private boolean loading = false;
    /**
     * Comments collected across pages. The adapter is given its replies list, and the paging
     * cursor is read from that list.
     */
    private ReplyInfo replyInfo = new ReplyInfo();

    /**
     * Set at the end of initViews. updateCommentCount skips its view updates until then, so it
     * never touches views that have not been found yet.
     */
    private boolean viewReady = false;

    private WeakHandler handler = new WeakHandler(this);

    /**
     * Follows show and hide calls. It is set when the animation starts, not when it ends.
     */
    private boolean visible = false;

    public VideoCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_comments;
    }

    @Override
    public void initViews() {
        super.initViews();

        if (isInEditMode()) {
            return;
        }

        commentsContainer = (ViewGroup) findViewById(R.id.comments_container);
        ViewGroup.LayoutParams params = commentsContainer.getLayoutParams();
        // The panel takes 73% of the display height; for example, 2000 px gives 1460.
        params.height = (int) (DisplayUtils.getDisplayHeight() * 0.73);
        commentsContainer.setLayoutParams(params);
        commentsNumText = (TextView) findViewById(R.id.txt_comments_num);
        ImageView imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);
        commentsList = (PinnedHeaderRefreshListView) findViewById(R.id.list_comments);
        // Only the footer pulls, to load older pages; header refresh stays off.
        commentsList.setHeaderRefreshEnable(false);
        commentsList.setFooterRefreshEnable(true);
        commentsList.setHeaderIsTranslucent(false);
        commentsList.setFootTextViewText(StringUtils.getString(R.string.comment_nomore_comment));
        commentsList.setShowFooterIgnoreAnyCase(true);
        commentsList.setFooterRefreshNoMore(true);
        commentsList.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {

            }

            @Override
            public void onFooterRefresh() {
                // A page is requested only when none is pending and the last response reported
                // more; otherwise the footer spinner is stopped at once. loading is set after the
                // call because requestComments resets it to false when it cancels an earlier task.
                if (!loading && replyInfo.more) {
                    loadComments(relateId, false);
                    loading = true;
                    commentsList.setShowFooterIgnoreAnyCase(true);
                } else {
                    commentsList.setFooterRefreshFinish();
                    commentsList.setShowFooterIgnoreAnyCase(true);
                }
            }
        });
        // The adapter gets the handler that handleMessage serves and the live replies list of
        // replyInfo.
        commentAdapter = new DetailCommentAdapter(handler, replyInfo.replies);
        commentsList.setAdapter(commentAdapter);
        commentsList.setPinned(true);
        commentsList.requestFocus();
        emptyView = findViewById(R.id.result_empty);
        emptyView.setVisibility(GONE);
        emptyTipText = (TextView) findViewById(R.id.txt_empty_tip);
        findViewById(R.id.event_view).setOnClickListener(this);

        inputDisplayView = (VideoDetailInputDisplayView) findViewById(R.id.edit_display);
        inputDisplayView.setInputDisplayCallback(getPlayManager2());

        viewReady = true;
    }

    public void refreshComments() {
        commentAdapter.setReplyList(replyInfo.replies);
    }

    public void setCommentsFooterText(String text) {
        commentsList.setFootTextViewText(text);
    }

    public ReplyInfo getReplyInfo() {
        return replyInfo;
    }

    /**
     * Deletes one comment on the server by its rid. On success it removes the comment locally,
     * lowers the total, and refreshes the list, the count and the empty state. On failure it only
     * shows a toast with the server's reason, or a generic network message when the reason is
     * empty.
     */
    private void deleteComment(final ReplyBean reply) {
        ModelRequestListener addListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean disbandRoomBean) {
                ToastUtils.showToast(getContext(), StringUtils.getString(R.string.comment_delete_success));
                replyInfo.remove(reply);
                --replyInfo.total;
                refreshComments();

                // When section 0 has no items left, the footer loading text switches to the
                // comment_send_comment_tips string.
                if (commentAdapter.getItemCountInSection(0) == 0) {
                    commentsList.setFootLoadingText(StringUtils.getString(R.string.comment_send_comment_tips));
                }

                updateCommentCount(replyInfo);
            }

            @Override
            public void onFailure(HttpError error, int errno, String reason, BaseBean baseBean) {
                ToastUtils.showToast(getContext(), TextUtils.isEmpty(reason)
                        ? StringUtils.getString(R.string.video_network_unavailable) : reason);
            }
        };

        VideoUtil.deleteComment(relateId, reply.rid, addListener);
    }

    /**
     * Replaces the reply draft for the new id and loads the first page with refresh set to true.
     * Earlier comments are cleared only when that response succeeds.
     */
    public void setRelateId(String relateId) {
        this.relateId = relateId;
        replySendInfo = new ReplySendInfo(this.relateId);
        loadComments(relateId, true);
    }

    /**
     * Always passes requestMore as true, so a short first result may trigger one automatic
     * follow-up page.
     */
    private void loadComments(String relateId, boolean refresh) {
        requestComments(relateId, refresh, true);
    }


    /**
     * Fetches one page of comments for relateId; refresh true replaces the stored list and false
     * appends to it. requestMore allows one chained request: if more exist but fewer than 10
     * comments are held in total, the next page is requested with requestMore false. For example,
     * a first page of 6 with more set triggers one append; if the total is then 8, nothing further
     * is requested until the user pulls the footer.
     */
    private void requestComments(final String relateId, final boolean refresh, final boolean requestMore) {
        ModelRequestListener listener = new ModelRequestListener<ReplyInfo>() {
            @Override
            public void onAsyncResponse(ReplyInfo replyInfo) {

            }

            @Override
            public void onResponse(ReplyInfo replyInfo) {
                // The spinner is stopped before the null check, so a null body still ends it.
                commentsList.setFooterRefreshFinish();
                commentsList.setShowFooterIgnoreAnyCase(true);
                if (replyInfo == null) {
                    return;
                }
                if (refresh) {
                    // The stored list is cleared only inside a successful response, so a failed
                    // refresh leaves the old comments in replyInfo.
                    VideoCommentsView.this.replyInfo.clear();
                    VideoCommentsView.this.replyInfo.addAll(refresh, replyInfo);
                    // 更新评论数
                    updateCommentCount(replyInfo);
                    // With a total of 0, the adapter list is updated and this returns before the
                    // selection is changed.
                    if (replyInfo.total == 0) {
                        commentsList.setFootTextViewText(StringUtils.getString(R.string.comment_send_comment_tips));
                        commentsList.setFooterRefreshNoMore(true);
                        commentAdapter.setReplyList(VideoCommentsView.this.replyInfo.replies);
                        return;
                    }
                } else {
                    // loading is cleared here for appended pages; refresh loads never set it.
                    loading = false;
                    VideoCommentsView.this.replyInfo.addAll(refresh, replyInfo);
                }

                if (replyInfo.more) {
                    commentsList.setFooterRefreshNoMore(false);
                    if (Utils.getSize(VideoCommentsView.this.replyInfo.replies) < 10 && requestMore) {
                        requestComments(relateId, false, false);
                    }
                } else {
                    commentsList.setFootTextViewText(StringUtils.getString(R.string.comment_nomore_comment));
                    commentsList.setFooterRefreshNoMore(true);
                }

                // Made visible again because updateEmptyState may have hidden the list after an
                // earlier empty or failed load.
                commentsList.setVisibility(View.VISIBLE);
                commentAdapter.setReplyList(VideoCommentsView.this.replyInfo.replies);

                if (refresh) {
                    // After a refresh the list jumps back to the first comment.
                    commentsList.setSelection(0);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String reason, ReplyInfo replyInfo) {
                commentsList.setFooterRefreshFinish();
                commentsList.setShowFooterIgnoreAnyCase(true);
                // A failed first load shows the empty view with the network message. A failed
                // append only stops paging by marking that there is no more.
                if (refresh) {
                    updateEmptyState(0, StringUtils.getString(R.string.video_network_unavailable));
                } else {
                    loading = false;
                    commentsList.setFooterRefreshNoMore(true);
                }
            }
        };

        // Cancelling the earlier request keeps one pending at a time. loading is reset because the
        // cancelled request may have been a footer load.
        if (httpTask != null) {
            httpTask.cancel();
            loading = false;
        }

        // Paging cursor: the rid of the last stored comment, or empty when nothing is stored. On a
        // refresh it is still the last rid of the old list, because the list is cleared only in
        // the response.
        String lastid = "";
        if (replyInfo != null && !Utils.isEmpty(replyInfo.replies)) {
            lastid = replyInfo.replies.get(replyInfo.replies.size() - 1).rid;

        }
        httpTask = VideoUtil.requestReplies(relateId, refresh, lastid, listener);
    }

    /**
     * Notifies the callback first, even before the views exist. It then sets the count text and
     * toggles the empty state; a total of 0 or less shows video_no_comments.
     */
    private void updateCommentCount(ReplyInfo replyInfo) {
        int totalComment = replyInfo.total;

        if (callback != null) {
            callback.onCommentCountChanged(totalComment);
        }

        if (!viewReady) {
            return;
        }

        commentsNumText.setText(String.valueOf(totalComment));
        updateEmptyState(totalComment, StringUtils.getString(R.string.video_no_comments));
    }

    @Override
    public void onClick(View v) {
        // The close icon and event_view both close the panel through the callback.
        switch (v.getId()) {
            case R.id.img_close:
                onCloseClicked();
                break;
            case R.id.event_view:
                onCloseClicked();
                break;
            default:
                break;
        }
    }

    private void onCloseClicked() {
        if (callback == null) {
            return;
        }
        callback.onClose();
    }

    @Override
    protected boolean needPlayManager() {
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        // The author, and a user tapping their own comment, get the reply/delete menu. Anyone else
        // must be logged in before a reply starts. The author check comes before the login check,
        // so the author reaches the menu without it.
        switch (msg.what) {
            case MSG_REPLY_CLICK:
                // 点击评论
                if (getPlayManager2().isAuthor()) {
                    showCommentMenu((ReplyBean) msg.obj);
                    return;
                }

                if (!UserUtils.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                    return;
                }

                ReplyBean replyBean = (ReplyBean) msg.obj;
                // A null bean or null user skips the own-comment check and falls through to
                // onReplyClicked, which ignores it.
                if (replyBean != null
                        && replyBean.user != null
                        && TextUtils.equals(replyBean.user.getUid(), UserUtils.getUid())) {
                    //点击自己
                    showCommentMenu(replyBean);
                    return;
                }
                onReplyClicked(replyBean);
                break;
        }
    }

    /**
     * Points the draft at the tapped comment through qid, replyName and replyContent. It sets the
     * input hint to reply to that user and opens the input.
     */
    private void onReplyClicked(ReplyBean bean) {
        if (bean == null || bean.user == null) {
            return;
        }
        replySendInfo.qid = bean.rid;
        replySendInfo.replyName = bean.user.getVerifiedName();
        replySendInfo.replyContent = bean.content;
        getPlayManager2().getInputView()
                .setEditTextHintText(StringUtils.getString(R.string.reply_sb, bean.user.getVerifiedName()));
        getPlayManager2().showInput(true);
    }

    private void showCommentMenu(final ReplyBean replyBean) {
        if (replyBean == null) {
            return;
        }
        // The menu is created once and reused. The listener is replaced on each show, so its
        // actions target the current comment.
        if (commentMenu == null) {
            commentMenu = new VideoCommentMenu();
        }
        commentMenu.show(getContext());
        commentMenu.setListener(new VideoCommentMenu.CommentActionListener() {

            @Override
            public void onCommentClick(Dialog dialog) {
                dialog.dismiss();
                // The reply input opens 100 ms after the dialog is dismissed.
                VideoCommentsView.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onReplyClicked(replyBean);
                    }
                }, 100);
            }

            @Override
            public void onDeleteClick(Dialog dialog) {
                dialog.dismiss();
                deleteComment(replyBean);
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Sends info.content under info.pid through AddCommentCase; all other request fields are fixed
     * values. The Either result is folded into a failure branch and a success branch.
     */
    private void sendComment(ReplySendInfo info, final boolean showSuccessToast) {
        new AddCommentCase().execute(new AddCommentRequestParam(
                        info.pid,
                        "",
                        "",
                        "0",
                        "",
                        info.content,
                        String.valueOf(11)),
                new Function1<Either<? extends Failure, ? extends FeedCommentItem>, Unit>() {
                    @Override
                    public Unit invoke(Either<? extends Failure, ? extends FeedCommentItem> either) {

                        either.fold(new Function1<Failure, Object>() {
                                     @Override
                                     public Object invoke(Failure failure) {
                                         // Feedback is given only for an ErrorFailure: codes 1550
                                         // and 1200 each get their own handling, and any other
                                         // code gets the generic send-failure toast. Other Failure
                                         // types return without feedback.
                                         if (failure instanceof ErrorFailure) {
                                             ErrorFailure ef = (ErrorFailure) failure;
                                             final int errorNo = ef.errorCode;
                                             final String errorMsg = ef.errorMessage;
                                             if (errorNo == 1550) {
                                                 ToastUtils.showToast(getContext(), StringUtils.getString(R.string.comment_send_fail_shield));
                                             } else if(errorNo == 1200){
                                                 VideoUtil.showCommentBindDialog(getContext());
                                             } else {
                                                 ToastUtils.showToast(getContext(), StringUtils.getString(R.string.comment_send_fail));
                                             }
                                         }
                                         return null;
                                     }
                                 },
                                new Function1<FeedCommentItem, Object>() {
                                    @Override
                                    public Object invoke(FeedCommentItem item) {
                                        if (showSuccessToast) {
                                            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.comment_success));
                                        }
                                        // The play manager is told about success before the null
                                        // check, so it is notified even when the item is null.
                                        getPlayManager2().onCommentSuccess();
                                        if (item == null) {
                                            return null;
                                        }

                                        // Only the total is raised here; the item itself is not
                                        // added to replyInfo.replies.
                                        getReplyInfo().total++;
                                        refreshComments();
                                        // Resetting the draft drops the reply target before the
                                        // next send.
                                        replySendInfo.reset();
                                        updateCommentCount(getReplyInfo());
                                        setCommentsFooterText(StringUtils.getString(R.string.comment_nomore_comment));
                                        return null;
                                    }
                                }

                        );

                        return null;
                    }
                }
        );


    }

    public void setCommentsViewCallback(CommentsViewCallback callback) {
        this.callback = callback;
    }

    public boolean isCommentsShowing() {
        return visible;
    }

    /**
     * Slides in from its own height to 0 over 300 ms, then refreshes the count and empty state. If
     * the view has not been laid out yet, getHeight is 0 and no slide is visible.
     */
    public void show() {
        visible = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, new float[]{getHeight(), 0.0f});
        animator.setDuration((long) (300));
        animator.start();

        if (replyInfo == null) {
            return;
        }
        updateCommentCount(replyInfo);
    }

    /**
     * Slides down by its height over 300 ms. Only when the animation ends is the whole view made
     * INVISIBLE, and at that point the container is set VISIBLE.
     */
    public void hide() {
        this.visible = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, new float[]{0.0f, getHeight()});
        animator.setDuration((long) (300));
        animator.addListener(new CommentsHideAnimListener() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                commentsContainer.setVisibility(View.VISIBLE);
                VideoCommentsView.this.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * The adapter may not exist if initViews has not run. The count update still reaches the
     * callback.
     */
    public void clearComments() {
        replyInfo.clear();
        if (commentAdapter != null) {
            commentAdapter.setReplyList(replyInfo.replies);
        }
        updateCommentCount(replyInfo);
    }

    /**
     * Does nothing while the views are not found yet. A count of 0 or below swaps the list for the
     * empty view with the given tip; for example, a failed refresh passes 0 with the network
     * message.
     */
    private void updateEmptyState(int count, String emptyTip) {
        if (emptyView == null || commentsList == null) {
            return;
        }
        if (count <= 0) {
            emptyView.setVisibility(VISIBLE);
            commentsList.setVisibility(GONE);
            emptyTipText.setText(emptyTip);
        } else {
            emptyView.setVisibility(GONE);
            commentsList.setVisibility(VISIBLE);
        }
    }

    /**
     * The text is stored in the draft before the login check, so when login is required the typed
     * content stays in replySendInfo.
     */
    public void sendReply(String replyInfo, boolean showSuccessToast) {
        replySendInfo.content = replyInfo;

        if (!UserUtils.isLogin()) {
            getPlayManager2().onLoginRequired(false);
            return;
        }

        getPlayManager2().getInputView()
                .setSendButtonText(StringUtils.getString(R.string.comment_sending));
        sendComment(replySendInfo, showSuccessToast);
    }

    public void setInputDisplayText(String text) {
        inputDisplayView.setInputDisplayText(text);
    }

    public void clearReplyTarget() {
        replySendInfo.reset();
    }

    public void resetInputDisplay() {
        inputDisplayView.loadAvatar();
    }

    /**
     * Implemented by the host. onClose fires for a tap on the close icon or on event_view, and
     * onCommentCountChanged receives every total passed through updateCommentCount.
     */
    interface CommentsViewCallback {

        void onClose();

        void onCommentCountChanged(int commentCount);
    }
}
