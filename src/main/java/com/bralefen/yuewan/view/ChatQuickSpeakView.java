/*
 * Shows a collapsible, horizontally scrolling row of quick-send phrases in a chat and sends the
 * tapped phrase. Tapping the collapsed label fetches hot words into the adapter if it is empty,
 * then slides the panel in; tapping mSpeakShow slides it back out. Logged-in users send through
 * the IEditListener; users without a token send through an HTTP call that may redirect them to
 * login. startFirstItemAnim pulses the first phrase, while a main-looper handler counts mTime down
 * and sets the shared isStopAnim flag that ends the pulse loop. Call setProomId before the panel
 * is opened and setLiveId before a logged-out send, since both ids are read from fields at that
 * moment.
 */
package com.bralefen.yuewan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.yuewan.adapter.ChatQuickSpeakAdapter;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 快速发言的view
 */
public class ChatQuickSpeakView extends FrameLayout implements WeakHandler.IHandler {

    private RecyclerView mChatSpeakRv;
    private LinearLayout mSpeakShowContentLl;
    private ChatQuickSpeakAdapter chatQuickSpeakAdapter;
    private TextView mSpeakHideTv;
    private LinearLayout mSpeakShow;
    private EditInputView.IEditListener iEditListener;
    private String mLiveId;
    /**
     * Remaining countdown ticks for the pulse; each handled START_ANIM message takes one off, and
     * at 0 the loop is told to stop.
     */
    public int mTime = 30;
    public static final int START_ANIM = 100;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread alongside the animator
     * callbacks that read isStopAnim.
     */
    private WeakHandler mHandler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Read at the end of each shrink phase; once true, the pulse finishes its current cycle and
     * does not restart.
     */
    private boolean isStopAnim = false;
    private String mProomId;

    public ChatQuickSpeakView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ChatQuickSpeakView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatQuickSpeakView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.lf, this);
        mChatSpeakRv = (RecyclerView) findViewById(R.id.hJ);
        mSpeakShowContentLl = (LinearLayout) findViewById(R.id.hI);
        mSpeakShow = (LinearLayout) findViewById(R.id.hH);
        mSpeakHideTv = (TextView) findViewById(R.id.hy);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mChatSpeakRv.setLayoutManager(manager);
        chatQuickSpeakAdapter = new ChatQuickSpeakAdapter();
        mChatSpeakRv.setAdapter(chatQuickSpeakAdapter);
        chatQuickSpeakAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's data holds phrase strings, filled by requestGetHotWords.
                String test = (String) adapter.getData().get(position);
                quickSendOperation(test);


            }
        });
        mSpeakShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAnim(mSpeakShowContentLl);
            }
        });
        mSpeakHideTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hot words are fetched only while the list is empty, so reopening the panel after
                // a successful load makes no new request.
                if (chatQuickSpeakAdapter.getData()== null ||
                        chatQuickSpeakAdapter.getData().size() == 0) {
                    requestGetHotWords();
                }
                // The label is hidden and the panel made visible before the slide starts, so the
                // panel is on screen for the whole animation.
                mSpeakHideTv.setVisibility(GONE);
                mSpeakShowContentLl.setVisibility(VISIBLE);
                showAnim(mSpeakShowContentLl);
            }
        });
    }

    public void setIEditListener(EditInputView.IEditListener iEditListener) {
        this.iEditListener = iEditListener;
    }

    /**
     * Loops a 500 ms grow to 1.15x and a 500 ms shrink back on the first item's view, and starts
     * the countdown that ends the loop; it does nothing when no view is bound at position 0 yet.
     */
    public void startFirstItemAnim() {
        if (mChatSpeakRv != null) {
            View firstView = chatQuickSpeakAdapter.getViewByPosition(mChatSpeakRv, 0, R.id.hz);
            if (firstView != null) {
                try{
                    isStopAnim = false;
                    // A finished countdown is restarted at 30 ticks, while a countdown that is
                    // still running keeps its remaining ticks.
                    if (mTime <= 0) {
                        mTime = 30;
                    }
                    final AnimatorSet setLarge = new AnimatorSet();
                    final AnimatorSet setSmall = new AnimatorSet();
                    ObjectAnimator defaultToLargeScaleX = ObjectAnimator.ofFloat(firstView, View.SCALE_X, 1f, 1.15f);
                    ObjectAnimator defaultToLargeScaleY = ObjectAnimator.ofFloat(firstView, View.SCALE_Y, 1f, 1.15f);
                    ObjectAnimator largeToDefaultScaleX = ObjectAnimator.ofFloat(firstView, View.SCALE_X, 1.15f, 1f);
                    ObjectAnimator largeToDefaultScaleY = ObjectAnimator.ofFloat(firstView, View.SCALE_Y, 1.15f, 1f);
                    setLarge.playTogether(defaultToLargeScaleX, defaultToLargeScaleY);
                    setLarge.setDuration(500);
                    setLarge.setInterpolator(new DecelerateInterpolator());
                    setLarge.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setSmall.start();
                        }
                    });

                    // setSmall is set up after setLarge starts, which still works because setLarge
                    // cannot end before this method returns on the same thread.
                    setLarge.start();
                    setSmall.playTogether(largeToDefaultScaleX, largeToDefaultScaleY);
                    setSmall.setDuration(500);
                    setSmall.setInterpolator(new DecelerateInterpolator());
                    setSmall.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Each completed shrink restarts the grow, so the two sets chain into
                            // a loop until isStopAnim is set.
                            if (!isStopAnim) {
                                setLarge.start();
                            }
                        }
                    });
                    // Sent with no delay, so the first tick is handled right away and later ticks
                    // follow every 1000 ms.
                    Message message = mHandler.obtainMessage(START_ANIM);
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the pulse after its current grow-and-shrink cycle rather than cancelling it at once.
     */
    public void stopFirstAnim() {
        this.isStopAnim = true;
    }

    public void setLiveId(String liveId) {
        this.mLiveId = liveId;
    }

    public void setProomId(String proomId) {
        this.mProomId = proomId;
    }

    /**
     * 获取热词
     */
    public void requestGetHotWords() {
        // Uses mProomId as it stands at call time; failures are ignored and leave the list as it
        // was.
        HttpNetHelper.getHotWords(mProomId, true, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean result) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean request) {
            }

            @Override
            public void onResponse(BaseBean result) {
                // result.data is parsed as an array of strings, and a null or empty list leaves
                // the existing phrases in place.
                List hotWordList = JSONUtils.parseList(String[].class, result.data);
                if (hotWordList != null && hotWordList.size() > 0) {
                    chatQuickSpeakAdapter.setNewData(hotWordList);
                }
            }
        });
    }

    private void showAnim(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Slides in from 500 px left of the resting position to 0 while fading from transparent to
        // opaque over 300 ms.
        ObjectAnimator mtoLeftAnim = ObjectAnimator.ofFloat(view, "translationX", -500f, 0.0f);
        ObjectAnimator rootViewAlphaTo = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1f);
        animatorSet.play(mtoLeftAnim).with(rootViewAlphaTo);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSpeakHideTv.setVisibility(GONE);
                mSpeakShowContentLl.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void hideAnim(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Starts from the current translation, so hiding partway through a slide-in continues from
        // where the panel is.
        ObjectAnimator mtoLeftAnim = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), -500f);
        ObjectAnimator rootViewAlphaTo = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.0f);
        animatorSet.play(mtoLeftAnim).with(rootViewAlphaTo);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSpeakHideTv.setVisibility(VISIBLE);
                // INVISIBLE rather than GONE keeps the panel's layout space while the label is
                // shown.
                mSpeakShowContentLl.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void quickSendOperation(String content) {
        // With a token, the phrase goes to the listener as a comment and nothing is sent if no
        // listener is set; without a token it is posted anonymously for mLiveId.
        if (UserUtils.hasToken()) {
            if (iEditListener != null) {
                iEditListener.startComment(233, content);
            }
        } else {
            noRegUserSend(mLiveId, content);
        }
    }

    private void noRegUserSend(String liveId, String content) {
        // The event is logged before the request, so it counts attempts whatever their outcome.
        EventAgentWrapper.onEvent(AppEnv.getAppContext(),"pelmevio_room_message_fast");
        HttpNetHelper.noRegUserSend(liveId, content, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean result) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean request) {
                if (request != null) {
                    // An errno of 1643 is handled the same way here and in onResponse: a user who
                    // still has no token is sent to login, which requires the view's context to be
                    // an Activity.
                    if (request.errno == 1643) {
                        if (!UserUtils.hasToken()) {
                            ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                            EventAgentWrapper.onEvent(AppEnv.getAppContext(),"pelmevio_register_room_message_fast");
                        }
                    }
                }
            }

            @Override
            public void onResponse(BaseBean result) {
                if (result.errno == 1643) {
                    if (!UserUtils.hasToken()) {
                        ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                        EventAgentWrapper.onEvent(AppEnv.getAppContext(),"pelmevio_register_room_message_fast");
                    }
                }
            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == START_ANIM) {
            mTime --;
            if (mTime > 0) {
                Message nextTick = mHandler.obtainMessage(START_ANIM);
                mHandler.sendMessageDelayed(nextTick, 1000);
            } else {
                this.isStopAnim = true;
            }
        }
    }
}
