/*
 * A constraint-layout widget that shows weekly progress along seven stage images and a horizontal
 * progress bar. updateProgress stores a Week_task, adds overlay views constrained to the stage
 * images, and starts the stage animations. Later layout passes read the same stored task in
 * onLayout and set the bar to the horizontal centre of the relevant stage image. updateProgress
 * changes each process index in place, so a task object should go through it only once. A small
 * id-to-view cache with its own clear method sits beside this flow.
 */
package com.bralefen.fansgroup.target

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.view.ViewCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.deeplink.BaseDeepLinkManager
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.bean.targetbean.Week_task

import java.util.HashMap

/**
 * The overloaded constructors let the view be created from code or inflated from XML with
 * attributes.
 */
class TargetProgressView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defstyle: Int = 0) : ConstraintLayout(context, attributeSet, defstyle) {

    /**
     * Set by updateProgress and read on every onLayout pass; by then the process indices have
     * already been shifted down by one.
     */
    var progressMissionBean: Week_task? = null

    // Never assigned, so stages with status 0 get the pulsing animation
    private var idleStatus = 0
    private val activeStatus = 1
    private val finishedStatus = 2
    /**
     * Indexed by the shifted process index, so position 0 is the drawable for the first stage
     * image.
     */
    private val stageDrawables = arrayOf(R.drawable.select_1, R.drawable.select_2, R.drawable.select_3, R.drawable.select_4, R.drawable.select_5, R.drawable.select_6, R.drawable.select_7)
    private val finishedDrawable = R.drawable.alselect
    /**
     * Filled in init in the order img1 to img7, so a shifted process index picks the matching
     * stage image.
     */
    private val stageImages = ArrayList<ImageView>()
    private var missionImage: SimpleDraweeView? = null
    private var progressBar: ProgressBar? = null
    private var image1: ImageView? = null
    private var image2: ImageView? = null
    private var image3: ImageView? = null
    private var image4: ImageView? = null
    private var image5: ImageView? = null
    private var image6: ImageView? = null
    private var image7: ImageView? = null
    private var giveStartText: TextView? = null
    /**
     * Created lazily by findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        View.inflate(context, R.layout.target_progress_view, this)
        missionImage = findViewById(R.id.mission_img)
        progressBar = findViewById(R.id.progress_bar)
        image1 = findViewById(R.id.img1)
        image2 = findViewById(R.id.img2)
        image3 = findViewById(R.id.img3)
        image4 = findViewById(R.id.img4)
        image5 = findViewById(R.id.img5)
        image6 = findViewById(R.id.img6)
        image7 = findViewById(R.id.img7)
        giveStartText = findViewById(R.id.givestart)
        // The non-null assertions mean the inflated layout has to contain all seven image ids.
        stageImages.apply {
            add(image1!!)
            add(image2!!)
            add(image3!!)
            add(image4!!)
            add(image5!!)
            add(image6!!)
            add(image7!!)
        }
    }

    /**
     * Bar positions come from laid-out view bounds, so they can only be computed after
     * super.onLayout has placed the children.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        progressMissionBean?.apply {
            this.process.forEachIndexed { i, process ->
                if (process.index < 0 || process.index >= stageImages.size) {
                    return@forEachIndexed
                }
                // The first entry moves the bar only when it is finished, and no later branch runs
                // for it.
                if (i == 0) {
                    if (process.status == finishedStatus) {
                        val imgView = stageImages[process.index]
                        val centerX = (imgView.right + imgView.left) / 2.0f
                        // The bar is set to the stage centre as a percentage of the bar's width.
                        // For example, with a bar from 100 to 500 and an image from 180 to 220,
                        // the centre is 200 and the progress is (200-100)/400*100 = 25.
                        val progress = (centerX - progressBar!!.left) / (progressBar!!.right - progressBar!!.left) * 100
                        progressBar?.progress = progress.toInt()
                    }
                    return@forEachIndexed
                }
                // A finished final entry fills the bar completely.
                if (process.status == finishedStatus && i == this.process.size - 1) {
                    progressBar?.progress = 100
                    return@forEachIndexed
                }
                // Active entries later in the list overwrite any value set by earlier ones,
                // because the loop does not stop.
                if (process.status == activeStatus) {
                    val imgView = stageImages[process.index]
                    val centerX = (imgView.right + imgView.left) / 2.0f
                    val progress = (centerX - progressBar!!.left) / (progressBar!!.right - progressBar!!.left) * 100
                    progressBar?.progress = progress.toInt()
                }
            }
        }

    }

    /**
     * A null task is ignored and leaves any earlier state and overlays in place.
     */
    fun updateProgress(missionBean: Week_task?) {
        missionBean ?: return
        progressMissionBean = missionBean
        giveStartText?.text = "奖励${missionBean.week_award_star}颗"
        val animatorSet = AnimatorSet()
        val constraintSet = ConstraintSet()
        // The current constraints are cloned so that applyTo at the end keeps the inflated layout
        // and only adds rules for the new views.
        constraintSet.clone(this)
        missionBean.process.forEachIndexed { index, process ->
            process.index--
            if (process.index < 0 || process.index >= stageImages.size) {
                return@forEachIndexed
            }
            // A non-empty deduct_score adds a text label centred under its stage image, 5 dp below
            // it.
            if (!TextUtils.isEmpty(process.deduct_score)) {
                val decreseText = TextView(context)
                decreseText.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    topMargin = BaseDeepLinkManager.dpToPx(5.0f)
                }
                addView(decreseText)
                // The id is generated before any connect call, because ConstraintSet rules are
                // keyed by view id.
                decreseText.id = ViewCompat.generateViewId()
                decreseText.setVisibility(View.VISIBLE)
                decreseText.text = process.deduct_score
                constraintSet.connect(decreseText.id, ConstraintSet.LEFT, stageImages[process.index].id, ConstraintSet.LEFT)
                constraintSet.connect(decreseText.id, ConstraintSet.RIGHT, stageImages[process.index].id, ConstraintSet.RIGHT)
                constraintSet.connect(decreseText.id, ConstraintSet.TOP, stageImages[process.index].id, ConstraintSet.BOTTOM)
                constraintSet.constrainWidth(decreseText.id, ConstraintSet.WRAP_CONTENT)
                constraintSet.constrainHeight(decreseText.id, ConstraintSet.WRAP_CONTENT)
            }
            // Idle stages among the first five pulse in both axes from 1.0 to 1.4 to 0.8 and back
            // to 1.0, once per second, without end.
            if (process.status == idleStatus && process.index < 5) {
                val objectAnimatorX = ObjectAnimator.ofFloat(stageImages[process.index], "scaleX", 1.0f, 1.4f, 0.8f, 1.0f)
                val objectAnimatorY = ObjectAnimator.ofFloat(stageImages[process.index], "scaleY", 1.0f, 1.4f, 0.8f, 1.0f)
                objectAnimatorX.run {
                    duration = 1000
                    repeatCount = ObjectAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    repeatMode = ValueAnimator.RESTART
                }
                objectAnimatorY.run {
                    duration = 1000
                    repeatCount = ObjectAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    repeatMode = ValueAnimator.RESTART
                }
                animatorSet.playTogether(objectAnimatorX, objectAnimatorY)
            } else if (process.status == activeStatus) {
                val oldView = stageImages[process.index]
                val imgView = ImageView(context)
                imgView.id = ViewCompat.generateViewId()
                imgView.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                imgView.setImageResource(stageDrawables[process.index])
                addView(imgView)
                constraintSet.connect(imgView.id, ConstraintSet.LEFT, oldView.id, ConstraintSet.LEFT)
                constraintSet.connect(imgView.id, ConstraintSet.RIGHT, oldView.id, ConstraintSet.RIGHT)
                constraintSet.connect(imgView.id, ConstraintSet.TOP, oldView.id, ConstraintSet.TOP)
                constraintSet.connect(imgView.id, ConstraintSet.BOTTOM, oldView.id, ConstraintSet.BOTTOM)
                constraintSet.constrainWidth(imgView.id, ConstraintSet.WRAP_CONTENT)
                constraintSet.constrainHeight(imgView.id, ConstraintSet.WRAP_CONTENT)
                ObjectAnimator.ofFloat(imgView, "rotation", -15f, 15f, -15f).run {
                    duration = 300
                    repeatCount = ObjectAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    repeatMode = ValueAnimator.RESTART
                    animatorSet.playTogether(this)
                }
            } else if (process.status == finishedStatus) {
                val oldView = stageImages[process.index]
                val imgView = ImageView(context)
                imgView.setImageResource(finishedDrawable)
                imgView.id = ViewCompat.generateViewId()
                imgView.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                addView(imgView)
                constraintSet.connect(imgView.id, ConstraintSet.LEFT, oldView.id, ConstraintSet.LEFT)
                constraintSet.connect(imgView.id, ConstraintSet.RIGHT, oldView.id, ConstraintSet.RIGHT)
                constraintSet.constrainWidth(imgView.id, ConstraintSet.WRAP_CONTENT)
                constraintSet.constrainHeight(imgView.id, ConstraintSet.WRAP_CONTENT)
                constraintSet.connect(imgView.id, ConstraintSet.BOTTOM, oldView.id, ConstraintSet.BOTTOM)
            }
        }
        // All animators gathered in the loop start together.
        animatorSet.start()
        // The new views only take their positions once these constraints are applied.
        constraintSet.applyTo(this)
    }

    /**
     * If findViewById returns null, that null is stored, but the next call reads null again and
     * repeats the lookup.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = this.findViewById(id);
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Only empties the map; it does not remove the map itself.
     */
    fun clearCachedViews() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
}
