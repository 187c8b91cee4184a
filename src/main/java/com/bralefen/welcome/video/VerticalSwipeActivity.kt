/*
 * Base screen that shows a subclass's fragment over a vertical pager filled by a subclass's
 * adapter. onCreate sets the layout, adds the fragment, wires up the pager and sends each page
 * selection on to the fragment. Once the fragment's view exists, onResumeFragments passes it to
 * the pager as its touch view. enableDispatch and disableDispatch switch the pager's dispatch flag
 * on and off.
 */
package com.bralefen.welcome.video

import android.os.Bundle
import android.view.View
import android.support.v4.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.view.MyViewPager
import com.bralefen.views.VerticalViewPager

abstract class VerticalSwipeActivity<T> : BaseFragmentActivity(), VerticalSwipeContract.Activity<T> {

    companion object {
        const val fragmentTag = "fragmen_tag"
    }

    private var viewPager: VerticalViewPager? = null
    private var fragment: VerticalSwipeContract.Fragment? = null
    private var touchView: View? = null

    fun getFragment(): VerticalSwipeContract.Fragment? {
        return this.fragment
    }

    fun setFragment(fragment: VerticalSwipeContract.Fragment?) {
        this.fragment = fragment
    }

    fun setViewPager(viewPager: VerticalViewPager?) {
        this.viewPager = viewPager
    }

    fun getViewPager(): VerticalViewPager? {
        return this.viewPager
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.bf)
        val fragment = createFragment()
        // A fragment that does not implement the contract is still added but never hears about
        // page changes, since getFragment then stays null.
        if (fragment is VerticalSwipeContract.Fragment) {
            setFragment(fragment)
        }
        supportFragmentManager.beginTransaction().also {
            it.add(R.id.nV, fragment, fragmentTag)
            // Allowing state loss means the commit does not throw if state was already saved, but
            // the transaction can then be lost when the activity is restored.
            it.commitAllowingStateLoss()
        }
        setViewPager(findViewById(R.id.WW))
        val adapter = createPagerAdapter()
        // findViewById can return null, so every later pager call is null-safe and is simply
        // skipped when no pager is found.
        getViewPager()?.let {
            it.adapter = adapter
            it.addOnPageChangeListener(object : MyViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    getFragment()?.onPageSelected(position)
                }
            })
        }
        getViewPager()?.setDispatch(true)
    }

    abstract fun createPagerAdapter(): PagerAdapter

    abstract fun createFragment(): Fragment

    override fun onResumeFragments() {
        super.onResumeFragments()
        val view = supportFragmentManager.findFragmentByTag(fragmentTag)?.view
        // The pager keeps every view it is given, so each view is handed over once, not per resume.
        if (view != touchView) {
            touchView = view
            getViewPager()?.setTouchView(view)
        }
    }

    override fun enableDispatch() {
        getViewPager()?.setDispatch(true)
    }

    override fun disableDispatch() {
        getViewPager()?.setDispatch(false)
    }
}
