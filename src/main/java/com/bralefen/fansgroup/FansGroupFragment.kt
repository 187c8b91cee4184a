/*
 * Hosts a fan-group screen for one anchor: a summary card, a four-page tabbed pager, and a bottom
 * bar shown only to logged-in members viewing someone else's group. onAttach builds the
 * personal-group use case from the injected service. onViewCreated wires the views and calls
 * refreshPageData, which fetches the group info and fills the card, pages and bottom bar. Child
 * pages, payment and join callbacks, and EventBus messages feed back into that refresh or patch
 * the card directly. The private views switch between a full-page loader, an overlay loader, an
 * error page and content, with contentReady picking which loader or failure view applies.
 */
package com.bralefen.fansgroup

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.base.FansGroupBaseFragment
import com.bralefen.fansgroup.base.FansGroupFragmentInterface
import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.fansgroup.beanv2.ClubCardData
import com.bralefen.fansgroup.beanv2.FansGroupEventBean
import com.bralefen.fansgroup.castle.FansGroupCastleFragment
import com.bralefen.fansgroup.charge.FansGroupRechargeCallback
import com.bralefen.fansgroup.charge.JoinClubCallback
import com.bralefen.fansgroup.member.Contract
import com.bralefen.fansgroup.member.MemberFragment
import com.bralefen.fansgroup.mine.FansGroupOfMineFragment
import com.bralefen.fansgroup.mygroup.GetPersonalFansGroupParams
import com.bralefen.fansgroup.mygroup.GetPersonalFansGroupUseCase
import com.bralefen.fansgroup.mygroup.PersonalFansGroupInfo
import com.bralefen.fansgroup.target.FansGroupOfTargetContract
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.fansgroup.tasks.TaskCompleteCallback
import com.bralefen.fansgroup.view.FansGroupBottomViewV2
import com.bralefen.imchat.utils.ImChatUitl
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.manager.EventBusManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.views.common.BlackBGViewLoading
import com.bralefen.views.common.ViewError
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the callback interfaces its child pages and payment or join flows call back into, so
 * each of them can trigger a reload or a view change here.
 */
open class FansGroupFragment : BaseFragment(), FansGroupFragmentInterface, FansGroupRechargeCallback, JoinClubCallback,
    Contract.GroupFragmentMembertInterface, FansGroupOfTargetContract.GroupFragmentTargetListener, TaskCompleteCallback {

    companion object {

        /**
         * Page positions in the list createFragments returns; the member and castle pages sit at 2
         * and 3 without constants.
         */
        const val TAB_TARGET = 0
        const val TAB_MINE = 1

        const val KEY_SELECTED_INDEX = "key_selected_index"
        const val KEY_ANCHOR_ID = "key_anchor_id"
        const val KEY_SHOW_SHOULDER = "KEY_SHOW_SHOULDER"
        const val KEY_SHOW_GROUP_OF_MINE = "key_show_group_of_mine"
        const val TAG = "FansGroupFragment"
        const val DEFAULT_SELECTED_INDEX = TAB_MINE
        const val DEFAULT_SHOW_GROUP_OF_MINE = 1
        const val DEFAULT_SHOW_SHOULDER = 0
        const val NO_SELECTION = 1

        /**
         * Packs the options into arguments, which onCreate reads back, so they survive the
         * fragment being recreated; index defaults to the mine page.
         */
        fun newInstance(anchorId: String, index: Int = DEFAULT_SELECTED_INDEX, showGroupOfMine: Boolean = true, showShoulder: Boolean = false): FansGroupFragment {
            val fragment = FansGroupFragment()
            val args = Bundle()
            args.putString(KEY_ANCHOR_ID, anchorId)
            args.putInt(KEY_SELECTED_INDEX, index)
            args.putBoolean("key_show_group_of_mine", showGroupOfMine)
            args.putBoolean(KEY_SHOW_SHOULDER, showShoulder)
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    var selectedIndex = DEFAULT_SELECTED_INDEX
    var anchorId = ""
    var groupId = ""
    var cardView: FansGroupCardView? = null
    var bottomView: FansGroupBottomViewV2? = null
    /**
     * Read once when the fragment object is built; the bottom-bar check later reads the current
     * uid again instead.
     */
    var uid = UserUtilsLite.getUid()

    private var loadingView: View? = null
    private var errorView: View? = null
    private var blackBgLoadingView: View? = null
    private var contentContainer: View? = null

    var fragments: List<BaseFragment> = emptyList()

    /**
     * Becomes true after the first successful load and is never reset; it decides between overlay
     * and full-page loading, and between a toast and the error page on failure.
     */
    private var contentReady = false
    private var showShoulder = false

    var cardService: GetService<GetPersonalFansGroupParams, ClubCardData>? = null

    var personalFansGroupUseCase: GetPersonalFansGroupUseCase? = null

    var personalFansGroupInfo: PersonalFansGroupInfo? = null
    var bottomContainer: View? = null
    var showGroupOfMine = true

    /**
     * injectService runs before super.onAttach and must leave cardService set, since the !! below
     * throws if it is still null.
     */
    override fun onAttach(context: Context?) {
        InjectHelper.injectService(this)
        super.onAttach(context)
        personalFansGroupUseCase = GetPersonalFansGroupUseCase(cardService!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            selectedIndex = it.getInt(KEY_SELECTED_INDEX, DEFAULT_SELECTED_INDEX)
            anchorId = it.getString(KEY_ANCHOR_ID)
            showGroupOfMine = it.getBoolean("key_show_group_of_mine", true)
            showShoulder = it.getBoolean(KEY_SHOW_SHOULDER, false)
        }
        // The isRegistered guard keeps a second onCreate from registering twice, which greenrobot
        // EventBus rejects with an exception; onDestroy unregisters.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fans_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewPager = view.findViewById(R.id.viewpager)
        viewPager.addOnPageChangeListener(pageChangeListener)

        tabLayout = view.findViewById(R.id.tabs)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Reaches the tab's TextView through TabLayout's internal layout: first child is
                // the strip, its child at the tab position is the tab view, and that view's second
                // child is the label.
                val llTals = tabLayout.getChildAt(0) as LinearLayout//找到tabLayout的ll_tab
                val llTals_tab1 = llTals.getChildAt(tab.position) as LinearLayout//取得ll_tab里面当前tab的parentView，是一个LinearLayout，我把它叫做ll_tab_1
                val linText = llTals_tab1.getChildAt(1) as TextView  //取得ll_tab_1的第二个元素，TextView
                linText.setTextSize(16f)//设置大小
                // Style 0 clears the selected appearance that onTabSelected applies; both states
                // keep size 16.
                linText.setTextAppearance(activity, 0) //赋予样式
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Also moves the pager, so tapping a tab and swiping stay in sync.
                viewPager.currentItem = tab.position
                val llTals = tabLayout.getChildAt(0) as LinearLayout//找到tabLayout的ll_tab
                val llTals_tab1 = llTals.getChildAt(tab.position) as LinearLayout//取得ll_tab里面当前tab的parentView，是一个LinearLayout，我把它叫做ll_tab_1
                val linText = llTals_tab1.getChildAt(1) as TextView  //取得ll_tab_1的第二个元素，TextView
                linText.setTextSize(16f)//设置大小
                linText.setTextAppearance(activity, R.style.TabLayoutTextStyle) //赋予样式
            }
        })

        bottomView = view.findViewById<FansGroupBottomViewV2>(R.id.fans_group_bottom_view_v2)
        bottomContainer = view.findViewById(R.id.bottom_container)

        cardView = view.findViewById<FansGroupCardView>(R.id.fans_group_card)

        val loadingViewThis = view.findViewById<View>(R.id.loading_view)

        loadingViewThis.setBackgroundColor(Color.WHITE)
        this.loadingView = loadingViewThis

        val blackBgLoadingViewThis = view.findViewById<BlackBGViewLoading>(R.id.blac_bg_load)
        // Clickable so the overlay loader catches taps instead of passing them to the content
        // beneath it.
        blackBgLoadingViewThis.isClickable = true
        this.blackBgLoadingView = blackBgLoadingViewThis

        val errorViewThis = view.findViewById<ViewError>(R.id.error_view)
        errorViewThis.refresh_btn.setOnClickListener {
            refreshPageData()
        }
        this.errorView = errorViewThis

        contentContainer = view.findViewById(R.id.container)
        //获取页面数据
        refreshPageData()

        val appbar = view.findViewById<View>(R.id.appbar)

        if (showShoulder) {
            appbar.setBackgroundColor(Color.TRANSPARENT)
        } else {
            appbar.setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Defaults give a full reload: loader shown, pages rebuilt, with pageIndex only used when tabs
     * are kept.
     */
    private fun refreshPageData(showLoading: Boolean = true, resetTabs: Boolean = true, pageIndex: Int = TAB_TARGET) {
        if (showLoading) {
            updateLoadingState()
        }

        personalFansGroupUseCase?.invoke(GetPersonalFansGroupParams(anchorId, uid)) { result ->
            result.either({
                // On failure with no activity the result is dropped; otherwise the error page only
                // shows if nothing was ever loaded, while loaded content stays visible and a toast
                // reports the failure.
                val attachedActivity = activity ?: return@either
                if (!contentReady) {
                    showErrorView()
                } else {
                    showContentView()
                    ToastUtils.showToast(attachedActivity, "加载数据失败，请稍后重试", false)
                }
            }, { data ->
                if (host == null) {
                    return@either
                }
                personalFansGroupInfo = data
                groupId = data.groupId

                // Rebuilding creates new page fragments with the fresh balance, level and join
                // status; otherwise existing FansGroupBaseFragment pages reload in place, and
                // pages of other types are not refreshed.
                if (resetTabs) {
                    setupAdapter(viewPager)
                    tabLayout.setupWithViewPager(viewPager)
                } else {
                    fragments.asSequence().filterIsInstance<FansGroupBaseFragment>().forEach {
                        it.reload(pageIndex)
                    }
                }

                cardView?.bindData(
                    data.cardClass,
                    uid
                )

                val equals = TextUtils.equals(anchorId, UserUtilsLite.getUid())
                // The bar appears only for a logged-in viewer with nonzero joinedStatus who is not
                // the anchor; the pager then gets a 60dp bottom margin, converted to pixels, so
                // its last rows stay above the bar.
                if (UserUtilsLite.isLogin() && data!!.joinedStatus != 0 && !equals) {
                    bottomContainer?.visibility = View.VISIBLE
                    bottomView?.bindData(data)
                    val layoutParams = viewPager.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.bottomMargin = ImChatUitl.dip2px(60f)
                } else {
                    val layoutParams = viewPager.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.bottomMargin = 0
                    bottomContainer?.visibility = View.GONE
                }
                contentReady = true
                showContentView()
            })
        }
    }

    /**
     * With content loaded, the black overlay loader sits on top of it; on first load the whole
     * container is hidden behind the white full-page loader. Either way the error page is hidden.
     */
    private fun updateLoadingState() {
        // 已有内容时在内容上显示加载，否则显示整页加载
        if (contentReady) {
            blackBgLoadingView?.visibility = View.VISIBLE
            loadingView?.visibility = View.GONE
            contentContainer?.visibility = View.VISIBLE
        } else {
            blackBgLoadingView?.visibility = View.GONE
            loadingView?.visibility = View.VISIBLE
            contentContainer?.visibility = View.GONE
        }
        errorView?.visibility = View.GONE
    }

    private fun showContentView() {
        loadingView?.visibility = View.GONE
        blackBgLoadingView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        contentContainer?.visibility = View.VISIBLE
    }

    private fun showErrorView() {
        loadingView?.visibility = View.GONE
        blackBgLoadingView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
        contentContainer?.visibility = View.GONE
    }

    override fun onVisible() {
    }

    override fun onTargetUpdated() {
        // Jumps to the mine page without a swipe animation.
        viewPager.setCurrentItem(TAB_MINE, false)
    }

    var flag = false

    private fun setupAdapter(viewPager: ViewPager) {
        // Falls back to level 1 when the card or its class is missing.
        val groupLevel = personalFansGroupInfo?.cardClass?.groupLevel ?: 1
        fragments = createFragments(anchorId, groupId, groupLevel)
        // The adapter is created once; later calls swap the page list into it instead of replacing
        // it, keeping the pager attached to the same adapter.
        if (null == viewPager.adapter) {
            viewPager.adapter = FansGroupFragmentAdapter(fragments, childFragmentManager)
            // A limit of 3 keeps all four pages alive around any current page, so moving between
            // tabs does not recreate them.
            viewPager.setOffscreenPageLimit(3)
        } else {
            (viewPager.adapter as? FansGroupFragmentAdapter)?.updateFragments(fragments)
        }
        // Restores the saved page only if it exists: with four pages an index of 0 to 3 is
        // applied, and anything larger leaves the pager where it is.
        if (selectedIndex < (viewPager.adapter?.count ?: 0)) {
            viewPager.setCurrentItem(selectedIndex, false)
        }
    }

    /**
     * Open so a subclass can supply its own pages; list order must match TAB_TARGET and TAB_MINE.
     * Balance and joinedStatus fall back to 0 when no info is loaded yet.
     */
    open fun createFragments(anchorId: String, groupId: String, groupLevel: Int): List<BaseFragment> {
        return arrayOf<BaseFragment>(
            FansGroupTargetFragment.newInstance(anchorId),
            FansGroupOfMineFragment.newInstance(personalFansGroupInfo?.balance
                    ?: 0, groupLevel, showGroupOfMine),
            MemberFragment.newInstance(anchorId, groupId, personalFansGroupInfo?.joinedStatus
                    ?: 0),
            FansGroupCastleFragment.newInstance()
        ).toList()
    }

    override fun onRechargeSuccess(joinClubBean: JoinClubBean) {
        refreshPageData()
    }

    override fun onJoinSuccess(joinClubBean: JoinClubBean?) {
        refreshPageData()
    }

    override fun onJoinFailed() {
        refreshPageData()
    }

    /**
     * The flag is ignored; the loader type depends only on contentReady.
     */
    override fun showLoading(isLoading: Boolean?) {
        updateLoadingState()
    }

    override fun hideLoading() {
        showContentView()
    }

    override fun refreshData(refresh: Boolean?) {
        refreshPageData()
    }

    /**
     * A finished task reloads quietly: no loader, tabs kept, and each base page reloads with index
     * 1, the TAB_MINE position.
     */
    override fun onComplete(refresh: Boolean) {
        if (refresh) {
            refreshPageData(false, resetTabs = false, pageIndex = 1)
        }
    }

    /**
     * 粉丝团信息更改消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: FansGroupEventBean?) {
        LivingLog.e(TAG, "##onEventMainThread##FansGroupEventBean=$bean")
        // Null events and types other than 1 and 2 are ignored.
        if (null == bean) {
            return
        }
        when (bean.type) {
            1 -> {
                //粉丝团名称更改
                cardView?.updateClubName(bean.mClubInfo.club_name)
                //底部粉丝团名称更新
                bottomView?.setLevelText(bean.mClubInfo.club_name)
            }
            2 -> {
                //粉丝团公告更改
                cardView?.updateNotice(bean.mClubInfo.club_description)
            }
        }
    }

    override fun onRechargeFailed(failure: Failure) {
    }

    private val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        // Writing the position into arguments makes a recreated fragment reopen on this page,
        // since onCreate reads KEY_SELECTED_INDEX from there.
        override fun onPageSelected(position: Int) {
            selectedIndex = position
            arguments?.putInt(KEY_SELECTED_INDEX, selectedIndex)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }
    }

    /**
     * Called back from the member page; it only lowers the card's fan count locally and does not
     * refetch.
     */
    override fun refresh() {
        cardView?.decrementFansCount()
    }

    override fun onDestroy() {
        // Matches the guarded registration in onCreate.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
