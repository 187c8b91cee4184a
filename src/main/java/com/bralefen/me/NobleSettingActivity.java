package com.bralefen.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.me.bean.NobleSettingBean;
import com.bralefen.me.bean.NobleSettingUpdateBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ToastUtils;

/**
 * A noble's display settings, from the list SettingActivity hands over ("nobleSetting"). Tapping a
 * row's switch asks the server to flip it; a reply with a jump_url (a privilege not held) opens
 * that page instead.
 */
public class NobleSettingActivity extends BaseActivity {

    private LinearLayout listLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noble_setting);
        listLayout = (LinearLayout) findViewById(R.id.noble_setting_list);
        NobleSettingBean setting = getIntent().getParcelableExtra("nobleSetting");
        if (setting == null || setting.list == null) {
            return;
        }
        for (NobleSettingBean.ListBean item : setting.list) {
            listLayout.addView(createRow(item));
        }
    }

    private View createRow(final NobleSettingBean.ListBean item) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, 24, 0, 24);
        TextView titleView = new TextView(this);
        titleView.setText(item.title);
        row.addView(titleView);
        TextView descView = new TextView(this);
        descView.setText(item.desc);
        row.addView(descView);
        final TextView switchView = new TextView(this);
        switchView.setSelected(item.status == 1);
        switchView.setText(item.status == 1 ? "开" : "关");
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(item, switchView);
            }
        });
        row.addView(switchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void updateStatus(final NobleSettingBean.ListBean item, final TextView switchView) {
        final int status = item.status == 1 ? 0 : 1;
        ModelRequest request = new ModelRequest(0, HttpConstant.USER.nobleUpdateStatusUrl, new ModelRequestListener<NobleSettingUpdateBean>() {
            @Override
            public void onAsyncResponse(NobleSettingUpdateBean response) {
            }

            @Override
            public void onResponse(NobleSettingUpdateBean response) {
                if (isFinishing() || response == null) {
                    return;
                }
                if (!TextUtils.isEmpty(response.jump_url)) {
                    JumpUtils.H5Inner.open(response.jump_url).setShare(false).launch();
                    return;
                }
                item.status = response.status;
                switchView.setSelected(item.status == 1);
                switchView.setText(TextUtils.isEmpty(response.text) ? (item.status == 1 ? "开" : "关") : response.text);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, NobleSettingUpdateBean response) {
                if (!isFinishing()) {
                    ToastUtils.showToastText(NobleSettingActivity.this, msg);
                }
            }
        });
        request.addGetParameter("type", String.valueOf(item.type));
        request.addGetParameter("status", String.valueOf(status));
        HttpClient.enqueue(request);
    }
}
