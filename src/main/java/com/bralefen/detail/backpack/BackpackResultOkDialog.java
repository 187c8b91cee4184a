/*
 * Shows the same backpack-use result as a Dialog rather than an activity, filling the
 * dialog_backpack_result_ok layout from a BackpackResultDialogBean. The constructor sets the
 * content view and finds the views at once, so showResult can be called right after construction;
 * showResult binds the bean and then shows the dialog. Unlike the activity, it has no title or
 * scroll-area handling, builds icons from chip_gift_icon_item_view, and shows counts with an X
 * prefix.
 */
package com.bralefen.detail.backpack;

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
import com.bralefen.detail.gift.model.backpack.BackpackResultContentIconBean;
import com.bralefen.detail.gift.model.backpack.BackpackResultDialogBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;

import java.util.List;

/**
 * 展示背包使用结果的弹窗
 */
@Deprecated
public class BackpackResultOkDialog extends Dialog implements View.OnClickListener {

    private LinearLayout giftContainer;
    private TextView descView;
    private View dividerView;
    private TextView cancelButton;
    private TextView okButton;
    private LayoutInflater inflater;
    private BackpackResultDialogBean dialogBean;
    private Context context;


    /**
     * Side length in pixels of the square spacer placed between two icons, taken from 20dp.
     */
    private static final int iconSpacing = DisplayUtils.dpToPx(20.0F);

    public BackpackResultOkDialog(@NonNull Context context) {
        // Built with the CustomDialog style; the context is kept for spacer views and for
        // launching the OK link.
        super(context, R.style.CustomDialog);
        this.context=context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_backpack_result_ok);
        giftContainer = (LinearLayout) findViewById(R.id.gift_list_container);
        descView = (TextView) findViewById(R.id.gift_desc_tv);
        dividerView=findViewById(R.id.divider_line);
        cancelButton=(TextView)findViewById(R.id.tv_cancel);
        okButton=(TextView)findViewById(R.id.tv_sure);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    public void showResult(BackpackResultDialogBean bean) {
        // Removing old icons first lets the same dialog be reused for another result without icons
        // piling up.
        giftContainer.removeAllViews();
        this.dialogBean = bean;
        if (this.dialogBean != null) {
            //设置礼物图标
            if (this.dialogBean.content != null) {
                List<BackpackResultContentIconBean> giftList =this.dialogBean.content.item_list;
                if (giftList != null && giftList.size() >0) {
                    int index=0;
                    for (BackpackResultContentIconBean icon : giftList) {
                        View iconView = createIconView(icon);
                        giftContainer.addView(iconView);
                        // Only gaps between icons get a spacer, so two icons yield three children:
                        // icon, spacer, icon.
                        if(index<giftList.size()-1){
                            View spaceView=new View(context);
                            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(iconSpacing,iconSpacing);
                            spaceView.setLayoutParams(params);
                            giftContainer.addView(spaceView);
                        }
                        index++;
                    }

                }

            }

            //设置描述文字
            descView.setText(this.dialogBean.msg);


            int buttonCount=0;
            if(!TextUtils.isEmpty(this.dialogBean.ok_txt)) {
                okButton.setText(this.dialogBean.ok_txt);
                buttonCount++;
            }
            if(!TextUtils.isEmpty(this.dialogBean.cancel_txt)) {
                cancelButton.setText(this.dialogBean.cancel_txt);
                buttonCount++;
            }
            // One label hides the divider and the unused button and rounds the remaining button on
            // both sides; with two labels, both buttons and the divider show.
            if(buttonCount==1){
                dividerView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(this.dialogBean.ok_txt)) {
                    cancelButton.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    okButton.setBackgroundResource(R.drawable.custom_dialog_left_right_btn_round12);
                }else if(!TextUtils.isEmpty(this.dialogBean.cancel_txt)) {
                    okButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setBackgroundResource(R.drawable.custom_dialog_left_right_btn_round12);
                }
            }else if(buttonCount==2){
                dividerView.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);
                cancelButton.setBackgroundResource(R.drawable.custom_dialog_left_btn_round12);
                okButton.setBackgroundResource(R.drawable.custom_dialog_right_btn_round12);
            }
        }
        // show runs even when bean is null, leaving the views as the layout or an earlier call
        // left them.
        show();
    }


    private View createIconView(BackpackResultContentIconBean icon){
        View view=inflater.inflate(R.layout.chip_gift_icon_item_view,null);
        SimpleDraweeView iconImageView=(SimpleDraweeView)view.findViewById(R.id.gift_icon);
        TextView numTextView=(TextView)view.findViewById(R.id.gift_num);
        FrescoImageLoader.getInstance().loadImage(iconImageView,icon.icon);
        if(icon.num>0){
            // A count of 5 reads "X5"; counts of zero or less leave the label empty but still laid
            // out.
            numTextView.setText(String.format("X%d",icon.num));
        }else{
            numTextView.setText("");
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                // The dialog is dismissed before the link opens, and the link is opened from the
                // context given to the constructor.
                dismiss();
                if(dialogBean!=null&&!TextUtils.isEmpty(dialogBean.ok_schema)) {
                    JumpUtils.H5Inner.create(dialogBean.ok_schema).setHideTopbar(true).start(context);
                }
                break;
            default:
                break;
        }
    }
}
