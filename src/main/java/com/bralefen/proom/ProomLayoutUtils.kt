/*
 * Converts between dp and px with one scale factor: the shorter screen side in px divided by a
 * design width (default 375). The factor is cached in this object and computed on first use from
 * BaseApplication's display metrics. setDesignWidth recomputes it at once, and resetScale forces a
 * fresh computation on the next conversion. NaN input returns configurable sentinel values. The
 * object also parses "#RRGGBB" colours with alpha and lenient boolean strings, passes bitmaps to
 * RSBlur or FastBlur, and maps two names to drawables.
 */
package com.bralefen.proom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.renderscript.RSRuntimeException
import android.text.TextUtils
import com.bralefen.R
import com.bralefen.base.BaseApplication
import jp.wasabeef.fresco.processors.internal.FastBlur
import jp.wasabeef.fresco.processors.internal.RSBlur
import kotlin.math.min

object ProomLayoutUtils {
    /**
     * Returned for NaN input; the setters change them for every caller of this object.
     */
    private var invalidInt = Int.MIN_VALUE
    private var invalidFloat = Float.NaN

    fun getInvalidInt(): Int {
        return invalidInt
    }

    fun setInvalidInt(invalidInt: Int) {
        ProomLayoutUtils.invalidInt = invalidInt
    }

    fun setInvalidFloat(invalidFloat: Float) {
        ProomLayoutUtils.invalidFloat = invalidFloat
    }

    fun getInvalidFloat(): Float {
        return invalidFloat
    }

    // 默认设计宽度
    private var designWidth = 375f
    /**
     * Negative means not yet computed.
     */
    private var scale = -1f

    fun resetScale() {
        scale = -1f
    }

    /**
     * 由View的坐标使用的是dp单位，根据业务场景需要可以进行dp px转换，返回的的px向下取整
     *
     * @param dp dp
     * @return px
     */
    fun dpToPx(dp: Double): Int {
        if (dp.isNaN()) return invalidInt
        // toInt truncates toward zero: 2.9 becomes 2, -1.5 becomes -1.
        return dpToPxFloat(dp).toInt()
    }

    fun dpToPxFloat(dp: Double): Float {
        if (dp.isNaN()) return invalidFloat
        if (scale < 0) {
            val context = BaseApplication.getContext()
            val res = context.resources
            val metrics = res.displayMetrics
            // Taking the smaller side gives the same scale in portrait and landscape. At 1080x2340
            // with width 375, scale is 2.88, so 100dp gives 288px.
            val actualWidth = min(metrics.widthPixels, metrics.heightPixels).toFloat()
            scale = (1.0f * actualWidth) / designWidth
        }
        return (dp * scale).toFloat()
    }

    /**
     * 由View的坐标使用的是dp单位，根据业务场景需要可以进行dp px转换，返回的的px向下取整
     *
     * @param dp dp
     * @return px
     */
    fun dpToPxRounded(dp: Float): Int {
        if (dp.isNaN()) return invalidInt
        // toInt truncates as well: 2.7 gives 2.
        return dpToPxValue(dp).toInt()
    }

    fun dpToPxValue(dp: Float): Float {
        if (dp.isNaN()) return invalidFloat
        if (scale < 0) {
            val context = BaseApplication.getContext()
            val res = context.resources
            val metrics = res.displayMetrics
            val actualWidth = min(metrics.widthPixels, metrics.heightPixels).toFloat()
            scale = (1.0f * actualWidth) / designWidth
        }
        return dp * scale
    }

    fun pxToDp(px: Int): Float {
        if (scale < 0) {
            val context = BaseApplication.getContext()
            val res = context.resources
            val metrics = res.displayMetrics
            val actualWidth = min(metrics.widthPixels, metrics.heightPixels).toFloat()
            scale = (1.0f * actualWidth) / designWidth
        }
        // Zero-size display metrics give a zero scale; px is then returned as is rather than
        // divided.
        if (scale == 0f) {
            return px.toFloat()
        }
        return px / scale
    }

    fun pxToDpFloat(px: Float): Float {
        if (scale < 0) {
            val context = BaseApplication.getContext()
            val res = context.resources
            val metrics = res.displayMetrics
            val actualWidth = min(metrics.widthPixels, metrics.heightPixels).toFloat()
            scale = (1.0f * actualWidth) / designWidth
        }
        if (scale == 0f) {
            return px
        }
        return px / scale
    }

    /**
     * 设置模板的设计宽度
     *
     * @param designWidth width
     */
    fun setDesignWidth(designWidth: Float) {
        // Overrides any cached scale immediately.
        ProomLayoutUtils.designWidth = designWidth
        val context = BaseApplication.getContext()
        val res = context.resources
        val metrics = res.displayMetrics
        val actualWidth = min(metrics.widthPixels, metrics.heightPixels).toFloat()
        scale = (1.0f * actualWidth) / designWidth
    }

    fun parseColor(colorStr: String, alpha: Double): Int {
        // Only the seven-character "#RRGGBB" form passes; non-hex digits make toLong throw
        // NumberFormatException.
        if (TextUtils.isEmpty(colorStr)
            || colorStr.length != 7 || colorStr[0] != '#'
        ) {
            throw IllegalArgumentException("Unknown color")
        }
        var alphaBits: Long = 0
        if (alpha < 0 || alpha > 1) {
            // Out-of-range alpha means fully opaque.
            alphaBits = -0x1000000
        } else {
            // 0.5 gives 127, so 0x7F000000; "#FF0000" at 0.5 returns 0x7FFF0000.
            alphaBits = (alpha * 255).toLong() shl 24
        }
        val rgb = colorStr.substring(1).toLong(16)
        return (alphaBits or rgb).toInt()
    }

    fun parseBooleanOrDefault(str: String, defaultValue: Boolean): Boolean {
        return if (TextUtils.isEmpty(str)) {
            defaultValue
        } else {
            "0" != str && !"false".equals(str, ignoreCase = true)
        }
    }

    fun parseBoolean(str: String): Boolean {
        // Unlike parseBooleanOrDefault, an empty string returns true.
        return "0" != str && !"false".equals(str, ignoreCase = true)
    }

    fun blurBitmap(context: Context, sentBitmap: Bitmap): Bitmap {
        val width = (sentBitmap.width / 1)
        val height = (sentBitmap.height / 1)
        val input: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(input)
        // Divisor and scale of 1 keep the copy at full size in ARGB_8888.
        canvas.scale(1 / 1f, 1 / 1f)
        val paint = Paint()
        paint.flags = Paint.FILTER_BITMAP_FLAG
        canvas.drawBitmap(sentBitmap, 0f, 0f, paint)

        var output: Bitmap? = null
        // on 4.2+ with RenderScript
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // RSBlur.a is tried on API 17+, and FastBlur.a runs if it throws RSRuntimeException or
            // on older APIs; both get 25.
            output = try {
                RSBlur.a(context, input, 25)
            } catch (e: RSRuntimeException) {
                FastBlur.a(input, 25, true)
            }
        } else {
            output = FastBlur.a(input, 25, true)
        }
        val scaledBitmap = Bitmap.createScaledBitmap(output!!, sentBitmap.width, sentBitmap.height, true)
        // The input bitmap is recycled, so callers must not draw it afterwards.
        sentBitmap.recycle()
        return scaledBitmap
    }

    fun getDrawableResId(src: String): Int {
        var resId = 0
        when (src) {
            "avatar" -> resId = R.drawable.kA
            "boss" -> resId = R.drawable.sL
        }
        // Any other name returns 0, which Android treats as no resource.
        return resId
    }
}
