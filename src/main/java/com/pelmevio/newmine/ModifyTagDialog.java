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
 * Full-width dialog to pick the profile tags: a title bar whose right button confirms (enabled
 * once a tag is toggled) above the describing tags and the interest tags. The caller fills the
 * tags and handles clicks.
 */
public class ModifyTagDialog extends Dialog {
    public TopBarView titleBar;
    public TagContainerLayout describeTagContainer;
    public TagContainerLayout interestTagContainer;

    public ModifyTagDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleBar = new TopBarView(context);
        titleBar.mRight.setText("确定");
        titleBar.mRight.setEnabled(false);
        root.addView(titleBar);
        int padding = DisplayUtils.dpToPx(16f);
        describeTagContainer = new TagContainerLayout(context);
        describeTagContainer.setPadding(padding, padding, padding, padding);
        root.addView(describeTagContainer);
        interestTagContainer = new TagContainerLayout(context);
        interestTagContainer.setPadding(padding, padding, padding, padding);
        root.addView(interestTagContainer);
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
