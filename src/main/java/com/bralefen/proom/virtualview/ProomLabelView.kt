/*
 * Renders a text node in a VisibleTextView from label props. Props arrive either all at once
 * through bindJson, or one at a time through onPropertyChanged. bindJson parses each key that is
 * present and then reapplies everything through bindProps. onPropertyChanged updates the prop and
 * the TextView directly. onRefresh also reapplies through bindProps. Marquee scrolling, selected
 * by ellipsize 2, is started by startMarquee after a 500 ms delay and only while the view is
 * shown. The visible field remembers the last on-screen state so that a rebind can restart the
 * marquee.
 */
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
    /**
     * Created in createView and null before then, so every use goes through a safe call.
     */
    var textView: VisibleTextView? = null
    // ellipsize mode 2 means marquee
    private val marquee: Boolean
        get() = props.ellipsize == 2
    /**
     * Last value reported by the visibility listener. bindProps reads it to decide whether to
     * restart the marquee.
     */
    private var visible: Boolean = false

    override fun createView(context: Context): View? {
        textView = VisibleTextView(context).apply {
            setPadding(0, 0, 0, 0)
        }
        textView?.setVisibleListener(object : ViewVisibleListener {
            override fun onVisibleChanged(visible: Boolean) {
                // Starting also requires the props visibility. Going off screen only records the
                // state; it does not stop the marquee.
                if (visible && props.visibility == View.VISIBLE) {
                    startMarquee()
                }
                this@ProomLabelView.visible = visible
            }
        })
        return textView
    }

    override fun bindProps(context: Context, props: ProomDyLabelProps, parent: ProomViewGroup<*>?) {
        textView?.let { label ->
            label.text = formatText(props.text)
            // NaN means no size was given or it failed to parse, and 15dp is used instead.
            if (!props.textSizePx.isNaN()) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, props.textSizePx)
            } else {
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            }
            label.gravity = props.getGravityFlags()
            label.typeface = props.getTypeface()
            applyMaxLines(label)

            if (props.maxWidthPx > 0) {
                label.setMaxWidth(props.maxWidthPx)
            }
            // Ellipsize 0 truncates with an ellipsis at the end. Mode 2 is handled by
            // startMarquee, and any other value leaves the TextView's setting unchanged.
            if(props.ellipsize == 0){
                label.ellipsize = TextUtils.TruncateAt.END
            }
            label.setTextColor(props.textColor.color)
            // Restarts the marquee after a rebind only if the view was last reported on screen and
            // there is text.
            if (visible && !TextUtils.isEmpty(props.text)) {
                startMarquee()
            }
        }
    }

    private fun applyMaxLines(label: TextView) {
        when (props.maxLines) {
            // 0 sets no line limit here, 1 forces a single line, and any other value becomes the
            // maximum line count.
            0 -> label.setSingleLine(false)
            1 -> label.setSingleLine(true)
            else -> label.setMaxLines(props.maxLines)
        }
    }

    private fun formatText(text: String?): String? {
        // Format 1 shows the text as a count: it is parsed as a long, with 0 on failure, so "abc"
        // is formatted as 0. Any other format returns the text unchanged.
        if (props.format != 1) {
            return text
        }
        return NumberUtils.formatLargeCount(NumberUtils.parseLongOr(text, 0L), 2)
    }

    override fun onPropertyChanged(property: String, value: String?) {
        super.onPropertyChanged(property, value)
        when (property) {
            "text" -> {
                // The view is updated from the raw value. formatText depends only on props.format,
                // so writing props.text afterwards does not change the result.
                textView?.text = formatText(value)
                props.text = value ?: ""
                if (!TextUtils.isEmpty(value)) {
                    startMarquee()
                }
            }
            "textSize" -> {
                // Parsed as dp. Input that cannot be parsed stores NaN in textSizeDp.
                val sizeDp = NumberUtils.parseFloatOr(value, Float.NaN)
                if (sizeDp.isNaN()) {
                    props.textSizeDp = Double.NaN
                } else {
                    props.textSizeDp = sizeDp.toDouble()
                }
                props.textSizePx = ProomLayoutUtils.dpToPxValue(sizeDp)
                // Falls back to 15dp when the pixel value is NaN, as bindProps does.
                if (!props.textSizePx.isNaN()) {
                    textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, props.textSizePx)
                } else {
                    textView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                }
            }
            "textColor" -> try {
                // A malformed value throws and is caught, so the previous color stays on both
                // props and view.
                val json = JSONObject(value)
                props.textColor = ProomDyColorBean(json)
                textView?.setTextColor(props.textColor.color)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            "gravity" -> {
                props.gravity = NumberUtils.parseIntOr(value, 0)
                textView?.gravity = props.getGravityFlags()
            }
            "fontName" -> {
                props.fontName = value ?: ""
                textView?.typeface = props.getTypeface()
            }
            "maxLines" -> {
                // A missing or unparsable count defaults to 1, which means a single line.
                props.maxLines = NumberUtils.parseIntOr(value, 1)
                textView?.let(::applyMaxLines)
            }
            "maxWidth" -> {
                val sizeDp = NumberUtils.parseFloatOr(value, Float.NaN)
                if (sizeDp.isNaN()) {
                    props.maxWidthDp = Double.NaN
                } else {
                    props.maxWidthDp = sizeDp.toDouble()
                }
                props.maxWidthPx = ProomLayoutUtils.dpToPxRounded(sizeDp)
                // A zero or negative width is not applied, so any earlier maximum width stays in
                // place.
                if (props.maxWidthPx > 0) {
                    textView?.setMaxWidth(props.maxWidthPx)
                }
            }
            "ellipsize" -> {
                props.ellipsize = NumberUtils.parseIntOr(value, 0)
                // Switching to 0 replaces marquee truncation with END. Other modes do not touch
                // the TextView here.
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

    override fun bindJson(rootView: ProomRootView, pObj: JSONObject) {
        super.bindJson(rootView, pObj)
        // Each key is read only when present, so absent keys keep their current prop values.
        if (pObj.has("text")) {
            val text = pObj.optString("text", "")
            props.text = text
        }
        if (pObj.has("textSize")) {
            props.textSizeDp = pObj.optDouble("textSize", Double.NaN)
            props.textSizePx = ProomLayoutUtils.dpToPxFloat(props.textSizeDp)
        }
        if (pObj.has("textColor")) {
            val colorObj = pObj.optJSONObject("textColor")
            // A textColor that is not a JSON object falls back to the default color bean.
            props.textColor = (if (colorObj == null) ProomDyColorBean.defaultBean()
            else ProomDyColorBean(colorObj))
        }
        if (pObj.has("maxWidth")) {
            props.maxWidthDp = pObj.optDouble("maxWidth", Double.NaN)
            props.maxWidthPx = ProomLayoutUtils.dpToPx(props.maxWidthDp)
        }
        if (pObj.has("ellipsize")) {
            props.ellipsize = pObj.optInt("ellipsize", 0)
        }
        if (pObj.has("maxLines")) {
            props.maxLines = pObj.optInt("maxLines", 1)
        }
        if (pObj.has("gravity")) {
            props.gravity = pObj.optInt("gravity", 0)
        }
        if (pObj.has("format")) {
            props.format = pObj.optInt("format", 0)
        }
        if (pObj.has("fontName")) {
            val fontName = pObj.optString("fontName", "")
            props.fontName = fontName
        }
        // After all keys are parsed, every prop is reapplied to the view at once. Nothing is
        // applied if createView has not run yet.
        textView?.let { label ->
            bindProps(label.context, props, getParentGroup())
        }
    }

    private fun startMarquee() {
        if (marquee) {
            // Returns when the view exists but is not shown. A null view falls through, and the
            // posted block then does nothing.
            textView?.takeIf { !it.isShown }?.let { return }
            ThreadUtils.postDelayed(Runnable {
                textView?.apply {
                    ellipsize = TextUtils.TruncateAt.MARQUEE
                    // A TextView scrolls a marquee only while it is selected or focused, so
                    // selection and focusability are set along with the ellipsize mode.
                    isSelected = true
                    isFocusable = true
                    isFocusableInTouchMode = true
                    // A limit of -1 repeats the marquee indefinitely.
                    marqueeRepeatLimit = -1
                }
            }, 500)
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // Runs updateDerivedSizes before bindProps, so the rebind reads the props as that call
        // leaves them.
        props?.updateDerivedSizes()
        textView?.let { label ->
            bindProps(label.context, props, getParentGroup())
        }
    }

    companion object {
        const val TYPE_LABEL: String = "label"
        const val TAG: String = "ProomLabelView"

        fun create(context: Context, layoutManager: ProomLayoutManager, props: ProomDyLabelProps, parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomLabelView {
            val labelView = ProomLabelView(layoutManager)
            // initProps runs before applyData, the same order used in ProomKeyFrameView.create.
            labelView.initProps(context, props, parent)
            labelView.applyData(props.data)
            return labelView
        }
    }
}
