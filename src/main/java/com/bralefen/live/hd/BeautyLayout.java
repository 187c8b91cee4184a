/*
 * Shows four themed seek bars and turns their positions into handler messages for a live screen.
 * On construction it inflates the layout, styles and wires each bar, and restores each bar from a
 * stored fraction scaled by 100. While a bar moves, onProgressChanged posts the progress divided
 * by 100 as a Float under the message code for that bar; releasing any bar posts the raw integer
 * progress. No message is sent until setHandler has been called.
 */
package com.bralefen.live.hd;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralefen.baseui.R;
import com.bralefen.fair.fairseekbar.DiscreteSeekBar;
import com.bralefen.manager.PreferenceManagerLite;

public class BeautyLayout extends RelativeLayout implements DiscreteSeekBar.OnProgressChangeListener{
    Context context;
    Handler handler;
    /**
     * Message codes sent with a Float in obj; the code tells the receiver which bar changed.
     */
    public final static int MSG_NENFU = 555;
    public final static int MSG_BEAUTY = 556;
    public final static int MSG_DAYAN = 557;
    public final static int MSG_SHOULIAN = 559;
    public static final int MSG_BEAUTY_EXTRA = 558;

    /**
     * Preference keys whose float values initViews multiplies by 100 to place the bars.
     */
    public final static String KEY_NENFU = "save_nenfu_key";
    public final static String KEY_BEAUTY = "save_beauty_key";
    public final static String KEY_DAYAN = "save_dayan_key";
    public final static String KEY_SHOULIAN = "save_shoulian_key";

    public BeautyLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    public BeautyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.context = context;
        initViews();
    }
    public BeautyLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initViews();
    }
    public void setHandler(Handler handler){
        this.handler = handler;
    }
    /**
     * Runs from every constructor, before any caller can call setHandler, so progress callbacks
     * fired by the setProgress calls below send nothing.
     */
    protected void initViews() {
        // getLayoutId is overridable, so a subclass layout must still contain all four seek bar
        // ids or the calls below will fail.
        inflate(context,getLayoutId(),this);
        nenfuSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_nenfu);
        beautySeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_beauty);
        // The shoulian bar is looked up by the generic seekbar id, unlike the other three.
        shoulianSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar);
        dayanSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_dayan);

        nenfuSeekBar.setScrubberColor(getColor3(R.color.hl_theme));
        nenfuSeekBar.setThumbColor(getColor3(R.color.hl_theme),getColor3(R.color.hl_theme));
        nenfuSeekBar.setOnProgressChangeListener(this);

        beautySeekBar.setScrubberColor(getColor3(R.color.hl_theme));
        beautySeekBar.setThumbColor(getColor3(R.color.hl_theme),getColor3(R.color.hl_theme));
        beautySeekBar.setOnProgressChangeListener(this);

        shoulianSeekBar.setScrubberColor(getColor3(R.color.hl_theme));
        shoulianSeekBar.setThumbColor(getColor3(R.color.hl_theme),getColor3(R.color.hl_theme));
        shoulianSeekBar.setOnProgressChangeListener(this);

        dayanSeekBar.setScrubberColor(getColor3(R.color.hl_theme));
        dayanSeekBar.setThumbColor(getColor3(R.color.hl_theme),getColor3(R.color.hl_theme));
        dayanSeekBar.setOnProgressChangeListener(this);

        nenfuSeekBar.setup();
        beautySeekBar.setup();
        shoulianSeekBar.setup();
        dayanSeekBar.setup();

        // Each stored value is a 0..1 fraction truncated to whole progress; for example 0.375f
        // becomes 37 and a missing key gives 0.
        float dayanValue = PreferenceManagerLite.getFloat(KEY_SHOULIAN,0.0f);
        int dayan = (int)(dayanValue*100);
        shoulianSeekBar.setProgress(dayan);
        dayanValue = PreferenceManagerLite.getFloat(KEY_DAYAN,0.0f);
        dayan = (int)(dayanValue*100);
        dayanSeekBar.setProgress(dayan);
        dayanValue = PreferenceManagerLite.getFloat(KEY_BEAUTY,0.0f);
        dayan = (int)(dayanValue*100);
        beautySeekBar.setProgress(dayan);
        dayanValue = PreferenceManagerLite.getFloat(KEY_NENFU,0.0f);
        dayan = (int)(dayanValue*100);
        nenfuSeekBar.setProgress(dayan);
    }
    /**
     * Resolves a color resource through Resources.getColor so every bar uses the same theme color.
     */
    private int getColor3(int resid) {
        return getResources().getColor(resid);
    }
    protected int getLayoutId() {
        return R.layout.choose_beauty_layout;
    }
    protected DiscreteSeekBar nenfuSeekBar,beautySeekBar,shoulianSeekBar,dayanSeekBar;


    RelativeLayout shoulianLayout,dayanLayout;

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
        if(handler!=null) {
            if (seekBar.equals(shoulianSeekBar)) {
                if (handler != null) {
                    Float dayan = progress/100.0f;
                    handler.sendMessage(handler.obtainMessage(MSG_SHOULIAN,dayan));
                }
            } else if (seekBar.equals(beautySeekBar)) {

                Float fmopi  = progress/100.0f;
                handler.sendMessage(handler.obtainMessage(MSG_BEAUTY,fmopi));

            } else if (seekBar.equals(nenfuSeekBar)) {

                Float fshoulian = progress/100.0f;
                handler.sendMessage(handler.obtainMessage(MSG_NENFU,fshoulian));

            } else if (seekBar.equals(dayanSeekBar)) {
                if (handler != null) {
                    Float fdayan = progress/100.0f;
                    handler.sendMessage(handler.obtainMessage(MSG_DAYAN,fdayan));
                }

            }
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Sends the final integer progress unscaled, for example 45 rather than 0.45f, and does
        // not say which bar it came from.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(9816,seekBar.getProgress()));
        }
    }
}
