/*
 * Shows a full-screen image viewer whose setup arrives through a static hand-off. Builder.start
 * stores the ImageScanBuilder in ImageScanBuilder.pendingBuilder and launches this activity for a
 * result, and onCreate reads it back into an ImageScanHolder that builds the page list. On back,
 * the activity first asks the holder to send the current page an event with a finish flag. Only
 * when that is not possible does it finish itself, returning the current index. It registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.bralefen.main.media.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bralefen.base.BaseActivity;
import com.bralefen.main.media.gallery.LocalMediaData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片列表全屏大图展示界面
 */
public class ImageNewScanActivity extends BaseActivity {

    ViewGroup rootView;
    private ImageScanBuilder builder = null;
    private ImageScanHolder holder;
    /**
     * Used by Builder.start when launching and checked again by parseResult.
     */
    public static final int REQUEST_CODE = 20036;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why these window calls
        // come ahead of super.onCreate and the content setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除头部白边
        getWindow().setFormat(PixelFormat.TRANSLUCENT);// 将窗口设置为透明
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //禁止自动锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootView);
        EventBus.getDefault().register(this);
        holder = new ImageScanHolder();
        holder.setListener(new ImageScanHolder.MyListener() {
            @Override
            public void onBackPressed() {
                ImageNewScanActivity.this.onBackPressed();
            }

            @Override
            public void onPageChanged(int index) {
            }

            @Override
            public void onItemSelected(int position, LocalMediaData data) {
                ImageNewScanActivity.this.onBackPressed();
            }
        });

        View view = LayoutInflater.from(this).inflate(holder.getLayoutId(), rootView, false);
        holder.bindView(view);
        rootView.addView(view, 0);
        // The builder is taken only on a fresh launch. After recreation from saved state it is
        // still null here, so the activity finishes at once instead of showing an empty viewer.
        if (savedInstanceState == null) {
            builder = ImageScanBuilder.pendingBuilder;
        }
        if (builder == null) {
            finish();
            return;
        }
        rootView.setAlpha(1);
        // The holder must get its builder before onCreate, because onCreate reads the items, start
        // position and flags from it.
        holder.builder = builder;
        holder.onCreate(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * When a current page exists, notifyCurrentItemChanged sends it an ImageRefreshEvent with
     * shouldFinish set and returns true. This method then returns without finishing and leaves
     * that to whatever handles the event. Otherwise the snap position goes into the result under
     * "param1" and the activity finishes.
     */
    private void returnResult() {
        if (isFinishing()) {
            return;
        }
        if (holder.notifyCurrentItemChanged()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("param1", holder.getCurrentPosition());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private ImageScanBuilder scanBuilder;

        /**
         * The builder is stored statically before launching. With a non-Activity context the
         * pending builder is still set, but no activity is started.
         */
        public void start(Context context) {
            Intent intent = new Intent(context, ImageNewScanActivity.class);
            ImageScanBuilder.pendingBuilder = scanBuilder;
            if ((context instanceof Activity)) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, REQUEST_CODE);
                activity.overridePendingTransition(0, 0);
            }
        }

        public Builder setScanBuilder(ImageScanBuilder builder) {
            this.scanBuilder = builder;
            return this;
        }

    }

    /**
     * Returns null unless the result is RESULT_OK for REQUEST_CODE with non-null data. The list is
     * the one the holder's confirm button puts under "param1".
     */
    public static List<LocalMediaData> parseResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                return data.getParcelableArrayListExtra("param1");
            }
        }
        return null;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
