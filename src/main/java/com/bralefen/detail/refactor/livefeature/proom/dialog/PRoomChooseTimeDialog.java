/*
 * Bottom-sheet dialog with a wheel of minute choices from 1 to 60 that reports the picked value to
 * a TimeSelectListener when the confirm button is tapped. The constructor sets the content view
 * and builds the wheel immediately, so setSelectedMinute may be called right after construction
 * and before show; onCreate only adjusts the window. Wheel index and minute differ by one
 * throughout: index i stands for minute i + 1.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.wheel.widget.OnWheelChangedListener;
import com.bralefen.wheel.widget.WheelView;
import com.bralefen.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class PRoomChooseTimeDialog extends Dialog implements View.OnClickListener{
    private WheelView wheelView;
    private ArrayWheelAdapter adapter;
    private TextView okButton;
	
	private TimeSelectListener listener;
	
	public PRoomChooseTimeDialog(Context context) {
		super(context, R.style.MMTheme_DataSheet);
		setContentView(R.layout.proom_choose_time_dialog);
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Pins the dialog to the bottom edge at full width and a fixed 275dp height, with a window
        // animation, and keeps the soft keyboard hidden.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = DisplayUtils.dip2px(275f);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.RightPushAnimation;
        window.setAttributes(lp);
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
    protected void initViews() {
    	wheelView = (WheelView) findViewById(R.id.proom_num_wheel);
        List<String> list = new ArrayList<String>();
        // Builds 60 labels, "1分钟" to "60分钟", so label index 0 is minute 1.
        for (int i = 1;i < 61;i++) {
        	list.add(String.valueOf(i) + "分钟");
        }
        String[] values = list.toArray(new String[0]);
        adapter = new ArrayWheelAdapter<String>(getContext(), values);
        adapter.setItemResource(R.layout.wheel_text_lottery_center_layout);
        adapter.setItemTextResource(R.id.wheel_text_center);
        // Only logs the new index; the chosen value is read from the wheel when OK is tapped.
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                LivingLog.e("wzt-lot", "select value:" + newValue);
            }
        });
        wheelView.setViewAdapter(adapter);
        // Index 4 makes 5 minutes the default selection.
        wheelView.setCurrentItem(4);
        
        okButton = (TextView) findViewById(R.id.dialog_selected_ok_tv);
        okButton.setOnClickListener(this);
    }
    
    public void setTimeSelectListener(TimeSelectListener l) {
    	listener = l;
    }
    
    public void setSelectedMinute(int minute) {
    	int max = adapter.getItemsCount();
    	// Clamps to the wheel's range: minute 0 or less gives index 0 (1 minute), and minute 75
    	// gives index 74, clamped to 59 (60 minutes).
    	int pos = minute - 1;
    	if(pos < 0) {
    		pos = 0;
    	} else if(pos >= max) {
    		pos = max - 1;
    	}
    	wheelView.setCurrentItem(pos);
    }
    
	public interface TimeSelectListener {
    	public void onTimeSelected(int minute);
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.dialog_selected_ok_tv) {
			int position = wheelView.getCurrentItem();
			// Converts the wheel index back to minutes; the dialog is dismissed whether or not a
			// listener is set.
			int minute = position + 1;
			if(listener != null) {
				listener.onTimeSelected(minute);
			}
			dismiss();
		}
	}
}
