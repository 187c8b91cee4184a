package com.bralefen.p2pvideo

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bralefen.R
import com.bralefen.base.BaseActivity
import com.bralefen.base.permission.PermissionManager
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.dialog.ReportDialog
import com.bralefen.im.ActivityJumpHelper
import com.bralefen.live.commnet.ViewStatusLayout
import com.bralefen.live.commnet.bean.InviteResponse
import com.bralefen.manager.EventBusManager
import com.bralefen.p2pvideo.bean.Banner
import com.bralefen.p2pvideo.bean.GetInfoBean
import com.bralefen.p2pvideo.bean.VideoEndVideoEventBean
import com.bralefen.p2pvideo.view.BannerView
import com.bralefen.p2pvideo.view.CommentView
import com.bralefen.p2pvideo.view.FeedItemView
import com.bralefen.p2pvideo.view.ObservableScrollView
import com.bralefen.p2pvideo.view.SkillTagLayoutAdapter
import com.bralefen.p2pvideo.widget.TagLayoutView
import com.bralefen.party.dialog.LoadingDialog
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video.utils.VideoUtil
import com.bralefen.views.SexAgeView
import com.bralefen.views.TopBarView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Profile screen for one author, loaded by the id in the "authorid" extra, from which the user can
 * invite that author to a 1v1 video call. While alive it listens for call-end events so it can
 * offer a comment form for that call.
 */
class P2PInfoActivity : BaseActivity() {

    var infoBean: GetInfoBean? = null

    var authorId: String? = null

    var scrollView: ObservableScrollView? = null

    var commentView: CommentView? = null
    private var loadingDialog: LoadingDialog? = null
    var topBarView: TopBarView? = null
    var bannerView: BannerView? = null
    var nicknameTv: TextView? = null
    var sexAgeView: SexAgeView? = null
    var astroTv: TextView? = null
    var idUserTv: TextView? = null
    var userLayout: LinearLayout? = null
    var cityTv: TextView? = null
    var statureTv: TextView? = null
    var weightTv: TextView? = null
    var occupationTv: TextView? = null
    var signTv: TextView? = null
    var hobbyLayout: LinearLayout? = null // 兴趣爱好栏
    var hobbyTv: TextView? = null
    var connectRateTv: TextView? = null
    var favourableRateTv: TextView? = null
    var priceTv: TextView? = null
    var viewStatusLayout: ViewStatusLayout? = null
    var mCommitBtn: View? = null
    var mContentView: View? = null
    var mTagLayout: View? = null             // 标签栏

    private lateinit var tagLayoutView: TagLayoutView
    private lateinit var mSkillLayoutAdapter: SkillTagLayoutAdapter

    var httpManager: P2PVideoHTTPManager? = null

    private var stateTv: TextView? = null
    private var inventBtn: TextView? = null // 邀请

    var topBarTransparent = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2p_info)
        httpManager = P2PVideoHTTPManager()
        authorId = intent.getStringExtra(authorIdKey)
        initViews()
        loadData()

        // greenrobot EventBus throws when the same subscriber is registered twice, hence the
        // isRegistered guard. Unregistering in onDestroy keeps the bus from holding the finished
        // activity.
        if (!EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
    }

    private fun loadData() {
        showLoadingState()
        // authorId is asserted non-null here, so the activity must be started with the "authorid"
        // extra, as start() does. A missing extra throws on the first load and on every retry.
        httpManager?.authorDetail(authorId!!, object : P2PVideoHTTPManager.P2PRequestCallBack<GetInfoBean>() {
            override fun onFailure(reason: String?, errno: Int) {
                showErrorState()
            }

            override fun onSuccess(info: GetInfoBean) {
                // infoBean is set before bindInfoViews because every binding reads the field, not
                // the callback argument.
                showContentState()
                infoBean = info
                bindInfoViews()
            }
        })
    }

    private fun bindInfoViews() {
        nicknameTv?.text = infoBean?.nickname
        // The invite button is found only on a successful bind. Until then inventBtn stays null,
        // and its listener and enabled state do not exist.
        inventBtn = findViewById(R.id.invent_btn)
        sexAgeView?.setData(infoBean?.sex, infoBean?.age!!)

        val astro = StringUtils.formatConstellation(infoBean?.constellation)
        if (TextUtils.isEmpty(astro)) {
            astroTv?.visibility = View.GONE
        } else {
            astroTv?.text = astro
            astroTv?.visibility = View.VISIBLE
        }
        idUserTv?.text = "花音ID：${infoBean?.uid}"
        priceTv?.text = "${infoBean?.price}"
        cityTv?.text = "城市：${infoBean?.city}"
        statureTv?.text = "身高：${infoBean?.height}"
        weightTv?.text = "体重：${infoBean?.weight}"
        occupationTv?.text = "职业：${infoBean?.profession}"
        signTv?.text = "个人签名：${infoBean?.sig}"
        // Any status other than online or busy, including null, shows as do-not-disturb.
        if (infoBean?.status == FeedItemView.STATE_ONLINE) {
            stateTv?.text = "在线"
        } else if (infoBean?.status == FeedItemView.STATE_BUSY) {
            stateTv?.text = "忙碌"
        } else {
            stateTv?.text = "勿扰"
        }
        if (infoBean?.hobby.isNullOrBlank()) {
            hobbyLayout?.visibility = View.GONE
        } else {
            hobbyTv?.text = infoBean?.hobby
        }

        // Visibility depends on the raw tag list, so a list whose entries are all dropped below
        // still shows the bar, empty.
        if (infoBean?.tag.isNullOrEmpty().not()) {
            mTagLayout?.visibility = View.VISIBLE

            val tagsList = infoBean?.tag
            // --- 绑定数据 start -----

            val hobbyList = ArrayList<String>()
            tagsList?.forEach {
                // Tags need both name and num to be shown. For example, name "A" with num "3" is
                // shown as "A(3)".
                if (!it?.name.isNullOrBlank() && !it?.num.isNullOrBlank()) {
                    hobbyList.add("${it?.name}(${it?.num})")
                }
            }

            mSkillLayoutAdapter.setTags(hobbyList, null)
            mSkillLayoutAdapter.notifyDataSetChanged()
            //--- 绑定数据 end ------
        } else {
            mTagLayout?.visibility = View.GONE
        }

        favourableRateTv?.text = "${infoBean?.nice_rate}%"
        connectRateTv?.text = "${infoBean?.connect_rate}%"

        mCommitBtn?.visibility = View.VISIBLE
        // Selected state and the invite button's enabled state both follow the online status only.
        mCommitBtn?.isSelected = infoBean?.status == FeedItemView.STATE_ONLINE
        val banners = arrayListOf<Banner>()
        // Each cover URL becomes one banner. Null covers give an empty banner list.
        infoBean?.covers?.forEach {
            val banner = Banner()
            banner.image = it
            banners.add(banner)
        }
        bannerView?.setBanners(banners)
        inventBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                inviteAnchor()
            }
        })

        inventBtn?.isEnabled=infoBean?.status == FeedItemView.STATE_ONLINE
    }

    /**
     * 邀请主播
     */
    private fun inviteAnchor(){
        if (!UserUtils.isLoggedIn()) {
            ActivityJumpUtils.jumpLoginActivity(this)
            return
        }
        if (VideoUtil.needBindForLink()) {
            VideoUtil.showConnectionTip(this)
            return
        }

        // Order matters: login, then binding check, then camera and mic permission, and only then
        // the request. Denial is logged as a failed click.
        PermissionManager().requestVideoCallPermission(this, object : PermissionManager.PermissionRequstCallBack() {
            override fun onDenied() {
                EventAgentWrapper.click__chat_detailpage_1v1(this@P2PInfoActivity, infoBean?.uid!!, "false")
            }

            override fun onGranted() {
                showLoadingDialog()

                P2PVideoHTTPManager().p2pInvite(infoBean?.uid!!, infoBean?.price!!.toString(), object : P2PVideoHTTPManager.P2PRequestCallBack<InviteResponse>() {
                    override fun onFailure(reason: String?, errno: Int) {
                        EventAgentWrapper.click__chat_detailpage_1v1(this@P2PInfoActivity, infoBean?.uid!!, "false")
                        hideLoadingDialog()
                        // errno 2500 means the price changed, and reason carries the new
                        // per-minute price. On confirm the price is parsed from reason and the
                        // invite is retried through inviteAnchor, so login, binding and permission
                        // are checked again. For example, reason "120" sets price to 120. A
                        // non-numeric reason keeps the old price.
                        if (errno == 2500) {// 价格调整
                            val dialog = CustomDialogNew(this@P2PInfoActivity)
                            dialog.setContent("主播通话价格调整为" + reason + "豆/分钟，是否继续邀请？")
                            dialog.setConfirmText("确定")
                            dialog.setCancelText("取消")
                            dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
                                override fun Trigger(`object`: Any?) {

                                }

                                override fun onCLickOk() {
                                    val newprice: Long = NumberUtils.parseLong(reason, infoBean?.price!!)
                                    infoBean?.price = newprice
                                    priceTv?.setText(newprice.toString()) // 重新赋值
                                    inviteAnchor() // 重新邀请
                                }

                                override fun onClickCancel() {

                                }
                            })
                            dialog.show()
                            return
                        }
                        // errno 2501 means the balance is too low. The dialog tracks "pay" or
                        // "Cancel" and only "pay" opens the recharge screen.
                        if (errno == 2501) {
                            val builder = CustomDialogNew(this@P2PInfoActivity)
                            builder.setTitleText(StringUtils.getString(R.string.h5plugin_balance_not_enough))
                            builder.setContent(StringUtils.getString(R.string.h5plugin_balance_not_enough_charge))
                            builder.setConfirmText(StringUtils.getString(R.string.h5plugin_charge))
                            builder.setDismissListener(object : CustomDialogNew.DismissListener() {
                                override fun Trigger(`object`: Any?) {
                                }

                                override fun onClickCancel() {
                                    EventAgentWrapper.pay_detailpage_1v1(this@P2PInfoActivity, infoBean?.uid!!, "Cancel")
                                }

                                override fun onCLickOk() {
                                    EventAgentWrapper.pay_detailpage_1v1(this@P2PInfoActivity, infoBean?.uid!!, "pay")
                                    goToPayment()
                                }
                            })
                            builder.show()
                            return
                        }
                        // errno 1005 ends silently with no toast. The failed click and hidden
                        // dialog above have already been handled.
                        if (errno == 1005) {
                            return
                        }
                        // With no server message a generic network toast is shown instead of an
                        // empty one.
                        if (reason.isNullOrBlank()) {
                            ToastUtils.showToast(this@P2PInfoActivity, "网络异常，请检查您的网络设置")
                        } else {
                            ToastUtils.showToast(this@P2PInfoActivity, reason)
                        }
                    }

                    override fun onSuccess(response: InviteResponse) {
                        hideLoadingDialog()
                        LivingLog.e("p2pvideo", "invite onSuccess")
                        // The call screen opens only when errno is 0 and readData() succeeds.
                        // Otherwise the loading dialog is hidden and nothing else happens.
                        if (response.errno == 0) {
                            if (response.readData()) {
                                LivingLog.e("p2pvideo", "invite onSuccess inviteId:" + response.invitedid)
                                val authorInfo = "invite onSuccess authorInfo uid:%s,nickname:%s,avater:%s "
                                LivingLog.e("p2pvideo", String.format(authorInfo, response.authorInfo.uid, response.authorInfo.nickname, response.authorInfo.avatar))
                                var listStr = ""
                                // The first cover is handed to the call-out screen. An empty
                                // string is passed when there are no covers.
                                if (infoBean?.covers != null && infoBean?.covers!!.size > 0) {
                                    listStr = infoBean?.covers!!.get(0)!!
                                }
                                // The success click is logged with the uid from the response,
                                // while failures log infoBean's uid.
                                EventAgentWrapper.click__chat_detailpage_1v1(this@P2PInfoActivity, response.authorInfo?.uid!!, "true")
                                P2PVideoCallOutActivity.launch(this@P2PInfoActivity, response.invitedid, response.authorInfo, listStr)
                            }
                        }
                    }
                })


            }
        })
    }

    private fun initViews() {
        mContentView = findViewById<View?>(R.id.content_view)
        topBarView = findViewById(R.id.list_topbar)
        bannerView = findViewById(R.id.banner_view)
        nicknameTv = findViewById(R.id.name_tv)
        sexAgeView = findViewById<View?>(R.id.sex_age_tv) as SexAgeView?
        astroTv = findViewById(R.id.astro_tv)
        idUserTv = findViewById(R.id.id_user)
        userLayout = findViewById(R.id.layout_user)
        cityTv = findViewById(R.id.city_user)
        statureTv = findViewById(R.id.stature_user)
        weightTv = findViewById(R.id.weight_user)
        occupationTv = findViewById(R.id.occupation_user)
        signTv = findViewById(R.id.sign_user)
        hobbyLayout = findViewById(R.id.hobby_layout)
        hobbyTv = findViewById(R.id.hobby_user)
        connectRateTv = findViewById(R.id.connect_rate)
        favourableRateTv = findViewById(R.id.favourable_rate)
        priceTv = findViewById(R.id.price)
        viewStatusLayout = findViewById(R.id.view_state_layout)
        mCommitBtn = findViewById(R.id.start_living)
        mTagLayout = findViewById(R.id.tag_layout)      //标签栏




        tagLayoutView = findViewById<TagLayoutView>(R.id.tags_layout_view)
        mSkillLayoutAdapter = SkillTagLayoutAdapter(this)
        tagLayoutView.setAdapter(mSkillLayoutAdapter)


        scrollView = findViewById<View?>(R.id.scroll_view) as ObservableScrollView?
        stateTv = findViewById(R.id.state_tv)
        // 滚过轮播图后顶栏变为不透明，回到顶部后恢复透明
        scrollView?.setOnScollChangedListener(object : ObservableScrollView.OnScollChangedListener {
            override fun onScrolled(scrollView: ObservableScrollView, x: Int, y: Int, oldx: Int, oldy: Int) {
                // The threshold is the banner height. Before layout it is 0, so any downward
                // scroll turns the bar opaque. topBarTransparent makes the colour and icons change
                // only when crossing the threshold, not on every scroll event.
                if ((scrollView.scrollY) > (bannerView?.height ?: 0)) {
                    if (topBarTransparent) {
                        topBarView?.setBackgroundColor(Color.parseColor("#ffffffff"))
                        topBarView?.leftButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_back_dark, 0, 0, 0)
                        topBarView?.rightImageButton?.setImageResource(R.drawable.jubao_dark)
                        topBarTransparent = false
                    }
                }else {
                    if (!topBarTransparent) {
                        topBarView?.setBackgroundColor(Color.parseColor("#00000000"))
                        topBarView?.leftButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_back_light, 0, 0, 0)
                        topBarView?.rightImageButton?.setImageResource(R.drawable.jubao_light)
                        topBarTransparent = true
                    }
                }
            }
        })


        // The initial look is transparent with light icons, matching topBarTransparent = true.
        topBarView?.setBackgroundColor(Color.parseColor("#00000000"))
        topBarView?.rightImageButton?.visibility = View.VISIBLE
        topBarView?.leftButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_back_light, 0, 0, 0)
        topBarView?.rightImageButton?.setImageResource(R.drawable.jubao_light)
        topBarView?.rightImageButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UserUtils.isLoggedIn().not()) {
                    ActivityJumpUtils.jumpLoginActivity(this@P2PInfoActivity)
                    return
                }
                // Reporting uses authorId from the intent, so it works before the profile has
                // loaded, but it needs a login.
                val dialog = ReportDialog(this@P2PInfoActivity, authorId)
                dialog.setChatType(P2PVideoHTTPManager.getChatTypeValue())
                dialog.show()
            }
        })
        viewStatusLayout?.setmViewStateLayoutCallBack(object : ViewStatusLayout.ViewStateLayoutCallBack {
            override fun onRetry() {
                loadData()
            }
        })
    }

    private fun showLoadingState() {
        // While loading, the content and banner are hidden, so dark icons are used.
        // showContentState switches back to light ones.
        topBarView?.leftButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_back_dark, 0, 0, 0)
        topBarView?.rightImageButton?.setImageResource(R.drawable.jubao_dark)
        viewStatusLayout?.showLoading()
        mContentView?.visibility = View.GONE
        // The commit button is hidden in loading and error states and is shown again only by
        // bindInfoViews.
        mCommitBtn?.visibility = View.GONE
    }

    private fun showContentState() {
        viewStatusLayout?.hide()
        mContentView?.visibility = View.VISIBLE
        topBarView?.leftButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_back_light, 0, 0, 0)
        topBarView?.rightImageButton?.setImageResource(R.drawable.jubao_light)
    }

    private fun showErrorState() {
        viewStatusLayout?.showError()
        mContentView?.visibility = View.GONE
        mCommitBtn?.visibility = View.GONE
    }

    /**
     * 去充值
     */
    private fun goToPayment() {
        EventAgentWrapper.onEvent(this, "payment_btn_click")
        ActivityJumpHelper.openPaymentActivity(this)
    }

    private fun showLoadingDialog() {
        // One dialog is created lazily and reused for every invite.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.setLoadingText(StringUtils.getString(R.string.finish_loading))
        }
        loadingDialog?.show()
    }

    private fun hideLoadingDialog() {
        if (loadingDialog != null) {
            // Dismisses only a showing dialog, so calling this when nothing is shown does nothing.
            if (loadingDialog?.isShowing!!) {
                loadingDialog?.dismiss()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(b: VideoEndVideoEventBean?) {
        // 回调 订单评论（邀请记录）
        if (b!=null && !b.invitedId.isNullOrBlank()) {
            // The delay is posted through mCommitBtn, so the form opens on the main thread after
            // 300 ms. If mCommitBtn is null or the profile has no choice_tags, no form is shown.
            mCommitBtn?.postDelayed({
                if (infoBean?.choice_tags != null) {
                    commentView = CommentView(this@P2PInfoActivity)
                    commentView?.setInviteId(b.invitedId)
                    commentView?.setTags(infoBean?.choice_tags!!)
                    commentView?.show()
                }
            }, 300)

        }
    }


    companion object {
        /**
         * Same key is written by start() and read in onCreate.
         */
        private val authorIdKey = "authorid"
        fun getAuthorIdKey(): String {
            return authorIdKey
        }

        fun start(activity: Activity, authorid: String) {
            var intent = Intent(activity, P2PInfoActivity::class.java)
            intent.putExtra(getAuthorIdKey(), authorid)
            activity.startActivity(intent)
        }
    }

}
