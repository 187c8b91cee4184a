/*
 * Slides a footer view out of and back into a CoordinatorLayout as content scrolls vertically.
 * onNestedPreScroll sums scroll deltas since the last change of direction and starts a hide once
 * the sum passes the footer's height; scrolling back starts a show. Both animations share the
 * single animator field, so a new one is refused while another runs. Each animation's cancel
 * listener starts the opposite one.
 */
package com.bralefen.fansgroup.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

import com.bralefen.utils.LivingLog

class FooterBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<View>(context, attrs) {
    companion object {
        private val interpolator = FastOutSlowInInterpolator()
    }

    var animator: ObjectAnimator? = null
    private var sinceDirectionChange: Int = 0

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        // Returning false for horizontal scrolls means this behavior receives only vertical nested
        // scroll events.
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // A delta with the opposite sign to the running sum cancels the current animation and
        // restarts counting, so only a steady scroll in one direction can switch state. Example
        // with a 120px footer: deltas of 50, 50 and 30 sum to 130 and hide it. A following -10
        // resets the sum to 0 and then makes it -10, which shows it again.
        if (dy>0&&sinceDirectionChange < 0 || dy < 0 && sinceDirectionChange > 0) {
            animator?.cancel()
            sinceDirectionChange = 0
        }
        sinceDirectionChange += dy
        // Visibility guards each direction: hiding needs VISIBLE, and showing needs INVISIBLE,
        // which only the end of the hide animation sets. Nothing is written to consumed, so the
        // scrolling child keeps the full delta.
        if (sinceDirectionChange > child.height && child.visibility == View.VISIBLE) {
            animateHide(child)
        } else if (sinceDirectionChange < 0 && child.visibility == View.INVISIBLE) {
            animateShow(child)
        }
        LivingLog.e("footer_behavior",
                " $dy" +
                "  sinceDirectionChange = $sinceDirectionChange" +
                "   coordinatorLayout = ${coordinatorLayout.height}" +
                "    target.scrollY  = ${target.scrollY}" +
                "       coordinatorLayout.scrollY=  ${coordinatorLayout.scrollY}" +
                "       ${child.scrollY}" +
                "      ${target.translationY}" +
                "       coordinatorLayout.translationY=  ${coordinatorLayout.translationY}" +
                "       ${child.translationY}" +
                " ${target.top}" +
                "       coordinatorLayout.top=  ${coordinatorLayout.top}" +
                "       ${child.top}"
        )
    }

    /**
     * Compares the scroll position with the first child's height minus this view's height.
     * Example: an 800px view over a 2000px child counts as at the bottom once scrollY reaches
     * 1200.
     */
    private fun isScrolledToBottom(recyclerView: RecyclerView): Boolean {
        val extent = recyclerView.height
        val range = recyclerView.getChildAt(0).height
        return recyclerView.scrollY >= range - extent
    }

    private fun animateHide(view: View) {
        if (animator?.isRunning == true) {
            return
        }
        // Moves the footer down by its own height from its resting place. When the animation ends
        // the footer becomes INVISIBLE; a cancel hands over to animateShow.
        animator = ObjectAnimator.ofFloat(view, "translationY", 0f, view.height.toFloat())
        animator?.duration = 300
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
                this@FooterBehavior.animateShow(view)
            }

            override fun onAnimationStart(animation: Animator) {
                view.visibility = View.VISIBLE
            }
        })
        animator?.start()
    }
    private fun animateShow(view: View) {
        if (animator?.isRunning == true) {
            return
        }
        animator?.duration = 300
        // Slides the footer back up from one height below to zero translation. VISIBLE is set at
        // the start so the footer is drawn while it moves in.
        animator = ObjectAnimator.ofFloat(view, "translationY", view.height.toFloat(), 0f)
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
                this@FooterBehavior.animateHide(view)
            }

            override fun onAnimationStart(animation: Animator) {
                view.visibility = View.VISIBLE
            }
        })
        animator?.start()
    }

}
