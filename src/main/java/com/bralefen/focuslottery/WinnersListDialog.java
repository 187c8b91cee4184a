/*
 * A lottery result dialog. showResult fills the winners grid, or shows the not-joined panel if
 * there is no result or the user did not join. The OK button dismisses it, and a lottery event of
 * type 1 also closes it, because the dialog stays on the app's event bus only while shown.
 * followAllWinners sends one follow request for all winner uids, and the requesting flag blocks
 * repeat sends until the success or failure callback clears it.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.R;
import com.bralefen.focuslottery.bean.LotteryEvent;
import com.bralefen.focuslottery.bean.LotteryResultBean;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 中奖名单弹框
 */

public class WinnersListDialog extends BaseLotteryDialog implements View.OnClickListener{

    private WinnersListView winnersView;
    private List<LotteryUser> winners;
    private View winnersContainer;
    private View noJoinContainer;

    /**
     * Set just before the follow request is sent and cleared in either callback. While it is true,
     * followAllWinners returns without sending.
     */
    private boolean requesting = false;

    public WinnersListDialog(Context context) {
        super(context, R.style.imchatDialog);
    }

    @Override
    protected int getDialogWidth() {
        // 340 dp converted to pixels for the base dialog's width.
        return DisplayUtils.dip2px(340f);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.lottery_winners_ok).setOnClickListener(this);
        winnersContainer = findViewById(R.id.winners_container);
        noJoinContainer = findViewById(R.id.lottery_no_join_container);
        winnersView = (WinnersListView) findViewById(R.id.lottery_winners_view);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.lottery_winners_ok){
            dismiss();
        }
    }

    private void followAllWinners(){

        // Returns when there is nothing to follow or a request is already in flight.
        if(winners == null || winners.size() == 0 || requesting){
            return;
        }

        StringBuilder builder = new StringBuilder();

        // Users with an empty uid are skipped, so the builder may stay empty. Example: uids a,
        // empty, b give "a,b,".
        for(LotteryUser u : winners){
            if(!TextUtils.isEmpty(u.uid)){
                builder.append(u.uid).append(",");
            }
        }

        // Drops the trailing comma, so "a,b," becomes "a,b". Any non-empty builder ends in a
        // comma, so a single uid "a," also passes the length check.
        if(builder.length() > 1){
            builder.deleteCharAt(builder.length() - 1);
        }

        // If every uid was empty, no request is sent and requesting stays false.
        if(builder.length() > 0){
            requesting = true;
            UserNetHelper.followUsers(builder.toString(), new ModelRequestListener<BaseBean>() {

                @Override
                public void onAsyncResponse(BaseBean baseBean) {}

                @Override
                public void onResponse(BaseBean baseBean) {
                    onFollowSuccess(baseBean);

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                    onFollowFailure(error,errno,msg,baseBean);
                }
            });
        }





    }

    /**
     * The flag is cleared before the dialog closes, so the dialog can follow again if it is shown
     * again.
     */
    private void onFollowSuccess(BaseBean baseBean) {
        requesting = false;
        ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lottery_follow_success, new Object[0]), false);
        dismiss();
    }

    private void onFollowFailure(HttpError e, int errno, String msg, BaseBean baseBean) {
        requesting = false;
        ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lottery_follow_fail, new Object[0]), false);

    }

    /**
     * The isRegistered check keeps repeated show calls from registering twice. Any exception from
     * the bus is caught and ignored.
     */
    @Override
    public void show() {
        super.show();
        try{
            if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
                EventBusManager.getInstance().getEventBus().register(this);
            }
        }catch (Exception e){
        }


    }

    /**
     * Unregistering here pairs with show, so a closed dialog gets no more lottery events.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        try{
            if(EventBusManager.getInstance().getEventBus().isRegistered(this)){
                EventBusManager.getInstance().getEventBus().unregister(this);
            }
        }catch (Exception e){
        }

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LotteryEvent event){

        if(event != null && event.eventType == 1){
            final boolean showing = isShowing();
            if(showing){
                dismiss();
            }
        }
    }

    /**
     * winners is replaced by a new list on every call. Only when there is a joined result does it
     * get bean.win's users, which followAllWinners later reads. INVISIBLE hides a panel while it
     * still takes its space in the layout.
     */
    public void showResult(LotteryResultBean bean){
        winners = new ArrayList<>();
        if(bean != null && !bean.noJoin()){
            winnersContainer.setVisibility(View.VISIBLE);
            noJoinContainer.setVisibility(View.INVISIBLE);
            winners.addAll(bean.win);
            winnersView.setWinners(winners);
        }else{
            winnersContainer.setVisibility(View.INVISIBLE);
            noJoinContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lottery_winners_dialog;
    }
}
