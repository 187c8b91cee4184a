/*
 * Fills one order row from an OrderListBean.OrderBean and turns its status into a label, a text
 * colour and a set of visible action buttons. The constructor keeps the adapter and binds a
 * ServeOrderStateProxy to this holder. onCreate then looks up the views, and each onSetValues call
 * stores the item in data, fills the views and wires the clicks. Confirm, appeal and look-up taps
 * go to the proxy with the order's state and the row position. Taps on the details area or the
 * avatar go straight to the order detail fragment or the user detail screen.
 */
package com.bralefen.yuewan.reserve.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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
import com.bralefen.yuewan.reserve.ServeOrderDetailFragment;
import com.bralefen.yuewan.reserve.bean.OrderListBean;
import com.bralefen.yuewan.reserve.util.ServeOrderStateProxy;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.willy.ratingbar.BaseRatingBar;

public class ServeOrderItemHolder extends ItemViewHolder<OrderListBean.OrderBean> {
    private ConstraintLayout order_detail_container;//订单详情
    private TextView category_name;
    private TextView order_state;

    private RoundedImageView anchor_avatar;
    private TextView anchor_name;
    private TextView anchor_des;
    private TextView order_total;


    private Button order_confirm;
    private Button order_appeal;
    private Button order_lookup;

    private BaseRatingBar order_star;
    private TextView order_score;

    /**
     * Bound once per holder in the constructor; receives every confirm, appeal and look-up tap.
     */
    private ServeOrderStateProxy proxy;
    public HeaderEasyAdapter adapter;

    /**
     * Last non-null order bound to this holder; a null item leaves it unchanged.
     */
    public OrderListBean.OrderBean data;


    public ServeOrderItemHolder(HeaderEasyAdapter adapter) {
        this.adapter = adapter;
        proxy = ServeOrderStateProxy.bind(this);
    }

    @Override
    public void onSetValues(OrderListBean.OrderBean item,final PositionInfo positionInfo) {
        // A null item skips everything, so the row keeps the views and listeners of its previous
        // bind.
        if (item != null) {
            this.data = item;

            category_name.setText(item.getService_name());
            FrescoImageLoader.getInstance().loadImage(anchor_avatar, item.getUser_avatar());

            // Service time and quantity joined by two spaces, so a time of 14:00 and a quantity of
            // 2 give "14:00  2".
            anchor_des.setText(String.format("%s  %s", item.getService_time(), item.getNum()));
            anchor_name.setText(item.getUser_name());
            // The price goes into the oA format string, and the first two characters of the result
            // are drawn at 12dp, the true flag meaning dip units; setSpan needs the text to be at
            // least two characters long.
            SpannableString total = new SpannableString(String.format(getContext().getString(R.string.oA), item.getPrice()));
            total.setSpan(new AbsoluteSizeSpan(12, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            order_total.setText(total);


            order_lookup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServeOrderDetailFragment.newInstance(String.valueOf(item.getOrder_id()), false);
                }
            });

            Constants.State state = Constants.State.fromStateName(item.getStatus());
            // Colour is reset to purple before the switch, so no state keeps the grey of a
            // previous bind.
            order_state.setTextColor(Color.parseColor("#B44CFF"));
            // The item's status_info is used when non-empty; otherwise the parsed state's own text
            // is shown.
            order_state.setText(!TextUtils.isEmpty(item.getStatus_info())?item.getStatus_info():state.getText());

            // Each listed state sets the visibility of all three buttons. INIT, UNDERWAY and
            // NEED_COMM show only confirm; HAD_PAY, CONFIRMED, APPEAL_SUCCESS and CANCEL show only
            // look-up; FINISHED shows confirm and appeal. FINISHED, APPEAL_SUCCESS and CANCEL use
            // grey text, and the rest stay purple. Any other state sets only the colour and leaves
            // the buttons untouched.
            switch (state) {


                case INIT:

                    order_appeal.setVisibility(View.GONE);
                    order_lookup.setVisibility(View.GONE);
                    order_confirm.setVisibility(View.VISIBLE);

                    order_state.setTextColor(Color.parseColor("#B44CFF"));

                    order_confirm.setText(getContext().getString(R.string.or));
                    break;
                case HAD_PAY:
                    order_appeal.setVisibility(View.GONE);
                    order_lookup.setVisibility(View.VISIBLE);
                    order_confirm.setVisibility(View.GONE);
                    order_state.setTextColor(Color.parseColor("#B44CFF"));


                    order_lookup.setText(getContext().getString(R.string.ol));

                    break;
                case CONFIRMED:
                    order_appeal.setVisibility(View.GONE);
                    order_lookup.setVisibility(View.VISIBLE);
                    order_confirm.setVisibility(View.GONE);

                    order_state.setTextColor(Color.parseColor("#B44CFF"));


                    order_lookup.setText(getContext().getString(R.string.on));

                    break;

                case UNDERWAY:
                    order_appeal.setVisibility(View.GONE);
                    order_lookup.setVisibility(View.GONE);
                    order_confirm.setVisibility(View.VISIBLE);

                    order_state.setTextColor(Color.parseColor("#B44CFF"));


                    order_confirm.setText(getContext().getString(R.string.ot));

                    break;


                case NEED_COMM:
                    order_appeal.setVisibility(View.GONE);
                    order_lookup.setVisibility(View.GONE);
                    order_confirm.setVisibility(View.VISIBLE);

                    order_state.setTextColor(Color.parseColor("#B44CFF"));


                    order_confirm.setText(getContext().getString(R.string.om));

                    break;
                case FINISHED:
                    // Here the appeal button carries the same on string that look-up uses in
                    // CONFIRMED, APPEAL_SUCCESS and CANCEL.
                    order_appeal.setVisibility(View.VISIBLE);
                    order_lookup.setVisibility(View.GONE);
                    order_confirm.setVisibility(View.VISIBLE);


                    order_state.setTextColor(Color.parseColor("#333333"));


                    order_confirm.setText(getContext().getString(R.string.op));
                    order_appeal.setText(getContext().getString(R.string.on));


                    break;


                case APPEAL_SUCCESS:
                case CANCEL:
                    order_appeal.setVisibility(View.GONE);
                    order_lookup.setVisibility(View.VISIBLE);
                    order_confirm.setVisibility(View.GONE);


                    order_state.setTextColor(Color.parseColor("#333333"));

                    order_lookup.setText(getContext().getString(R.string.on));

                    break;
                default:
                    order_state.setTextColor(Color.parseColor("#B44CFF"));

                    break;
            }

            // The rating shows only for a finished order with a comment; the bar gets half the
            // stored star, so 9 gives 4.5, while the score text comes from star_hint instead.
            if (Constants.State.fromStateName(item.getStatus()) == Constants.State.FINISHED && item.getComment() != null) {
                order_star.setRating(item.getComment().getStar() / 2f);
                order_score.setText(String.format(getContext().getString(R.string.oI),String.valueOf(item.getComment().getStar_hint())));
                order_star.setVisibility(View.VISIBLE);
                order_score.setVisibility(View.VISIBLE);
            } else {
                order_star.setVisibility(View.GONE);
                order_score.setVisibility(View.GONE);
            }

            // Each button re-parses the state from the item at tap time and passes it, with the
            // position from positionInfo, to the matching proxy handler.
            order_lookup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proxy.handleLookUpState(Constants.State.fromStateName(item.getStatus()), positionInfo.getPosition());
                }
            });


            order_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proxy.handleConfirmState(Constants.State.fromStateName(item.getStatus()), positionInfo.getPosition());
                }
            });

            order_appeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proxy.handleAppealState(Constants.State.fromStateName(item.getStatus()), positionInfo.getPosition());
                }
            });


            // Tapping the details area passes the order id to ServeOrderDetailFragment.newInstance
            // with false.
            order_detail_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    ServeOrderDetailFragment.newInstance(String.valueOf(item.getOrder_id()), false);

                }
            });

            // The avatar opens the user detail screen for the order's anchor id, while the avatar
            // and name shown come from the user fields.
            anchor_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailActivity.start(getContext(),String.valueOf(item.getAnchor_id()),"");
                }
            });

        }

    }

    @Override
    public void onCreate(int viewType) {

        // Every view field is null until this runs, so it must come before onSetValues.
        order_detail_container = (ConstraintLayout) getView().findViewById(R.id.CT);
        category_name = (TextView) getView().findViewById(R.id.gv);
        order_state = (TextView) getView().findViewById(R.id.Di);

        anchor_avatar = (RoundedImageView) getView().findViewById(R.id.bI);
        anchor_name = (TextView) getView().findViewById(R.id.bP);
        anchor_des = (TextView) getView().findViewById(R.id.bL);
        order_total = (TextView) getView().findViewById(R.id.Dk);

        order_confirm = (Button) getView().findViewById(R.id.CR);
        order_appeal = (Button) getView().findViewById(R.id.CJ);
        order_lookup = (Button) getView().findViewById(R.id.De);

        order_star = (BaseRatingBar) getView().findViewById(R.id.Dh);
        order_score = (TextView) getView().findViewById(R.id.Dg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ko;
    }
}
