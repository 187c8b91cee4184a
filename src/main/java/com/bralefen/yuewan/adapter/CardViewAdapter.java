/*
 * Feeds a card stack with skill cards that repeat without end. The count is reported as
 * Integer.MAX_VALUE whenever data exists, and bindView and getItem fold every index back onto the
 * list with modulo. Each card view caches its children in a holder kept in its tag. Binding fills
 * name, price, cover and switch text, and wires the switch to open the accept-order settings.
 * obtainDraggableArea returns the card's bounds shrunk by its content view's padding.
 */
package com.bralefen.yuewan.adapter;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.network.HttpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.bean.MineUserInfoBean;
import com.bralefen.yuewan.minepage.AcceptOrderSetAct;
import com.bralefen.yuewan.view.cardview.CardAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardViewAdapter extends CardAdapter {

    private List<MineUserInfoBean.SkillsBean> dataList;

    public CardViewAdapter(List<MineUserInfoBean.SkillsBean> list) {
        this.dataList = list;
    }


    /**
     * A null list is swapped for an empty one so later calls see size 0.
     */
    public void setNewData(List<MineUserInfoBean.SkillsBean> list) {
        this.dataList = list;
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero items yields 0, while any count, even 1, yields Integer.MAX_VALUE so the stack
        // keeps scrolling; with 3 skills, index 7 shows skill 7 % 3 = 1.
        return dataList == null || dataList.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bg;
    }

    @Override
    public void bindView(View view, int index) {
        ViewHolder viewHolder;
        // The holder is built once per inflated view and stored in its tag, so later binds of that
        // view skip the findViewById lookups.
        final Object obj = view.getTag();
        if (obj != null) {
            viewHolder = (ViewHolder) obj;
        } else {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        final MineUserInfoBean.SkillsBean itemData = dataList.get(index % dataList.size());
        viewHolder.bindData(itemData);
    }

    @Override
    public Object getItem(int position) {
        // Uses the same modulo folding as bindView; on an empty list the modulo would throw
        // ArithmeticException, which is why getCount reports 0 then.
        return dataList.get(position % dataList.size());
    }

    class ViewHolder {

        SimpleDraweeView imageView;
        TextView mSkillNameTv;
        TextView mSkillPriceTv;
        TextView mSkillSwitch;


        public ViewHolder(View view) {
            this.imageView = (SimpleDraweeView) view.findViewById(R.id.zC);
            this.mSkillNameTv = (TextView) view.findViewById(R.id.gp);
            this.mSkillPriceTv = (TextView) view.findViewById(R.id.go);
            this.mSkillSwitch = (TextView) view.findViewById(R.id.gq);
        }

        public void bindData(final MineUserInfoBean.SkillsBean itemData) {
            mSkillNameTv.setText(itemData.getName());
            // Price and unit hint are joined with no separator.
            mSkillPriceTv.setText(itemData.getPrice() + itemData.getUnit_hint());
            if (itemData.getStatus() == 1) {
                mSkillSwitch.setText("已开启技能");
            } else {
                mSkillSwitch.setText("技能未开启");
            }
            FrescoImageLoader.getInstance().loadImage(imageView, itemData.getCover());
            // Each bind sets a new listener that captures the current item, replacing the one from
            // the card's previous bind.
            mSkillSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When offline, a toast is shown and nothing opens.
                    if (!HttpUtils.isNetworkAvailable(view.getContext())) {
                        ToastUtils.showToast(view.getContext(), R.string.jO);
                        return;
                    }
                    // Passes the skill id as a string and whether the skill is currently on, which
                    // is status 1.
                    AcceptOrderSetAct.startToActivity(String.valueOf(itemData.getUser_skill_id()), itemData.getStatus() == 1 ? true : false);
                }
            });
        }
    }

    @Override
    public Rect obtainDraggableArea(View view) {
        // Each edge moves inward by the matching padding of the content view, e.g. left 10 with
        // padding 8 gives 18; the values are the card's position within its parent.
        View contentView = view.findViewById(R.id.gn);
        int left = view.getLeft() + contentView.getPaddingLeft();
        int right = view.getRight() - contentView.getPaddingRight();
        int top = view.getTop() + contentView.getPaddingTop();
        int bottom = view.getBottom() - contentView.getPaddingBottom();

        return new Rect(left, top, right, bottom);
    }
}
