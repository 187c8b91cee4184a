/*
 * Header view showing a packet's sender name, description, the mamountself amount and a luck icon,
 * filled from a ChatRedPacket and a DialogPackageInfoBean. initView inflates the layout into this
 * view. bind stores both objects, and refreshContent writes them to the views, doing nothing until
 * both are non-null. setShowDetails(false) hides all the text and keeps the amount and luck icon
 * hidden on later refreshes. setView adjusts the text sizes for landscape only.
 */
package com.bralefen.detail.Comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.chat.ChatRedPacket;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.live.ScreenSwitchHelper;

public class DialogHeadView extends RelativeLayout {

    /**
     * Last mode passed to setView; a null mode makes setView return early.
     */
    ScreenSwitchHelper.ScreenMode screenMode;
    private TextView tvUsername;    //发红包的用户
    private TextView tvDesc;        //发红包描述
    private TextView tvNum;         //红包数目
    private TextView tvHuajiaodou;  //领花椒豆提示

    private TextView tvLuckIcon;    //手气最佳icon

    private LayoutInflater inflater;
    private Context context;

    private ChatRedPacket redPacket;
    private DialogPackageInfoBean packageInfo;

    /**
     * Cleared by setShowDetails(false). refreshContent then keeps the amount and the luck icon
     * INVISIBLE instead of showing them.
     */
    private boolean showLuckIcon = true;


    public DialogHeadView(Context context) {
        super(context);
        initView(context);
    }

    public DialogHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DialogHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //绑定数据
    public void bind(ChatRedPacket redPacket, DialogPackageInfoBean packageInfo) {
        // Replaces both references and refreshes at once. If either is null, the views keep their
        // previous content.
        this.redPacket = redPacket;
        this.packageInfo = packageInfo;
        refreshContent();
    }

    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        // Inflated with this view as root, so the layout's views become children of this
        // RelativeLayout.
        View v = inflater.inflate(R.layout.dialog_list_header, this);
        tvUsername = (TextView) v.findViewById(R.id.head_tv_username);
        tvDesc = (TextView) v.findViewById(R.id.head_tv_desc);
        tvNum = (TextView) v.findViewById(R.id.head_num);
        tvHuajiaodou = (TextView) v.findViewById(R.id.head_huajiaodou);
        tvLuckIcon = (TextView) v.findViewById(R.id.tv_luck_icon);
    }

    /**
     * Only hiding is handled. Passing true changes nothing, and views hidden earlier stay hidden.
     */
    public void setShowDetails(boolean show) {
        if(!show) {
            tvUsername.setVisibility(View.INVISIBLE);
            tvDesc.setVisibility(View.INVISIBLE);
            tvNum.setVisibility(View.INVISIBLE);
            tvHuajiaodou.setVisibility(View.INVISIBLE);
            tvLuckIcon.setVisibility(View.INVISIBLE);

            showLuckIcon = false;
        }
    }

    public void refreshContent() {
        if(packageInfo != null && redPacket != null) {
            //金额
            if (packageInfo.mamountself <= 0) {
                tvHuajiaodou.setVisibility(View.GONE);
                tvNum.setVisibility(View.GONE);
            } else {
                int amountVisibility = showLuckIcon ? View.VISIBLE : View.INVISIBLE;
                tvHuajiaodou.setVisibility(amountVisibility);
                tvNum.setVisibility(amountVisibility);
            }
            tvUsername.setText(redPacket.mAuthorBean.getVerifiedName());
            tvDesc.setText(redPacket.mShareRedBean.comment);
            tvNum.setText(String.valueOf(packageInfo.mamountself));

            // The luck icon shows only for share type 2 while details are shown.
            if (redPacket.mShareRedBean.type == 2 && showLuckIcon) {
                tvLuckIcon.setVisibility(View.VISIBLE);
            } else {
                tvLuckIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setView(ScreenSwitchHelper.ScreenMode tScreenMode){
        screenMode = tScreenMode;
        if (screenMode == null) {
            return;
        }
        // Only Landscape sets sizes. Portrait leaves the current sizes in place, including any set
        // by an earlier landscape call.
        switch (screenMode) {
            case Landscape:
                tvUsername.setTextSize(14);
                tvLuckIcon.getLayoutParams().height = KMusicManager.dipToPx(10);
                tvLuckIcon.getLayoutParams().width = KMusicManager.dipToPx(10);
                tvDesc.setTextSize(12);
                tvNum.setTextSize(50);
                tvHuajiaodou.setTextSize(12);
                break;
        }
    }

}
