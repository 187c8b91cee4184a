/*
 * Shows the castle page: a fixed picture loaded through Fresco and a tips line taken from the
 * castle tips manager. The tips are read once, when the view is created, so a later update shows
 * only after the view is rebuilt.
 */
package com.bralefen.fansgroup.castle

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.R

class FansGroupCastleFragment : BaseFragment() {

    companion object {
        fun newInstance(): FansGroupCastleFragment {
            return FansGroupCastleFragment()
        }

    }

    var picView:SimpleDraweeView? = null
    var tipsView:TextView? = null

    val imageUrl = "http://images.example/castle_pic.png"

    override fun getTitle(): String {
        return "团城堡"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fans_group_castle, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The views are held in nullable fields and used through safe calls.
        picView = view.findViewById(R.id.iv_castle_pic)
        tipsView = view.findViewById(R.id.tv_castle_tips)
        val tips = CastleCloudManagerManager.getManager().readTips()
        // Null or empty tips hide the text view entirely rather than leave a blank line.
        if (TextUtils.isEmpty(tips)) {
            tipsView?.visibility = View.GONE
        }else {
            tipsView?.visibility = View.VISIBLE
            tipsView?.text = tips
        }

        // The image comes from the fixed imageUrl field, not from cloud data.
        FrescoImageLoader.getInstance().loadImage(picView, imageUrl)
    }
}
