package com.qihoo.qchatkit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.task.LoadLocalBigImgTask;
import com.qihoo.qchatkit.view.TouchImageView;

import java.io.File;

/**
 * A chat picture full screen: the sender's own file ("local") when it still exists, else the
 * uploaded one ("remote"). A tap closes it.
 */
public class BigImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        TouchImageView image = new TouchImageView(this);
        ProgressBar pb = new ProgressBar(this);
        pb.setVisibility(View.INVISIBLE);
        root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(pb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String local = getIntent().getStringExtra("local");
        String remote = getIntent().getStringExtra("remote");
        if (!TextUtils.isEmpty(local) && new File(local).exists()) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            new LoadLocalBigImgTask(this, local, image, pb, dm.widthPixels, dm.heightPixels).execute();
        } else {
            ImageUtils.showAvator(remote, image);
        }
    }
}
