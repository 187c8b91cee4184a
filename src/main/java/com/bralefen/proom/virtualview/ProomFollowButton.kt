/*
 * An image follow button drawn by a Fresco SimpleDraweeView, whose look depends on the followed
 * flag. When followed, the image is cleared and clicks are turned off. When not followed,
 * props.src is loaded and a click calls layoutManager.notifyUserEnter with the current source.
 * updateSource sets the flag from the data center, and setFollowed sets it directly.
 * onPropertyChanged and bindJson change src but reload the image only when the button is not
 * followed.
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
import com.bralefen.proom.virtualview.props.ProomDyFollowButtonProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import org.json.JSONObject

/**
 * Private constructor, so instances come only from create.
 */
class ProomFollowButton private constructor(manager: ProomLayoutManager
) : ProomBaseView<ProomDyFollowButtonProps>(manager) {
    /**
     * Null until createView runs, so every use goes through ?.let.
     */
    private var imageView: SimpleDraweeView? = null
    /**
     * The value passed to notifyUserEnter on click.
     */
    private var source: String? = null
    private var followed: Boolean = false
    /**
     * Applies the default drawables only; rounding comes later through applyProps.
     */
    override fun bindProps(context: Context, props: ProomDyFollowButtonProps, viewGroup: ProomViewGroup<*>?) {
        applyStyle(context, props, viewGroup)
    }

    override fun applyProps(props: ProomDyFollowButtonProps) {
        applyRounding(props)
    }

    override fun createView(context: Context): View? {
        imageView = SimpleDraweeView(context)
        return imageView
    }

    /**
     * The default drawable serves as both placeholder and failure image, and setImageResource(0)
     * clears any earlier image.
     */
    fun applyStyle(context: Context, props: ProomDyFollowButtonProps, viewGroup: ProomViewGroup<*>?) {
        imageView?.let {
            it.hierarchy?.let { hierarchy ->
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                hierarchy.setFailureImage(R.drawable.proom_follow_button_default)
                hierarchy.setPlaceholderImage(R.drawable.proom_follow_button_default)
                it.setImageResource(0)
            }
        }
    }

    /**
     * Rounding applies only when roundBean is set, and the border only when borderColor is set.
     */
    protected fun applyRounding(props: ProomDyFollowButtonProps) {
        props.roundBean?.let {
            val radius = it.radius
            val borderWidth = it.borderWidth
            val colorBean = it.borderColor
            imageView?.let {
                it.hierarchy?.let { hierarchy ->
                    val roundingParam = RoundingParams.fromCornersRadius(radius)
                    if (colorBean != null) {
                        roundingParam.setBorder(colorBean.color, borderWidth)
                    }
                    hierarchy.roundingParams = roundingParam
                }
            }
        }
    }

    /**
     * A null source, or a null answer from getFollowed, counts as followed, which hides the image
     * and turns off clicks. Example: getFollowed returns false, so src is loaded and clicks are
     * enabled.
     */
    fun updateSource(source: String?) {
        this.source = source
        followed = source?.let {
            layoutManager.dataCenter.getFollowed(source) ?: true
        } ?: true
        imageView?.let { drawee ->
            if (followed) {
                disableClick(drawee)
                drawee.setImageResource(0)
            } else {
                enableClick(drawee)
                props.src?.let {
                    if (TextUtils.isEmpty(it).not()) {
                        FrescoImageLoader.getInstance().loadImage(drawee, it)
                    }
                }
            }
        }
    }

    /**
     * source is read when the click happens, so a later updateSource changes the target without
     * setting the listener again; a null source does nothing.
     */
    private fun enableClick(it: SimpleDraweeView) {
        it.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@ProomFollowButton.source?.let {
                    this@ProomFollowButton.layoutManager.notifyUserEnter(it)
                }
            }
        })
    }

    /**
     * setClickable(false) is needed as well, because clearing the listener does not reset
     * clickability.
     */
    private fun disableClick(it: SimpleDraweeView) {
        it.setOnClickListener(null)
        it.setClickable(false)
    }

    /**
     * Only a non-empty "src" is handled, which also makes the !! non-null.
     */
    override fun onPropertyChanged(prop: String, value: String?) {
        super.onPropertyChanged(prop, value)
        if (TextUtils.equals(prop, "src") && !TextUtils.isEmpty(value)) {
            props.src = value!!
            // While followed, the new src is stored only; it is shown once setFollowed(false) or
            // updateSource clears the flag.
            if (followed.not()) {
                imageView?.let {
                    FrescoImageLoader.getInstance().loadImage(it, value)
                    enableClick(it)
                }
            }

        }

    }

    /**
     * optString can store an empty src here, and then no image is loaded, though clicks are still
     * enabled when not followed.
     */
    override fun bindJson(rootView: ProomRootView, pObj: JSONObject) {
        super.bindJson(rootView, pObj)
        if (pObj.has("src")) {
            props.src = pObj.optString("src", "")
            if (followed.not()) {
                imageView?.let { drawee ->
                    props.src?.let {
                        if (TextUtils.isEmpty(it).not()) {
                            FrescoImageLoader.getInstance().loadImage(drawee, it)
                        }
                    }
                    enableClick(drawee)
                }
            }
        }
    }

    /**
     * Sets the flag directly without asking the data center, and gives the same look as
     * updateSource.
     */
    fun setFollowed(followed: Boolean) {
        this.followed = followed
        imageView?.let { drawee ->
            if (followed) {
                drawee.setImageResource(0)
                disableClick(drawee)
            } else {
                props.src?.let {
                    if (TextUtils.isEmpty(it).not()) {
                        FrescoImageLoader.getInstance().loadImage(drawee, it)
                    }
                }
                enableClick(drawee)
            }
        }
    }

    companion object {
        const val TYPE_NAME = "followButton"

        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDyFollowButtonProps,
            viewGroup: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomFollowButton {
            val followButton = ProomFollowButton(layoutManager)
            followButton.initProps(context, props, viewGroup)
            // viewGroup is typed as ProomCommonViewGroup, which is an IFollowContainer, so this
            // passes for any non-null group.
            if (viewGroup is IFollowContainer) {
                viewGroup.bindFollowButton(followButton)
            }
            followButton.applyData(props.data)
            return followButton
        }
    }
}
