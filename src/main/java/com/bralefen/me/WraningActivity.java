package com.bralefen.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;

/**
 * A warning from the server (an account warning on the home, or the reason a live was warned when
 * it ends), shown until the user confirms it.
 */
public class WraningActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wraning);
        ((TextView) findViewById(R.id.wraning_message)).setText(getIntent().getStringExtra("errmsg"));
        findViewById(R.id.wraning_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
