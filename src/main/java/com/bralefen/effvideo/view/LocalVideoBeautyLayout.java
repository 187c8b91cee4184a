/*
 * Builds a panel of four seek bars for skin, beauty, slim and big-eye effects and restores their
 * positions from preferences. Each change becomes a Handler message carrying the position divided
 * by 100, and setHandler must be called before changes are forwarded or recorded in the value
 * fields. After every change, MeiyanStateListener hears whether any value is above zero, and slim
 * and beauty changes go to EventAgentWrapper. When a drag ends, all four positions are written
 * back to preferences.
 */
package com.bralefen.effvideo.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralefen.fair.fairseekbar.DiscreteSeekBar;
import com.bralefen.localvideosdk.R;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.statistics.EventAgentWrapper;

import java.util.HashMap;

public class LocalVideoBeautyLayout extends RelativeLayout implements DiscreteSeekBar.OnProgressChangeListener {

    private int beautyValue = 0;

    DiscreteSeekBar skinSeekBar;
    DiscreteSeekBar beautySeekBar;
    DiscreteSeekBar slimSeekBar;

    DiscreteSeekBar bigEyeSeekBar;

    private MeiyanStateListener meiyanStateListener;

    public static final int SEEKBAR_MIN = 0;
    public static final int SEEKBAR_MAX = 60;

    public static final int SLIM_MIN = 0;
    public static final int SLIM_MAX = 60;

    public static final int MSG_SKIN = 555;
    public static final int MSG_BEAUTY = 556;
    public static final int MSG_BIG_EYE = 557;
    public static final int MSG_CLEAR_FILTER = 558;
    public static final int MSG_EXTRA = 559;

    /**
     * Preference keys for the four positions; initViews reads them with default 0,
     * onStopTrackingTouch writes them.
     */
    public static final String KEY_SKIN = "local_video_nenfu";
    public static final String KEY_BEAUTY = "local_video_meibai";
    public static final String KEY_SLIM = "local_video_shoulian";
    public static final String KEY_BIG_EYE = "local_video_dayan";

    /**
     * Last known positions, loaded in initViews and then updated in onProgressChanged only while a
     * handler is set.
     */
    private int skinValue = 0;
    private int slimValue = 0;
    private int bigEyeValue = 0;

    /**
     * Receiver of all effect messages; while null, no messages go out and the value fields stay
     * unchanged.
     */
    Handler handler;
    Context context;

    public LocalVideoBeautyLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LocalVideoBeautyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public LocalVideoBeautyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void initViews() {
        inflate(context, R.layout.localvideo_choose_beauty_layout, this);
        setBackgroundColor(getResources().getColor(R.color.choose_beauty_bg));
        skinSeekBar = findViewById(R.id.seekbar_skin);
        beautySeekBar = findViewById(R.id.seekbar_beauty);
        slimSeekBar = findViewById(R.id.seekbar);
        bigEyeSeekBar = findViewById(R.id.seekbar_dayan);

        skinValue = PreferenceManagerLite.getInt(KEY_SKIN, 0);
        beautyValue = PreferenceManagerLite.getInt(KEY_BEAUTY, 0);
        slimValue = PreferenceManagerLite.getInt(KEY_SLIM, 0);
        bigEyeValue = PreferenceManagerLite.getInt(KEY_BIG_EYE, 0);

        // Progress is restored before the listeners are attached, so these calls do not reach
        // onProgressChanged.
        skinSeekBar.setProgress(skinValue);
        beautySeekBar.setProgress(beautyValue);
        slimSeekBar.setProgress(slimValue);
        bigEyeSeekBar.setProgress(bigEyeValue);

        skinSeekBar.setScrubberColor(0xfffa3a70);
        skinSeekBar.setThumbColor(0xfffa3a70, 0xfffa3a70);
        skinSeekBar.setOnProgressChangeListener(this);

        beautySeekBar.setScrubberColor(0xfffa3a70);
        beautySeekBar.setThumbColor(0xfffa3a70, 0xfffa3a70);
        beautySeekBar.setOnProgressChangeListener(this);

        slimSeekBar.setScrubberColor(0xfffa3a70);
        slimSeekBar.setThumbColor(0xfffa3a70, 0xfffa3a70);
        slimSeekBar.setOnProgressChangeListener(this);

        bigEyeSeekBar.setScrubberColor(0xfffa3a70);
        bigEyeSeekBar.setThumbColor(0xfffa3a70, 0xfffa3a70);
        bigEyeSeekBar.setOnProgressChangeListener(this);
    }

    public static boolean isBeautyApplied() {
        int shoulian = PreferenceManagerLite.getInt(KEY_SLIM, 0);
        int meibai = PreferenceManagerLite.getInt(KEY_BEAUTY, 0);
        // Reads persisted values, so moves since the last finished drag are not seen; skin and big
        // eye are not checked.
        return shoulian > 0 || meibai > 0;
    }

    public interface MeiyanStateListener {
        void onBeautyEnabled();

        void onBeautyDisabled();
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
        if (handler != null) {
            // Bars are matched with equals against the four fields; any other bar only reaches the
            // listener check below.
            if (discreteSeekBar.equals(slimSeekBar)) {
                slimValue = value;
                // At 0 no slim value is sent; a clear-filter message goes out only when the
                // big-eye bar also reads 0. The 0 is still reported.
                if (value == 0) {
                    if (bigEyeSeekBar.getProgress() == 0) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_CLEAR_FILTER);
                        }
                    }
                    reportSlimValue(context, value);
                } else {
                    // Position becomes a fraction, e.g. 30 becomes 0.3, sent as the message object
                    // under the literal what code shown.
                    Float fva = value / 100F;
                    handler.sendMessage(handler.obtainMessage(9815, fva));
                    reportSlimValue(context, fva);
                }
            } else if (discreteSeekBar.equals(beautySeekBar)) {
                beautyValue = value;
                // Unlike slim and big eye, beauty at 0 still sends MSG_BEAUTY with 0.0 instead of
                // a clear message.
                Float fvb = value / 100F;
                handler.sendMessage(handler.obtainMessage(MSG_BEAUTY, fvb));
                reportBeautyValue(context, fvb);
            } else if (discreteSeekBar.equals(skinSeekBar)) {
                skinValue = value;
                Float fv = value / 100F;
                // Skin changes are sent but not reported to EventAgentWrapper.
                handler.sendMessage(handler.obtainMessage(MSG_SKIN, fv));
            } else if (discreteSeekBar.equals(bigEyeSeekBar)) {
                // Mirrors the slim case: at 0 the clear message needs the slim bar at 0 too, and
                // no MSG_BIG_EYE is sent.
                if (value == 0) {
                    if (slimSeekBar.getProgress() == 0) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_CLEAR_FILTER);
                        }
                    }
                    bigEyeValue = value;
                } else {
                    bigEyeValue = value;
                    Float fv = value / 100F;
                    handler.sendMessage(handler.obtainMessage(MSG_BIG_EYE, fv));
                }
            }
        }
        // Runs even with no handler, and then the fields keep their values from initViews. Any of
        // the four above zero counts as enabled, e.g. only skin at 10.
        if(meiyanStateListener !=null){
            boolean isApplied = beautyValue > 0 || slimValue > 0 || skinValue > 0 || bigEyeValue > 0;
            if(isApplied){
                meiyanStateListener.onBeautyEnabled();
            }else{
                meiyanStateListener.onBeautyDisabled();
            }
        }

    }

    private void reportBeautyValue(Context context, float value) {
        HashMap<String, String> param = new HashMap<>();
        param.put("value", String.valueOf(value));
        EventAgentWrapper.onEvent(context, "local_record_video_beauty_value", param);
    }

    private void reportSlimValue(Context context, float value) {
        HashMap<String, String> param = new HashMap<>();
        param.put("value", String.valueOf(value));
        EventAgentWrapper.onEvent(context, "local_record_video_shoulian_value", param);
    }

    public void setMeiyanStateListener(MeiyanStateListener meiyanStateListener) {
        this.meiyanStateListener = meiyanStateListener;
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        if (handler != null) {
            // Sends the dragged bar's raw position as an Integer rather than a fraction. All four
            // fields are then saved, including values changed by other bars.
            handler.sendMessage(handler.obtainMessage(9816, Integer.valueOf(seekBar.getProgress())));
        }
        PreferenceManagerLite.setInt(KEY_SKIN, skinValue);
        PreferenceManagerLite.setInt(KEY_BEAUTY, beautyValue);
        PreferenceManagerLite.setInt(KEY_SLIM, slimValue);
        PreferenceManagerLite.setInt(KEY_BIG_EYE, bigEyeValue);
    }

    /**
     * Same scaling as onProgressChanged, e.g. 60 gives 0.6.
     */
    public synchronized static float toFraction(int val) {
        return val / 100f;
    }
}
