/*
 * Shows a confirm dialog built from a ChipGiftOpenBean: a row of gift icons with counts, a
 * description, and two buttons whose labels the bean may replace. bindData rebuilds the icon row
 * and then shows the dialog. onClick dismisses on either button, and the confirm button also opens
 * the bean's jump_to page through JumpUtils. The stat values from setStatFrom and setStatSource
 * are read only at that click, so they may be set before or after bindData.
 */
package com.bralefen.chip;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;

import java.util.List;

public class ChipGiftDialog extends Dialog implements View.OnClickListener {

    /**
     * Side length in pixels of the square spacer between icons, converted from 20dp once when the
     * class loads.
     */
    private static final int ICON_SPACING = DisplayUtils.dip2px(20.0f);
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout iconContainer;
    private TextView descText;
    private TextView cancelButton;
    private TextView sureButton;
    private ChipGiftOpenBean openBean;
    private String statFrom;
    private String statSource;

    public ChipGiftDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_chip_gift);
        iconContainer = findViewById(R.id.gift_list_container);
        descText = findViewById(R.id.gift_desc_tv);
        cancelButton = findViewById(R.id.tv_cancel);
        sureButton = findViewById(R.id.tv_sure);

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    /**
     * Clears earlier icons first, so calling bindData again replaces the row instead of appending
     * to it. With a null bean or a null dialog part, the row stays empty, the texts keep their
     * current values, and the dialog is still shown.
     */
    public void bindData(ChipGiftOpenBean openBean) {
        iconContainer.removeAllViews();
        this.openBean = openBean;
        if (this.openBean != null && this.openBean.dialog != null) {
            List<ChipGiftIconBean> iconList = this.openBean.dialog.icons;
            if (iconList != null && iconList.size() > 0) {
                int index = 0;
                for (ChipGiftIconBean bean : iconList) {
                    View iconView = createIconView(bean);
                    iconContainer.addView(iconView);
                    // A spacer follows every icon except the last, so three icons give icon,
                    // space, icon, space, icon.
                    if (index < iconList.size() - 1) {
                        // 添加间距
                        View spaceView = new View(context);
                        spaceView.setLayoutParams(new LinearLayout.LayoutParams(ICON_SPACING, ICON_SPACING));
                        iconContainer.addView(spaceView);
                    }
                    index++;
                }
            }
            // desc is set even when null, which empties the text. An empty ok_txt or cancel_txt
            // leaves that button's current label in place.
            descText.setText(this.openBean.dialog.desc);
            if (!TextUtils.isEmpty(this.openBean.dialog.ok_txt)) {
                sureButton.setText(this.openBean.dialog.ok_txt);
            }
            if (!TextUtils.isEmpty(this.openBean.dialog.cancel_txt)) {
                cancelButton.setText(this.openBean.dialog.cancel_txt);
            }
        }
        show();
    }

    private View createIconView(ChipGiftIconBean iconBean) {
        // With a null parent, the item root's own layout size attributes are ignored, and
        // LinearLayout's default params apply when addView adds it.
        View iconView = inflater.inflate(R.layout.chip_gift_icon_item_view, null);
        SimpleDraweeView icon = iconView.findViewById(R.id.gift_icon);
        TextView numView = iconView.findViewById(R.id.gift_num);

        FrescoImageLoader.getInstance().loadImage(icon, iconBean.icon);
        // The count gets an X prefix, so num 3 shows as "X3". String.format uses the default
        // locale for the digits.
        numView.setText(String.format("X%d", iconBean.num));
        return iconView;
    }

    public void setStatSource(String statSource) {
        this.statSource = statSource;
    }

    public void setStatFrom(String statFrom) {
        this.statFrom = statFrom;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_sure) {
            // The dialog closes before the jump. With an empty jump_to, nothing opens. The page
            // gets statFrom (the live id) and statSource (the anchor id), null unless set.
            dismiss();
            if (openBean != null && !TextUtils.isEmpty(openBean.jump_to)) {
                String jumpTo = openBean.jump_to;
                JumpUtils.H5Inner.create(jumpTo).setLiveId(statFrom).setAuthorId(statSource).start(context);
            }
        }
    }


}
