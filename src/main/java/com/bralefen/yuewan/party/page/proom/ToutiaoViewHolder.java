/*
 * Renders the headline user panel of the chat-room card into views that already belong to a parent
 * holder's layout, so getLayoutId returns 0 and the owner calls bindView before onCreate.
 * updateHeadUserInfo switches between an empty state and a filled one and installs the tap action.
 * If the headline user is linking, a tap opens a live room or a generic jump target. Otherwise it
 * opens the group chat with the type given through setType.
 */
package com.bralefen.yuewan.party.page.proom;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.bean.HeadLineInfoBean;
import com.bralefen.yuewan.message.chat.group.GroupChatActivity;

public class ToutiaoViewHolder extends ItemViewHolder {


    private RoundedImageView mUserAvatar;
    private TextView mUserName;
    private TextView mUserDesc;
    private ImageView mUserLiveState;
    private LinearLayout mToutiaoRootLayout;
    private FrameLayout mHeadLayout;
    private int mFromType;

    public ToutiaoViewHolder() {
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onSetValues(Object data, PositionInfo positionInfo) {

    }

    @Override
    public void onCreate(int pos) {
        mToutiaoRootLayout = getView().findViewById(R.id.TB);
        mUserAvatar = getView().findViewById(R.id.TD);
        mUserName = getView().findViewById(R.id.TG);
        mUserDesc = getView().findViewById(R.id.TE);
        mUserLiveState = getView().findViewById(R.id.TF);
        mHeadLayout = getView().findViewById(R.id.Tw);
        // Fake bold makes the paint draw the name heavier without a bold typeface.
        mUserName.getPaint().setFakeBoldText(true);
    }

    /**
     * Read when the group-chat tap fires, so a later call changes where later taps lead.
     */
    public void setType(int type) {
        mFromType = type;

    }

    public void updateHeadUserInfo(HeadLineInfoBean.HeadlineBean bean) {
        // A null bean or a uid of "0" is treated as empty: name, live badge and avatar are hidden,
        // the root is made unclickable, and placeholder text is shown with 9dp top padding in the
        // muted color.
        if (bean == null || TextUtils.equals(bean.getUid(), "0")) {
            mUserName.setVisibility(View.GONE);
            mUserLiveState.setVisibility(View.GONE);
            ViewUtils.hideView(mUserAvatar);
            mToutiaoRootLayout.setClickable(false);
            mUserDesc.setText("当前暂无头条\n赶快来抢占吧");
            mUserDesc.setPadding(0, DisplayUtils.dpToPx(9), 0, 0);
            mUserDesc.setTextColor(getContext().getResources().getColor(R.color.aG));
        } else {
            ViewUtils.showView(mUserAvatar);
            FrescoImageLoader.getInstance().loadRoundedImage(mUserAvatar, bean.getAvatar());
            // The live badge follows is_linking, which also picks the tap action below.
            mUserLiveState.setVisibility(bean.isIs_linking() ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(bean.getNickname())) {
                mUserName.setText(bean.getNickname());
                mUserName.setVisibility(View.VISIBLE);
            } else
                mUserName.setVisibility(View.GONE);
            // Without content, the empty state's placeholder text and styling are reused while
            // avatar and name stay visible.
            if (!TextUtils.isEmpty(bean.getContent())) {
                mUserDesc.setText(bean.getContent());
                mUserDesc.setPadding(0, DisplayUtils.dpToPx(0), 0, 0);
                mUserDesc.setTextColor(getContext().getResources().getColor(R.color.gw));
            } else {
                mUserDesc.setPadding(0, DisplayUtils.dpToPx(9), 0, 0);
                mUserDesc.setTextColor(getContext().getResources().getColor(R.color.aG));
                mUserDesc.setText("当前暂无头条\n赶快来抢占吧");
            }
            // Clickability is turned back on here because the empty state switches it off.
            mToutiaoRootLayout.setClickable(true);
            // Linking users with jump data open their jump target; every other filled headline
            // opens the group chat.
            if (bean.isIs_linking() && bean.getJump_data() != null) {
                mToutiaoRootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Jump data is checked again at tap time; only type "live" with a data map
                        // goes to the live room, using its liveid entry and the headline source.
                        if (bean.getJump_data() != null && bean.getJump_data().data != null && TextUtils.equals("live", bean.getJump_data().type)) {
                            String liveId = bean.getJump_data().data.get("liveid");
                            String nickname = bean.getNickname();
                            ActivityJumpCenter.jumpWithDefaults(getContext(), liveId, "headline", nickname);
                            EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_publicChat_headline_click_room");
                        } else {
                            // Any other jump type, or "live" without a data map, goes through the
                            // generic jump helper.
                            CommonJumpUtils.getInstance().jump(getContext(), bean.getJump_data());
                        }
                    }
                });
            } else
                mToutiaoRootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same event and destination as the card-level tap in
                        // ToutiaoChatRoomHolder; the context must be an Activity for the cast.
                        EventAgentWrapper.onEvent(BaseApplication.getContext(), "pelmevio_publicChat_in");
                        GroupChatActivity.start((Activity) getContext(), mFromType, bean);
                    }
                });
        }
    }
}
