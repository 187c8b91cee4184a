/*
 * Shows a full-screen error for a room identified by relativeId, in one of two forms chosen by the
 * show_type extra. launch packs relative_id, from_main and show_type into the intent. onCreate
 * binds the views and reads those extras back. It then shows either a leave page, whose button
 * just closes, or a retry page, whose button reopens the watch list for the same id and then
 * closes.
 */
package com.bralefen.proom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.detail.WatchesListActivity;

/**
 * 直播错误页面
 *
 */
public class ProomErrorActivity extends BaseFragmentActivity {
    /**
     * Reuses ProomPlayActivity's tag, so log lines from both screens share it.
     */
    public static String TAG = ProomPlayActivity.TAG;

    private String relativeId;
    private boolean fromMain;
    private ImageView iconView;
    private TextView titleView;
    private Button actionButton;

    public static final String EXTRA_SHOW_TYPE = "show_type";

    private int showType;

    public static void launch(Activity activity, String relateId, boolean fromMain, int showType) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ProomErrorActivity.class);
        intent.putExtra("relative_id", relateId);
        intent.putExtra("from_main", fromMain);
        intent.putExtra(EXTRA_SHOW_TYPE, showType);
        activity.startActivity(intent);
    }

    private void readIntent(Bundle bundle) {
        if (bundle == null) {
            HLog.log(TAG, "ProomPlayActivity getIntentData error, intent null");
            finish();
            return;
        }
        relativeId = bundle.getString("relative_id");
        showType = bundle.getInt(EXTRA_SHOW_TYPE);
        fromMain = bundle.getBoolean("from_main", false);
        // finish here only returns from readIntent; onCreate still goes on to fill in the views
        // before the activity closes.
        if (TextUtils.isEmpty(relativeId)) {
            HLog.log(TAG, "ProomPlayActivity getIntentData error, intent null");
            finish();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A recreated instance closes at once instead of rebuilding from saved state.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.je);
        iconView = (ImageView) findViewById(R.id.mz);
        titleView = (TextView) findViewById(R.id.mB);
        actionButton = (Button) findViewById(R.id.KD);

        readIntent(getIntent().getExtras());

        // Only 1 selects the leave view. 0, which getInt gives when the extra is absent, and any
        // other value show the retry view.
        if (showType == 1) {
            showLeaveView();
        } else {
            showRetryView();
        }

    }

    public void showRetryView() {
        titleView.setText(getString(R.string.qW));
        iconView.setImageResource(R.drawable.lx);
        actionButton.setText("刷新");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the watch list for relativeId with fromMain passed through, then finishes
                // so the error page is not left beneath it.
                WatchesListActivity.WatchIntent.start(ProomErrorActivity.this, relativeId, "", fromMain, false);
                finish();
            }
        });
    }

    public void showLeaveView() {
        titleView.setText(getString(R.string.gp));
        iconView.setImageResource(R.drawable.mj);
        actionButton.setText("离开房间");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
