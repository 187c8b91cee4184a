/*
 * A full-screen list of past lottery rounds and their winners. It connects a
 * RecyclerListViewWrapper to a LotteryPastWinnerAdapter and a LotteryPastWinnerDataLoader, then
 * refreshes at once so the first page loads when the screen opens. Tapping a winner's message
 * button opens ImChatActivity for that winner, built from the winner's uid, avatar and nickname.
 * The top bar's back button finishes the activity, and its right button is hidden.
 */
package com.bralefen.focuslottery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtils;

public class LotteryPastWinnerActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerListViewWrapper listWrapper;
    private LotteryPastWinnerDataLoader dataLoader;
    private LotteryPastWinnerAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Launches the screen; it needs no extras.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, LotteryPastWinnerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_pastwinner_activity);

        initViews();
    }

    protected void initViews() {
        LotteryTopBar topBar = (LotteryTopBar) findViewById(R.id.lottery_setting_topbar);
        topBar.setTitle(StringUtils.getString(R.string.lottery_winning_record,new Object[0]));
        topBar.setTopBarListener(this);
        // The right button is hidden because this screen has nothing to confirm.
        topBar.rightView.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(this);
        dataLoader = new LotteryPastWinnerDataLoader();
        listWrapper = (RecyclerListViewWrapper) findViewById(R.id.recycler_view_wrapper);
        adapter = new LotteryPastWinnerAdapter(listWrapper, this, new LotteryPastWinnerAdapter.ItemBtnListener() {
            @Override
            public void onItemClick(LotteryUser user) {
                // Guards against a row bound without a user.
                if (user == null){
                    return;
                }
                AuchorBean bean = new AuchorBean();
                bean.uid = user.uid;
                bean.avatar = user.avatar;
                bean.nickname = user.nickname;
                Intent intent = new Intent(LotteryPastWinnerActivity.this,ImChatActivity.class);
                // ImChatActivity receives the bean as a Serializable under the key "mAuchorBean",
                // together with showType 0.
                intent.putExtra("mAuchorBean", (java.io.Serializable) bean);
                intent.putExtra("showType",0);
                startActivity(intent);
            }
        });

        // The layout manager, adapter and loader must be handed to the wrapper before refreshList
        // asks it to load.
        listWrapper.setupList(layoutManager, adapter, dataLoader, null);

        refreshList();
    }

    /**
     * Scrolls back to the top before asking the wrapper to reload from the first page.
     */
    private void refreshList() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
        listWrapper.refreshList(true, true);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other top bar clicks are ignored.
        if (v.getId() == R.id.lottery_dialog_top_back){
            finish();
        }
    }
}
