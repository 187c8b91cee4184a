/*
 * Holds optional listener factories set elsewhere and uses them to assign listeners to
 * NearbyLiveFragment and AllVoiceLiveActivity.
 */
package com.bralefen.nearby.live

import android.content.Context
import com.bralefen.nearby.live.voicelive.AllVoiceLiveActivity

object InjectHelper {

    var fragmentListenerFactory: NearbyLiveFragmentListenerFactory? = null

    var pageListenerFactory: AllVoiceLivePageListenerFactory? = null

    /**
     * If no factory has been set, the listener is assigned null, replacing any existing one.
     */
    fun injectFragment(fragment: NearbyLiveFragment, context: Context) {
        fragment.listener = fragmentListenerFactory?.createListener(context)
    }

    fun injectActivity(activity: AllVoiceLiveActivity) {
        activity.listener = pageListenerFactory?.createListener(activity)
    }

}
