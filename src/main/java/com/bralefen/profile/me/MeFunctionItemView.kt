/*
 * A row that inflates its own layout, styles the title and icon from XML attributes, and can
 * splice in an extra layout named by an attribute. The title view is public, so callers can change
 * it directly. setTitle and setIconResource update the row later, and findCachedView memoizes
 * child lookups until clearViewCache runs.
 */
package com.bralefen.profile.me

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R

class MeFunctionItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var viewCache: HashMap<Int, View?>? = null
    private val childIndex = 2
    var titleView: TextView? = null

    init {
        val inflater = LayoutInflater.from(context)

        inflater.inflate(R.layout.lB, this, true)
        titleView = findViewById(R.id.nZ)
        val iconView: ImageView = findViewById(R.id.nY)

        val ta = context.obtainStyledAttributes(attrs, R.styleable.ws, defStyleAttr, 0)
        try {
            val title = ta.getText(2)
            titleView?.text = title
            // A color or size of 0 counts as unset and leaves the layout's own value in place;
            // getDimension returns pixels, hence COMPLEX_UNIT_PX.
            val titleColor = ta.getColor(3, 0)
            val titleSize = ta.getDimension(4, 0f)
            if (titleSize != 0f) {
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
            }
            if (titleColor != 0) {
                titleView?.setTextColor(titleColor)
            }
            val iconId = ta.getResourceId(1, 0)
            if (iconId != 0) {
                iconView.setImageResource(iconId)
            }

            val customViewId = ta.getResourceId(0, 0)
            if (customViewId != 0) {
                // Inflated with attachToRoot false so it gets layout params from this parent
                // without being attached, then inserted at child index 2. If the layout has fewer
                // than two children, addView throws, the catch block discards the exception, and
                // the custom view is left out.
                val customView = inflater.inflate(customViewId, this,
                        false)
                addView(customView, childIndex)
            }
        } catch (e: Exception) {

        } finally {
            ta.recycle()
        }
    }

    fun setIconResource(resId: Int) {
        (findViewById(R.id.nY) as ImageView).setImageResource(resId)
    }

    fun setTitle(title: String?) {
        titleView?.text = title
    }

    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = this.findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
