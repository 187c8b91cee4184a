/*
 * Shows a dialog-style screen announcing an anchor level-up, filled from a PushAnchorLevelUpBean
 * read from the "data" intent extra. onCreate finds the views and calls bindLevelInfo, and
 * onNewIntent calls it again with the new extra, so binding must be repeatable. bindLevelInfo sets
 * text, picks margins and sizes by the current orientation, shows or hides the stages icon, and
 * appends one privilege view to levelLayout. That view is either a plain row of up to three
 * inflated items or a three-column RecyclerView driven by PrivilegeAdapter.
 */
package com.bralefen.main.anchorlevel

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.push.bean.Privilege
import com.bralefen.push.bean.PushAnchorLevelUpBean
import com.bralefen.utils.DisplayUtils

class LiveAnchorLevelUpDialogActivity : BaseFragmentActivity() {
    private var levelLayout: LinearLayout? = null
    private var levelTextView: TextView? = null
    private var levelView: TextView? = null
    private var privilegeTextView: TextView? = null
    var mRootView: View? = null
    private var stagesIconView: SimpleDraweeView? = null
    private var closeView: ImageView? = null

    /**
     * Feeds the grid used when there are more than three privileges; setPrivileges supplies both
     * the list and the orientation that new holders size their icons by.
     */
    class PrivilegeAdapter : RecyclerView.Adapter<PrivilegeAdapter.ViewHolder>() {
        private var privileges: List<Privilege>? = null

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindPrivilege(privileges?.get(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_privilege, parent, false)
            // The holder takes the adapter's orientation flag at creation and sizes its icon only
            // then; binding a holder later never resizes it.
            return ViewHolder(view, isLandscape)
        }

        private var isLandscape = false

        fun setPrivileges(privileges: List<Privilege>?, isLandscape: Boolean) {
            this.privileges = privileges
            this.isLandscape = isLandscape
            // Redraws the whole grid, since the list reference is simply replaced.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // A null list counts as zero rows, so an adapter whose setPrivileges was never called
            // shows nothing.
            return if (privileges == null) 0 else privileges?.size ?: 0
        }

        /**
         * Sizes the icon once, in init, as a square: both sides use the same string resource, the
         * land one in landscape and the vertical one in portrait. The string is parsed with
         * toFloat as a dp value, so a non-numeric string throws NumberFormatException.
         */
        class ViewHolder(itemView: View, var isLandscape: Boolean) :
            RecyclerView.ViewHolder(itemView) {
            private val iconView: SimpleDraweeView?
            private val nameView: TextView?

            init {
                iconView = itemView.findViewById<View>(R.id.iv_privilege_icon) as SimpleDraweeView?
                nameView = itemView.findViewById(R.id.tv_privilege_name)
                val param = iconView?.layoutParams
                val resources = itemView.context?.resources
                if (param != null && resources != null) {
                    param.width =
                        if (this.isLandscape) DisplayUtils.dip2px(
                            resources.getString(R.string.privilege_icon_land_width)?.toFloat() ?: 0f
                        ) else DisplayUtils.dip2px(resources.getString(R.string.privilege_icon_vertical_width).toFloat())
                    param.height =
                        if (this.isLandscape) DisplayUtils.dip2px(
                            resources.getString(R.string.privilege_icon_land_width)?.toFloat() ?: 0f
                        ) else DisplayUtils.dip2px(resources.getString(R.string.privilege_icon_vertical_width).toFloat())
                }
            }

            fun bindPrivilege(privilege: Privilege?) {
                nameView?.text = privilege?.name
                // A null privilege leaves the name empty and passes a null address to the loader.
                FrescoImageLoader.getInstance().loadImage(iconView, privilege?.icon)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityAgent.a("com.bralefen.main.anchorlevel.LiveAnchorLevelUpDialogActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_anchor_level_up_dialog)
        // Touching outside the dialog window does not close it; the close icon set up below is the
        // explicit way out.
        setFinishOnTouchOutside(false)
        val levelUpBean = intent.getParcelableExtra<PushAnchorLevelUpBean>("data")
        levelLayout = findViewById(R.id.level_layout)
        levelTextView = findViewById(R.id.tv_level_text)
        levelView = findViewById(R.id.tv_level)
        privilegeTextView = findViewById(R.id.tv_privilege_text)
        stagesIconView = findViewById(R.id.iv_stages_icon)
        closeView = findViewById(R.id.iv_close)
        closeView?.setOnClickListener { finish() }
        bindLevelInfo(levelUpBean)
        ActivityAgent.a("com.bralefen.main.anchorlevel.LiveAnchorLevelUpDialogActivity", "onCreate", false)
    }

    /**
     * Runs on each delivery of a bean, so every layout param it touches is set in both branches
     * rather than left from the last bind. isLandscape is read fresh from the current
     * configuration, so a rebind after rotation uses the new sizes.
     */
    fun bindLevelInfo(levelInfo: PushAnchorLevelUpBean) {
        var isLandscape =
            resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        levelTextView?.text = levelInfo.level_text
        levelView?.text = levelInfo.level
        privilegeTextView?.text = levelInfo.privilege_text
        (closeView?.layoutParams as RelativeLayout.LayoutParams).topMargin =
            if (isLandscape) DisplayUtils.dip2px(10f) else DisplayUtils.dip2px(20f)
        privilegeTextView?.layoutParams?.let {
            (it as LinearLayout.LayoutParams).topMargin =
                if (isLandscape) DisplayUtils.dip2px(10f) else DisplayUtils.dip2px(20f)
            it.bottomMargin =
                if (isLandscape) DisplayUtils.dip2px(5f) else DisplayUtils.dip2px(10f)
        }
        // A new params object replaces the level text's old one on each bind, so any margin other
        // than the top one is reset to zero.
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (!TextUtils.isEmpty(levelInfo.stages_icon)) {
            stagesIconView?.visibility = View.VISIBLE
            FrescoImageLoader.getInstance().loadImage(stagesIconView, levelInfo.stages_icon)
            stagesIconView?.layoutParams?.let {
                (it as RelativeLayout.LayoutParams).width =
                    if (isLandscape) DisplayUtils.dip2px(120f) else DisplayUtils.dip2px(150f)
                it.height =
                    if (isLandscape) DisplayUtils.dip2px(120f) else DisplayUtils.dip2px(150f)
                // The negative bottom margin is half the icon size (60 of 120dp, 75 of 150dp), so
                // the icon hangs half outside its box and overlaps what sits below it.
                it.bottomMargin =
                    -(if (isLandscape) DisplayUtils.dip2px(60f) else DisplayUtils.dip2px(75f))
            }
            layoutParams.topMargin =
                if (isLandscape) DisplayUtils.dip2px(50f) else DisplayUtils.dip2px(75f)
            levelTextView?.layoutParams = layoutParams
        } else {
            // With no stages icon, the level text needs only a small top margin (15 or 30dp) in
            // place of the 50 or 75dp that clears the icon.
            stagesIconView?.visibility = View.GONE
            layoutParams.topMargin =
                if (isLandscape) DisplayUtils.dip2px(15f) else DisplayUtils.dip2px(30f)
            levelTextView?.layoutParams = layoutParams
        }
        // Drop the privilege view added by a previous bind
        if (levelLayout?.childCount == 4) {
            // Relies on levelLayout holding three fixed children, with the privilege view always
            // appended as the fourth at index 3; if the last bind added none, the count stays at
            // three and nothing is removed.
            levelLayout?.removeViewAt(3)
        }
        val privileges = levelInfo.privilege
        if (privileges != null && privileges.size > 0) {
            val bottomView: View
            // Up to three privileges go in one row of a new LinearLayout, which is horizontal by
            // default; four or more go in a scrolling grid, e.g. seven privileges fill three rows
            // of three.
            if (privileges.size <= 3) {
                bottomView = LinearLayout(this)
                bottomView.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                for (privilege in privileges) {
                    // Inflating with a null parent ignores the item root's own layout attributes,
                    // so the row gives each item default wrap-content params on addView.
                    val subView = LayoutInflater.from(this).inflate(R.layout.item_privilege, null)
                    val tvName = subView.findViewById<TextView>(R.id.tv_privilege_name)
                    tvName.text = privilege.name
                    // The same square icon sizing as the adapter's holders, so both layouts show
                    // icons at one size.
                    val icon = subView.findViewById<View>(R.id.iv_privilege_icon) as SimpleDraweeView?
                    icon?.layoutParams?.let {
                        it.width =
                            if (isLandscape) DisplayUtils.dip2px(
                                resources.getString(R.string.privilege_icon_land_width).toFloat()
                            ) else DisplayUtils.dip2px(resources.getString(R.string.privilege_icon_vertical_width).toFloat())
                        it.height =
                            if (isLandscape) DisplayUtils.dip2px(
                                resources.getString(R.string.privilege_icon_land_width).toFloat()
                            ) else DisplayUtils.dip2px(resources.getString(R.string.privilege_icon_vertical_width).toFloat())
                    }
                    FrescoImageLoader.getInstance().loadImage(icon, privilege.icon)
                    bottomView.addView(subView)
                }
            } else {
                // The grid's height is fixed at 90dp in landscape and 180dp in portrait, and rows
                // beyond that scroll.
                val privilegeView: View = LayoutInflater.from(this)
                    .inflate(R.layout.rv_with_scrollbar, null)
                (privilegeView.findViewById<View>(R.id.rv) as RecyclerView).layoutParams.height =
                    if (isLandscape) DisplayUtils.dip2px(90f) else DisplayUtils.dip2px(180f)
                val recyclerView =
                    privilegeView.findViewById<View>(R.id.rv) as RecyclerView
                var gridLayoutManager = GridLayoutManager(this, 3)
                recyclerView.layoutManager = gridLayoutManager
                val adapter = PrivilegeAdapter()
                recyclerView.adapter = adapter
                // Passes levelInfo.privilege, which is the same list as the local privileges
                // checked above.
                adapter.setPrivileges(levelInfo.privilege, isLandscape)
                bottomView = privilegeView
            }
            // These padding values are raw pixels and do not go through dip2px like the margins
            // above.
            bottomView.setPadding(0, 0, 0, if (isLandscape) 10 else 30)
            // Appended last so it lands at index 3, where the next bind looks for it.
            levelLayout?.addView(bottomView)
        }
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Builds the map on first use, then returns a stored view or falls back to findViewById and
     * stores the result. A null result is stored too, but the null check sends the next call back
     * to findViewById.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * After clearing, every lookup goes back to findViewById once before it is cached again.
     */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Rebinds the open dialog with the new bean in place of starting a new screen; the activity's
     * intent property still returns the first intent, since setIntent is not called.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val levelUpBean = intent.getParcelableExtra<PushAnchorLevelUpBean>("data")
            bindLevelInfo(levelUpBean)
        }
    }

    /**
     * Each of these lifecycle overrides calls ActivityAgent.a with the class and method name,
     * passing true before the super call and false after it.
     */
    override fun onRestart() {
        ActivityAgent.a("com.bralefen.main.anchorlevel.LiveAnchorLevelUpDialogActivity", "onRestart", true)
        super.onRestart()
        ActivityAgent.a("com.bralefen.main.anchorlevel.LiveAnchorLevelUpDialogActivity", "onRestart", false)
    }

    override fun onResume() {
        ActivityAgent.a("com.bralefen.main.anchorlevel.LiveAnchorLevelUpDialogActivity", "onResume", true)
        super.onResume()
        ActivityAgent.a("com.bralefen.main.anchorlevel.LiveAnchorLevelUpDialogActivity", "onResume", false)
    }

    override fun onStart() {
        ActivityAgent.a("com.bralefen.main.anchorlevel.LiveAnchorLevelUpDialogActivity", "onStart", true)
        super.onStart()
        ActivityAgent.a("com.bralefen.main.anchorlevel.LiveAnchorLevelUpDialogActivity", "onStart", false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.a("com.bralefen.main.anchorlevel.LiveAnchorLevelUpDialogActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }
}
