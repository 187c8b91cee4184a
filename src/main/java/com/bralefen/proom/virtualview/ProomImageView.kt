/*
 * Displays an image URL in a SimpleDraweeView, with a scale mode, corner rounding, a fallback
 * drawable and optional blurring. Updates arrive through bindJson (keys src, blur, mode and
 * defaultSrc) or onPropertyChanged (src, mode and defaultSrc). Both write into ProomDyImageProps
 * and then push the change into the drawee. loadImage is the shared loading path: it runs on the
 * UI thread and records currentSrc. Plain loads go through FrescoImageLoader. Blurred loads
 * prefetch a bitmap, copy it, blur it and set it directly on the view, and currentSrc is used to
 * discard results for a URL that is no longer current.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.bralefen.env.AppEnv
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.virtualview.props.ProomDyBaseViewProps
import com.bralefen.proom.virtualview.props.ProomDyImageProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.NumberUtils
import org.json.JSONObject

class ProomImageView private constructor(layoutManager: ProomLayoutManager) : ProomBaseView<ProomDyBaseViewProps>(layoutManager) {
    var imageView: SimpleDraweeView? = null
    /**
     * Holds the last src given to loadImage. The old image is cleared only when the new src
     * differs from it, and blurred results whose URL no longer matches it are dropped.
     */
    var currentSrc: String? = null

    override fun createView(context: Context): View? {
        imageView = SimpleDraweeView(context)
        return imageView
    }

    override fun bindProps(context: Context, props: ProomDyBaseViewProps, host: ProomViewGroup<*>?) {
        setupView(context, props as ProomDyImageProps, host)
    }

    override fun applyProps(props: ProomDyBaseViewProps) {
        applyRounding(props as ProomDyImageProps)
    }

    /**
     * This reads the base-class view rather than the imageView field. Like the gender view, it
     * applies rounding only when both radius and borderWidth exist.
     */
    protected fun applyRounding(props: ProomDyImageProps) {
        val simpleDraweeView = view as SimpleDraweeView?
        if (simpleDraweeView == null || props.roundBean == null) {
            return
        }

        val radius = props.roundBean?.radius ?: return
        val borderWidth = props.roundBean?.borderWidth ?: return
        val colorBean = if (props.roundBean != null) props.roundBean!!.borderColor else null
        val hierarchy = simpleDraweeView.hierarchy ?: return
        val roundingParams = RoundingParams.fromCornersRadius(radius)
        if (colorBean != null) {
            roundingParams.setBorder(colorBean.color, borderWidth)
        }
        hierarchy.roundingParams = roundingParams
    }

    /**
     * The scale type comes from props. An empty src skips loading entirely, and the fallback
     * drawable is applied whether or not a load started.
     */
    fun setupView(context: Context, props: ProomDyImageProps, host: ProomViewGroup<*>?) {
        val imageView = imageView ?: return
        val hierarchy = imageView.hierarchy
        hierarchy?.setActualImageScaleType(props.getScaleType())

        if (!TextUtils.isEmpty(props.src)) {
            loadImage(imageView, props.src)
        }

        applyFallback(imageView, props.defaultSrc)
    }

    /**
     * The name is resolved to a drawable resource id. A result of 0 means no match, and the
     * hierarchy keeps any earlier fallback.
     */
    private fun applyFallback(imageView: SimpleDraweeView, fallbackId: String?) {
        if (fallbackId == null) {
            return
        }
        val hierarchy = imageView.hierarchy
        hierarchy ?: return
        val fallbackResId = ProomLayoutUtils.getDrawableResId(fallbackId)
        if (fallbackResId != 0) {
            hierarchy.setFailureImage(fallbackResId)
            hierarchy.setPlaceholderImage(fallbackResId)
        }
    }

    override fun onPropertyChanged(propertyId: String, value: String?) {
        super.onPropertyChanged(propertyId, value)
        val imageView = imageView ?: return

        // A null value is stored as "". An empty value clears the drawable instead of loading.
        if (TextUtils.equals(propertyId, "src")) {
            (props as ProomDyImageProps).src = value ?: ""
            if (!TextUtils.isEmpty(value)) {
                loadImage(imageView, value!!)
            } else {
                imageView.setImageResource(0)
            }
        }
        if (TextUtils.equals(propertyId, "mode")) {
            (props as ProomDyImageProps).scaleMode = NumberUtils.parseIntOr(value, 0)
            val hierarchy = imageView.hierarchy ?: return
            hierarchy.actualImageScaleType = (props as ProomDyImageProps).getScaleType()
        }
        if (TextUtils.equals(propertyId, "defaultSrc")) {
            (props as ProomDyImageProps).defaultSrc = value ?: ""
            applyFallback(imageView, (props as ProomDyImageProps).defaultSrc)
        }
    }

    override fun bindJson(root: ProomRootView, pObj: JSONObject) {
        super.bindJson(root, pObj)
        // A message carrying only "blur" also sets this flag, so the current src is reloaded under
        // the new blur setting. If src is empty, the image is cleared instead.
        var hasImageChanged = false
        if (pObj.has("src")) {
            (props as ProomDyImageProps).src = pObj.optString("src", "")
            hasImageChanged = true;
        }
        if (pObj.has("blur")) {
            (props as ProomDyImageProps).blur = ProomLayoutUtils.parseBooleanOrDefault(pObj.optString("blur", "0"), false)
            hasImageChanged = true;
        }

        // 处理高斯模糊与src同时更新的情况
        if(hasImageChanged){
            val imageView = imageView
            if (imageView != null) {
                if (!TextUtils.isEmpty((props as ProomDyImageProps).src)) {
                    loadImage(imageView, (props as ProomDyImageProps).src)
                } else {
                    imageView.setImageResource(0)
                }
            }
        }

        if (pObj.has("mode")) {
            (props as ProomDyImageProps).scaleMode = pObj.optInt("mode", 0)
            val hierarchy = imageView?.hierarchy
            if (hierarchy != null) {
                hierarchy.actualImageScaleType = (props as ProomDyImageProps).getScaleType()
            }
        }
        if (pObj.has("defaultSrc")) {
            (props as ProomDyImageProps).defaultSrc = pObj.optString("defaultSrc", "")
            // This is the last step of bindJson, so returning early here skips nothing else.
            val imageView = imageView ?: return
            applyFallback(imageView, (props as ProomDyImageProps).defaultSrc)
        }
    }

    private fun loadImage(imageView: SimpleDraweeView, src: String) {
        ThreadUtils.runOnUiThread(Runnable {
            // Reloading the same URL keeps the shown image until the new result replaces it. A
            // different URL blanks the view first, so the old picture is not shown under the new
            // src.
            if (!TextUtils.equals(currentSrc, src)) {
                imageView.setImageResource(0)
            }
            currentSrc = src
            // Blurred images bypass the drawee controller. The bitmap is fetched through a
            // prefetch subscriber and set as a plain ImageView bitmap.
            if ((props as ProomDyImageProps).blur) {
                val requestListener = object : BaseBitmapDataSubscriber() {
                    override fun onNewResultImpl(bitmap: Bitmap?) {
                        if (bitmap != null && !bitmap.isRecycled) {
                            // Fresco's BaseBitmapDataSubscriber bitmap is only valid inside
                            // onNewResultImpl, so a copy is made before the work is posted to the
                            // view.
                            val newBitmap = Bitmap.createBitmap(bitmap)

                            if (newBitmap != null) {
                                imageView?.post {
                                    // If src changed while the request was running, the stale
                                    // result is discarded. For example, src A is requested
                                    // blurred, then src B is set; when A arrives, currentSrc is B,
                                    // so A is not shown.
                                    if (!TextUtils.equals(currentSrc, src)) {
                                        return@post
                                    }
                                    try {
                                        // Because the bitmap is set directly on the ImageView, the
                                        // ImageView scale type from props controls its fit, not
                                        // the hierarchy's. Any exception from blurring or setting
                                        // the bitmap is swallowed.
                                        imageView.scaleType = (props as ProomDyImageProps).getImageViewScaleType()
                                        imageView.setImageBitmap(ProomLayoutUtils.blurBitmap(AppEnv.getContext(), newBitmap))
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                    }
                }
                FrescoImageLoader.getInstance().prefetchWithSubscriber(src, AppEnv.getContext(), requestListener)
            } else {
                FrescoImageLoader.getInstance().loadImage(imageView, src)
            }
        })
    }

    companion object {
        const val TYPE = "image"

        /**
         * The constructor is private, so instances are created here: construct, then initProps and
         * applyData on the base class with the given props.
         */
        fun create(context: Context, layoutManager: ProomLayoutManager,
                   props: ProomDyImageProps, host: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomImageView {
            val view = ProomImageView(layoutManager)
            view.initProps(context, props, host)
            view.applyData(props.data)
            return view
        }
    }
}
