/*
 * A LinearLayout section header that inflates its own layout and exposes its title text view and
 * its all view, both looked up once during init.
 */
package com.bralefen.nearby.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.nearby.live.R

class VoiceLiveTitleView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    val titleView: TextView

    val allView: View

    init {
        View.inflate(context, R.layout.view_nearby_live_voice_live_title, this)

        titleView = findViewById(R.id.voice_live_title)
        allView = findViewById(R.id.voice_live_all)
    }
}
