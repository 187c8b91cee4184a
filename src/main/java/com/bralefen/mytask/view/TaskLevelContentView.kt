/*
 * Renders one level mission as a banner with the user's avatar, level, experience progress and a
 * claim button, and runs the two network actions it offers. bindMission fills every view from a
 * NewMissionBean. It wires the help icon to fetch experience rules into a TaskHowUpdateDialog and
 * sets the claim button's state from the mission's two status fields. The claim button runs
 * claimMissionReward, whose success handler marks the stored mission as claimed, updates the
 * reward text and opens a TaskRewardsDialog. The callback given to bindMission is kept in a field
 * and fires only when that reward dialog is dismissed.
 */
package com.bralefen.mytask.view

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.engine.utils.JSONUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytask.bean.TaskRewardBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.NetworkStateManager
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import org.json.JSONObject

class TaskLevelContentView(context: Context) : RelativeLayout(context) {


    private var userLayout: FrameLayout? = null
    /** 用户头像 **/
    private var userIcon: SimpleDraweeView? = null
    /** 任务名称 **/
    private var missionTitle: TextView? = null
    /** 任务奖励文案 **/
    private var missionReward: TextView? = null
    /** 领奖按钮 */
    private var getBtn: TextView? = null
    /** 更新经验值文字 **/
    private var updateExp: TextView? = null
    /** 更新经验值数字 **/
    private var expValue: TextView? = null
    /** 经验值进度条 **/
    private var expAnim: ExpAnimView? = null
    /** 背景封面图 */
    private var backgroundImage: SimpleDraweeView? = null
    /** 提示文案icon */
    private var helpIcon: View? = null
    /** 用户等级 */
    private var userLevel: TextView? = null

    /**
     * Mission last passed to bindMission; the claim success handler changes its status fields and
     * award text in place.
     */
    private var mission: NewMissionBean? = null

    /**
     * Replaced with a new dialog on every help-icon click and filled by the rule request's
     * callbacks.
     */
    private var howUpdateDialog: TaskHowUpdateDialog? = null


    interface OnResultDialogDismiss {
        fun onDismissed()
    }

    /**
     * Called when the reward dialog closes; set in bindMission.
     */
    private var dismissCallback: OnResultDialogDismiss? = null


    public var mContext: Context = context

    init {
        LayoutInflater.from(context).inflate(R.layout.task_mission_banner, this)
        initViews()
    }

    fun initViews() {
        userLayout = findViewById(R.id.user_layout)
        backgroundImage = findViewById(R.id.iv_img_background)
        userIcon = findViewById(R.id.user_icon)
        missionTitle = findViewById(R.id.mission_title)
        missionReward = findViewById(R.id.mission_reward)
        getBtn = findViewById(R.id.get_btn)
        updateExp = findViewById(R.id.update_exp)
        expValue = findViewById(R.id.tv_exp_value)
        expAnim = findViewById(R.id.view_exp_anim)
        helpIcon = findViewById(R.id.iv_mission_help)
        userLevel = findViewById(R.id.tv_user_level)
    }

    fun bindMission(mission: NewMissionBean, dismissCallback: OnResultDialogDismiss) {
        this.mission = mission
        FrescoImageLoader.getInstance().loadImage(userIcon, mission.settings.level.user?.avatar)
        FrescoImageLoader.getInstance().loadImage(backgroundImage, mission.settings.background_image)
        missionTitle?.text = mission.desc
        missionReward?.text = mission.award_desc
        getBtn?.text = "领取"
        expAnim?.setExpStepValues(mission.settings.level.level_list.current, mission.settings.level.level_list.next)
        expAnim?.playAnimation(mission.settings.level.user.exp.toLong())
        // Shows the experience still needed: with next 500 and exp 320 the label ends in 180.
        updateExp?.text = "距离升级： ${mission.settings.level.level_list.next - mission.settings.level.user.exp}"
        userLevel?.text = "LV.${mission.settings?.level?.user?.level}"

        helpIcon?.setOnClickListener {
            howUpdateDialog = TaskHowUpdateDialog(mContext)
            // The dialog is shown only from these callbacks; if the response is null or has no
            // data object, nothing is shown.
            val request = JsonRequest(0, HttpConstant.Mission.LEVEL_EXP_RULE, object : JsonRequestListener {
                override fun onResponse(response: JSONObject?) {
                    LivingLog.d("TaskLevelContentView", "get reward respond data:" + response)
                    response?.let { resp ->
                        resp.optJSONObject("data")?.let { data ->
                            try {
                                // getJSONObject and getInt throw when a key is missing or not a
                                // number, which sends control to the catch below so the dialog
                                // still opens with fixed text.
                                var jsonObject = data.getJSONObject("user_exp_map")
                                jsonObject?.let {
                                    howUpdateDialog?.updateDescriptions(it.getInt("gift").toString(),
                                            it.getInt("sun").toString(),
                                            it.getInt("watch").toString(),
                                            it.getInt("video").toString(),
                                            it.getInt("share").toString(),
                                            it.getInt("signin").toString())
                                    // Guards against calling show on a dialog that is already on
                                    // screen.
                                    if (howUpdateDialog?.isShowing == false) {
                                        howUpdateDialog?.show()
                                    }

                                }
                            } catch (e: Exception) {
                                e.printStackTrace()

                                howUpdateDialog?.showPlaceholderText()
                                if (howUpdateDialog?.isShowing == false) {
                                    howUpdateDialog?.show()
                                }
                                Unit
                            }
                        }
                    }
                }

                override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: JSONObject?) {
                    LivingLog.d("TaskLevelContentView", "get reward error,msg:" + msg)
                    howUpdateDialog?.showPlaceholderText()
                    if (howUpdateDialog?.isShowing == false) {
                        howUpdateDialog?.show()
                    }

                }
            })
            request.addParam("token", UserUtilsLite.getToken())
            HttpClient.addRequest(request)


        }

        // Stored before the claim listener is set, since only the reward dialog's dismiss reads
        // it.
        this.dismissCallback = dismissCallback

        getBtn?.setOnClickListener {
            claimMissionReward(mission)
        }

        // The button is enabled only for a finished but unclaimed mission (status 1, reward 0); a
        // claimed mission (1, 1) and every other pair leave it disabled.
        if (mission.mission_status == 1 &&
                mission.reward_status == 0) {
            getBtn?.isEnabled = true
        } else if (mission.mission_status == 1 &&
                mission.reward_status == 1) {
            //已领取
            getBtn?.isEnabled = false
        } else {
            getBtn?.isEnabled = false
        }

        // Only the claimed pair changes the label; a disabled, unfinished mission keeps the text
        // set above.
        if (mission.mission_status == 1 &&
                mission.reward_status == 1) {
            //已领取
            getBtn?.text = "已领取"
        }

    }


    /**
     * Sends the claim request for the given mission; the result arrives through the listener built
     * here, which updates the stored mission and this view.
     */
    private fun claimMissionReward(bean: NewMissionBean?) {
        //是否联网
        val isAvailableNetwork = NetworkStateManager.getInstance().getNetworkState(mContext).state != 0
        // A network state of 0 counts as offline and stops before any request is built.
        if (!isAvailableNetwork) {
            ToastUtils.showToast(mContext, "领取奖励失败，请检查网络设置后重试")
            return
        }
        val clientReqestListener = object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                LivingLog.d("TaskLevelContentView", "get reward respond data:" + response)
                var bean: TaskRewardBean? = null
                response?.let { resp ->
                    resp?.optJSONObject("data")?.let {
                        try {
                            // A parse failure leaves the reward null; the view is still marked
                            // claimed below, but no award text change or reward dialog follows.
                            bean = JSONUtils.fromJson(TaskRewardBean::class.java, it.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                //更新界面状态
                mission?.mission_status = 1
                mission?.reward_status = 1
                getBtn?.text = "已领取"
                getBtn?.isEnabled = false
                updateAwardDesc(bean, missionReward)
                showRewardDialog(bean)
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: JSONObject?) {
                LivingLog.d("TaskLevelContentView", "get reward error,msg:" + msg)
                // Codes 3000 through 3011 inclusive show the server's own message, so errno 3005
                // shows msg while 4000 shows the generic network text.
                if (errno in 3000..3011) {
                    ToastUtils.showToast(mContext, msg)
                } else {
                    ToastUtils.showToast(mContext, "领取奖励失败，请检查网络设置后重试")
                }

            }


        }

        val jsonRequest = JsonRequest(0, HttpConstant.Mission.GET_REWARD, clientReqestListener)
        // The special parameter is added only when the mission carries a non-empty value;
        // otherwise only mission_id is sent.
        if (bean != null && !TextUtils.isEmpty(bean.special)) {
            jsonRequest.addParam("mission_id", "${bean.id}")
            jsonRequest.addParam("special", "${bean.special}")

        } else {
            jsonRequest.addParam("mission_id", "${bean?.id}")
        }
        HttpClient.addRequest(jsonRequest)
    }

    /**
     * 展示领取任务奖励下发的弹窗
     */
    private fun showRewardDialog(bean: TaskRewardBean?) {
        // Nothing happens for a null reward, so the dismiss callback is not fired in that case.
        bean?.let { reward ->
            //更新按钮状态
            getBtn?.isEnabled = false
            // A new dialog is created per claim; its dismiss listener forwards to the callback
            // stored by bindMission.
            val rewardDialog = TaskRewardsDialog(context)
            rewardDialog.showReward(reward)
            rewardDialog.show()
            rewardDialog.setOnDismissListener {
                dismissCallback?.onDismissed()
            }
        }
    }


    /**
     * Replaces both the shown reward text and the stored mission's award_desc, but only when the
     * server returned a non-empty description; otherwise the text from bindMission stays.
     */
    private fun updateAwardDesc(bean: TaskRewardBean?, view: TextView?) {
        bean?.let {
            if (!TextUtils.isEmpty(it.award_desc)) {
                view?.text = it.award_desc
                mission?.award_desc = it.award_desc
            }
        }
    }
}
