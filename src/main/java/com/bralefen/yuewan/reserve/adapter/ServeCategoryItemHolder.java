/*
 * Shows one skill category as a tile with its cover image and name, and in mode 2 also a status
 * icon taken from the authorization state. The mode is fixed by the constructor and decides both
 * the icon and what a tap does. Mode 0 starts order placement and mode 1 lists the anchors for the
 * skill. Mode 2 refuses with a toast, opens the order-accept settings or opens the authorization
 * form, depending on auth status. onCreate must run before onSetValues.
 */
package com.bralefen.yuewan.reserve.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.homepage.activity.PlaceOrderAct;
import com.bralefen.yuewan.minepage.AcceptOrderSetAct;
import com.bralefen.yuewan.minepage.authorize.UserServeAuthorizeFragment;
import com.bralefen.yuewan.reserve.ServeAnchorsSelectFragment;
import com.bralefen.yuewan.reserve.bean.SkillCategoryBean;

public class ServeCategoryItemHolder extends ItemViewHolder<SkillCategoryBean.SkillListBean> {

    private RoundedImageView category_avatar;
    private TextView category_name;
    private ImageView category_state;
    private ConstraintLayout root;
    /**
     * Mode from the constructor; only 0, 1 and 2 are handled, and any other value hides the icon
     * and makes taps do nothing.
     */
    private int mType;

    public ServeCategoryItemHolder(int type) {
        this.mType = type;
    }

    @Override
    public void onSetValues(SkillCategoryBean.SkillListBean item, PositionInfo positionInfo) {

        FrescoImageLoader.getInstance().loadImage(category_avatar, item.getCover());
        category_name.setText(item.getName());
        // The icon is shown first and hidden again if auth status is neither 1 nor 0, so status 1
        // gets og, 0 gets oh and any other value gets no icon.
        if (mType == 2) {
            ViewUtils.showView(category_state);
            if (item.getAuth_status() == 1) {
                category_state.setImageResource(R.drawable.og);

            } else if (item.getAuth_status() == 0) {

                category_state.setImageResource(R.drawable.oh);

            } else {
                ViewUtils.hideView(category_state);
            }


        } else {
            ViewUtils.hideView(category_state);
        }

        // Replaced on each bind, so the tap always uses the item the row now shows.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mType == 0) {
                    PlaceOrderAct.startToActivity(item.getCate_id(), item.getId(), item.getName());
                } else if (mType == 1) {
                    ServeAnchorsSelectFragment.newInstance(String.valueOf(item.getId()), item.getName());
                    EventAgentWrapper.onClickEvent(getContext(), "ServeCategoryFragment", "category_to_place_order");
                } else if (mType == 2) {
                    // Status 0 shows a toast and stops, with no event recorded.
                    if (item.getAuth_status() == 0) {
                        ToastUtils.showToastText(root.getContext(), "资质审核中无法修改");
                        return;
                    }

                    if (item.getAuth_status() == 1) {
                        AcceptOrderSetAct.startToActivity(String.valueOf(item.getUser_skill_id()), true);
                        EventAgentWrapper.onClickEvent(getContext(), "ServeCategoryFragment", "category_to_accept_set_order");


                    } else {
                        EventAgentWrapper.onClickEvent(getContext(), "ServeCategoryFragment", "category_to_skill_auth");

                        UserServeAuthorizeFragment.newInstance(getContext(), item.getName(), String.valueOf(item.getId()), String.valueOf(item.getUser_skill_id()), item.getAuth_status());
                    }
                }


            }
        });

    }

    @Override
    public void onCreate(int viewType) {
        category_avatar = (RoundedImageView) getView().findViewById(R.id.gr);
        category_state = (ImageView) getView().findViewById(R.id.gB);
        category_name = (TextView) getView().findViewById(R.id.gv);
        root = (ConstraintLayout) getView().findViewById(R.id.Lm);
    }

    @Override
    public int getLayoutId() {
        return R.layout.kj;
    }
}
