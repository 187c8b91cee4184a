/*
 * Shows one row of the task list (mission icon, description, progress, reward text and a state
 * button) and handles the claim for that row. bindMission stores the mission and picks one of four
 * button states from mission_status, reward_status, settings.btn_uri, the sign-in check and the
 * living-room flag. A click on the button then acts on that stored state, either opening btn_uri
 * or requesting the reward. A successful reward response marks the stored mission completed and
 * claimed, redraws the row, notifies the IContentItemReceiveAwardListener and opens a sign-in or
 * rewards dialog. Failures notify the listener and show a toast.
 */
package com.bralefen.mytask.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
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
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskItemContentView extends RelativeLayout implements View.OnClickListener {

    /**
     * These states are assigned in updateButtonState and read back in onButtonClick, so adding a
     * state means handling it in both switches.
     */
    private static final int STATE_UNFINISHED = 0; // 未完成
    private static final int STATE_GO = 1; // 去完成
    private static final int STATE_RECEIVE = 2; // 领取
    private static final int STATE_RECEIVED = 3; // 已领取

    private String logTag = TaskItemContentView.class.getSimpleName();
    private Context context;
    private ViewGroup awardIconLayout;
    private SimpleDraweeView awardIcon;
    private TextView awardNumber, taskDesc, taskProgress;
    private ImageView awardStateIcon;
    private TextView awardStateButton, awardDescView;

    private NewMissionBean mission;

    private boolean awardFlag;
    /**
     * Starts as STATE_UNFINISHED, so a tap before the first bindMission does nothing.
     */
    private int buttonState = STATE_UNFINISHED;

    public TaskItemContentView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public TaskItemContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * When true, a mission that has a btn_uri shows a disabled not-finished button instead of a go
     * button. It must be set before bindMission, because the state is only worked out again in
     * updateButtonState.
     */
    boolean livingRoomTask = false;

    public void setLivingRoomTask(boolean is) {
        livingRoomTask = is;
    }

    /**
     * Only tv_award_state gets this view as its click listener, so onClick receives only that id
     * from the views wired here.
     */
    public void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.task_item_content_view, this, true);
        awardIconLayout = (ViewGroup) findViewById(R.id.award_icon_layout);
        awardIcon = (SimpleDraweeView) findViewById(R.id.iv_award_icon);
        awardNumber = (TextView) findViewById(R.id.tv_award_number);
        taskDesc = (TextView) findViewById(R.id.tv_task_desc);
        taskProgress = (TextView) findViewById(R.id.tv_task_progress);
        awardStateIcon = (ImageView) findViewById(R.id.award_state);
        awardStateButton = (TextView) findViewById(R.id.tv_award_state);
        awardStateButton.setOnClickListener(this);
        awardDescView = (TextView) findViewById(R.id.award_des_new);
        // Screen width minus eight fixed dip2px offsets that add up to 205 dp. In the shown code
        // the value is only logged.
        awardDescMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(60)
                - DisplayUtils.dip2px(15) - DisplayUtils.dip2px(57) - DisplayUtils.dip2px(12) - DisplayUtils.dip2px(18) - DisplayUtils.dip2px(27) - DisplayUtils.dip2px(15) - DisplayUtils.dip2px(1);
        LivingLog.d(logTag, "奖励描述一行最大的长度:" + awardDescMaxWidth);
    }

    /**
     * 绑定bean，填充数据显示
     */
    public void bindMission(NewMissionBean mission) {
        // The mission must be non-null, because its fields are read right away. It is stored for
        // later clicks and for the reward callbacks, which update it in place.
        this.mission = mission;

        // Only icons that start with "http" are loaded from the network. An empty value or a path
        // like "/img/a.png" falls back to the bundled default drawable.
        if (!TextUtils.isEmpty(mission.icon) && mission.icon.startsWith("http")) {
            FrescoImageLoader.getInstance().loadImage(awardIcon, mission.icon);
        } else {
            FrescoImageLoader.getInstance().loadResource(awardIcon, R.drawable.task_default_icon);
        }
        updateProgress(this.mission);

        taskDesc.setText(this.mission.desc);
        updateButtonState(this.mission);

        showAwardDesc(this.mission.award_desc);
    }

    private int awardDescMaxWidth;

    /**
     * An empty description clears the previous text.
     */
    private void showAwardDesc(String descString) {
        if (TextUtils.isEmpty(descString)) {
            awardDescView.setText("");
            return;
        }
        awardDescView.setText(descString);
        // The measured width (plus 1 pixel) is only logged; the text itself is set without
        // reference to it.
        int width = (int) (awardDescView.getPaint().measureText(descString) + 1);
        LivingLog.d(logTag, "当前奖励描述文本长度:" + width);
    }

    /**
     * Runs after a successful claim. An empty description changes nothing, progress included.
     * Otherwise it stores the text and sets progress num to goal, so the updateProgress call below
     * takes the completed branch.
     */
    private void updateAwardDesc(String descString) {
        if (TextUtils.isEmpty(descString)) {
            return;
        }
        mission.award_desc = descString;
        mission.progress.num = mission.progress.goal;
        awardDescView.setText(descString);
        int width = (int) (awardDescView.getPaint().measureText(descString) + 1);
        LivingLog.d(logTag, "当前奖励描述文本长度:" + width);
        updateProgress(mission);
    }

    /**
     * The branches map the statuses to a state. mission_status 0 without btn_uri gives UNFINISHED
     * (RECEIVE for sign missions), 0 with btn_uri gives GO (UNFINISHED in a living-room task), 1
     * and 0 give RECEIVE, and 1 and 1 give RECEIVED. Any other pair, such as mission_status 2,
     * keeps the previous buttonState.
     */
    private void updateButtonState(NewMissionBean mission) {
        if (mission.mission_status == 0 &&
                (mission.settings == null || (mission.settings != null && TextUtils.isEmpty(mission.settings.btn_uri)))) {
            buttonState = STATE_UNFINISHED;
            // A sign mission with nothing to open can be claimed directly, so it goes to RECEIVE
            // even though mission_status is still 0.
            if (NewMissionBean.isSignMission(mission)) {
                buttonState = STATE_RECEIVE;
            }
        } else if (mission.mission_status == 0 && mission.settings != null && !TextUtils.isEmpty(mission.settings.btn_uri)) {
            if (livingRoomTask) {
                buttonState = STATE_UNFINISHED;
            } else {
                buttonState = STATE_GO;
            }
        } else if (mission.mission_status == 1 && mission.reward_status == 0) {
            buttonState = STATE_RECEIVE;
        } else if (mission.mission_status == 1 && mission.reward_status == 1) {
            buttonState = STATE_RECEIVED;
        }
        switch (buttonState) {
            case STATE_UNFINISHED:
                awardStateButton.setVisibility(View.VISIBLE);
                // In this state a sign mission gets the active background and sign label, but the
                // button is still disabled below, so it cannot be tapped.
                if (NewMissionBean.isSignMission(mission)) {
                    awardStateButton.setBackgroundResource(R.drawable.task_gift_get_bg);
                    awardStateButton.setText("签到");
                    awardStateButton.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    awardStateButton.setBackgroundResource(R.drawable.task_gift_go_finish_bg);
                    awardStateButton.setText("未完成");
                    awardStateButton.setTextColor(Color.parseColor("#999999"));
                }
                awardStateButton.setEnabled(false);
                awardStateIcon.setVisibility(View.GONE);
                break;
            case STATE_GO:
                awardStateButton.setVisibility(View.VISIBLE);
                if (NewMissionBean.isSignMission(mission)) {
                    awardStateButton.setBackgroundResource(R.drawable.task_gift_get_bg);
                    awardStateButton.setText("签到");
                    awardStateButton.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    awardStateButton.setBackgroundResource(R.drawable.task_gift_go_finish_bg);
                    awardStateButton.setText("去完成");
                    awardStateButton.setTextColor(Color.parseColor("#999999"));
                }
                // Enabled so that onButtonClick can open btn_uri. This state is reached only when
                // btn_uri is non-empty.
                awardStateButton.setEnabled(true);
                awardStateIcon.setVisibility(View.GONE);
                break;
            case STATE_RECEIVE:
                awardStateButton.setVisibility(View.VISIBLE);
                awardStateButton.setBackgroundResource(R.drawable.task_gift_get_bg);
                if (NewMissionBean.isSignMission(mission)) {
                    awardStateButton.setText("签到");
                } else {
                    awardStateButton.setText("领取");
                }
                awardStateButton.setTextColor(Color.parseColor("#FFFFFF"));
                awardStateButton.setEnabled(true);
                awardStateIcon.setVisibility(View.GONE);
                break;
            // A claimed row hides the button entirely and shows the awardStateIcon in its place.
            case STATE_RECEIVED:
                awardStateIcon.setVisibility(View.VISIBLE);
                awardStateButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Setting both statuses to 1 makes updateButtonState land on RECEIVED. Copying goal into num
     * makes later progress drawing treat the task as complete.
     */
    private void markCompleted() {
        if (mission != null) {
            mission.mission_status = 1;
            mission.reward_status = 1;
            mission.progress.num = mission.progress.goal;
            awardStateIcon.setClickable(false);
            awardStateButton.setClickable(false);
            updateButtonState(mission);
        }
    }

    /**
     * Needs both progress strings to be non-empty, and counts as complete only on exact string
     * equality. For example, "2" and "10" show the HTML resource text in grey, while "10" and "10"
     * show "(10/10)" in completed_color.
     */
    private void updateProgress(NewMissionBean mission) {
        if (mission != null && !TextUtils.isEmpty(mission.progress.num)
                && !TextUtils.isEmpty(mission.progress.goal)) {
            String progress = "(" + mission.progress.num + "/" + mission.progress.goal + ")";
            taskProgress.setText(progress);

            int color = Color.parseColor("#FF9C9C9C");
            if (mission.progress.num.equals(mission.progress.goal)) {
                if (mission.settings != null && !TextUtils.isEmpty(mission.settings.completed_color)) {
                    try {
                        // A malformed completed_color makes Color.parseColor throw
                        // IllegalArgumentException. The colour then falls back to the same grey
                        // used for unfinished tasks.
                        color = Color.parseColor(mission.settings.completed_color);
                    } catch (IllegalArgumentException ex) {
                        color = Color.parseColor("#FF9C9C9C");
                    }
                }
            } else {
                taskProgress.setText(Html.fromHtml(StringUtils.getString(R.string.task_not_finished_num_string,
                        new Object[]{mission.progress.num, mission.progress.goal})));
            }
            // The completed branch may use completed_color. The unfinished branch replaces the
            // text with HTML from a string resource and uses the default grey.
            taskProgress.setTextColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Only the tv_award_state case acts, passing the
        // stored mission on.
        switch (v.getId()) {
            case R.id.award_icon_layout:

                break;
            case R.id.tv_award_state:
                onButtonClick(mission);
                break;
        }
    }

    /**
     * Acts on the buttonState left by the last updateButtonState, not on the mission's current
     * fields. UNFINISHED and RECEIVED do nothing.
     */
    private void onButtonClick(NewMissionBean mission) {
        switch (buttonState) {
            case STATE_UNFINISHED:
                break;
            case STATE_GO:
                // 跳转页面
                JumpUtils.H5Inner.create(mission.settings.btn_uri).start(getContext());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("missionid", String.valueOf(mission.id));
                EventAgentWrapper.onEvent(getContext(), "my_tasks_goto_click", map);

                // Navigation starts first, and the hosting Activity is then finished, so the task
                // screen closes behind the opened page.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
            case STATE_RECEIVE:
                requestReward(mission);
                break;
            case STATE_RECEIVED:
                break;
            default:
                break;
        }
    }

    /**
     * Network state 0 shows a toast and returns before any request or listener call, so
     * onReceiveAwardFailed is not fired in that case.
     */
    private void requestReward(final NewMissionBean mission) {
        if (NetworkStateManager.getInstance().getNetworkState(context).state == 0) {
            ToastUtils.showToast(context, "领取奖励失败，请检查网络设置后重试");
            return;
        }
        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                LivingLog.d(logTag, "get reward respond data:" + json.toString());
                TaskRewardBean mTaskRewardBean = null;
                // A missing or unparsable data object leaves the bean null. That case is sent to
                // onFailure below.
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    try {
                        mTaskRewardBean = JSONUtils.fromJson(TaskRewardBean.class, data
                                .toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Local completion and onReceiveAwardSuccess happen before the dialog check. So a
                // bean without a dialog still counts as claimed, and no dialog is shown.
                if (mTaskRewardBean != null) {
                    markCompleted();
                    updateAwardDesc(mTaskRewardBean.award_desc);
                    if (listener != null) listener.onReceiveAwardSuccess();
                    if (mTaskRewardBean.dialog != null) {
                        // Sign missions get a TaskSignInDialog that does not close on an outside
                        // touch. Every other mission gets a TaskRewardsDialog that does.
                        if (mission != null && NewMissionBean.isSignMission(mission)) {
                            TaskSignInDialog mTaskSignInDialog = new TaskSignInDialog(
                                    getContext());
                            mTaskSignInDialog
                                    .setCanceledOnTouchOutside(false);
                            mTaskSignInDialog.showSignIn(mTaskRewardBean);
                            mTaskSignInDialog
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(
                                                DialogInterface dialog) {
                                            if (listener != null) {
                                                listener.onRewardDialogDismiss();
                                            }
                                        }
                                    });
                            try {
                                // Shown only when the context is an Activity that is not
                                // finishing. If the dialog is never shown, onRewardDialogDismiss
                                // never fires for this claim.
                                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                                    mTaskSignInDialog.show();
                                }
                            } catch (Exception ex) {
                                LivingLog.error(logTag, ex.getLocalizedMessage(), ex);
                            }
                        } else {
                            TaskRewardsDialog mTaskRewardsDialog = new TaskRewardsDialog(
                                    getContext());
                            mTaskRewardsDialog
                                    .setCanceledOnTouchOutside(true);
                            mTaskRewardsDialog.showReward(mTaskRewardBean);
                            mTaskRewardsDialog
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(
                                                DialogInterface dialog) {
                                            if (listener != null) {
                                                listener.onRewardDialogDismiss();
                                            }
                                        }
                                    });

                            try {
                                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                                    mTaskRewardsDialog.show();
                                }
                            } catch (Exception ex) {
                                LivingLog.error(logTag, ex.getLocalizedMessage(), ex);
                            }
                        }
                    } else {
                        LivingLog.d(logTag, "get reward respond without dialog");
                    }
                } else {
                    // Sends a failure with code -1. Since -1 lies outside 3000 through 3011, this
                    // gives the generic toast and notifies onReceiveAwardFailed.
                    onFailure(null, -1, "数据异常", null);
                }
            }

            @Override
            public void onFailure(HttpError error, int i, String s, JSONObject json) {

                LivingLog.d(logTag, "get reward error,msg:" + s);
                // The listener is told about the failure before the toast. Codes 3000 through 3011
                // then show the server's message s, and other codes show the fixed network text.
                if (listener != null) listener.onReceiveAwardFailed();
                if (i >= 3000 && i <= 3011) {
                    ToastUtils.showToast(context, s);
                } else {
                    ToastUtils.showToast(context, "领取奖励失败，请检查网络设置后重试");
                }
            }
        };
        JsonRequest request = new JsonRequest(0,
                HttpConstant.Mission.GET_REWARD, requestListener);
        // mission_id is always sent. special is added only when the mission carries a non-empty
        // value.
        if (mission != null && !TextUtils.isEmpty(mission.special)) {
            request.addParam("mission_id", String.valueOf(mission.id));
            request.addParam("special", mission.special);
        } else {
            request.addParam("mission_id", String.valueOf(mission.id));
        }
        HttpClient.send(request);
    }

    /**
     * Optional callback. Every call site checks it for null, so a row without a listener still
     * claims rewards and shows dialogs.
     */
    IContentItemReceiveAwardListener listener;

    /**
     * The success callback fires right after the local completion, before any dialog opens. The
     * dismiss callback fires only if a dialog was actually shown and then closed.
     */
    public interface IContentItemReceiveAwardListener {
        public void onReceiveAwardSuccess();

        public void onReceiveAwardFailed();

        public void onRewardDialogDismiss();
    }

    /**
     * Set this before the user can tap the button, because the reward callbacks read the field
     * when they run.
     */
    public void setContentItemReceiveAwardListener(IContentItemReceiveAwardListener l) {
        listener = l;
    }
}
