/*
 * Binds one OfficialNotifyMessage to a row of layout ii. The row shows a date-time, an optional
 * image sized to the source aspect ratio, an optional title, optional content, and a click that
 * follows the message's jump_data. onCreate looks up the views and computes the image sizes once
 * from the screen width. onSetValues shows or hides each part on every bind, since holders are
 * reused across messages. curData carries the bound message into the click listener.
 */
package com.bralefen.yuewan.message.notify.list;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.imchat.newVersion.message.OfficialNotifyMessage;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class NotifyOfficialHolder extends ItemViewHolder<OfficialNotifyMessage> {

    TextView date;
    TextView message_title_tv;
    TextView message_content_tv;
    SimpleDraweeView message_img;

    protected int position;

    /**
     * The image width is the screen width minus 64dp and is used for every image row.
     */
    private int imgViewWidth;
    /**
     * This height is used when the message lacks a positive img_width and img_height.
     */
    private int defaultImgHeight;
    private int screenWidth;
    private OfficialNotifyMessage curData;

    @Override
    public void onCreate(int itemType) {
        date = (TextView) getView().findViewById(R.id.yF);
        message_title_tv = (TextView) getView().findViewById(R.id.yK);
        message_content_tv = (TextView) getView().findViewById(R.id.yE);
        message_img = (SimpleDraweeView) getView().findViewById(R.id.yG);

        screenWidth = DisplayUtils.getScreenWidth();
        imgViewWidth = screenWidth - DensityUtil.dp2px(64);
        defaultImgHeight = DensityUtil.dp2px(130);

    }

    @Override
    public void onSetValues(OfficialNotifyMessage item, PositionInfo info) {
        position = info.getPosition();
        curData = item;
        date.setText(MessageUtils.formatDateTime(item.mTime));

        if (!TextUtils.isEmpty(item.img)) {
            ViewUtils.showView(message_img);
            FrescoImageLoader.getInstance().loadImage(message_img, item.img);
            int newHeight = defaultImgHeight;
            // The height keeps the source aspect ratio at the fixed width. Example: an
            // imgViewWidth of 1000px and an 800x600 image give 1000*600/800 = 750px. A zero or
            // negative size on either side keeps the 130dp default.
            if(item.img_width>0 && item.img_height>0){
                newHeight = (int) ( imgViewWidth*item.img_height/(float)item.img_width);
            }
            ViewGroup.LayoutParams lp = message_img.getLayoutParams();
            // Layout params are only reassigned when the size differs, so binding at an unchanged
            // size does not request a new layout.
            if(lp.width != imgViewWidth || lp.height != newHeight){
                lp.width = imgViewWidth;
                lp.height = newHeight;
                message_img.setLayoutParams(lp);
            }
        } else {
            ViewUtils.hideView(message_img);
        }

        if (!TextUtils.isEmpty(item.title)) {
            ViewUtils.showView(message_title_tv);
            message_title_tv.setText(item.title);
        } else {
            ViewUtils.hideView(message_title_tv);
        }
        if (!TextUtils.isEmpty(item.content)) {
            ViewUtils.showView(message_content_tv);
            SpannableStringBuilder ssb = new SpannableStringBuilder(item.content);
            // Only messages with no image and a non-null jump_data get the suffix. The suffix is
            // five characters long, so the span from length - 5 to length covers exactly the
            // appended part. Example: 3 characters of content become 8, and characters 3 to 8 get
            // the color.
            if (TextUtils.isEmpty(item.img) && item.jump_data != null) {
                ssb.append("~立即查看");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#C4BDC7"));
                ssb.setSpan(colorSpan,ssb.length() - 5,ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            message_content_tv.setText(ssb);
        } else {
            ViewUtils.hideView(message_content_tv);
        }
        // The listener reads curData rather than the item argument. curData is reassigned on each
        // bind, so a click acts on the message currently shown. Without jump_data the click does
        // nothing.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(curData!= null && curData.jump_data != null) {
                    CommonJumpUtils.getInstance().jump(getContext(),curData.jump_data);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.ii;
    }
}
