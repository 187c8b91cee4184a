/*
 * The dialog form of the past-winner list. It uses the same adapter and loader, with a fixed
 * height of 468dp, a white list background and its own empty-list text. Tapping a winner's message
 * button opens an ImChatDialog on the hosting FragmentActivity, which is found by unwrapping the
 * dialog's context. After each tap, further taps are ignored for 500 ms through canClick and a
 * runnable posted on the list wrapper. While shown, the dialog is registered on the event bus and
 * closes itself on a LotteryEvent of type 1; dismiss unregisters it.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.focuslottery.bean.LotteryEvent;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.imchat.ui.ImChatDialog;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LotteryPastWinnerDialog extends BaseLotteryDialog implements View.OnClickListener {


    private RecyclerListViewWrapper listWrapper;
    private LotteryPastWinnerDataLoader dataLoader;
    private LotteryPastWinnerAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Gates winner taps. Only enableClickRunnable sets it back to true.
     */
    private boolean canClick = true;
    private Runnable enableClickRunnable = new Runnable() {
        @Override
        public void run() {
            canClick = true;
        }
    };

    public LotteryPastWinnerDialog(Context context) {
        super(context, R.style.imchatDialog);
    }

    @Override
    protected int getDialogHeight() {
        // Converts 468dp to pixels. The same height is passed to the chat dialog it opens.
        return DisplayUtils.dip2px(468.0F);
    }

    @Override
    protected void initViews() {
        LotteryTopBar topBar = (LotteryTopBar) findViewById(R.id.lottery_setting_topbar);
        topBar.setTitle(StringUtils.getString(R.string.lottery_winning_record,new Object[0]));
        topBar.setTopBarListener(this);

        topBar.rightView.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getContext());
        dataLoader = new LotteryPastWinnerDataLoader();
        listWrapper = (RecyclerListViewWrapper) findViewById(R.id.recycler_view_wrapper);
        listWrapper.getSwipeToLoadLayout().setBackgroundColor(Color.WHITE);
        listWrapper.getEmptyView().setEmptyText(StringUtils.getString(R.string.lottery_never_launch_a_lottery,new Object[0]));
        adapter = new LotteryPastWinnerAdapter(listWrapper, getContext(), new LotteryPastWinnerAdapter.ItemBtnListener() {
            @Override
            public void onItemClick(LotteryUser user) {
                if (!canClick){
                    return;
                }
                // Throttling starts before any work is done, so a quick double tap opens only one
                // chat.
                disableClickTemporarily();
                AuchorBean bean = new AuchorBean();
                bean.uid = user.uid;
                bean.avatar = user.avatar;
                bean.nickname = user.nickname;
                Context context = getContext();
                FragmentActivity activity = null;

                // 逐层解开包装的 Context，找到所在的 FragmentActivity
                while(context != null && context instanceof ContextThemeWrapper){
                    context = ((ContextThemeWrapper)context).getBaseContext();
                    if (context instanceof FragmentActivity){
                        activity = (FragmentActivity) context;
                        break;
                    }
                }
                if (activity != null){
                    // The chat dialog is given this dialog's height so the two match.
                    new ImChatDialog(activity,1,bean,2,false,false,getDialogHeight()).show();
                }
            }
        });

        listWrapper.setupList(layoutManager, adapter, dataLoader, null);

        refreshList();
    }

    private void refreshList() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
        listWrapper.refreshList(true, true);
    }


    public void disableClickTemporarily(){
        canClick = false;
        // Any pending runnable is removed first, so each tap restarts the full 500 ms window.
        listWrapper.removeCallbacks(enableClickRunnable);
        listWrapper.postDelayed(enableClickRunnable,500);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.lottery_pastwinner_dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lottery_dialog_top_back){
            dismiss();
        }

    }

    @Override
    public void show() {
        // Registers only when not already registered, so a repeated show does not register twice;
        // any exception from the bus is swallowed.
        super.show();
        try {
            if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().register(this);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void dismiss() {
        // Unregisters after closing, so a dismissed dialog stops receiving lottery events.
        super.dismiss();
        try {
            if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().unregister(this);
            }
        }catch (Exception e){

        }
    }

    /**
     * Runs on the main thread so that dismiss touches the UI safely. Only eventType 1 closes the
     * dialog, and the isShowing check skips a dialog that is already hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LotteryEvent event){
        if (event != null && event.eventType == 1){
            if (isShowing()){
                dismiss();
            }
        }
    }


}
