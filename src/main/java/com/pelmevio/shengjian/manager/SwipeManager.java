/*
 * Drives a swipeable stack of audio match cards. It fetches pages of matches into a
 * ShengjianStackAdapter, auto-plays the top card's audio with a countdown, reports each left or
 * right swipe to the server and to analytics, and fades like/dislike marks on the card below while
 * the top card is dragged. The setters for the views must run before start(), which wires the
 * stack listeners and triggers the first fetch. onPause/onResume pause and refresh the stack, and
 * release() sets the destroyed flag that every async and stack callback checks before touching
 * views.
 */
package com.pelmevio.shengjian.manager;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.dialog.CustomDialogV2;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.pelmevio.shengjian.adapter.ShengjianStackAdapter;
import com.pelmevio.shengjian.bean.AudioMatchInfo;
import com.pelmevio.shengjian.view.SwipeStack;
import com.pelmevio.shengjian.view.SwipeStackItemView;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SwipeManager implements WeakHandler.IHandler {
    /**
     * The log tag is built from the item view class's simple name, not from this class.
     */
    private static final String TAG = SwipeStackItemView.class.getSimpleName();

    private TextView likeCountView = null;
    private SwipeStack swipeStack;
    private ImageView likeIcon;//喜欢
    private ImageView dislikeIcon;

    /**
     * Ticks MSG_REFRESH_PROGRESS to handleMessage every PROGRESS_DELAY_MS while audio plays,
     * updating the top card's remaining seconds.
     */
    private WeakHandler refreshHandler;
    private static final int MSG_REFRESH_PROGRESS = 1000;
    private static final long PROGRESS_DELAY_MS = 100;
    /**
     * Copied from each successful match-list response. While false, a right drag or a like tap
     * opens the record-your-voice dialog instead of proceeding.
     */
    private boolean hasMyAudio = false;
    private ShengjianStackAdapter matchAdapter;
    /**
     * Set in onTopViewChanged. Playback animation and countdown are applied to this card.
     */
    private SwipeStackItemView currentItemView;//当前展示item
    /**
     * The card directly under the top one, whose badge and corner icons updateCardAnimation scales
     * during a drag.
     */
    private SwipeStackItemView nextItemView;
    private ViewError errorView;
    private View emptyView;
    private ViewLoading loadingView;
    private ImageView voiceButton;
    private TextView audioEntryView;
    private MineAudioPlayer audioPlayer = null;
    /**
     * Set by playAudio before any checks, so onTopViewChanged does not replay a URL already
     * recorded here even if playback was blocked.
     */
    private String currentAudioUrl = null;
    private Context context;
    /**
     * Keeps match-list fetches from overlapping. It is cleared in both the success and failure
     * callbacks.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    CustomDialogV2 matchDialog = null;
    private Handler mainHandler;
    /**
     * Set by onPause so the next onResume fetches matches again.
     */
    private boolean pendingRefresh = false;
    /**
     * Set by release(). Callbacks that arrive later return early instead of touching views that
     * were nulled.
     */
    private boolean destroyed;
    private static final String GENDER_PREF_KEY = "nearby_v2_local_gender_key";//偏好

    public SwipeManager(Context context) {
        this.context = context;
        // Bound to the main looper with this as the target, so handleMessage always runs on the UI
        // thread.
        refreshHandler = new WeakHandler(this, Looper.getMainLooper());
        // Uses the constructing thread's looper, so the constructor must run on a thread that has
        // a Looper, normally the main thread.
        mainHandler = new Handler(Looper.myLooper());
        destroyed = false;
    }

    //错误处理
    public void setErrorView(final ViewError errorView) {
        this.errorView = errorView;
        // Retry shows the loading view and hides the error before refetching. setLoadingView must
        // have been called, and requestMatchList shows the error again if the network is still
        // down.
        this.errorView.refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                SwipeManager.this.errorView.setVisibility(View.GONE);
                requestMatchList();
            }
        });
    }
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
    public void setVoiceButton(ImageView voiceButton) {
        this.voiceButton = voiceButton;
        this.voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a top card exists. The card's matchInfo then decides between
                // its live room and a private chat.
                if (currentItemView == null) return;

                HashMap<String, String> map = new HashMap<>();
                // Analytics action code 3 means chat. Likes and dislikes use 2 and 1 in
                // reportLikeAction.
                map.put("type", "3");//1：不喜欢 2：喜欢 3：聊天
                map.put("gender", ShengjianConfigManager.getUserGender());
                map.put("source", "match");
                EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_voice_action", map);

                if (!TextUtils.isEmpty(currentItemView.matchInfo.liveid)){//跳转到直播间
                    WatchesListActivity.WatchIntent.start(context,currentItemView.matchInfo.liveid,"voice",false,false,"voice",currentItemView.matchInfo.nickname,"","",currentItemView.matchInfo.uid,"");
                }else {//没有直播间跳私信
                    startChat(v);
                }
            }
        });
    }

    /**
     * 开始聊天
     */
    private void startChat(View view){

        // Resolves the match from the adapter at the stack's current position rather than from
        // currentItemView. The chat screen only opens when the clicked view's context is an
        // Activity.
        AudioMatchInfo.MatchListBean bean=getCurrentMatch();

        if (bean!=null&&view.getContext() instanceof Activity){
            MessageChatActivity.start((Activity)view.getContext(),bean.uid,bean.nickname,bean.avatar);
        }
    }

    public void setSwipeStack(SwipeStack swipeStack) {
        this.swipeStack = swipeStack;
        if (swipeStack != null) {
            swipeStack.setEnabled(true);
        }
    }

    /**
     * Returns null before start() or after release(), when the adapter or stack is unset.
     */
    private AudioMatchInfo.MatchListBean getCurrentMatch() {
        if (matchAdapter == null || swipeStack == null) {
            return null;
        }
        int position = swipeStack.getCurrentPosition();
        return matchAdapter.getMatchAt(position);
    }


    private void requestMatchList() {
        // The network check comes before the in-flight flag is set, so an offline attempt never
        // leaves requesting stuck at true.
        if (!HttpUtils.isNetworkAvailable(context)) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        if (requesting.get()) {
            return;
        }
        requesting.set(true);

        HttpClient.enqueue(new ModelRequest(1, HttpConstant.ShengJianKa.matchListUrl, new ModelRequestListener<AudioMatchInfo>() {
            @Override
            public void onAsyncResponse(AudioMatchInfo response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, AudioMatchInfo response) {
                requesting.set(false);
                if (destroyed) {
                    return;
                }
                // The failure path only clears the loading view and leaves the stack as it was.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(AudioMatchInfo response) {
                requesting.set(false);
                if (destroyed) {
                    return;
                }
                // hasMyAudio is refreshed on every non-null response, but cards are appended and
                // the empty view hidden only when match_list has at least one entry. An empty page
                // adds nothing.
                if (matchAdapter != null && response != null) {
                    hasMyAudio = response.my_have_audio;
                    if (response.match_list != null && response.match_list.size() > 0) {
                        matchAdapter.addMatches(response.match_list);
                        emptyView.setVisibility(View.GONE);
                    }
                }

                loadingView.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Logs the analytics event even when offline, since the log happens before the network check.
     * The server and analytics use different codes: the post parameter type is 1 for like and 0
     * for dislike, while analytics uses 2 and 1.
     */
    private void reportLikeAction(boolean liked, String likeUid,String audit_id) {

        HashMap<String, String> map = new HashMap<>();
        map.put("type", liked?"2":"1");//1：不喜欢 2：喜欢 3：聊天
        map.put("gender", ShengjianConfigManager.getUserGender());
        map.put("source", "match");
        EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_voice_action", map);

        if (!HttpUtils.isNetworkAvailable(context)) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        ModelRequest request = new ModelRequest<BaseBean>(1, HttpConstant.ShengJianKa.likeUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                // Only failures are surfaced, as a toast with the server's message. A successful
                // response is ignored.
                ToastUtils.showToastText(AppEnv.getContext(),errmsg);
            }

            @Override
            public void onResponse(BaseBean response) {

            }
        });
        // Sends the liked user's uid and audit_id taken from the swiped card's MatchListBean.
        request.addPostParameter("like_uid",likeUid);
        request.addPostParameter("audit_id",audit_id);
        request.addPostParameter("type",liked?"1":"0");
        HttpClient.enqueue(request);
    }



    private void playAudio(String url) {
        currentAudioUrl = url;
        // The player and its listener are created once, on the first play, and reused for every
        // later URL.
        if (audioPlayer == null) {
            audioPlayer = new MineAudioPlayer();
            audioPlayer.setListener(new MineAudioPlayer.OnMediaPlayListener() {
                @Override
                public void onPlayStarted() {
                    if (currentItemView != null) {
                        currentItemView.startPlayAnimation();
                    }
                    // Removing pending ticks before sending one keeps a single countdown chain
                    // running when playback starts again.
                    refreshHandler.removeMessages(MSG_REFRESH_PROGRESS);
                    refreshHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
                }

                @Override
                public void onPlayCompleted() {
                    stopAudio();
                }

                @Override
                public void onPlayFailed() {
                    stopAudio();
                }
            });
        }
        // While a live room is minimized, playback is refused with a toast. currentAudioUrl has
        // already been updated at this point.
        if (WatchesMinimizeManager.Companion.getInstance().isMinimized()){
            ToastUtils.showToastText(AppEnv.getContext(),"位于直播间内不可播放～");
            return;
        }
        if (currentItemView != null) {
            currentItemView.showPlayIcon();
        }
        audioPlayer.play(url);
    }

    public void stopAudio() {
        // Stops the countdown and restores the card's label to its full duration, so a stopped
        // card shows its total length rather than the remaining time.
        refreshHandler.removeMessages(MSG_REFRESH_PROGRESS);
        if (currentItemView != null) {
            currentItemView.stopPlayAnimation();
            currentItemView.setDuration(currentItemView.getDurationSeconds());
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    private void showMatchDialog(){

        // Only one dialog exists at a time: a showing dialog is dismissed before a new one
        // replaces the field.
        if (matchDialog != null && matchDialog.isShowing()) {
            matchDialog.dismiss();
        }

        stopAudio();

        // Uses voiceButton's context, so setVoiceButton must have been called and release() must
        // not have run.
        matchDialog = new CustomDialogV2(voiceButton.getContext());
        matchDialog.setTitle((String) null);
        matchDialog.setContent("录入自己的声音后\n就可以喜欢/撩Ta啦~");

        matchDialog.setNegativeText("下次再说");
        matchDialog.setPositiveText("现在就去");
        matchDialog.setCanceledOnTouchOutside(false);
        matchDialog.setButtonBackgrounds(R.drawable.gs, R.drawable.gw);
        matchDialog.setButtonTextColors(Color.parseColor("#FFFFFF"),Color.parseColor("#FFFFFF"));
        matchDialog.setDismissListener(new CustomDialogV2.DismissListener() {
            @Override
            public void onCLickOk() {
                // onSwipeProgress disables the stack before showing this dialog. Both buttons
                // re-enable it, and confirming also opens the voice recording page.
                if (swipeStack!=null){
                    swipeStack.setEnabled(true);
                    swipeStack.setSwipeEnabled(true);
                }
                if (matchDialog != null && matchDialog.isShowing()) {
                    matchDialog.dismiss();
                }
                openVoiceEntrance();
            }

            @Override
            public void onClickCancel() {
                if (swipeStack!=null){
                    swipeStack.setEnabled(true);
                    swipeStack.setSwipeEnabled(true);
                }
                if (matchDialog != null && matchDialog.isShowing()) {
                    matchDialog.dismiss();
                }
            }

            @Override
            public void Trigger(Object data) {

            }
        });
        matchDialog.show();

    }


    public void setLoadingView(ViewLoading loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * The player is released but the field is kept. The destroyed flag stops adapter, stack and
     * network callbacks from reaching the views nulled below, and unregistering the stack
     * listeners drops their references to this manager.
     */
    public void release() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        destroyed = true;
        matchAdapter = null;
        if (swipeStack != null) {
            swipeStack.setListener(null);
            swipeStack.setProgressListener(null);
            swipeStack.setTopViewLifecycle(null);
            swipeStack = null;
        }
        loadingView = null;
        voiceButton = null;
        if (likeIcon != null) {
            likeIcon.animate().cancel();
            likeIcon = null;
        }
        if (dislikeIcon != null) {
            dislikeIcon.animate().cancel();
            dislikeIcon = null;
        }
        context = null;
    }

    /**
     * Re-enables touch and swiping on the stack. A fetch runs only when onPause ran first, since
     * start() already fetches the first time.
     */
    public void onResume() {
        if (swipeStack != null) {
            swipeStack.setTouchEnabled(true);
            swipeStack.setSwipeEnabled(true);
        }
        if (pendingRefresh) {
            requestMatchList();
            pendingRefresh = false;
        }
    }

    /**
     * Undoes any in-progress swipe on the stack, stops playback and its countdown, and marks a
     * refetch for the next onResume.
     */
    public void onPause() {
        if (swipeStack != null) {
            swipeStack.undoSwipe();
        }
        stopAudio();
        pendingRefresh = true;
    }


    /**
     * Needs context, emptyView and swipeStack set beforehand. It builds a new adapter, registers
     * all three stack listeners and starts the first fetch.
     */
    public void start() {
        emptyView.setVisibility(View.GONE);
        matchAdapter = new ShengjianStackAdapter(context, new ShengjianStackAdapter.OnShengjianClickListener() {
            @Override
            public void onItemClick(SwipeStackItemView itemView, String url) {
                // A card tap toggles playback: it stops when the player reports STARTED, and
                // otherwise plays the tapped URL.
                if (audioPlayer.getStatus() != MineAudioPlayer.Status.STARTED) {
                    playAudio(url);
                } else {
                    stopAudio();
                }
            }
        });
        swipeStack.setAdapter(matchAdapter);


        swipeStack.setListener(new SwipeStack.SwipeStackListener() {
            @Override
            public void onViewSwipedLeft(int position) {
                if (destroyed) {
                    return;
                }
                if (dislikeIcon != null) {
                    dislikeIcon.animate().cancel();
                    // A pulse that scales the icon to 1.2 over 200 ms, then back to 1 in
                    // onAnimationEnd. Cancelling first restarts the pulse cleanly on rapid swipes,
                    // and the listener is cleared on the way back so the shrink does not loop.
                    dislikeIcon.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (dislikeIcon != null) {
                                dislikeIcon.animate().setListener(null).scaleX(1).scaleY(1).setDuration(200);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                //上报不喜欢
                if (matchAdapter!=null){
                    // Uses the position passed by the stack, and reports only cards that have a
                    // uid.
                    AudioMatchInfo.MatchListBean bean=matchAdapter.getMatchAt(position);
                    if (bean!=null&&!TextUtils.isEmpty(bean.uid)){
                        reportLikeAction(false,bean.uid,bean.audit_id);
                    }
                }
            }

            @Override
            public void onViewSwipedRight(int position) {
                if (destroyed) {
                    return;
                }
                if (likeIcon != null) {
                    likeIcon.animate().cancel();
                    likeIcon.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (likeIcon != null) {
                                likeIcon.animate().setListener(null).scaleX(1).scaleY(1).setDuration(200);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    //点赞数+1
                    if (likeCountView != null) {
                        // Shows the current match's like_num plus one, e.g. "41" becomes "42".
                        // like_num must be a decimal integer string here, because Integer.parseInt
                        // throws otherwise.
                        AudioMatchInfo.MatchListBean itemview = getCurrentMatch();
                        if (itemview != null) {
                            likeCountView.setText((String.valueOf(Integer.parseInt(itemview.like_num) + 1)));
                        }
                    }
                }
                //上报点赞
                if (matchAdapter!=null){
                    // Reported only when the card has a uid. The report is sent even if likeIcon
                    // was never set.
                    AudioMatchInfo.MatchListBean bean=matchAdapter.getMatchAt(position);
                    if (bean!=null&&!TextUtils.isEmpty(bean.uid)){
                        reportLikeAction(true,bean.uid,bean.audit_id);
                    }
                }
            }

            @Override
            public void onStackEmpty() {
                if (destroyed) {
                    return;
                }
                stopAudio();
                showEmptyView();
            }

            @Override
            public void onStackStarted() {
                if (swipeStack != null && !swipeStack.isEnabled()) {
                    return;
                }
            }

            @Override
            public void onStackEnded() {
            }

            @Override
            public void onRewind() {
            }
        });

        swipeStack.setTopViewLifecycle(new SwipeStack.SwipeTopViewLifecycle() {
            @Override
            public void onTopViewChanged(View topView, int position) {
                if (destroyed) {
                    return;
                }
                // Only SwipeStackItemView tops become current. A null top keeps the previous
                // currentItemView.
                if ((topView != null) && topView instanceof SwipeStackItemView) {/*更新当前的CurrentView*/
                    currentItemView = (SwipeStackItemView) topView;
                }
                // The card under the top one shows the like and dislike marks while the top card is dragged.
                View nextView = swipeStack.getChildCount() > 1 ? swipeStack.getChildAt(swipeStack.getChildCount() - 2) : null;
                // The second-to-last child, since the top card is the last child. It is null when
                // fewer than two cards remain.
                nextItemView = nextView instanceof SwipeStackItemView ? (SwipeStackItemView) nextView : null;

                if (matchAdapter != null) {
                    AudioMatchInfo.MatchListBean itemview = matchAdapter.getMatchAt(position);
                    if (itemview != null) {
                        if (likeCountView != null) {
                            likeCountView.setText(String.valueOf(itemview.like_num));
                        }
                        // Auto-plays the new top card's audio unless its URL matches the one
                        // already playing, so re-reporting the same top card does not restart
                        // playback.
                        if (!TextUtils.equals(itemview.audio_url, currentAudioUrl)) {//当前播放url不一致
                            stopAudio();
                            playAudio(itemview.audio_url);
                        }
                    }

                    // 剩余不足5张时加载更多
                    if (matchAdapter.getCount() - position < 5) {
                        requestMatchList();
                    }
                }
            }
        });


        swipeStack.setProgressListener(new SwipeStack.SwipeProgressListener() {
            @Override
            public void onSwipeStart(int position) {
                if (destroyed) {
                    return;
                }
                // Swipe start and end pass 0, which hides both marks on the next card.
                updateCardAnimation(0f);
            }

            @Override
            public void onSwipeProgress(int position, float progress) {
                // 未录入自己的声音时，开始滑动即弹出提示
                if (!hasMyAudio&&progress>0.01&&(matchDialog==null||!matchDialog.isShowing())){
                    if (swipeStack!=null){
                        swipeStack.setEnabled(false);
                        swipeStack.setSwipeEnabled(false);
                    }
                    showMatchDialog();
                }

                if (destroyed) {
                    return;
                }
                updateCardAnimation(progress);
            }

            @Override
            public void onSwipeEnd(int position) {
                if (destroyed) {
                    return;
                }
                updateCardAnimation(0f);
            }
        });

        requestMatchList();
    }

    private void showEmptyView(){
        emptyView.setVisibility(View.VISIBLE);
    }



    public void setDislikeIcon(ImageView dislikeIcon) {
        this.dislikeIcon = dislikeIcon;
        this.dislikeIcon.animate().cancel();
        this.dislikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps when no cards are left or the stack is gone, before calling
                // pauseSwiping.
                if (swipeStack == null || swipeStack.getChildCount() == 0) {
                    return;
                }
                if (swipeStack != null) {//向左滑动
                    swipeStack.pauseSwiping();
                }
            }
        });
    }

    public void setLikeIcon(ImageView likeIcon) {
        this.likeIcon = likeIcon;
        this.likeIcon.animate().cancel();
        this.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a recorded voice, a like tap opens the dialog before any stack check.
                if (!hasMyAudio){
                    showMatchDialog();
                    return;
                }
                // Ignores taps when no cards are left or the stack is gone, before calling
                // resumeSwiping.
                if (swipeStack == null || swipeStack.getChildCount() == 0) {
                    return;
                }
                if (swipeStack != null) {//向右滑动
                    swipeStack.resumeSwiping();
                }

            }
        });
    }

    public void setAudioEntryView(final TextView audioEntryView) {
        this.audioEntryView = audioEntryView;
        this.audioEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes to the voice rules page when the user has recorded audio, and to the
                // recording page otherwise.
                if (hasMyAudio){
                    openVoiceRules();
                }else {
                    openVoiceEntrance();
                }
            }
        });
    }

    private void openVoiceRules(){
        JumpUtils.H5Inner.open(HttpConstant.ShengJianKa.myVoiceUrl)
                .setShare(false).launch();
    }

    private void openVoiceEntrance() {
        // Logs the entrance click with the user's gender, then opens the in-app recording page
        // with sharing off.
        EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_voice_entrance_click", "type", "test", "gender",
                ShengjianConfigManager.getUserGender());
        JumpUtils.H5Inner.open(HttpConstant.ShengJianKa.voiceRecordUrl)
                .setShare(false).launch();
    }

    public void setLikeCountView(final TextView likeCountView) {
        this.likeCountView = likeCountView;
    }

    /**
     * Progress is tripled and capped at 1 to drive alpha and scale. For example, -0.2 gives 0.6 on
     * badgeIcon, and 0.5 gives 1.5, capped to 1, on cornerIcon. A leftward drag shows badgeIcon, a
     * rightward drag shows cornerIcon, and zero hides both.
     */
    public void updateCardAnimation(float progress) {
        if (nextItemView == null) {
            return;
        }
        if (progress < 0) {//左滑
            float abs = Math.abs(progress) * 3f;
            abs = abs > 1f ? 1f : abs;
            nextItemView.badgeIcon.setAlpha(abs);
            nextItemView.badgeIcon.setScaleX(abs);
            nextItemView.badgeIcon.setScaleY(abs);

            nextItemView.cornerIcon.setAlpha(0f);
            nextItemView.cornerIcon.setScaleX(0);
            nextItemView.cornerIcon.setScaleY(0);
        } else if (progress > 0) {//右滑
            float abs = Math.abs(progress) * 3f;
            abs = abs > 1f ? 1f : abs;
            nextItemView.badgeIcon.setAlpha(0f);
            nextItemView.badgeIcon.setScaleX(0);
            nextItemView.badgeIcon.setScaleY(0);

            nextItemView.cornerIcon.setAlpha(abs);
            nextItemView.cornerIcon.setScaleX(abs);
            nextItemView.cornerIcon.setScaleY(abs);

        } else {
            nextItemView.badgeIcon.setAlpha(0f);
            nextItemView.badgeIcon.setScaleX(0);
            nextItemView.badgeIcon.setScaleY(0);
            nextItemView.cornerIcon.setAlpha(0f);
            nextItemView.cornerIcon.setScaleX(0);
            nextItemView.cornerIcon.setScaleY(0);
        }

    }



    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_PROGRESS:
                if (audioPlayer != null) {
                    if (currentItemView != null) {
                        // Remaining seconds are (duration - position) / 1000 + 1 in integer math.
                        // For example, 15000 ms with 3200 ms played gives 11 + 1 = 12. The result
                        // is clamped between 1 and the card's own duration, and the card's
                        // duration is used when the player reports none.
                        int duration = currentItemView.getDurationSeconds();
                        if (audioPlayer.getDuration() > 0) {
                            duration = (audioPlayer.getDuration() - audioPlayer.getCurrentPosition()) / 1000 + 1;
                        }
                        if (duration <= 1) {
                            duration = 1;
                        } else if (duration < currentItemView.getDurationSeconds()) {
                        } else {
                            duration = currentItemView.getDurationSeconds();
                        }
                        currentItemView.setDuration(duration);
                    }
                    // The tick reschedules itself every 100 ms as long as a player exists. Only
                    // stopAudio or a new onPlayStarted clears the chain.
                    refreshHandler.removeMessages(MSG_REFRESH_PROGRESS);
                    refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, PROGRESS_DELAY_MS);
                }
                break;
        }
    }


}
