/*
 * Shows the receiver and sender of the naming entry that matches the current gift id, and their
 * name rows open a user page when tapped. show() renders cached NamingInfo when it has entries;
 * otherwise it asks the HTTP model to load it, and the data comes back as event 32, which stores
 * it and renders again. setGiftId must be called before show for a match to be found. hide clears
 * both the gift id and the cached info, so the next show loads again.
 */
package com.bralefen.proom.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.proom.bean.NamingInfo;
import com.bralefen.proom.event.EventData;
import com.bralefen.yuewan.user.UserDetailActivity;

public class NamingHolder extends BaseViewHolder{
    private LinearLayout rootLayout, receiverLayout, senderLayout;
    private ImageView receiverAvatar, senderAvatar;
    private TextView receiverName, senderName;
    private View contentView;
    private NamingInfo info;
    private String giftId;

    @Override
    public void onEvent(int type, EventData data) {
        // The cast assumes event 32 always carries a NamingInfo; it replaces the cached info and
        // renders for the current giftId.
        if(type == 32){
            info = (NamingInfo) data.data;
            refreshViews();
        }
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    @Override
    public void show() {
        // The root starts hidden so stale content does not show while a load is pending;
        // refreshViews makes it visible when a matching item exists.
        rootLayout.setVisibility(View.GONE);
        if(info != null && info.list != null && info.list.size() > 0){
            refreshViews();
        }else{
            getHttpModel().loadNamingInfo();
        }
        super.show();
    }

    /**
     * Returns the first entry whose giftid equals giftId, or null when there is no info or no
     * match. TextUtils.equals treats two nulls as equal, so a null giftId matches an entry whose
     * giftid is null.
     */
    private NamingInfo.ListBean findCurrentItem(){
        if(info != null && info.list != null){
            for (NamingInfo.ListBean item : info.list){
                if(TextUtils.equals(item.giftid, giftId)){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The root stays visible whenever an item matches, but contentView is hidden if either the
     * receiver or the sender is missing. For example, an item with a receiver and no sender shows
     * the receiver row and hides both the sender row and contentView.
     */
    private void refreshViews() {
        NamingInfo.ListBean namingBean = findCurrentItem();
        contentView.setVisibility(View.VISIBLE);
        if(namingBean != null){
            if(namingBean.receiver != null){
                receiverName.setText(formatNickname(namingBean.receiver.nickname));
                receiverLayout.setVisibility(View.VISIBLE);
            }else{
                receiverLayout.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
            }

            if(namingBean.sender != null){
                senderName.setText(formatNickname(namingBean.sender.nickname));
                senderLayout.setVisibility(View.VISIBLE);
            }else{
                senderLayout.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
            }

            rootLayout.setVisibility(View.VISIBLE);
        }else{
            rootLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(int position) {
        rootLayout = (LinearLayout) findView(R.id.AH);
        contentView=findView(R.id.PC);
        receiverLayout = (LinearLayout) findView(R.id.Jw);
        receiverAvatar = (ImageView) findView(R.id.Jv);
        receiverName = (TextView) findView(R.id.Jx);
        senderLayout = (LinearLayout) findView(R.id.Ng);
        senderAvatar = (ImageView) findView(R.id.Nf);
        senderName = (TextView) findView(R.id.Nh);

        // The item is looked up again at tap time, so the tap follows the current data. The user
        // page opens only when jump is "home_page".
        receiverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NamingInfo.ListBean lb = findCurrentItem();
                if(lb != null && lb.receiver != null){
                    NamingInfo.ListBean.UserInfo user = lb.receiver;
                    if(!TextUtils.isEmpty(user.jump) && TextUtils.equals(user.jump, "home_page")){
                        UserDetailActivity.start(getContext(), user.uid);
                    }
                }
            }
        });

        senderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NamingInfo.ListBean lb = findCurrentItem();
                if(lb != null && lb.sender != null){
                    NamingInfo.ListBean.UserInfo user = lb.sender;
                    if(!TextUtils.isEmpty(user.jump) && TextUtils.equals(user.jump, "home_page")){
                        UserDetailActivity.start(getContext(), user.uid);
                    }
                }
            }
        });

        // Hidden until show or event 32 finds a matching item.
        rootLayout.setVisibility(View.GONE);
    }

    @Override
    public void hide() {
        // rootLayout can be null if hide runs before onCreate, so it is checked here, unlike in
        // show.
        if(rootLayout != null){
            rootLayout.setVisibility(View.GONE);
        }
        clearState();
    }

    private void clearState() {
        giftId = null;
        info = null;
    }

    private String formatNickname(String name){
        return name;
    }
}
