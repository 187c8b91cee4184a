/*
 * Drives the one-to-one chat screen's header. It fills the title with the other user's nickname or
 * a fixed anonymous label, and wires the back button. When the other user is known, it asks the
 * server whether that user is linking, stores the returned jump target, and shows or hides a
 * Lottie indicator to match. Taps on the indicator area or on the title open that target only
 * after a successful response has set isUserOnLink and linkJumpData. Chats opened from a channel
 * also send a channel request, whose only visible effect is a toast on failure, and onPause and
 * onResume pause and resume the indicator.
 */
package com.bralefen.yuewan.message.chat.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.CommonJumpData;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.jakewharton.rxbinding3.view.RxView;
import com.lidroid.xutils.BaseBean;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment 聊天页面
 */

public class MessageChatFragment extends MessageBaseChatFragment {
    private TextView titleTv;
    private LottieAnimationView linkAnimationView;
    /**
     * Set from the server's linking flag and false until a response arrives, so before then taps
     * are ignored and onResume leaves the indicator alone.
     */
    private boolean isUserOnLink;
    /**
     * Parsed from the response's jump_data object and left null when that object is absent, which
     * disables both tap handlers.
     */
    private CommonJumpData linkJumpData;

    @Override
    protected void initContentView(View parent) {
        titleTv = parent.findViewById(R.id.tv_title);
        // With no other user there is nothing to title or query, so the title text, the linking
        // request and the channel request are all skipped.
        if (sendUser != null) {
            // A conversation with mystery == 1 hides the other user's nickname behind a fixed
            // label; updateTitle applies the same rule.
            if (conversation != null && conversation.mystery == 1) {
                titleTv.setText("神秘人");
            } else {
                titleTv.setText(sendUser.getNickname());
            }
        }
        titleTv.getPaint().setFakeBoldText(true);

        parent.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        linkAnimationView = (LottieAnimationView) getView().findViewById(R.id.link_animation_view);
        if (sendUser != null) {
            anchorLinkingInfo(sendUser.getUid());
        }
        // Only chats opened with from equal to "channel" send the channel request.
        if (sendUser != null && "channel".equals(from)) {
            channelPrivateMsg(sendUser.getUid());
        }
        //点击直播间跳转
        RxView.clicks(parent.findViewById(R.id.link_layout))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (isUserOnLink && linkJumpData != null && getActivity() != null) {
                            if (linkJumpData.data != null && sendUser != null) {
                                // Writes the other user's uid into the jump payload under anchorId
                                // before each jump; repeated taps overwrite the same key.
                                linkJumpData.data.put("anchorId", sendUser.getUid());
                            }
                            CommonJumpUtils.getInstance().jump(getActivity(), linkJumpData);
                            EventAgentWrapper.clickMessageJumpToRoom(UserUtils.getUid(), sendUser.getUid());
                        }
                    }
                });
        //点击直播间昵称跳转
        RxView.clicks(titleTv)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Same guard, payload update and jump as the indicator area, so tapping
                        // the name behaves like tapping the indicator.
                        if (isUserOnLink && linkJumpData != null && getActivity() != null) {
                            if (linkJumpData.data != null && sendUser != null) {
                                linkJumpData.data.put("anchorId", sendUser.getUid());
                            }
                            CommonJumpUtils.getInstance().jump(getActivity(), linkJumpData);
                            EventAgentWrapper.clickMessageJumpToRoom(UserUtils.getUid(), sendUser.getUid());
                        }
                    }
                });
    }

    /**
     * 设置直播间动画状态（连麦 & 未直播）
     */
    private void showIsOnLink(boolean isOnLink) {
        // Progress 0 means the animation has never played, so it starts from the beginning. A
        // non-zero progress with nothing running means it stopped part way or finished, and it is
        // snapped to the last frame instead of replaying; for example, progress 0.4 becomes 1.0.
        if (isOnLink) {
            ViewUtils.showView(linkAnimationView);
            if (!linkAnimationView.isAnimating()) {//未播放
                //闪动效果
                if (isOnLink && linkAnimationView.getProgress() == 0) {//开始
                    linkAnimationView.playAnimation();
                } else {//继续
                    linkAnimationView.setProgress(1.0F);
                }
            }
        } else {//未连麦
            ViewUtils.hideView(linkAnimationView);
            // Rewinding to progress 0 while hiding lets the next linking state play the full
            // animation again rather than jump to its end.
            if (linkAnimationView.isAnimating()
                    || linkAnimationView.getProgress() > 0) {//正在播放 || 播放过至结束位置
                //闪动效果
                linkAnimationView.setProgress(0.0F);
                linkAnimationView.cancelAnimation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view is assigned only in initContentView, so it may still be null here.
        if (linkAnimationView != null) {
            if (linkAnimationView.isAnimating()) {
                linkAnimationView.pauseAnimation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (linkAnimationView != null) {
            // Resumes only when the last server response said linking, so a hidden indicator stays
            // still.
            if (isUserOnLink) {
                linkAnimationView.resumeAnimation();
            }
        }
    }

    /**
     * 获取当前私信是否为主播 & 主播连麦状态
     */
    private void anchorLinkingInfo(String anchor_id) {
        HttpNetHelper.anchorLinkingInfo(anchor_id,
                new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean baseBean) {
                        // The reply can arrive after the screen has closed; returning early keeps
                        // it from touching views of a finished activity.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // Only errno 0 counts as success; other results leave the flag, indicator
                        // and jump data as they were, and onFailure does nothing.
                        if (baseBean != null && baseBean.errno == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(baseBean.data);
                                // optBoolean yields false when linking is missing, which hides the
                                // indicator.
                                isUserOnLink = jsonObject.optBoolean("linking");
                                showIsOnLink(isUserOnLink);
                                JSONObject jump_data = jsonObject.optJSONObject("jump_data");
                                if (jump_data != null) {
                                    linkJumpData = JSONUtils.fromJson(CommonJumpData.class, jump_data.toString());
                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged, so the flag and jump data keep
                                // whatever was set before the failing step.
                                HLog.log("BaseFragment", "requestHomeList parse data error! " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onAsyncResponse(BaseBean baseBean) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean response) {


                    }
                });
    }

    /**
     * 频道跳转来的私信
     */
    private void channelPrivateMsg(String anchor_id) {
        ModelRequest request = new ModelRequest(0, HttpConstant.Other.channelBoxUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean result) {

            }

            @Override
            public void onResponse(BaseBean result) {
                // A successful reply has no effect beyond this finishing check.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                // Only a non-empty server message is shown, through the application context rather
                // than this fragment's activity.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), msg);
                }
            }
        });
        request.addGetParameter("anchor_id", anchor_id);
        request.addGetParameter("token", UserUtils.getToken());
        HttpClient.enqueue(request);
    }

    @Override
    protected void updateTitle() {
        // Repeats the title rule from initContentView; titleTv must already be bound, since it is
        // used without a null check.
        if (sendUser != null) {
            if (conversation != null && conversation.mystery == 1) {
                titleTv.setText("神秘人");
            } else {
                titleTv.setText(sendUser.getNickname());
            }
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_message_chat;
    }

}
