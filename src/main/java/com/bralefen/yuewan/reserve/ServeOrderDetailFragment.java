/*
 * Shows one service order. When the view is created, it asks ServeOrderDetailHelper for the order
 * with the stored id, and updateOrderDetail then fills in the avatar, name, price, service lines,
 * state panel and confirm button, plus the comment block for finished orders. updateStateDetail
 * maps each order state to which of the state panel, comment block and confirm area show, and what
 * the confirm button reads; a confirm click is handed back to the helper along with that state.
 * After loading, EventBus events keep the page current: a full OrderDetailBean with the same id
 * redraws everything, while an IM message of logic type 18 for this order changes only the state
 * views. Cancelling goes through a bottom dialog, built once, whose confirm action calls the
 * helper.
 */
package com.bralefen.yuewan.reserve;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import co.lujun.androidtagview.TagContainerLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.imchat.newVersion.IMMessageEvent;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.ServeSecondaryActivity;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.bralefen.yuewan.reserve.util.ServeOrderDetailHelper;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.bralefen.yuewan.view.dialog.BottomDialog;
import com.willy.ratingbar.BaseRatingBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This route path is the same string newInstance passes as fragment_path, so the two must be
 * changed together.
 */
@Route(path = "/serve/fragment/order_detail")
public class ServeOrderDetailFragment extends BaseFragment {

    private RoundedImageView anchor_avatar;

    private TextView anchor_name;

    private TextView contact_btn;

    /**
     * Holds the order currently shown. It is null until the first successful load, and both event
     * handlers use it to ignore events for other orders.
     */
    public OrderDetailBean detailBean;

    private TextView order_detail_purchase_money;

    private TextView order_detail_purchase_price;

    private TextView category_name;

    private TextView category_time;

    private TextView category_remark;

    private Button confirm;

    private FrameLayout confirm_container;

    private ConstraintLayout commentContainer;

    private TextView commentTitle;

    private BaseRatingBar commentStar;
    private TagContainerLayout tagsContainer;
    private TextView commentScore;
    private TextView commentContent;

    private LinearLayout stateContainer;
    private LinearLayout place_holder;
    private TextView state;
    private TextView stateHint;

    /**
     * This is the order id sent with the detail request. It is set through setId and stays null if
     * setId has not run before the view is created.
     */
    private String id;
    private ViewLoading loading;

    /**
     * Built on the first cancelOrder call and reused by every later call.
     */
    private BottomDialog cancelDialog;

    /**
     * Opens the shared secondary activity route, passing this fragment's route path, a title, the
     * order id and the back-to-home flag as extras.
     */
    public static void newInstance(String id, boolean backToHome) {
        ARouter.getInstance().build("/play/activity/secondary").withString("fragment_path",
                "/serve/fragment/order_detail")
                .withString("title", StringUtils.getFormattedString(R.string.oy))
                .withString("id", id)
                .withBoolean("back_to_home", backToHome)
                .navigation();
    }

    private ServeOrderDetailHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects registering the same subscriber twice, so the registration is guarded
        // by isRegistered.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops order events from reaching a destroyed fragment.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kn, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The helper must be bound before requestDetail, which calls through it.
        helper = ServeOrderDetailHelper.bind(this);

        anchor_avatar = view.findViewById(R.id.bI);
        anchor_name = view.findViewById(R.id.bP);
        contact_btn = view.findViewById(R.id.jk);
        order_detail_purchase_price = view.findViewById(R.id.CZ);
        order_detail_purchase_money = view.findViewById(R.id.CX);
        category_name = view.findViewById(R.id.gv);
        category_time = view.findViewById(R.id.gD);
        category_remark = view.findViewById(R.id.gy);
        confirm = view.findViewById(R.id.jf);
        confirm_container = view.findViewById(R.id.jh);
        commentTitle = view.findViewById(R.id.CQ);
        commentContainer = view.findViewById(R.id.CS);
        commentStar = view.findViewById(R.id.iU);
        commentScore = view.findViewById(R.id.iT);
        tagsContainer = view.findViewById(R.id.gC);
        commentContent = view.findViewById(R.id.iP);
        stateContainer = view.findViewById(R.id.Dc);
        place_holder = view.findViewById(R.id.EJ);
        state = view.findViewById(R.id.Di);
        stateHint = view.findViewById(R.id.Dj);

        // The loading overlay has to exist before requestDetail makes it visible, and the root
        // view must be a ViewGroup for the cast to work.
        initLoadingView((ViewGroup) view);

        requestDetail();
    }

    private void initLoadingView(@NonNull ViewGroup container) {
        loading = new ViewLoading(getContext());
        container.addView(loading);
        loading.setVisibility(View.GONE);
    }

    public void updateOrderDetail(@NonNull OrderDetailBean detail){
        detailBean = detail;
        FrescoImageLoader.getInstance().loadImage(anchor_avatar, detail.getUser_avatar());

        anchor_name.setText(detail.getUser_name());

        // The purchase price line and the money line are both built from getPrice with the same
        // format string, so they always show the same amount.
        order_detail_purchase_price.setText(String.format(getString(R.string.ox), detail.getPrice()));
        order_detail_purchase_money.setText(String.format(getString(R.string.ox), detail.getPrice()));

        category_name.setText(String.format(getString(R.string.ou), detail.getService_name()));
        category_time.setText(String.format(getString(R.string.ow), detail.getService_time(), detail.getNum_hint()));
        category_remark.setText(String.format(getString(R.string.ov), detail.getRemark()));

        // The state is parsed once here, and the confirm listener below captures this value.
        final Constants.State orderState = Constants.State.fromStateName(detail.getStatus());

        // state and control
        updateStateDetail(orderState);

        // The placeholder is shown exactly when the state panel is hidden, so this line must run
        // after updateStateDetail. For example, HAD_PAY shows the panel and hides the placeholder,
        // while INIT hides the panel and shows the placeholder.
        place_holder.setVisibility(stateContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        // Assumes the host is a ServeSecondaryActivity; any other host makes this cast throw for
        // every state other than INIT and HAD_PAY.
        if (orderState != Constants.State.INIT && orderState != Constants.State.HAD_PAY) {
            ((ServeSecondaryActivity)getContext()).hideTopBarCancel();
        }

        // The listener is replaced on every update, so a click always passes the state from the
        // most recent updateOrderDetail call.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleConfirmState(orderState);
            }
        });

        // Only FINISHED orders show the comment title and block; every other state hides both.
        if (Constants.State.fromStateName(detail.getStatus()) == Constants.State.FINISHED) {
            commentTitle.setVisibility(View.VISIBLE);
            commentContainer.setVisibility(View.VISIBLE);

            // When a finished order has no comment, the star, score, tags and text keep whatever
            // an earlier update put there.
            if (detail.getComment() != null) {
                commentStar.b((float) (detail.getComment().getStar() / 2));
                commentScore.setText(String.format(getContext().getString(R.string.oI), detail.getComment().getStar_hint()));

                // Clearing first keeps repeated updates from piling up duplicate tags.
                tagsContainer.removeAllTags();
                // A null or empty label list leaves the tag area empty.
                if (detail.getComment().getLabel() != null && !detail.getComment().getLabel().isEmpty()) {
                    for (String tag : detail.getComment().getLabel()) {
                        tagsContainer.addTag(tag);
                    }
                }

                commentContent.setText(detail.getComment().getContent());
            }

        } else {
            commentTitle.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
        }

        contact_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat is opened with the anchor id, paired with the user name and avatar from
                // the same detail.
                MessageChatActivity.start(getContext(), String.valueOf(detail.getAnchor_id()), detail.getUser_name(), detail.getUser_avatar());
            }
        });

        anchor_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailActivity.start(getContext(),String.valueOf(detail.getAnchor_id()),"");
            }
        });
    }

    /**
     * Sets the state panel, comment block and confirm area for one state. States without a case
     * leave every view as it was. HAD_PAY, CONFIRMED and UNDERWAY differ only in the hint text,
     * and only UNDERWAY also shows the confirm button.
     */
    private void updateStateDetail(final Constants.State state){
        switch (state) {
            case INIT:
                stateContainer.setVisibility(View.GONE);
                commentContainer.setVisibility(View.GONE);
                confirm_container.setVisibility(View.VISIBLE);
                confirm.setText(getString(R.string.or));
                break;
            case HAD_PAY:
                stateContainer.setVisibility(View.VISIBLE);
                this.state.setText(state.getText());
                stateHint.setText(getString(R.string.oq));
                commentContainer.setVisibility(View.GONE);
                confirm_container.setVisibility(View.GONE);
                break;
            case CONFIRMED:
                stateContainer.setVisibility(View.VISIBLE);
                this.state.setText(state.getText());
                stateHint.setText(getString(R.string.oo));
                commentContainer.setVisibility(View.GONE);
                confirm_container.setVisibility(View.GONE);
                break;
            case UNDERWAY:
                stateContainer.setVisibility(View.VISIBLE);
                this.state.setText(state.getText());
                stateHint.setText(getString(R.string.os));
                commentContainer.setVisibility(View.GONE);
                confirm_container.setVisibility(View.VISIBLE);
                confirm.setText(getString(R.string.ot));
                break;
            case NEED_COMM:
                stateContainer.setVisibility(View.GONE);
                commentContainer.setVisibility(View.GONE);
                confirm_container.setVisibility(View.VISIBLE);
                confirm.setText(getString(R.string.om));
                break;
            case FINISHED:
                stateContainer.setVisibility(View.GONE);
                commentContainer.setVisibility(View.VISIBLE);
                confirm_container.setVisibility(View.VISIBLE);
                confirm.setText(getString(R.string.op));
                break;
            // CANCEL and APPEAL_SUCCESS show just the state text, with the hint hidden and no
            // confirm area.
            case CANCEL:
                stateContainer.setVisibility(View.VISIBLE);
                this.state.setText(state.getText());
                stateHint.setVisibility(View.GONE);
                commentContainer.setVisibility(View.GONE);
                confirm_container.setVisibility(View.GONE);
                break;
            case APPEAL_SUCCESS:
                stateContainer.setVisibility(View.VISIBLE);
                this.state.setText(state.getText());
                stateHint.setVisibility(View.GONE);
                commentContainer.setVisibility(View.GONE);
                confirm_container.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the spinner, then fetches the order for the stored id through the helper.
     */
    private void requestDetail(){
        loading.setVisibility(View.VISIBLE);
        helper.requestOrderDetailData(id, new ServeOrderDetailHelper.Result() {
            @Override
            public void onSuccess(OrderDetailBean detailBean) {
                // The views are filled before the spinner is hidden.
                updateOrderDetail(detailBean);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                // On failure only the spinner goes away, and the views keep their inflated
                // defaults.
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requires the context to be an AppCompatActivity, because the dialog needs its support
     * fragment manager.
     */
    public void cancelOrder() {
        if (cancelDialog == null) {
            cancelDialog = BottomDialog.create(((AppCompatActivity) getContext()).getSupportFragmentManager())
                    .setLayoutRes(R.layout.db)
                    .setCancelOutside(false)
                    .setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View v) {
                            v.findViewById(R.id.gj).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is dismissed first, then the helper is asked to
                                    // cancel; the other button only dismisses.
                                    cancelDialog.dismiss();
                                    helper.cancelOrder();
                                }
                            });

                            v.findViewById(R.id.gi).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelDialog.dismiss();
                                }
                            });
                        }
                    });
        }
        cancelDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderDetailBean detailBean) {
        // Events for a different order, or events arriving before any order has loaded, are
        // ignored.
        if (this.detailBean != null && detailBean.getId() == this.detailBean.getId()) {
            this.detailBean = detailBean;
            updateOrderDetail(detailBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IMMessageEvent msg) {
        // message type 18 carries an order state change
        if (msg.message != null && detailBean != null && msg.message.logicType == 18) {
            if (TextUtils.equals(msg.message.orderId, String.valueOf(detailBean.getId()))) {
                // Only the state views change here: detailBean, the placeholder and the confirm
                // listener keep their earlier values.
                updateStateDetail(Constants.State.fromStateName(msg.message.orderStatus));
            }
        }
    }

    /**
     * Must be called before the view is created, because onViewCreated requests the detail with
     * this id.
     */
    public void setId(String id) {
        this.id = id;
    }
}
