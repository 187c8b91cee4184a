package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.views.ViewVisibleListener
import com.bralefen.proom.views.VisibleTextView
import com.bralefen.proom.virtualview.bean.ProomDyColorBean
import com.bralefen.proom.virtualview.props.ProomDyLabelProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.NumberUtils
import org.json.JSONObject

class ProomLabelView private constructor(layoutManager: ProomLayoutManager) : ProomBaseView<ProomDyLabelProps>(layoutManager) {
    var textView: VisibleTextView? = null
    private var marquee: Boolean = false
    private var visible: Boolean = false

    override fun createView(context: Context): View? {
        textView = VisibleTextView(context).apply {
            setPadding(0, 0, 0, 0)
        }
        textView?.setVisibleListener(object : ViewVisibleListener {
            override fun onVisibleChanged(visible: Boolean) {
                if (visible && props.visibility == 0) {
                    startMarquee()
                }
                this@ProomLabelView.visible = visible
            }
        })
        return textView
    }

    override fun bindProps(context: Context, props: ProomDyLabelProps, parent: ProomViewGroup<*>?) {
        // ellipsize mode 2 means marquee
        marquee = props.ellipsize == 2
        textView?.let { label ->
            label.text = formatText(props.text)
            // INVALID_FLOAT marks an unset size, and falls back to 15dp.
            if (props.textSizePx != ProomLayoutUtils.INVALID_FLOAT) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, props.textSizePx)
            } else {
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            }
            label.gravity = props.gravityFlags
            label.typeface = props.typeface
            applyMaxLines(label)

            // A non-positive width keeps the previous max width rather than clearing it.
            if (props.maxWidthPx > 0) {
                label.setMaxWidth(props.maxWidthPx)
            }
            // Only 0 forces END truncation. Any other value leaves whatever ellipsize the TextView
            // already has.
            if(props.ellipsize == 0){
                label.ellipsize = TextUtils.TruncateAt.END
            }
            label.setTextColor(props.textColorBean.toColorInt())
            // `visible` is set by the visibility listener, so the marquee only starts once the
            // label has been on screen and has text.
            if (visible && !TextUtils.isEmpty(props.text)) {
                startMarquee()
            }
        }
    }

    private fun applyMaxLines(label: TextView) {
        when (props.maxLines) {
            // 0 means unlimited lines, 1 means a single line, and any other count is applied as a
            // max line limit.
            0 -> label.setSingleLine(false)
            1 -> label.setSingleLine(true)
            else -> label.setMaxLines(props.maxLines)
        }
    }

    private fun formatText(text: String?): String? {
        if (props.format != 1) {
            return text
        }
        // With format 1, text that does not parse as a Long is shown as the formatted value of 0.
        return NumberUtils.formatLargeCount(NumberUtils.parseLongOr(text, 0L), 2)
    }

    override fun onPropertyChanged(property: String, value: String?) {
        super.onPropertyChanged(property, value)
        when (property) {
            "text" -> {
                textView?.text = formatText(value)
                props.setText(value ?: "")
                if (!TextUtils.isEmpty(value)) {
                    startMarquee()
                }
            }
            "textSize" -> {
                val sizeDp = NumberUtils.parseFloatOr(value, Float.NaN)
                if (sizeDp.isNaN()) {
                    props.setTextSizeDp(Double.NaN)
                } else {
                    props.setTextSizeDp(sizeDp.toDouble())
                }
                props.setTextSizePx(ProomLayoutUtils.dpToPxValue(sizeDp))
                // Unparsable input is stored as NaN. If the converted size ends up as
                // INVALID_FLOAT, the size falls back to 15dp.
                if (props.textSizePx != ProomLayoutUtils.INVALID_FLOAT) {
                    textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, props.textSizePx)
                } else {
                    textView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                }
            }
            "textColor" -> try {
                // A null or malformed JSON value throws and is caught here, so the previous colour
                // is kept.
                val json = JSONObject(value)
                props.setTextColor(ProomDyColorBean(json))
                textView?.setTextColor(props.textColorBean.toColorInt())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            "gravity" -> {
                props.setGravity(NumberUtils.parseIntOr(value, 0))
                textView?.gravity = props.gravityFlags
            }
            "fontName" -> {
                props.setFontName(value ?: "")
                textView?.typeface = props.typeface
            }
            "maxLines" -> {
                // An unparsable value defaults to 1, which makes the label single-line.
                props.setMaxLines(NumberUtils.parseIntOr(value, 1))
                textView?.let(::applyMaxLines)
            }
            "maxWidth" -> {
                val sizeDp = NumberUtils.parseFloatOr(value, Float.NaN)
                if (sizeDp.isNaN()) {
                    props.setMaxWidthDp(Double.NaN)
                } else {
                    props.setMaxWidthDp(sizeDp.toDouble())
                }
                props.setMaxWidthPx(ProomLayoutUtils.dpToPxRounded(sizeDp))
                if (props.maxWidthPx > 0) {
                    textView?.setMaxWidth(props.maxWidthPx)
                }
            }
            "ellipsize" -> {
                props.setEllipsize(NumberUtils.parseIntOr(value, 0))
                if (props.ellipsize == 2) {
                    startMarquee()
                } else if(props.ellipsize == 0){
                    textView?.ellipsize = TextUtils.TruncateAt.END
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    override fun parseJson(rootView: ProomRootView, pObj: JSONObject) {
        super.parseJson(rootView, pObj)
        if (pObj.has("text")) {
            val text = pObj.optString("text", "")
            props.setText(text)
        }
        if (pObj.has("textSize")) {
            props.setTextSizeDp(pObj.optDouble("textSize", Double.NaN))
            props.setTextSizePx(ProomLayoutUtils.dpToPxFloat(props.textSizeDp))
        }
        if (pObj.has("textColor")) {
            val colorObj = pObj.optJSONObject("textColor")
            // A textColor key whose value is not an object resets the colour to the default.
            props.setTextColor(if (colorObj == null) ProomDyColorBean.defaultColor()
            else ProomDyColorBean(colorObj))
        }
        if (pObj.has("maxWidth")) {
            props.setMaxWidthDp(pObj.optDouble("maxWidth", Double.NaN))
            props.setMaxWidthPx(ProomLayoutUtils.dpToPx(props.maxWidthDp))
        }
        if (pObj.has("ellipsize")) {
            props.setEllipsize(pObj.optInt("ellipsize", 0))
        }
        if (pObj.has("maxLines")) {
            props.setMaxLines(pObj.optInt("maxLines", 1))
        }
        if (pObj.has("gravity")) {
            props.setGravity(pObj.optInt("gravity", 0))
        }
        if (pObj.has("format")) {
            props.setFormat(pObj.optInt("format", 0))
        }
        if (pObj.has("fontName")) {
            val fontName = pObj.optString("fontName", "")
            props.setFontName(fontName)
        }
        // Before createView this only stores props; bindProps applies them later.
        textView?.let { label ->
            bindProps(label.context, props, getParentGroup())
        }
    }

    private fun startMarquee() {
        if (marquee) {
            // When the label is not shown, this returns without scheduling. The visibility
            // listener calls again once it appears.
            textView?.takeIf { !it.isShown }?.let { return }
            ThreadUtils.postDelayed(Runnable {
                textView?.apply {
                    // The marquee only scrolls while the view is selected. marqueeRepeatLimit -1
                    // repeats it forever. The 500 ms delay lets layout settle first.
                    ellipsize = TextUtils.TruncateAt.MARQUEE
                    isSelected = true
                    isFocusable = true
                    isFocusableInTouchMode = true
                    marqueeRepeatLimit = -1
                }
            }, 500)
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // Pixel sizes are recomputed from the dp values before rebinding, so a changed density or
        // scale is picked up.
        props?.updateDerivedSizes()
        textView?.let { label ->
            bindProps(label.context, props, getParentGroup())
        }
    }

    companion object {
        const val TYPE_LABEL: String = "label"
        const val TAG: String = "ProomLabelView"

        fun create(context: Context, layoutManager: ProomLayoutManager, props: ProomDyLabelProps, parent: ProomCommonViewGroup<out ProomDyViewGroupProps?>?): ProomLabelView {
            val labelView = ProomLabelView(layoutManager)
            labelView.initProps(context, props, parent)
            labelView.setData(props.data)
            return labelView
        }
    }
}
