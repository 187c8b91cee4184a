/*
 * A row view that shows one key/value pair of debug data. It inflates its layout when constructed
 * and fills two text fields through setData; DebugLookView creates one row per JSON entry.
 */
package com.bralefen.detail.debuginfo;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;

public class DebugLookItemView extends LinearLayout {
    private TextView keyView;
    private TextView valueView;

    /**
     * Every constructor chains to the three-argument form, so initViews runs exactly once per
     * instance.
     */
    public DebugLookItemView(Context context) {
        this(context,null);
    }

    public DebugLookItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DebugLookItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        inflate(context,R.layout.view_debug_look_item,this);
        keyView = (TextView) findViewById(R.id.debug_key);
        valueView = (TextView) findViewById(R.id.debug_value);
    }

    /**
     * The key gets a trailing colon, so "fps" and "30" show as "fps:" and "30". The null checks
     * cover a layout that lacks either id.
     */
    public void setData(String key,String value){
        if(keyView != null){
            keyView.setText(key+":");
        }
        if(valueView != null){
            valueView.setText(value);
        }
    }
}
