/*
 * Binds one collected live room, a RecommendUser, into a list row showing the owner avatar, room
 * name, an ID line and a collect toggle icon. onCreate looks up the views and wires the toggle
 * once. onSetValues then runs for each bound item and stores the item and the LiveCollectListener
 * from getListener, which the toggle's click handler reads. A tap therefore reports whichever item
 * was last bound to this row.
 */
package com.bralefen.yuewan.minepage.liveCollect;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.RecommendUser;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class LiveCollectItemHolder extends ItemViewHolder<RecommendUser> {
    SimpleDraweeView live_master_ic;

    ImageView lhImgView;
    TextView live_id;
    TextView master_name;
    ImageView un_collect_btn;

    /**
     * Both are refreshed on every bind; before the first bind they are null and the click handler
     * ignores taps.
     */
    private LiveCollectListener listener;
    private RecommendUser curData;
    protected int position;

    @Override
    public void onCreate(int position) {
        lhImgView = (ImageView) getView().findViewById(R.id.yZ);
        live_master_ic = (SimpleDraweeView) getView().findViewById(R.id.wv);
        master_name = (TextView) getView().findViewById(R.id.yr);
        live_id = (TextView) getView().findViewById(R.id.ws);
        un_collect_btn = (ImageView) getView().findViewById(R.id.VC);
        un_collect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(curData != null && listener != null) {
                    listener.onCollectClick(curData);
                }
            }
        });

    }


    @Override
    public void onSetValues(RecommendUser data, PositionInfo positionInfo) {
        this.curData = data;
        // getListener must return a LiveCollectListener, or this cast throws ClassCastException.
        listener = (LiveCollectListener) getListener();
        FrescoImageLoader.getInstance().loadRoundedImage(live_master_ic, data.getOwner_avatar());
        master_name.setText(data.getPrname());
        NewNobleBean.PrivilegeBean prb;
        // A beautiful number that is non-empty and not "0" wins: "888" is shown as is, bold and in
        // its own color, with lhImgView visible. Otherwise an out_id such as "12345" shows as
        // "ID：12345" in grey. Both branches set color and typeface so a recycled row drops the
        // previous item's style.
        if (data != null && !TextUtils.isEmpty(data.getBeautiful_number())
                && !TextUtils.equals("0", data.getBeautiful_number())) {
            live_id.setVisibility(View.VISIBLE);
            live_id.setText(data.getBeautiful_number());
            lhImgView.setVisibility(View.VISIBLE);
            live_id.setTextColor(Color.parseColor("#FFFE481E"));
            live_id.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        } else {
            lhImgView.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(data.getOut_id()) && !data.getOut_id().equals("0")) {
                live_id.setVisibility(View.VISIBLE);
                live_id.setText("ID：" + data.getOut_id());
            } else {
                // INVISIBLE rather than GONE keeps the line's space in the layout when there is no
                // ID.
                live_id.setVisibility(View.INVISIBLE);
            }

            live_id.setTextColor(Color.parseColor("#999999"));
            live_id.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        }

        // This runs after the ID branch. When the user's my_privilege map holds key "12", it
        // overwrites the text, hides lhImgView and restores the grey normal style. It does not
        // change visibility, so a line the branch made INVISIBLE stays hidden.
        if (data != null) {
            if (data.getUsers() != null && data.getUsers().new_noble != null
                    && data.getUsers().new_noble.my_privilege != null) {
                NewNobleBean nob = data.getUsers().new_noble;
                prb = nob.my_privilege.get("9");
                NewNobleBean.PrivilegeBean pr0 = nob.my_privilege.get("12");

                if (pr0 != null) {
                    live_id.setText("ID :99999999");
                    lhImgView.setVisibility(View.GONE);
                    live_id.setTextColor(Color.parseColor("#999999"));
                    live_id.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        }
        // Both branches set an image, so a recycled row always shows the current item's isCollect
        // state.
        if(data.isCollect()){
            un_collect_btn.setImageResource(R.drawable.tq);
        }else{
            un_collect_btn.setImageResource(R.drawable.tp);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.he;
    }
}
