/*
 * A vertical button that inflates a layout and fills its icon, title, badge text and dot from XML
 * attributes, then later switches between a numeric badge and a plain dot. Subclasses choose the
 * layout through layoutId, which the init block reads, so an override must not depend on subclass
 * state. findCachedView memoizes child lookups until clearViewCache empties the map.
 */
package com.bralefen.profile.me

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.utils.DisplayUtils

open class MeBtnView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var titleView: TextView? = null
    private var iconView: ImageView? = null
    private var badgeView: TextView? = null
    private var dotView: View? = null

    protected open val layoutId: Int
        get() = R.layout.lz

    private var viewCache: HashMap<Int, View?>? = null

    companion object {
        @JvmStatic
        val badgeType: Int = 1
        @JvmStatic
        val dotType: Int = 2
    }

    init {
        // Attribute indexes 3, 2, 1 and 0 supply the icon, title, badge text and dot flag. Any
        // exception while applying them is swallowed, so the remaining steps are skipped, and the
        // TypedArray is recycled in finally either way.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.wn, defStyleAttr, 0)
        try {
            val iconId = ta.getResourceId(3, 0)
            val title = ta.getString(2)
            orientation = VERTICAL
            setBackgroundColor(0xff0000)
            LayoutInflater.from(context).inflate(layoutId, this, true)
            iconView = findViewById(R.id.fl)
            if (iconId != 0) {
                iconView?.setImageResource(iconId)
            }
            titleView = findViewById(R.id.fN)
            titleView?.setText(title)
            val badgeTxt = ta.getString(1)
            badgeView = findViewById(R.id.fd)
            // The badge is made visible only when text is given; otherwise it keeps the visibility
            // the layout gave it.
            if (badgeTxt != null) {
                badgeView?.setText(badgeTxt)
                badgeView?.setVisibility(View.VISIBLE)
            }
            dotView = findViewById(R.id.fc)
            val showDot = ta.getBoolean(0, false)
            if (showDot) {
                dotView?.setVisibility(View.VISIBLE)
            }
        } catch (e: Exception) {
        } finally {
            ta.recycle()
        }
    }

    open fun findCachedView(resId:Int):View?{
        //实现控件缓存的功能，避免多次findViewById
        if (viewCache == null){
            viewCache = hashMapOf<Int, View?>()
        }
        // A stored null reads the same as a missing entry, so an id that found no view is looked
        // up again on every call.
        var view = viewCache?.get(resId)
        if (view == null){
            view = this.findViewById<View>(resId)
            viewCache?.put(resId, view)
        }
        return view
    }

    open fun clearViewCache(){
        viewCache?.clear()
    }

    /**
     * The parameter shadows the companion constant, hence the qualified MeBtnView.badgeType;
     * dotType is not shadowed. For the badge, a count of zero or below changes nothing.
     */
    fun updateBadge(badgeType: Int, badgeCount: Int) {
        if(badgeType == MeBtnView.badgeType){
            if(badgeCount > 0){
                dotView?.setVisibility(View.INVISIBLE)
                badgeView?.setVisibility(View.VISIBLE)
                badgeView?.setText(formatCount(badgeCount))
                // A count of 7 gives 13dp and 42 gives 20dp, while 150, shown as 99+, falls
                // through to 26dp.
                var width = 26
                if(1 <= badgeCount && 9 >= badgeCount){
                    width = 13
                }else if(10 <= badgeCount && 99 >= badgeCount){
                    width = 20
                }
                badgeView?.layoutParams?.width = DisplayUtils.dip2px(width.toFloat())
            }
        }else if(badgeType == dotType){
            dotView?.setVisibility(View.VISIBLE)
            badgeView?.setVisibility(View.INVISIBLE)
        }
    }

    private fun formatCount(count: Int):String{
        var str = ""
        // Negative counts yield an empty string, though updateBadge only passes counts above zero.
        if(count in 0..99){
            str = count.toString()
        }else if(count > 99){
            str = "99+"
        }
        return str
    }

    fun hideBadge(badgeType: Int) {
        if(badgeType == MeBtnView.badgeType){
            badgeView?.setVisibility(View.INVISIBLE)
        }else if(badgeType == dotType){
            dotView?.setVisibility(View.INVISIBLE)
        }
    }

}
