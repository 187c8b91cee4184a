package com.pelmevio.privacy;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtils;

/**
 * Asks the user to accept a newer privacy policy ("params": ModifyPrivacyBean). Accepting stores
 * its version for the user, so the home stops asking; declining closes this screen and the home.
 */
public class ModifyPrivacyActivity extends BaseActivity {
    private ModifyPrivacyBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (ModifyPrivacyBean) getIntent().getSerializableExtra("params");
        if (bean == null) {
            finish();
            return;
        }
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        TextView contentText = text(root, bean.content, Color.BLACK);
        TextView linkText = text(root, bean.url, Color.BLUE);
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.url)));
            }
        });
        TextView agreeButton = text(root, "同意", Color.WHITE);
        agreeButton.setBackgroundColor(0xFF2E7D32);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManagerLite.setStringValue("key_privacy_version" + UserUtils.getUserId(), bean.version);
                finish();
            }
        });
        TextView declineButton = text(root, "不同意", Color.DKGRAY);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.isFinish = true;
                EventBusManager.getInstance().getEventBus().post(bean);
                finish();
            }
        });
        setContentView(root);
        contentText.setGravity(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        // The policy must be answered: back does not skip it.
    }

    private TextView text(LinearLayout parent, String value, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
