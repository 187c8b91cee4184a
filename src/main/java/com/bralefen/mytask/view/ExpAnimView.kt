/*
 * Custom ViewGroup that draws a horizontal experience bar and animates it toward a target value
 * through ascending step thresholds. playAnimation splits the climb into one ValueAnimator per
 * step band and plays them in sequence. Each segment recomputes startValue, endValue and range
 * when it starts, then updates currentValue and progress on every frame. onDraw fills the bar up
 * to indicatorX, and layoutLabels moves a number label and an icon child along to that x position.
 * onMeasure must run first: it sets viewWidth and usableWidth, which both drawing and layout read.
 */
package com.bralefen.mytask.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.utils.LivingLog
import com.bralefen.utils.NumberUtils
import java.math.BigDecimal

class ExpAnimView(context: Context, attributeSet: AttributeSet) : ViewGroup(context,attributeSet) {
    /**
     * Experience thresholds, expected in ascending order; the search and segment-building loops
     * stop at the first step that is not below the target.
     */
    private var expSteps: LongArray = longArrayOf(0)
    private val fillPaint: Paint = Paint()
    private val progressPaint: Paint = Paint()
    private val backgroundRect: RectF
    private val progressRect: RectF
    private var leftPadding: Int = 0
    private var rightPadding: Int = 0
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    /**
     * Fraction of the current step band that is filled, from 0 to 1, not of the whole scale.
     */
    private var progress: Float = 0.toFloat()
    private var usableWidth: Int = 0
    private var label: TextView
    private var icon: ImageView
    private var barHeight: Int = 0
    private var iconOffset: Int = 0
    private var animatorSet: AnimatorSet? = null
    private var startValue: Long = 0
    private var endValue: Long = 0
    private var range: Long = 0
    private var currentValue: Long = 0
    /**
     * Pixel x where the filled bar ends; for example, leftPadding 20, usableWidth 200 and progress
     * 0.25 give 70.
     */
    private
    val indicatorX: Float
        get() = leftPadding + progress * usableWidth

    init {
        setWillNotDraw(false)
        backgroundRect = RectF()
        progressRect = RectF()
        val typedArray: TypedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ExpAnimView)
        // Left and right insets come from the first and second attributes of the ExpAnimView
        // styleable, with 0 as the default.
        leftPadding = typedArray.getDimensionPixelOffset(0, 0)
        rightPadding = typedArray.getDimensionPixelOffset(1, 0)
        typedArray.recycle()
        // Height reserved for the label row; the label's layout height is set to this value below.
        barHeight = dpToPx(24.0f)
        iconOffset = dpToPx(4.0f)
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = Color.parseColor("#40ffffff")
        fillPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.FILL
        progressPaint.color = Color.parseColor("#ffffff")
        progressPaint.isAntiAlias = true
        label = TextView(context)
        label.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                barHeight)
        label.gravity = Gravity.CENTER
        label.setPadding(dpToPx(9.0f), 0, dpToPx(9.0f), 0)
        label.setTextColor(Color.parseColor("#F663AE"))
        label.setBackgroundResource(R.drawable.mission_get_bg)
        addView(label)
        icon = ImageView(context)
        icon.setImageResource(R.drawable.exp_bottom_icon)
        addView(icon)
        // Shows currentValue, which starts at 0, before any animation runs.
        updateLabel()
    }

    /**
     * The vararg array is stored as it is and is read by playAnimation and by both step finders.
     */
    fun setExpStepValues(vararg values: Long) {
        expSteps = values
    }


    /**
     * Sets startValue to the step just before the first step that is at least target, or to
     * current if target fits under the first step; if no step is at least target, startValue keeps
     * its old value.
     */
    private fun findStartStep(current: Long, target: Long) {
        var previousStep: Long
        previousStep = current
        for (step in expSteps) {
            if (target <= step) {
                startValue = previousStep
                return
            }
            previousStep = step
        }
    }

    /**
     * Sets endValue to the first step that is at least target; it is left unchanged when target
     * exceeds every step.
     */
    private fun findEndStep(target: Long) {
        for (step in expSteps) {
            if (target <= step) {
                endValue = step
                return
            }
        }
    }

    /**
     * Example with steps [0,100,300] and target 150: the first pass adds a segment from 0 to 100,
     * the second adds one from 100 to 150 and stops. A target of 500 ends at the last step, 300.
     */
    fun playAnimation(target: Long) {
        if (animatorSet != null) {
            animatorSet?.cancel()
            // currentValue is reset to 0 only when an earlier animation set existed and is
            // cancelled.
            currentValue = 0
        }
        animatorSet = AnimatorSet()
        if (expSteps.size == 0) {
            progress = 0f
            invalidate()
            return
        }

        val animators: MutableList<Animator> = ArrayList()
        for ((index, step) in expSteps.withIndex()) {
            // Each segment needs a next step, so the last step never starts a segment; a
            // single-step array produces no segments.
            if (index + 2 > expSteps.size) {
                break
            }
            var currentStep = step
            // A segment starts from currentValue when that is above the step, and from 0 when the
            // target is below the step.
            if (currentValue > step) {
                currentStep = currentValue
            } else if (target < step) {
                currentStep = 0
            }
            if (target <= expSteps[index + 1]) {
                animators.add(createSegmentAnimator(currentStep, target))
                break
            }
            animators.add(createSegmentAnimator(currentStep, expSteps[index + 1]))
        }
        // The segments run one after another, 400 ms each.
        animatorSet?.playSequentially(animators)
        animatorSet?.start()
    }

    private fun createSegmentAnimator(start: Long, end: Long): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0F, 1F).setDuration(400L)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                // The band bounds are computed when the segment starts, not when it is built; for
                // segment (100,150) on steps [0,100,300], startValue is 100, endValue is 300 and
                // range is 200.
                findStartStep(start, end)
                findEndStep(end)
                range = endValue - startValue
                LivingLog.i("selnetor", "onAnimationStart" + range + "   start = " + startValue + "   end = " + endValue)
            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }
        })
        // currentValue is fraction × (end − start) + startValue, truncated by toLong; in that
        // 100-to-150 example it ends at 150, so progress ends at 50/200 = 0.25.
        animator.addUpdateListener { animationValue ->
            currentValue = BigDecimal(animationValue.animatedValue.toString()).multiply(BigDecimal(end - start)).toLong() + startValue
            progress = (currentValue - startValue) * 1.0f / range
            LivingLog.i("selnetor", "onAnimationUpdate" + currentValue)
            invalidate()
            layoutLabels()
            updateLabel()
        }
        return animator
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // Nothing is drawn until onMeasure has set a width.
        if (viewWidth == 0) {
            return
        }
        // The track is a strip iconOffset high along the bottom of the view, between the two
        // paddings, with a 10 px corner radius.
        backgroundRect.set(leftPadding * 1.0f, (viewHeight - iconOffset * 1.0f), viewWidth * 1.0f - rightPadding, viewHeight * 1.0f)
        canvas?.drawRoundRect(backgroundRect, 10f, 10f, fillPaint)
        // The filled part runs from leftPadding to indicatorX and is skipped at zero progress.
        if (progress != 0.0f) {
            progressRect.set(leftPadding * 1.0f, viewHeight - iconOffset * 1.0f, indicatorX, viewHeight * 1.0f)
            canvas?.drawRoundRect(progressRect, 10f, 10f, progressPaint)
        }
    }

    private fun updateLabel() {
        label.text = currentValue.toString()
    }

    // Centres the label and the icon on the end of the progress bar, kept inside the view bounds.
    private fun layoutLabels() {
        val params = label.layoutParams
        var labelLeft: Int
        var labelRight: Int
        // Measured widths are used, so this depends on onMeasure having run; it is called from
        // onLayout and on every animation frame.
        val labelWidth = label.measuredWidth
        var maybeLeft = (indicatorX - labelWidth / 2).toInt()
        var maybeRight = (indicatorX + labelWidth / 2).toInt()
        // If the centred label would start at x 0 or less, it is pinned to leftPadding, or to x 0
        // when half its width exceeds leftPadding. For example, a 60 px label with leftPadding 20
        // gets bounds 0 to 60.
        if (maybeLeft > 0) {
            labelLeft = maybeLeft
            labelRight = maybeRight
        } else {
            if ((leftPadding - (labelWidth / 2)) < 0) {
                labelLeft = 0
                labelRight = labelWidth
            } else {
                labelLeft = leftPadding - labelWidth / 2
                labelRight = leftPadding + labelWidth / 2
            }
        }
        // The right edge is clamped last, so a label wider than the view ends at viewWidth and can
        // start at a negative x.
        if (labelRight > viewWidth) {
            labelLeft = viewWidth - labelWidth
            labelRight = viewWidth
        }

        val iconWidth = icon.measuredWidth
        maybeLeft = (indicatorX - iconWidth / 2).toInt()
        maybeRight = (indicatorX + iconWidth / 2).toInt()
        // The icon follows the same rule without the zero-edge fallback, so it can start left of x
        // 0 when leftPadding is less than half its width.
        if (maybeLeft <= 0) {
            maybeLeft = leftPadding - iconWidth / 2
            maybeRight = leftPadding + iconWidth / 2
        }
        if (maybeRight > viewWidth) {
            maybeLeft = viewWidth - iconWidth
            maybeRight = viewWidth
        }
        label.layout(labelLeft, 0, labelRight, params.height)
        // The icon is placed 1 dp above the label's bottom, so the two overlap by 1 dp.
        val iconTop = params.height - dpToPx(1.0f)
        val iconBottom = params.height + icon.measuredHeight - dpToPx(1.0f)
        icon.layout(maybeLeft, iconTop, maybeRight, iconBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutLabels()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The width is taken from the spec size whatever the spec mode, and the height is always
        // computed from barHeight, iconOffset and the icon's height.
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        usableWidth = viewWidth - rightPadding - leftPadding
        measureChild(label, widthMeasureSpec, heightMeasureSpec)
        measureChild(icon, widthMeasureSpec, heightMeasureSpec)
        viewHeight = barHeight + iconOffset + icon.measuredHeight
        setMeasuredDimension(viewWidth, viewHeight)
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 4 dp at density 2.625
     * gives 10.5 + 0.5, which is 11.
     */
    fun dpToPx(dp: Float): Int {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.displayMetrics) + 0.5).toInt()
    }

    /**
     * Reads back the number currently shown on the label, passing 0 as the fallback to
     * NumberUtils.parseInt.
     */
    fun getLabelValue(): Int {
        return NumberUtils.parseInt(label.text.toString(), 0)
    }
}
