/*
 * Builds the world dialog view: it inflates the layout, binds the image and close views, and wires
 * their clicks for each bean. initView must run before updateView, since img and close are
 * lateinit and throw if read first. initOperation pairs this provider with a WorldDialogOperation,
 * so closeTask calls come back through showCloseTaskUi, which hides the popup.
 */
package com.bralefen.dialog.popup.world

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.bean.CommonJumpData
import com.bralefen.dialog.popup.core.AbsPopupProvider
import com.bralefen.dialog.popup.core.PopupOperation
import com.bralefen.main.home.bean.CommonJumpUtils

class WorldDialogProvider: AbsPopupProvider<WorldDialogBean>(), PopupOperation.PopupView<WorldDialogBean> {

    private lateinit var img: SimpleDraweeView
    private lateinit var close: ImageView
    private var operation: WorldDialogOperation? = null
    override fun onCreateView(): View {
        return inflate(activity, R.layout.world_dialog_layout)
    }

    override fun initView(rootView: View) {
        img = rootView.findViewById(R.id.img)
        close = rootView.findViewById(R.id.close)
    }
    override fun updateView(data: WorldDialogBean) {
        val loader = FrescoImageLoader.getInstance()
        loader.loadImage(img, data.image)
        // Tapping the image runs the bean's jump and then closes the popup through the operation.
        img.setOnClickListener {
            CommonJumpUtils.getInstance().jump(activity, data.jump_data as CommonJumpData)
            // If initOperation has not run, operation is null and the popup stays open.
            operation?.closeTask(data)
        }

        close.setOnClickListener {
            operation?.closeTask(data)
        }
    }

    /**
     * Sets the image's layout width and height; skipped when either is null, and the image's
     * params must be FrameLayout.LayoutParams or the cast throws.
     */
    fun adjustImgParams(image: SimpleDraweeView, width: Int?, height: Int?) {
        if (width == null || height == null) {
            return
        }
        var params = image.layoutParams as FrameLayout.LayoutParams
        params.width = width
        params.height = height
        image.layoutParams = params
    }

    override fun initOperation() {
        operation = WorldDialogOperation()
        // Links the operation back to this view so its closeTask reaches showCloseTaskUi.
        operation?.setPopupView(this)
    }

    override fun showCloseTaskUi(bean: WorldDialogBean) {
        hidePopupView()
    }

    override fun showHandleTaskUi(bean: WorldDialogBean) {
    }
}
