/*
 * Full-screen dialog that lists red packet entries through WorldRedPacketFlyAdapter, under a title
 * that shows their count. The adapter is built in the constructor and the count is kept in a
 * field, so setItems works both before and after onCreate. initViews then sets the title from any
 * count already stored. Tapping an entry logs it, records an event, opens the entry's destination
 * from its feedid and hostuid, and closes the dialog. The OK view only closes it.
 */
package com.bralefen.redpacket.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.util.List;

public class WorldRedPacketFlyDialog extends Dialog {

    private WorldRedPacketFlyAdapter adapter;
    private TextView titleView;
    private int count;

    public WorldRedPacketFlyDialog(Context context) {
        super(context, R.style.dialog_tran);
        adapter = new WorldRedPacketFlyAdapter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.world_redpacket_fly_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // MATCH_PARENT for both the height and the width makes the window fill the screen.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        initViews();
    }

    public void setItems(List<WorldRedPacketItemBean> items){
        if (items != null) {
            count = items.size();
        }
        if(adapter != null){
            adapter.setItems(items);
        }
        // titleView is null until onCreate has run; in that case initViews sets the title from
        // count later.
        if (titleView != null) {
            titleView.setText(StringUtils.getString(R.string.redpacket_handing_user_count, count));
        }
    }

    private void initViews(){
        findViewById(R.id.world_redpacket_fly_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorldRedPacketFlyDialog.this.dismiss();
            }
        });
        ListView listView = (ListView)findViewById(R.id.world_redpacket_fly_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LivingLog.e("dev-packet", "click fly item:" + position);
                // Positions follow the adapter's sorted order, so the item is read back from the
                // adapter, not from the list passed to setItems.
                WorldRedPacketItemBean item = (WorldRedPacketItemBean)adapter.getItem(position);
                if (item != null) {
                    EventAgentWrapper.yearbag_list_click(getContext());
                    ActivityJumpCenter.jumpWithDefaults(getContext(), item.feedid, "", item.hostuid);
                }
                // The dialog closes after any tap, including one whose item is null.
                WorldRedPacketFlyDialog.this.dismiss();
            }
        });

        titleView = (TextView)findViewById(R.id.world_redpacket_fly_title);
        // With no positive count stored, the title keeps the text from the layout.
        if (count > 0) {
            titleView.setText(StringUtils.getString(R.string.redpacket_handing_user_count, count));
        }
    }
}
