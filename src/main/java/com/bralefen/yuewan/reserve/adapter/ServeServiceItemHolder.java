/*
 * Binds one order from the list into a row. It fills in the service name, avatar, time and
 * quantity, price and status text, then uses the order's state to choose which action buttons show
 * and whether a rating appears. onCreate looks up every child view once and stores it in fields,
 * so it must run before onSetValues, which writes to those fields. Confirm and reject clicks go to
 * the state proxy bound to this holder in the constructor. Row, avatar and lookup clicks open the
 * order detail or the user page.
 */
package com.bralefen.yuewan.reserve.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.reserve.ServeServiceDetailFragment;
import com.bralefen.yuewan.reserve.bean.OrderListBean;
import com.bralefen.yuewan.reserve.util.ServeServiceStateProxy;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.willy.ratingbar.BaseRatingBar;

/**
 * 约玩预定holder
 */

public class ServeServiceItemHolder extends ItemViewHolder<OrderListBean.OrderBean> {

    /**
     * The last order bound by onSetValues. It keeps the earlier order when a null item is passed,
     * because the method returns before this assignment.
     */
    public OrderListBean.OrderBean data;
    /**
     * The adapter passed in at construction, exposed as a public field.
     */
    public HeaderEasyAdapter adapter;

    private ConstraintLayout order_detail_container;
    private TextView category_name;
    private TextView order_state;
    private RoundedImageView anchor_avatar;
    private TextView anchor_name;
    private TextView anchor_des;
    private TextView order_total;
    private Button order_confirm;
    private Button order_reject;
    private Button order_lookup;
    private BaseRatingBar order_star;
    private TextView order_score;
    /**
     * Bound to this holder in the constructor. Confirm and reject clicks hand it a state and the
     * row position.
     */
    private ServeServiceStateProxy proxy;

    public ServeServiceItemHolder(HeaderEasyAdapter adapter){
        this.adapter = adapter;
        proxy = ServeServiceStateProxy.bind(this);
    }

     @Override
    public void onSetValues(final OrderListBean.OrderBean item,final PositionInfo positionInfo) {

        // On a null item nothing is updated, so the views keep the values of whatever order was
        // bound before.
        if(item == null){
            return;
        }

        this.data = item;

        category_name.setText(item.getService_name());

        FrescoImageLoader.getInstance().loadImage(anchor_avatar,item.getUser_avatar());

        // Time and quantity share one line, joined by two spaces; for example "21:06" and "1"
        // become "21:06  1".
        anchor_des.setText(String.format("%s  %s",item.getService_time(),item.getNum()));

        anchor_name.setText(item.getUser_name());

        // R.string.oA is used as a format pattern with the price as its only argument.
        order_total.setText(String.format(getContext().getString(R.string.oA),item.getPrice()));

        order_lookup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServeServiceDetailFragment.newInstance(String.valueOf(item.getOrder_id()));
            }
        });

        Constants.State state = Constants.State.fromStateName(item.getStatus());

        // The colour is set before the switch so that states reaching the default branch still get
        // it.
        order_state.setTextColor(Color.parseColor("#B44CFF"));

        // The server's status_info wins; the state's own text is used only when status_info is
        // null or empty.
        order_state.setText(!TextUtils.isEmpty(item.getStatus_info()) ? item.getStatus_info() : state.getText());

        // Each named branch sets the visibility of all three buttons because holders are reused
        // for other rows. The default branch sets only the colour, so the buttons keep the
        // visibility from the previous bind.
        switch (state){
            // HAD_PAY shows confirm, labelled with R.string.ok, and reject, and hides lookup.
            case HAD_PAY: {
                order_reject.setVisibility(View.VISIBLE);
                order_lookup.setVisibility(View.GONE);
                order_confirm.setVisibility(View.VISIBLE);
                order_state.setTextColor(Color.parseColor("#B44CFF"));
                order_confirm.setText(getContext().getString(R.string.ok));
                break;
            }
            case NEED_COMM:
            case UNDERWAY:
            case CONFIRMED:
            {
                order_reject.setVisibility(View.GONE);
                order_lookup.setVisibility(View.VISIBLE);
                order_confirm.setVisibility(View.GONE);
                order_state.setTextColor(Color.parseColor("#B44CFF"));
                break;
            }
            // Closed states show only lookup and switch the status text to the second colour.
            case CANCEL:
            case FINISHED:{
                order_reject.setVisibility(View.GONE);
                order_lookup.setVisibility(View.VISIBLE);
                order_confirm.setVisibility(View.GONE);
                order_state.setTextColor(Color.parseColor("#333333"));
                break;
            }
            default:{
                order_state.setTextColor(Color.parseColor("#B44CFF"));
                break;
            }
        }

        // The rating shows only for FINISHED orders that carry a comment. Every other case hides
        // both the star bar and the score, so a reused row does not show a previous order's
        // rating.
        if(Constants.State.fromStateName(item.getStatus()) == Constants.State.FINISHED){
            if(item.getComment() != null) {
                // The star is halved as a float before it is passed; for example, star 9 gives 4.5
                // and star 10 gives 5.0.
                order_star.b(((float) item.getComment().getStar()) / 2f);
                order_score.setText(String.format(getContext().getString(R.string.oI), String.valueOf(item.getComment().getStar_hint())));
                order_star.setVisibility(View.VISIBLE);
                order_score.setVisibility(View.VISIBLE);
            }else{
                order_star.setVisibility(View.GONE);
                order_score.setVisibility(View.GONE);
            }
        }else{
            order_star.setVisibility(View.GONE);
            order_score.setVisibility(View.GONE);
        }

        order_lookup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServeServiceDetailFragment.newInstance(String.valueOf(item.getOrder_id()));
            }
        });

        order_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound. The
                // state passed is always HAD_PAY, the branch that shows this button.
                proxy.handleConfirmState(Constants.State.HAD_PAY,positionInfo.getPosition());
            }
        });

        order_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proxy.handleRejectState(Constants.State.HAD_PAY,positionInfo.getPosition());
            }
        });

        order_detail_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServeServiceDetailFragment.newInstance(String.valueOf(item.getOrder_id()));
            }
        });

        anchor_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid is passed as a string, with an empty string as the third argument.
                UserDetailActivity.start(getContext(), String.valueOf(item.getUid()), "");
            }
        });

    }

    @Override
    public void onCreate(int type) {

        // Each lookup expects R.layout.kd to hold these ids with these view types; a mismatched
        // cast fails here with ClassCastException.
        order_detail_container = (ConstraintLayout) getView().findViewById(R.id.CT);

        category_name = (TextView) getView().findViewById(R.id.gv);

        order_state = (TextView) getView().findViewById(R.id.Di);

        anchor_avatar = (RoundedImageView) getView().findViewById(R.id.bI);

        anchor_name = (TextView) getView().findViewById(R.id.bP);
        anchor_des = (TextView) getView().findViewById(R.id.bL);

        order_total = (TextView) getView().findViewById(R.id.Dk);
        order_confirm = (Button) getView().findViewById(R.id.CR);
        order_reject = (Button) getView().findViewById(R.id.Df);
        order_lookup = (Button) getView().findViewById(R.id.De);
        order_star = (BaseRatingBar) getView().findViewById(R.id.Dh);
        order_score = (TextView) getView().findViewById(R.id.Dg);

    }

    @Override
    public int getLayoutId() {
        // The layout inflated for this holder; its ids must match the lookups in onCreate.
        return R.layout.kd;
    }
}
