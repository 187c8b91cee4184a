/*
 * Shows the single large new-user task card: title, description, reward text, progress and a claim
 * button drawn over a background image taken from the mission's settings. bindMission fills the
 * views and wires the button. The text views and the button stay hidden until the background
 * image's final image is set; at that point they are shown and the progress is worked out again.
 * Tapping the enabled button sends a reward request. A successful response marks the cached
 * mission as finished and claimed, updates the reward text and opens a TaskRewardsDialog whose
 * dismissal is passed on to the OnResultDialogDismiss listener.
 */
package com.bralefen.mytask.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.mytask.bean.NewMissionBean;
import com.bralefen.mytask.bean.TaskRewardBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 新手大任务阶段的内容展示view
 */

public class NewUserBigTaskView extends RelativeLayout {

    private final static String TAG = "NewUserBigTaskView";

    private Context context;

    /**
     * Called when the reward dialog opened by this card is dismissed, so the host can react after
     * the claim.
     */
    public interface OnResultDialogDismiss {
        void onDismiss3();
    }

    private TextView titleView;
    private TextView descView;
    private TextView rewardDescView;
    private Button getButton;
    private SimpleDraweeView backgroundImage;
    private TextView progressView;

    /**
     * Holds the same object that was passed to bindMission. The reward callback and setAwardDesc
     * write status and reward text back into it, so the caller's bean reflects the claim.
     */
    private NewMissionBean mission;
    private OnResultDialogDismiss dismissListener = null;

    public NewUserBigTaskView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.task_new_user_item_content_view, this, true);
        initViews();
    }

    public NewUserBigTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.task_new_user_item_content_view, this, true);
        initViews();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_mission_title);
        descView = (TextView) findViewById(R.id.tv_mission_desc);
        rewardDescView = (TextView) findViewById(R.id.tv_mission_reward_desc);
        getButton = (Button) findViewById(R.id.get_btn);
        backgroundImage = (SimpleDraweeView) findViewById(R.id.iv_img_background);
        progressView = (TextView) findViewById(R.id.tv_progress);

        // Everything except the background starts hidden, and only onFinalImageSet in bindMission
        // reveals it.
        setContentVisible(false);
    }

    /**
     * Toggles only the text views and the button, never the background image. updateProgress may
     * hide progressView again after this shows it.
     */
    private void setContentVisible(boolean visible) {

        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        descView.setVisibility(visible ? View.VISIBLE : View.GONE);
        rewardDescView.setVisibility(visible ? View.VISIBLE : View.GONE);
        getButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The finished flag overrides the bean's own mission_status, and together with reward_status
     * it decides whether the button can be tapped.
     */
    public void bindMission(final NewMissionBean mission, boolean finished, OnResultDialogDismiss listener) {

        this.mission = mission;
        dismissListener = listener;

        titleView.setText(mission.title);
        descView.setText(mission.desc);
        rewardDescView.setText(mission.award_desc);
        // On first bind the views are still hidden. This call only prepares the progress text; the
        // listener below calls it again once the content is visible.
        updateProgress(mission);

        getButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Requests the reward for the mission captured at bind time, not for a later
                // rebind.
                requestReward(mission);
            }
        });
        if (mission != null && mission.settings != null) {

            if (mission.settings.background_image != null) {
                FrescoImageLoader.getInstance().loadImage(backgroundImage, mission.settings.background_image);
                // This second load carries the listener that makes the content visible. Without a
                // background_image the content views stay GONE.
                FrescoImageLoader.getInstance().loadImageWithListener(backgroundImage, mission.settings.background_image,
                        new BaseControllerListener() {
                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {

                                super.onFinalImageSet(id, imageInfo, anim);
                                setContentVisible(true);
                                // setContentVisible(true) has just made progressView visible
                                // again. Running updateProgress once more hides it again when num
                                // equals goal.
                                updateProgress(mission);
                            }
                        });
            }
            if (mission.settings.btn_text != null) {
                getButton.setText(mission.settings.btn_text);
            }
        }
        // Written before the label logic below, so the bean's mission_status always matches the
        // finished flag the card was bound with.
        this.mission.mission_status = finished ? 1 : 0;

        // This runs after the btn_text branch, so the label always ends up as one of these two.
        // It can be tapped only when finished and the reward is not yet claimed.
        if (mission.reward_status == 0) {
            getButton.setText("领取");
        } else {
            getButton.setText("已领取");
        }
        getButton.setEnabled(finished && mission.reward_status == 0);
    }

    /**
     * Network state 0 shows a toast and returns without sending anything, so the button stays
     * enabled for a retry.
     */
    private void requestReward(NewMissionBean mission) {

        if (NetworkStateManager.getInstance().getNetworkState(context).state == 0) {
            ToastUtils.showToast(context, "领取奖励失败，请检查网络设置后重试");
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {

                LivingLog.d(TAG, "get reward respond data:" + json.toString());
                // If json is null or its data object cannot be parsed, the bean stays null. The
                // claim is still recorded locally below, but no dialog opens.
                TaskRewardBean mTaskRewardBean = null;
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    try {
                        mTaskRewardBean = JSONUtils.fromJson(TaskRewardBean.class, data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The button is set to the claimed label and disabled on every response, whether
                // or not the data parsed.
                getButton.setText("已领取");
                getButton.setEnabled(false);

                setAwardDesc(mTaskRewardBean, rewardDescView);

                // Writes the claim back into the shared mission so that a later rebind shows the
                // claimed state.
                NewUserBigTaskView.this.mission.reward_status = 1;
                NewUserBigTaskView.this.mission.mission_status = 1;

                showRewardDialog(mTaskRewardBean);
            }

            @Override
            public void onFailure(HttpError error, int i, String s, JSONObject json) {

                LivingLog.d(TAG, "get reward error,msg:" + s);
                // Codes 3000 through 3011 show the server's own message. Any other code shows the
                // generic network-failure toast; for example, 3005 shows s, while 500 shows the
                // fixed text.
                if (i >= 3000 && i <= 3011) {
                    ToastUtils.showToast(context, s);
                } else {
                    ToastUtils.showToast(context, "领取奖励失败，请检查网络设置后重试");
                }
            }
        };
        JsonRequest request = new JsonRequest(0, HttpConstant.Mission.GET_REWARD, listener);
        // mission_id is always sent, and special is added only when it is non-empty.
        if (mission != null && !TextUtils.isEmpty(mission.special)) {
            request.addParam("mission_id", String.valueOf(mission.id));
            request.addParam("special", mission.special);
        } else {
            request.addParam("mission_id", String.valueOf(mission.id));
        }
        HttpClient.send(request);
    }

    /**
     * A null bean opens no dialog, so dismissListener is never called for that claim.
     */
    private void showRewardDialog(TaskRewardBean rewardBean) {

        if (rewardBean != null) {
            getButton.setEnabled(false);
            TaskRewardsDialog dialog = new TaskRewardsDialog(getContext());
            dialog.setCanceledOnTouchOutside(true);
            dialog.showReward(rewardBean);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    if (dismissListener != null)
                        dismissListener.onDismiss3();
                }
            });
            try {
                // The dialog is shown only when the context is an Activity that is not finishing.
                // Otherwise it is built but never shown, and onDismiss3 never fires. Exceptions
                // thrown by show are logged rather than rethrown.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } catch (Exception ex) {
                LivingLog.error(TAG, ex.getLocalizedMessage(), ex);
            }
        }
    }

    /**
     * Needs both progress strings to be non-empty and compares them as text. For example, num "3"
     * and goal "5" set "(3/5)", while "5" and "5" hide the view. This method never makes the view
     * visible itself.
     */
    private void updateProgress(NewMissionBean mission) {

        if (mission != null && !TextUtils.isEmpty(mission.progress.num)
                && !TextUtils.isEmpty(mission.progress.goal)) {
            String progress = "(" + mission.progress.num + "/" + mission.progress.goal + ")";
            progressView.setText(progress);
            if (mission.progress.num.equals(mission.progress.goal)) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty award_desc in the response keeps the current text. Otherwise both the view and the
     * cached mission take the new description.
     */
    private void setAwardDesc(TaskRewardBean rewardBean, TextView descView) {

        if (rewardBean != null && !TextUtils.isEmpty(rewardBean.award_desc)) {
            descView.setText(rewardBean.award_desc);
            if (mission != null) {
                mission.award_desc = rewardBean.award_desc;
            }
        }
    }
}
