/*
 * A ConstraintLayout grid cell that inflates its own layout and exposes the cover image, tag,
 * bottom-right corner text and nickname views as mutable properties for callers to fill in.
 */
package com.bralefen.nearby.live.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.nearby.live.R

class NearbyGridView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    var coverView: SimpleDraweeView?

    var tagView: TextView?

    var rightBottomView: TextView?

    var nickNameView: TextView?

    init {

        // Inflating with this as root attaches the layout's children here, so the findViewById
        // lookups below can resolve them.
        View.inflate(context, R.layout.view_nearby_live_grid_view, this)

        coverView = findViewById(R.id.cover_view)
        tagView = findViewById(R.id.live_tag)
        rightBottomView = findViewById(R.id.right_bottom_corner)
        nickNameView = findViewById(R.id.nickname)
    }

}
