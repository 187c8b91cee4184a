package com.pelmevio.shengjian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.pelmevio.shengjian.manager.SwipeManager;
import com.pelmevio.shengjian.view.SwipeStack;

/**
 * 声鉴卡: the voice match screen. SwipeManager fills the card stack and handles likes, playback
 * and chat; this screen lays out its views and passes on its lifecycle.
 */
public class ShengjianActivity extends BaseFragmentActivity {
    private SwipeManager swipeManager;

    public static void start(Context context) {
        Intent starter = new Intent(context, ShengjianActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shengjian);
        findViewById(R.id.shengjian_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeManager = new SwipeManager(this);
        swipeManager.setSwipeStack((SwipeStack) findViewById(R.id.shengjian_swipe_stack));
        swipeManager.setEmptyView(findViewById(R.id.shengjian_empty));
        swipeManager.setLoadingView((ViewLoading) findViewById(R.id.shengjian_loading));
        swipeManager.setErrorView((ViewError) findViewById(R.id.shengjian_error));
        swipeManager.setVoiceButton((ImageView) findViewById(R.id.shengjian_voice));
        swipeManager.setLikeIcon((ImageView) findViewById(R.id.shengjian_like));
        swipeManager.setDislikeIcon((ImageView) findViewById(R.id.shengjian_dislike));
        swipeManager.setLikeCountView((TextView) findViewById(R.id.shengjian_like_count));
        swipeManager.setAudioEntryView((TextView) findViewById(R.id.shengjian_audio_entry));
        swipeManager.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        swipeManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        swipeManager.onPause();
    }

    @Override
    protected void onDestroy() {
        swipeManager.release();
        super.onDestroy();
    }
}
