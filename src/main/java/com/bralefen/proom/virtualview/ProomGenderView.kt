/*
 * Shows a gender icon in a SimpleDraweeView, picking one of three cases from the stored gender
 * code: "F", "M", or anything else. Each case has a built-in drawable and an optional remote image
 * URL. bindJson supplies the three URLs, and onPropertyChanged supplies the gender code; both end
 * by calling refreshImage. refreshImage runs on the UI thread, sets the case's drawable as
 * placeholder and failure image, and then loads the URL if one is set. create builds the instance
 * and hands the props to the base class through initProps and applyData.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyBaseViewProps
import com.bralefen.proom.virtualview.props.ProomDyGenderProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.thread.ThreadUtils
import org.json.JSONObject

class ProomGenderView private constructor(layoutManager: ProomLayoutManager) : ProomBaseView<ProomDyBaseViewProps>(layoutManager) {
    /**
     * Set by createView; setupView, applyRounding, onPropertyChanged and applyPlaceholder all
     * return early while it is still null.
     */
    private var imageView: SimpleDraweeView? = null
    override fun createView(context: Context): View? {
        imageView = SimpleDraweeView(context)
        return imageView
    }

    /**
     * The base class passes generic props, so this cast requires the caller to supply
     * ProomDyGenderProps, or a ClassCastException is thrown.
     */
    override fun bindProps(context: Context, props: ProomDyBaseViewProps, host: ProomViewGroup<*>?) {
        setupView(context, props as ProomDyGenderProps, host)
    }

    override fun applyProps(props: ProomDyBaseViewProps) {
        applyRounding(props as ProomDyGenderProps)
    }

    /**
     * FIT_XY stretches the icon to the view bounds without keeping its aspect ratio. refreshImage
     * then shows the image for whatever gender the props already hold.
     */
    fun setupView(context: Context, props: ProomDyGenderProps, host: ProomViewGroup<*>?) {
        val imageView = imageView ?: return
        val hierarchy = imageView.hierarchy ?: return
        hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
        refreshImage()
    }

    /**
     * Rounding is applied only when both radius and borderWidth are present; if either is missing,
     * the hierarchy is left untouched. A border is added only when a color is also given, so
     * radius 8, width 2 and no color gives rounded corners with no border.
     */
    protected fun applyRounding(props: ProomDyGenderProps) {
        if (props.roundBean == null) {
            return
        }
        val radius = props.roundBean?.radius ?: return
        val borderWidth = props.roundBean?.borderWidth ?: return
        val colorBean = if (props.roundBean != null) props.roundBean!!.borderColor else null
        val imageView = imageView ?: return
        val hierarchy = imageView.hierarchy ?: return
        val roundingParams = RoundingParams.fromCornersRadius(radius)
        if (colorBean != null) {
            roundingParams.setBorder(colorBean.color, borderWidth)
        }
        hierarchy.roundingParams = roundingParams
    }

    /**
     * Only "gender" is handled here. A null or empty value is stored as "N", and like any code
     * other than "F" or "M" it falls into the unknown branch of refreshImage.
     */
    override fun onPropertyChanged(propertyId: String, value: String?) {
        super.onPropertyChanged(propertyId, value)
        if (imageView == null) {
            return
        }
        if (TextUtils.equals(propertyId, "gender")) {
            if (TextUtils.isEmpty(value)) {
                (props as ProomDyGenderProps).gender = "N"
            } else {
                (props as ProomDyGenderProps).gender = value!!
            }
            refreshImage()
        }
    }

    /**
     * Each key is the gender code it serves. An absent key keeps the URL already in props, and a
     * present key overwrites it.
     */
    override fun bindJson(root: ProomRootView, pObj: JSONObject) {
        super.bindJson(root, pObj)
        if (pObj.has("M")) {
            (props as ProomDyGenderProps).maleUrl = pObj.optString("M")
        }
        if (pObj.has("F")) {
            (props as ProomDyGenderProps).femaleUrl = pObj.optString("F")
        }
        if (pObj.has("N")) {
            (props as ProomDyGenderProps).notKnownUrl = pObj.optString("N")
        }
        refreshImage()
    }

    /**
     * The placeholder is set before the load, so the drawable shows while the URL loads and also
     * if the load fails. With gender "M" and an empty maleUrl, only the male drawable is shown.
     */
    private fun refreshImage() {
        ThreadUtils.runOnUiThread(Runnable {
            when ((props as ProomDyGenderProps).gender) {
                "F" -> {
                    applyPlaceholder(R.drawable.ic_gender_female)
                    if (!TextUtils.isEmpty((props as ProomDyGenderProps).femaleUrl)) {
                        FrescoImageLoader.getInstance().loadImage(imageView, (props as ProomDyGenderProps).femaleUrl)
                    }
                }
                "M" -> {
                    applyPlaceholder(R.drawable.ic_gender_male)
                    if (!TextUtils.isEmpty((props as ProomDyGenderProps).maleUrl)) {
                        FrescoImageLoader.getInstance().loadImage(imageView, (props as ProomDyGenderProps).maleUrl)
                    }
                }
                else -> {
                    applyPlaceholder(R.drawable.ic_gender_unknown)
                    if (!TextUtils.isEmpty((props as ProomDyGenderProps).notKnownUrl)) {
                        FrescoImageLoader.getInstance().loadImage(imageView, (props as ProomDyGenderProps).notKnownUrl)
                    }
                }
            }
        })
    }

    /**
     * The same drawable is used for both the placeholder and the failure image, so a failed
     * download leaves the icon unchanged.
     */
    private fun applyPlaceholder(resId: Int) {
        val imageView = imageView ?: return
        val hierarchy = imageView.hierarchy ?: return
        hierarchy.setFailureImage(resId)
        hierarchy.setPlaceholderImage(resId)
    }

    companion object {
        const val TYPE = "genderView"
        fun create(context: Context, layoutManager: ProomLayoutManager,
                   props: ProomDyGenderProps, host: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomGenderView {
            val view = ProomGenderView(layoutManager)
            view.initProps(context, props, host)
            view.applyData(props.data)
            return view
        }
    }
}
