package com.bralefen.profile.me

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.aspsine.swipetoloadlayout.OnRefreshListener
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.permission.PermissionManager
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.AuthorBeanHelper
import com.bralefen.bean.wallet.WalletBean
import com.bralefen.effvideo.LocalVideoManager
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity
import com.bralefen.kmusic.fragment.MyMusicMVActivity
import com.bralefen.lashou.nobilityconfiguration.NobilityManager
import com.bralefen.main.MainActivity
import com.bralefen.main.message.chatlist.ChatSessionListActivity
import com.bralefen.main.pengpeng.bean.PengPengMyInfoBean
import com.bralefen.main.pengpeng.util.PengPengUtil
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.me.MyAchievementActivity
import com.bralefen.me.SettingActivity
import com.bralefen.me.StartLiveNotificationActivity
import com.bralefen.mytask.MyAssignmentActivity
import com.bralefen.mytask.MyTaskState
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.p2pvideo.P2PSettingActivity
import com.bralefen.p2pvideo.P2PVideoHTTPManager
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.profile.watchhistory.MyWatchHistoryActivity
import com.bralefen.push.bean.PushAnchorLevelUpBean
import com.bralefen.ranklist.bean.RankGiftDataBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DeviceUtils
import com.bralefen.utils.HjGT
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.views.HostLevelView
import com.bralefen.views.RoundedImageView
import com.bralefen.views.UserLevelView
import com.bralefen.wallet.WalletManager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragmentNew : BaseFragment(), View.OnClickListener {
    var topAuchorView: GoldBorderRoundedView? = null
    var topBarCenterText: TextView? = null
    private var personalCenterLayout: ViewGroup? = null
    private lateinit var live1v1: MeFunctionItemView
    private var noblePrivilegeText: TextView? = null
    var needRefresh = false
    private var unreadIndicatorShown = false
    private var publishBtn: View? = null
    private var messageBtn: MeBtnView? = null
    private var messageImageBtn: MeBtnTopView? = null
    private var taskBtn: MeBtnView? = null
    var userLevelView: UserLevelView? = null
    var accountDouText: TextView? = null
    var accountBiText: TextView? = null
    var fansRankFirstImage: RoundedImageView? = null
    var fansRankSecondImage: RoundedImageView? = null
    var fansRankThirdImage: RoundedImageView? = null
    var charmLevelView: HostLevelView? = null
    var mySongsDecor: TextView? = null
    private val myTaskState = MyTaskState()
    private var msgIndicatorState = false
    private var checkinIndicatorState = false
    private var msgUnreadCount = -1
    private var dataLoader: MeFragmentDataLoader? = null
    var innerScrollView: ScrollView? = null

    private fun openP2PSetting() {
        P2PSettingActivity.launch(activity as Activity)
    }

    private fun openMall() {
        EventAgentWrapper.onEvent(activity, "me_market_click")
        // The mall page opens only when enabled by preference. Otherwise a placeholder toast is
        // shown.
        if (com.bralefen.manager.PreferenceManager.isMallEnabled()) {
            JumpUtils.H5Inner.create("https://h.liveapp.example/static/guessing/shopping.html").start()
        } else {
            ToastUtils.showToast(activity, activity?.resources?.getString(R.string.fun_todo), false);
        };
    }

    private fun openMessageList() {
        EventAgentWrapper.onEvent(activity, "me_message_click")
        val intent = Intent(activity, ChatSessionListActivity::class.java)
        context!!.startActivity(intent)
    }

    private fun openLiveNotification() {
        val intent = Intent(activity, StartLiveNotificationActivity::class.java)
        startActivity(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_me_new, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //个人信息
        view.findViewById<View>(R.id.me_info_container).setOnClickListener(this)
        val myUserInfo = view.findViewById<PersonalHeaderInfoView>(R.id.me_info)
        // The header shows the cached user only when logged in. Otherwise it waits for the first
        // successful load.
        myUserInfo.addInfoVisible = false
        myUserInfo.livingVisible = false
        val u = UserUtils.getMyAuchorBean()
        if (UserUtils.isLogin()){
            myUserInfo.updateAuthor(u)
        }
        //观看历史
        view.findViewById<MeFunctionItemView>(R.id.live_watched).setOnClickListener(this)
        //用户等级
        val userLevel = view.findViewById<MeFunctionItemView>(R.id.user_level)
        userLevel.setOnClickListener(this)
        userLevelView = userLevel.findViewById(R.id.me_user_level_decor)
        userLevelView?.visibility = View.INVISIBLE
        //账户余额
        val account = view.findViewById<MeFunctionItemView>(R.id.bralefen_account)
        account.setOnClickListener(this)
        accountDouText = account.findViewById(R.id.account_dou_tv)
        accountBiText = account.findViewById(R.id.account_bi_tv)
        accountBiText?.visibility=View.GONE
        //贵族特权
        val noblePrivilege = view.findViewById<MeFunctionItemView>(R.id.noble)
        noblePrivilege.setOnClickListener(this)
        noblePrivilegeText = noblePrivilege.findViewById(R.id.noble_privilege_description)
        //直播提醒
        view.findViewById<MeFunctionItemView>(R.id.live_alert).setOnClickListener(this)
        //付费连接
        live1v1 = view.findViewById(R.id.live_1v1)
        live1v1.setOnClickListener(this)
        if (PreferenceManager.isLive1v1Enabled()) {
            live1v1.visibility=View.VISIBLE
        } else {
            live1v1.visibility = View.GONE
        }
        //粉丝贡献榜
        val fansContribute = view.findViewById<MeFunctionItemView>(R.id.fans_contribute)
        fansContribute.setOnClickListener(this)
        //粉丝贡献前三排行榜
        fansRankFirstImage = fansContribute.findViewById(R.id.fans_contribute_rank_first_iv)
        fansRankSecondImage = fansContribute.findViewById(R.id.fans_contribute_rank_second_iv)
        fansRankThirdImage = fansContribute.findViewById(R.id.fans_contribute_rank_third_iv)
        //魅力等级
        val hostLevel = view.findViewById<MeFunctionItemView>(R.id.charm_level)
        hostLevel.setOnClickListener(this)
        charmLevelView = hostLevel.findViewById(R.id.me_anchor_level_decor_view)
        //隐藏主播等级关闭表示
        val anchorLevelClosed = hostLevel.findViewById<TextView>(R.id.host_level_closed_tv)
        anchorLevelClosed.visibility = View.GONE
        //主播成就
        view.findViewById<MeFunctionItemView>(R.id.anchor_achievement).setOnClickListener(this)
        //主播相关
        view.findViewById<MeFunctionItemView>(R.id.anchor_related).setOnClickListener(this)
        //我的装备
        view.findViewById<MeFunctionItemView>(R.id.my_equipment).setOnClickListener(this)
        //靓号购买/设置
        view.findViewById<MeFunctionItemView>(R.id.display_id).setOnClickListener(this)
        //我的歌曲
        view.findViewById<MeFunctionItemView>(R.id.my_songs).setOnClickListener(this)
        mySongsDecor = view.findViewById(R.id.me_my_songs_decor)
        //草稿箱
        val videoDraft = view.findViewById<MeFunctionItemView>(R.id.video_draft)
        // When isFaceuBlocked is true, the draft entry is hidden and gets no click listener.
        if (LocalVideoManager.isFaceuBlocked()) {
            videoDraft.visibility = View.GONE
        } else {
            videoDraft.setOnClickListener(this)
        }
        //帮助与反馈
        view.findViewById<MeFunctionItemView>(R.id.feedback).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.setting_btn).setOnClickListener(this)
        view.findViewById<View>(R.id.my_intro_video).setOnClickListener(this)
        //通知消息，任务
        publishBtn = view.findViewById(R.id.publish_btn)
        publishBtn?.setOnClickListener(this)
        messageBtn = view.findViewById(R.id.message)
        messageBtn?.setOnClickListener(this)
        messageImageBtn = view.findViewById(R.id.message_image)
        messageImageBtn?.setOnClickListener(this)
        val arguments = arguments
        if (arguments != null) {
            msgIndicatorState = arguments.getBoolean("msgIndicatorState")
            checkinIndicatorState = arguments.getBoolean(KEY_CHECKIN_INDICATOR_STATE)
            msgUnreadCount = arguments.getInt("msgUnreadCount")
            // The unread count from the arguments wins over the dot flag, so the dot appears only
            // when the count is 0 or missing. getInt returns 0 when the key is absent, which shows
            // neither badge unless msgIndicatorState is true.
            if (msgUnreadCount > 0) {
                messageBtn?.updateBadge(MeBtnView.badgeType, msgUnreadCount)
                messageImageBtn?.updateBadge(MeBtnView.badgeType, msgUnreadCount)
            } else if (msgIndicatorState) {
                messageBtn?.updateBadge(MeBtnView.dotType, -1)
                messageImageBtn?.updateBadge(MeBtnView.dotType, -1)
            }
        }
        taskBtn = view.findViewById(R.id.task)
        taskBtn?.setOnClickListener(this)
        //珍爱团
        view.findViewById<MeBtnView>(R.id.zhenaituan).setOnClickListener(this)
        //商城
        view.findViewById<MeBtnView>(R.id.mall).setOnClickListener(this)

        //顶部栏透明度随滚动变化
        innerScrollView = view.findViewById(R.id.id_stickynavlayout_innerscrollview)
        // The top bar fades in as the inner list scrolls: alpha is scrollY divided by endFade. If
        // personal_info_height resolved to 300px, endFade would be 500, so scrollY 250 gives alpha
        // 0.5 and scrollY 500 gives 1.
        val startFade = resources.getDimensionPixelOffset(R.dimen.personal_info_height).toDouble()
        val endFade = startFade + 200.0
        val viewTreeObserver = innerScrollView?.viewTreeObserver
        viewTreeObserver?.addOnScrollChangedListener {
            innerScrollView?.let {
                val scrollY = it.scrollY
                val ratio = scrollY / endFade
                personalCenterLayout?.alpha = ratio.toFloat()
            }
        }


        //数据内容刷新
        val refreshLayout = view.findViewById<SwipeToLoadLayout>(R.id.swipe_toLoad_layout)
        refreshLayout.setMaxOffset(0)
        dataLoader = MeFragmentDataLoader(UserUtils.getUserId(),object :MeFragmentDataLoader.MeFragmentDataLoadListener{
            override fun onLoadSuccess(
                author: AuchorBean?,
                wallet: WalletBean?,
                rankData: RankGiftDataBean?
            ) {
                // The load may finish after the view is gone, and every view reference below would
                // then be stale, so the result is dropped.
                if(mContext== null|| isViewDestroyed()== true){
                    return
                }
                // Marks that one load has succeeded, so later onResume calls also recompute the
                // task badge.
                needRefresh=true
                myUserInfo.updateAuthor(author)
                userLevelView?.visibility=View.VISIBLE;
                // A missing author falls back to user level 1 and charm level 0.
                userLevelView?.setLevel(author?.level?:1,author?.isOfficial == true)
                val walletBean = WalletManager.getBalance(UserUtils.getUserId())
                accountDouText?.text = Html.fromHtml(resources.getString(R.string.me_account_balance_dou,
                    NumberUtils.formatCount(walletBean)))

                val imageLoader = FrescoImageLoader.getInstance()
                // All three slots are reset to the default icon first, so a slot beyond a shorter
                // rank list never keeps an avatar from an earlier load.
                imageLoader.loadDrawableRes(fansRankFirstImage,R.drawable.host_rank_default_icon)
                imageLoader.loadDrawableRes(fansRankThirdImage, R.drawable.host_rank_default_icon)
                imageLoader.loadDrawableRes(fansRankSecondImage, R.drawable.host_rank_default_icon)
                // A null rank list or null entries leave the default icons in place. A null avatar
                // is passed as an empty string.
                val rankList = rankData?.rank
                if (rankList != null){
                    val rankSize=rankList.size
                    if (rankSize > 0) {
                        imageLoader.loadImage(fansRankFirstImage, rankList[0]?.user?.avatar?:"")
                    }
                    if (rankSize > 1) {
                        imageLoader.loadImage(fansRankSecondImage, rankList[1]?.user?.avatar?:"")
                    }
                    if (rankSize > 2) {
                        imageLoader.loadImage(fansRankThirdImage, rankList[2]?.user?.avatar?:"")
                    }
                }
                charmLevelView?.setLevel(author?.charmlevel?:0)
                updateNobleName(author)

                // Both the success and failure paths stop the pull-to-refresh spinner.
                refreshLayout.isRefreshing = false

                topAuchorView?.loadData(author,null,0,0)
                topBarCenterText?.text=author?.getVerifiedName()
                // The task badge is recomputed after every successful load.
                refreshTaskState()
            }
            override fun onLoadFailed() {
                refreshLayout.isRefreshing = false;
            }

            override fun onMusicCount(s: String?) {
                mySongsDecor?.text=s
            }

        })
        //添加内容刷新回调
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                refreshData()
            }
        })

        topAuchorView = view.findViewById(R.id.top_auchor_iv)
        topBarCenterText= view.findViewById(R.id.top_bar_center_tv)
        // The header shows the locally cached user until the first load replaces it in
        // onLoadSuccess.
        topAuchorView?.loadData(u,null,0,0)
        topBarCenterText?.text=if(u!=null) u.getVerifiedName() else null
        personalCenterLayout = view.findViewById(R.id.personal_center_layout)
        // The top bar starts fully transparent and becomes visible only through the scroll
        // listener above.
        personalCenterLayout?.alpha = 0f

        if (DeviceUtils.shouldDisableOverScroll()) {
            innerScrollView?.overScrollMode = ScrollView.OVER_SCROLL_NEVER
        }

    }

    /**
     * Music count and profile data are requested even when logged out. Only the 1v1 menu check
     * needs a login.
     */
    private fun refreshData() {
        dataLoader?.loadMusicCount()
        dataLoader?.loadData(UserUtils.getUserId())
        if (!UserUtils.isLogin()){
            return
        }

        val httpRequest = P2PVideoHTTPManager()
        httpRequest.menuSetting(object : P2PVideoHTTPManager.P2PRequestCallBack<Boolean> {
            // The result value is ignored. Visibility is read again from PreferenceManager, so the
            // callback only triggers the re-read. Failures leave the current visibility unchanged.
            override fun onSuccess(result: Boolean) {
                updateLive1v1Visibility()
            }

            override fun onFailure(msg: String?, code: Int) {

            }

        })

    }

    /**
     * The label is hidden first and shown only when the author has a noble with a non-empty
     * configured name. In every other case it ends hidden and its text is cleared.
     */
    private fun updateNobleName(bean: AuchorBean?) {
        noblePrivilegeText?.let {
            it.visibility = View.GONE
            if (bean == null || !AuthorBeanHelper.hasNoble(bean)) {
                it.text = ""
                return
            }
            val config = NobilityManager.getInstance().getNobilityConfig(bean.nobleId)
            val text = config.nobleName
            if (TextUtils.isEmpty(text)) {
                it.text = ""
                return
            }
            it.visibility = View.VISIBLE
            it.text = text
        }
    }

    /**
     * Registration spans onCreate to onDestroy, which outlives the view. Events can therefore
     * arrive before onViewCreated or after the view is destroyed, and the null-safe view and
     * loader references turn those into no-ops.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusManager.getInstance().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userBean: UserBean) {
        LivingLog.log(fragmentTag, "ContentChanged userBean" + userBean.errno)
        // Only the listed UserBean types reload profile data. Every other type is only logged.
        when (userBean.type) {
            3, 4, 6, 25, 28, 29, 36, 40, 43 -> dataLoader?.loadData(
                UserUtils.getUserId()
            )
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pushUserLevel: PushAnchorLevelUpBean) {
        // Updates only the charm level view and does not reload anything else.
        charmLevelView?.setLevel(pushUserLevel.charmlevel)
    }

    private fun openWatchHistory() {
        val intent = Intent(activity, MyWatchHistoryActivity::class.java)
        startActivity(intent)
        EventAgentWrapper.onEvent(activity, "my_history_enter")
    }

    private fun openUserLevelPage() {
        JumpUtils.H5Inner.create("https://h.liveapp.example/static/html/grade/userGrade.html").shareEnabled(false).start()
        EventAgentWrapper.onEvent(activity, "me_user_level_enter")
    }

    /**
     * Uses the type from the most recent refreshTaskState, not a freshly computed one.
     */
    private fun openMyTasks() {
        EventAgentWrapper.onEvent(activity, "my_tasks_click")
        activity?.let {
            val intent = Intent(it, MyAssignmentActivity::class.java)
            it.startActivity(intent)
        }
        // The first-visit flag is cleared only when the current type is fist_vist_my_task. The
        // next refreshTaskState then falls through to the later checks.
        when(myTaskState.type){
            "fist_vist_my_task" ->PreferenceManager.setFirstVisitMyTask(false)
            "rewards_can_receive"-> {}
            "unSignined"->{}
        }
        // The check-in view event is logged only for the unSignined and unopenGift states.
        when(myTaskState.type){
            "unSignined","unopenGift"->{
                EventAgentWrapper.onEvent(activity, "checkin_mycheck_view")
            }
            else -> {}

        }
    }

    private fun openIntroVideo() {
        // An empty intro video opens the local video page to record one. Otherwise the existing
        // video is played. A null response does nothing, and a failed request shows a retry toast.
        PengPengUtil.requestMyInfo(object : ModelRequestListener<PengPengMyInfoBean> {
            override fun onAsyncResponse(pengPengMyInfoBean: PengPengMyInfoBean) {}
            override fun onResponse(s: PengPengMyInfoBean?) {
                if (s == null) {
                    return
                }
                if (TextUtils.isEmpty(s.info.video)) {
                    LocalVideoManager.startLocalVideoPageWithType(
                        this@MeFragmentNew.activity,
                        true,
                        "personal",
                        null,
                        -1,
                        101,
                        2
                    )
                } else {
                    HjGT.playVideo(activity, s.info.video, s.info.image, s.info.width, s.info.height)
                }
            }

            override fun onFailure(error: HttpError, errno: Int, msg: String?, rsp: PengPengMyInfoBean?) {
                ToastUtils.showToast(
                        activity,
                        StringUtils.getString(R.string.network_error_retry),
                        false);
            };
        })
    }

    private fun openCharmLevelPage() {
        JumpUtils.H5Inner.create(HttpConstant.CharmLevel.URL).shareEnabled(false).start()
    }

    private fun openMyMusic() {
        val intent = Intent(activity, MyMusicMVActivity::class.java)
        startActivity(intent)
        EventAgentWrapper.onEvent(activity, "my_MV_enter")
    }

    private fun openHelp() {
        JumpUtils.H5Inner.create(StringUtils.getHelpUrl(0)).shareEnabled(false).start()
        EventAgentWrapper.onEvent(activity, "help_enter")
    }

    private fun openFansContribute() {
        JumpUtils.H5Inner.create(StringUtils.getContributionUrl(false))
                .shareEnabled(false)
                .userId(UserUtils.getUserId())
                .refreshEnabled(true)
                .fullScreen(true)
                .start()
        EventAgentWrapper.onEvent(activity, "personal_contribute_list_click")
    }

    private fun openAchievements() {
        val intent = Intent(activity, MyAchievementActivity::class.java)
        startActivity(intent)
    }

    private fun openVideoDraft() {
        // The draft page opens only after the local video permission is granted. Denial is silent.
        PermissionManager().requestLocalVideoPermission(activity, object : PermissionManager.PermissionRequstCallBack {
            override fun onGranted() {
                LocalVideoManager.onActivityStart(activity)
            }

            override fun onDenied() {}
        })
    }

    private fun openAccountBalance() {
        val intent = Intent(activity, AccountBalanceActivity::class.java)
        startActivity(intent)
        EventAgentWrapper.onEvent(activity, "bralefen_account_enter")
    }

    private fun openAnchorAbout() {
        JumpUtils.H5Inner.create("https://bao.liveapp.example/wapanchor/anchor").shareEnabled(false).start()
        EventAgentWrapper.onEvent(activity, "anchor_about_enter")
    }

    private fun openSettings() {
        val intent = Intent(activity, SettingActivity::class.java)
        startActivity(intent)
        EventAgentWrapper.onEvent(activity, "setting_enter")
        EventAgentWrapper.onEvent(activity, "me_set_click")
    }

    /**
     * onResume always reloads data. The task state is recomputed here only after one load has
     * succeeded, because before that onLoadSuccess will do it.
     */
    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            refreshTaskState()
        }
        refreshData()
    }

    /**
     * The checks run in priority order and the first match wins. The first task visit outranks
     * pending rewards, and both outrank the check-in states. The chosen type decides the red dot
     * and what openMyTasks records.
     */
    fun refreshTaskState() {
        //1  fist_vist_my_task , 2 rewards_can_receive  3 unSignined
        if (PreferenceManager.isTaskEnabled() && PreferenceManager.isFirstVisitMyTask()) {
            myTaskState.type = "fist_vist_my_task"
        } else if (PreferenceManager.isTaskEnabled() && PreferenceManager.getRewardCount(UserUtils.getUserId()) > 0) {
            myTaskState.type = "rewards_can_receive"
        } else if (PreferenceManager.isCheckinEnabled() && !UserUtils.hasSignedIn()) {
            myTaskState.type = "unSignined"
        } else if (PreferenceManager.isCheckinEnabled() && UserUtils.hasSignedIn() && !UserUtils.hasOpenedGift()) {
            myTaskState.type = "unopenGift"
        } else if (PreferenceManager.isCheckinEnabled() && UserUtils.hasSignedIn()) {
            myTaskState.type = "Signined"
        } else {
            myTaskState.type = "unknown"
        }
        if (myTaskState.isShowRedDot) {
            taskBtn?.updateBadge(MeBtnView.dotType, -1)
        } else {
            taskBtn?.hideBadge(MeBtnView.dotType)
        }
    }

    private fun openEquipment() {
        // A config value for my_equipment_h5 overrides the built-in page. An empty or missing
        // value falls back to the default URL.
        val url = PreferenceManager.getConfigValue("my_equipment_h5")
        JumpUtils.H5Inner.create(if (TextUtils.isEmpty(url)) "https://h.liveapp.example/static/equipment/index.html" else url).shareEnabled(false).startForResult(activity, REQUEST_CODE_EQUIPMENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the equipment request reloads user info. Cancelling or any other
        // request code changes nothing.
        if (requestCode == REQUEST_CODE_EQUIPMENT && resultCode == Activity.RESULT_OK) {
            dataLoader?.loadUserInfo()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.me_info_container -> {
                EventAgentWrapper.onEvent(activity, "me_mypage_click")
                PersonalActivity.start(activity, UserUtils.getUserId(), "", 0)
            }
            R.id.live_watched -> openWatchHistory()
            R.id.user_level -> openUserLevelPage()
            R.id.bralefen_account -> openAccountBalance()
            R.id.live_alert -> openLiveNotification()
            R.id.anchor_related -> openAnchorAbout()
            R.id.charm_level -> openCharmLevelPage()
            R.id.anchor_achievement -> openAchievements()
            R.id.my_songs -> openMyMusic()
            R.id.feedback -> openHelp()
            R.id.video_draft -> openVideoDraft()
            R.id.setting_btn -> openSettings()
            R.id.task -> openMyTasks()
            R.id.my_intro_video -> openIntroVideo()
            R.id.zhenaituan -> openFansGroup()
            R.id.my_equipment -> openEquipment()
            R.id.display_id -> openBeautifulNumber()
            R.id.noble -> openNoblePrivilege()
            R.id.fans_contribute -> openFansContribute()
            R.id.live_1v1 -> openP2PSetting()
            R.id.mall -> openMall()
            R.id.message_image -> openMessageList()
            R.id.message -> openMessageList()

            R.id.publish_btn -> publish()
            else -> {
            }
        }
    }

    private fun openBeautifulNumber() {
        JumpUtils.H5Inner.create(StringUtils.getBeautifulNumberUrl())
                .title(StringUtils.getString(R.string.profile_beautiful_number_desc))
                .shareEnabled(false)
                .start()
    }

    private fun openNoblePrivilege() {
        JumpUtils.H5Inner.create(StringUtils.getNobleUrl())
                .shareEnabled(false)
                .title(StringUtils.getString(R.string.gift_noble_privilege))
                .rightText(StringUtils.getString(R.string.gift_history))
                .rightTextColor("#979393")
                .rightUrl("https://h.liveapp.example/static/html/noble/history.html")
                .start()
    }

    /**
     * No-op when the fragment is detached.
     */
    private fun openFansGroup() {
        val activity = activity
        if (activity != null) {
            val uid = UserUtils.getUserId()
            PersonalFansGroupActivity.start(uid, activity)
        }
    }

    /**
     * Does nothing unless the host is MainActivity. Logged-out users are sent to login instead of
     * publishing.
     */
    private fun publish() {
        ((activity as? MainActivity))?.let {
            if (UserUtils.isLogin()) {
                it.startPublish()
            } else {
                ActivityJumpUtils.jumpLoginActivity(activity!!)
            }
        }
    }

    /**
     * live1v1 is lateinit, so calling this before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    fun updateLive1v1Visibility() {
        if (PreferenceManager.isLive1v1Enabled()) {
            live1v1.visibility=View.VISIBLE
        } else {
            live1v1.visibility = View.GONE
        }
    }
    private var unreadBadgeCount = -1
    /**
     * Any count of 0 or below hides the count badge. The count is remembered so setMsgIndicator
     * can tell whether the count badge is in use.
     */
    fun setUnreadCount(unreadCount: Int) {
        unreadBadgeCount = unreadCount
        if (unreadCount > 0) {
            messageBtn?.updateBadge(MeBtnView.badgeType, unreadCount)
        } else {
            messageBtn?.hideBadge(MeBtnView.badgeType)
        }
        if (unreadCount > 0) {
            messageImageBtn?.updateBadge(MeBtnView.badgeType, unreadCount)
        } else {
            messageImageBtn?.hideBadge(MeBtnView.badgeType)
        }
    }

    /**
     * The count badge takes priority over the dot. While unreadBadgeCount is above 0 the dot is
     * neither shown nor hidden, but the requested state is still kept in unreadIndicatorShown.
     */
    fun setMsgIndicator(show: Boolean) {
        unreadIndicatorShown = show
        if (unreadBadgeCount > 0) {
            return
        }
        if (show) {
            messageBtn?.updateBadge(MeBtnView.dotType, -1)
            messageImageBtn?.updateBadge(MeBtnView.dotType, -1)
        } else {
            messageBtn?.hideBadge(MeBtnView.dotType)
            messageImageBtn?.hideBadge(MeBtnView.dotType)
        }
    }

    fun setTaskRedDot(b: Boolean) {
        if (b) {

            taskBtn?.updateBadge(MeBtnView.dotType, -1)
        } else {

            taskBtn?.hideBadge(MeBtnView.dotType)

        }
    }

    fun onCheckinStateChanged(state: Boolean) {

    }

    companion object {
        /**
         * Expected argument keys are "msgIndicatorState", KEY_CHECKIN_INDICATOR_STATE and
         * "msgUnreadCount". Any key that is missing reads as false or 0.
         */
        fun newInstance(argus: Bundle): MeFragmentNew {
            val fragment = MeFragmentNew()
            fragment.arguments = argus
            return fragment
        }

        const val fragmentTag = "me_fragment"
        /**
         * Request code for the equipment page. onActivityResult compares against it.
         */
        const val REQUEST_CODE_EQUIPMENT = 1002
        const val KEY_CHECKIN_INDICATOR_STATE = "key_checkin_indicator_state"
    }
}
