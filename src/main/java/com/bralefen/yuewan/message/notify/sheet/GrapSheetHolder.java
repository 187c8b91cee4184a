/*
 * Renders one notification row in one of three layouts, chosen by the list type given to the
 * constructor. onCreate looks up the views once and hides the parts that type does not use.
 * onSetValues fills the views from a MessageSheetBean and wires the button and row clicks.
 * updateDispState and updateOrderState map the dispatch and order status strings onto the shared
 * status label and action button. They run again from the network callbacks after a successful
 * accept or confirm, which also write the new status back into the bean so a later bind shows the
 * same state.
 */
package com.bralefen.yuewan.message.notify.sheet;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.bean.OderResultBean;
import com.bralefen.yuewan.reserve.ServeOrderCommentFragment;
import com.bralefen.yuewan.reserve.ServeOrderDetailFragment;
import com.bralefen.yuewan.reserve.ServeServiceDetailFragment;
import com.bralefen.yuewan.reserve.util.ServeOrderOperateUtil;

public class GrapSheetHolder extends ItemViewHolder<MessageSheetBean> {
    private LinearLayout root;
    private TextView message_date;
    private TextView message_title_tv;
    private View top_layout;
    private View topLine;
    private TextView sheet_tip;
    private TextView sheet_name;
    private SimpleDraweeView sheet_ic;
    private TextView sheet_status;
    private TextView sheet_btn;
    private TextView sheet_bottom_status;
    /**
     * List type from MessageSheetActivity (grab, order or receive); it is fixed for the holder's
     * lifetime and drives every layout, status and click decision.
     */
    private int mType;

    public GrapSheetHolder(int type) {
        mType = type;
    }

    @Override
    public void onCreate(int position) {
        root = (LinearLayout) getView().findViewById(R.id.Lm);
        message_title_tv = (TextView) getView().findViewById(R.id.yK);
        message_date = (TextView) getView().findViewById(R.id.yF);
        sheet_ic = (SimpleDraweeView) getView().findViewById(R.id.Oi);
        sheet_name = (TextView) getView().findViewById(R.id.Oj);
        sheet_tip = (TextView) getView().findViewById(R.id.Ol);
        sheet_status = (TextView) getView().findViewById(R.id.Ok);
        sheet_btn = (TextView) getView().findViewById(R.id.Oh);
        sheet_bottom_status = (TextView) getView().findViewById(R.id.Og);

        top_layout = getView().findViewById(R.id.Tm);
        topLine = getView().findViewById(R.id.Tn);

        // Only the grab layout keeps the top title and date block, and it drops the bottom status
        // line; order, receive and any other type hide the top block and its divider instead and
        // show the notice text at the bottom.
        if (mType == MessageSheetActivity.TYPE_GRAB_SHEET) {
            ViewUtils.hideView(sheet_bottom_status);
        } else if (mType == MessageSheetActivity.TYPE_ORDER_SHEET) {
            ViewUtils.hideView(top_layout);
            ViewUtils.hideView(topLine);
        } else {
            ViewUtils.hideView(top_layout);
            ViewUtils.hideView(topLine);
        }
    }

    @Override
    public void onSetValues(final MessageSheetBean item, PositionInfo positionInfo) {
        sheet_name.setText(item.skill_name);
        // An empty cover leaves the icon INVISIBLE rather than GONE, so it still takes up its
        // space and the name and tip text stay in place.
        if (!TextUtils.isEmpty(item.skill_cover)) {
            sheet_ic.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(sheet_ic, item.skill_cover);
        } else {
            sheet_ic.setVisibility(View.INVISIBLE);
        }

        // In the grab layout the notice text and time go to the top block and the tip holds only
        // the order number; the other layouts join time and number in the tip, e.g.
        // create_time_hint "10:20" and order_num_hint "No.88" give "10:20  No.88".
        if (mType == MessageSheetActivity.TYPE_GRAB_SHEET) {
            sheet_tip.setText(item.order_num_hint);
            message_title_tv.setText(item.text);
            message_date.setText(item.create_time_hint);
        } else if (mType == MessageSheetActivity.TYPE_ORDER_SHEET) {
            sheet_tip.setText(item.create_time_hint);
            sheet_tip.append("  ");
            sheet_tip.append(item.order_num_hint);
            sheet_bottom_status.setText(item.text);
        } else {
            sheet_tip.setText(item.create_time_hint);
            sheet_tip.append("  ");
            sheet_tip.append(item.order_num_hint);
            sheet_bottom_status.setText(item.text);
        }

        // With no status at all, both status views are hidden. When both statuses are set, the
        // order state is applied last and decides the shared status text and button.
        if (TextUtils.isEmpty(item.disp_status) && TextUtils.isEmpty(item.order_status)) {
            sheet_status.setVisibility(View.GONE);
            sheet_btn.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.disp_status)) {
            updateDispState(item.disp_status);
        }

        if (!TextUtils.isEmpty(item.order_status)) {
            updateOrderState(item.order_status);
        }

        // The listener is set on every bind and reads the item bound at that time; each type acts
        // in only one status, and a click in any other status does nothing.
        sheet_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == MessageSheetActivity.TYPE_RECIEVE_SHEET) {
                    // Confirming is possible only while the order is HAD_PAY, which is the same
                    // state in which updateOrderState shows the button for the receive type.
                    if (TextUtils.equals(item.order_status, Constants.State.HAD_PAY.getName())) {
                        ServeOrderOperateUtil.confirmOrder(String.valueOf(item.order_id), Constants.HttpParam.Value.CONFIRMED, new ServeOrderOperateUtil.Result() {
                            @Override
                            public void onSuccess(OderResultBean data) {
                                ToastUtils.showToastText(getContext(), "接单成功");
                                // Storing the returned status on the bean keeps the row correct
                                // when it is bound again, because onSetValues rebuilds the status
                                // views from the bean.
                                item.order_status = data.status;
                                updateOrderState(data.status);
                            }

                            @Override
                            public void onFail(String error) {
                                ToastUtils.showToastText(getContext(), error);
                            }
                        });
                    }
                } else if (mType == MessageSheetActivity.TYPE_ORDER_SHEET) {
                    if (TextUtils.equals(item.order_status, Constants.State.NEED_COMM.getName())) {
                        ServeOrderCommentFragment.newInstance(null, item.order_id);
                    }
                } else if (mType == MessageSheetActivity.TYPE_GRAB_SHEET) {
                    // Accepting is only offered for a dispatch still in INIT; on success the bean
                    // is set to ACCEPT locally rather than from the response, and the button is
                    // swapped for the accepted status text.
                    if (TextUtils.equals(item.disp_status, Constants.DISP.INIT.getName())) {
                        ServeOrderOperateUtil.acceptDisp(String.valueOf(item.disp_id), new ServeOrderOperateUtil.Result() {
                            @Override
                            public void onSuccess(OderResultBean data) {
                                item.disp_status = Constants.DISP.ACCEPT.getName();
                                updateDispState(Constants.DISP.ACCEPT.getName());
                            }

                            @Override
                            public void onFail(String error) {
                                ToastUtils.showToastText(getContext(), error);
                            }
                        });
                    }
                }
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or "0" order id means the notice has no order to open, so row taps are
                // ignored; grab rows never navigate, even when they have an id.
                if (TextUtils.isEmpty(item.order_id) || TextUtils.equals(item.order_id, "0")) {
                    return;
                }
                if (mType == MessageSheetActivity.TYPE_RECIEVE_SHEET) {
                    ServeServiceDetailFragment.newInstance(item.order_id);
                } else if (mType == MessageSheetActivity.TYPE_ORDER_SHEET) {
                    ServeOrderDetailFragment.newInstance(item.order_id, false);
                }
            }
        });
    }

    /**
     * Applies a dispatch status to the status label and button; INIT, CANCEL and ACCEPT change
     * views only in the grab layout, while any unmatched value hides both views in every layout.
     */
    private void updateDispState(String name) {
        Constants.DISP disp = Constants.DISP.fromStateName(name);
        switch (disp) {
            case INIT:
                if (mType == MessageSheetActivity.TYPE_GRAB_SHEET) {
                    sheet_status.setVisibility(View.GONE);
                    sheet_btn.setVisibility(View.VISIBLE);
                    sheet_btn.setText(getContext().getString(R.string.oe));
                    sheet_btn.setEnabled(true);
                    sheet_btn.setAlpha(1.0F);
                }
                break;
            case CANCEL:
                if (mType == MessageSheetActivity.TYPE_GRAB_SHEET) {
                    sheet_status.setVisibility(View.GONE);
                    sheet_btn.setVisibility(View.VISIBLE);
                    sheet_btn.setText(getContext().getString(R.string.oe));
                    // A cancelled dispatch keeps the button visible but disabled and faded to 30%
                    // opacity.
                    sheet_btn.setEnabled(false);
                    sheet_btn.setAlpha(0.3F);
                }
                break;
            case ACCEPT:
                if (mType == MessageSheetActivity.TYPE_GRAB_SHEET) {
                    sheet_status.setVisibility(View.VISIBLE);
                    sheet_btn.setVisibility(View.GONE);
                    sheet_status.setText(getContext().getString(R.string.of));
                    sheet_status.setTextColor(Color.parseColor("#B44CFF"));
                    // Re-enabling the now hidden button and restoring full opacity undoes any
                    // disabled, faded state that a CANCEL bind left on these views.
                    sheet_btn.setEnabled(true);
                    sheet_btn.setAlpha(1.0F);
                }
                break;
            default:
                sheet_status.setVisibility(View.GONE);
                sheet_btn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Applies an order status so that only one list type shows something per status: receive shows
     * the confirm button for HAD_PAY and a label for INIT or CONFIRMED, and order shows the
     * comment button for NEED_COMM and a label for FINISHED; every other combination hides both
     * label and button.
     */
    private void updateOrderState(String name) {
        Constants.State state = Constants.State.fromStateName(name);
        switch (state) {
            case HAD_PAY:
                if (mType == MessageSheetActivity.TYPE_RECIEVE_SHEET) {
                    sheet_status.setVisibility(View.GONE);
                    sheet_btn.setVisibility(View.VISIBLE);
                    sheet_btn.setText(getContext().getString(R.string.ok));
                } else {
                    sheet_status.setVisibility(View.GONE);
                    sheet_btn.setVisibility(View.GONE);
                }
                break;
            case INIT:
            case CONFIRMED:
                if (mType == MessageSheetActivity.TYPE_RECIEVE_SHEET) {
                    sheet_status.setVisibility(View.VISIBLE);
                    sheet_btn.setVisibility(View.GONE);
                    // A confirm response that returns CONFIRMED also comes through here, replacing
                    // the confirm button with this label.
                    sheet_status.setText(R.string.og);
                    sheet_status.setTextColor(Color.parseColor("#ACA3B6"));
                } else {
                    sheet_status.setVisibility(View.GONE);
                    sheet_btn.setVisibility(View.GONE);
                }
                break;
            case UNDERWAY:
            case CANCEL:
            case APPEAL_SUCCESS:
                sheet_status.setVisibility(View.GONE);
                sheet_btn.setVisibility(View.GONE);
                break;
            case NEED_COMM:
                if (mType == MessageSheetActivity.TYPE_ORDER_SHEET) {
                    sheet_status.setVisibility(View.GONE);
                    sheet_btn.setVisibility(View.VISIBLE);
                    sheet_btn.setText(getContext().getString(R.string.oi));
                } else {
                    sheet_status.setVisibility(View.GONE);
                    sheet_btn.setVisibility(View.GONE);
                }
                break;
            case FINISHED:
                if (mType == MessageSheetActivity.TYPE_ORDER_SHEET) {
                    sheet_status.setVisibility(View.VISIBLE);
                    sheet_btn.setVisibility(View.GONE);
                    sheet_status.setText(R.string.oh);
                    sheet_status.setTextColor(Color.parseColor("#ACA3B6"));
                } else {
                    sheet_status.setVisibility(View.GONE);
                    sheet_btn.setVisibility(View.GONE);
                }
                break;
            default:
                sheet_status.setVisibility(View.GONE);
                sheet_btn.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        // The views onCreate looks up come from this item layout.
        return R.layout.ij;
    }
}
