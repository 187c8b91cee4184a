package com.pelmevio.newmine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.TopBarView;

import co.lujun.androidtagview.TagContainerLayout;

/**
 * Full-width dialog to pick the target tags: a title bar whose right button confirms (enabled
 * once a tag is toggled) above one tag container. The caller fills the tags and handles clicks.
 */
public class ModifyXZTagDialog extends Dialog {
    public TopBarView titleBar;
    public TagContainerLayout tagContainer;

    public ModifyXZTagDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleBar = new TopBarView(context);
        titleBar.mRight.setText("确定");
        titleBar.mRight.setEnabled(false);
        root.addView(titleBar);
        tagContainer = new TagContainerLayout(context);
        int padding = DisplayUtils.dpToPx(16f);
        tagContainer.setPadding(padding, padding, padding, padding);
        root.addView(tagContainer);
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
