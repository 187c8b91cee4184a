package com.bralefen.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NetworkDetector;
import com.bralefen.views.TopBarView;

/**
 * Network diagnosis screen (from About us): runs NetworkDetector over the app's hosts while it is
 * shown and prints each step as it comes; leaving the screen stops the run.
 */
public class NetworkDetectActivity extends BaseActivity {

    private NetworkDetector detector;
    private TextView resultText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NetworkDetectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TopBarView topBar = new TopBarView(this);
        topBar.mCenter.setText("网络诊断");
        topBar.mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(topBar);
        ScrollView scrollView = new ScrollView(this);
        resultText = new TextView(this);
        int padding = DisplayUtils.dpToPx(16f);
        resultText.setPadding(padding, padding, padding, padding);
        scrollView.addView(resultText);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        detector = new NetworkDetector(this).setListener(new NetworkDetector.DetectorListener() {
            @Override
            public void onProgress(String msg) {
                resultText.append(msg);
            }

            @Override
            public void onResult(String msg) {
                resultText.setText(msg);
            }
        });
        detector.startDetection();
    }

    @Override
    protected void onDestroy() {
        detector.stopDetection();
        super.onDestroy();
    }
}
