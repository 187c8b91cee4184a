/*
 * A confirm/cancel dialog with an on-off toggle. When confirmed with the toggle on, it records the
 * current time under the current user id. The times live in a static map shared by every instance.
 * The map is loaded lazily from preferences as JSON the first time getNotTipTime or putNotTipTime
 * runs, and each put writes the whole map back.
 */
package com.bralefen.yuewan.dynamic.stream;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.widget.PreferencesUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DynamicEnterDialog extends Dialog implements View.OnClickListener {
    public static final String DYNAMIC_NOT_TIP_KEY = "DYNAMIC_NOT_TIP_KEY";
    /**
     * Maps a key (the confirm path uses the user id) to a time in milliseconds. It stays null
     * until initNotTipMap fills it.
     */
    private static HashMap<String,Long> notTipMap;
    private String cancel;
    private String confirm;
    private String content;
    public TextView mContentTv;
    private DismissListener mDismissListener = null;
    public TextView mLeftTv;
    public TextView mRightTv;
    /**
     * Starts true, so confirming without touching the toggle still records the time.
     */
    private boolean tipSelect = true;
    private ImageView select_ic;
	private String title;
    private boolean backEnable=false;

    /**
     * Runs its body once, while the map is null. The map is created before parsing, so a parse
     * failure keeps the entries read before it and is only logged.
     */
    private static void initNotTipMap() {
        if (notTipMap == null) {
            try {
                String json = PreferencesUtils.getString(DYNAMIC_NOT_TIP_KEY);
                notTipMap = new HashMap<>();
                if (!TextUtils.isEmpty(json)) {
                    JSONObject tipsFromPref =new JSONObject(json);
                    Iterator iterator = tipsFromPref.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        Long value = tipsFromPref.getLong(key);
                        notTipMap.put(key, value);
                    }
                }
                return;
            } catch (Exception e) {
                HLog.log(DYNAMIC_NOT_TIP_KEY, "notTipMap init error: " + e.getMessage());
                return;
            } finally {
                // Covers a throw from PreferencesUtils.getString before the map was created, so
                // callers never see a null map.
                if (notTipMap == null) {
                    notTipMap = new HashMap<>();
                }
            }
        }
    }

    /**
     * Gives 0 for a key that has never been recorded.
     */
    public static long getNotTipTime(String key) {
        initNotTipMap();
        Long tipTime = notTipMap.get(key);
        return tipTime == null ? 0 : tipTime.longValue();
    }

    /**
     * The in-memory value is stored first, so if serialising or saving fails, the new time still
     * holds for the rest of the process but is not persisted.
     */
    public static void putNotTipTime(String key, long time) {
        initNotTipMap();
        notTipMap.put(key, Long.valueOf(time));
        try {
            PreferencesUtils.putString(DYNAMIC_NOT_TIP_KEY, JSONUtils.toJson(notTipMap));
        } catch (Exception e) {
            HLog.log(DYNAMIC_NOT_TIP_KEY, "putNotTipTime error: " + e.getMessage());
        }
    }

    public DynamicEnterDialog(Context context) {
        super(context, R.style.da);
        resetStyle();
    }

	public void resetStyle() {
        setContentView(R.layout.cS);
        initViews();
	}
	
	@Override
	public void show() {
		// Any exception from showing the window is discarded, so a failed show leaves the dialog
		// hidden with no error reaching the caller.
		try {
			super.show();
		} catch (Exception e) {
		}
	}

	
	public void initViews() {
		mRightTv = (TextView) findViewById(R.id.Vc);
		mLeftTv = (TextView) findViewById(com.bralefen.baseui.R.id.eq);
		mContentTv = (TextView) findViewById(com.bralefen.baseui.R.id.er);
		select_ic = (ImageView) findViewById(R.id.MU);
		mRightTv.setOnClickListener(this);
		mLeftTv.setOnClickListener(this);
        findViewById(R.id.Sk).setOnClickListener(this);
        // When the constructor runs, content is still null, so the content view starts hidden.
        // Calling resetStyle later re-applies whatever text was stored.
        setContent(content);
		mLeftTv.setText("取消");
		mRightTv.setText("确定");
	}

	
	
	
	/**
	 * Before the views exist, the call is ignored and the text is not even kept.
	 */
	public void setContent(String content) {
		if(mContentTv==null){
			return;
		}
 		this.content = content;
		mContentTv.setText(content);
		mContentTv.setVisibility(TextUtils.isEmpty(content)?View.GONE:View.VISIBLE);
	}

	
	 

	
	public void setDismissListener(DismissListener listener) {
		this.mDismissListener = listener;
	}

	public abstract static class DismissListener {
		public abstract void onCLickOk();
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Confirm records the time if the toggle is on, then notifies the listener, then dismisses.
	 * Cancel only dismisses. The toggle row flips tipSelect and swaps the icon.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.Vc) {
		    if (tipSelect) {
                putNotTipTime(UserUtils.getUid(), System.currentTimeMillis());
            }
			if (mDismissListener != null) {
				mDismissListener.onCLickOk();
			}
			dismiss();
		} else if (id == com.bralefen.baseui.R.id.eq) {
			dismiss();
		} else if (id == R.id.Sk) {
            if (tipSelect) {
                tipSelect = false;
                select_ic.setImageResource(R.drawable.he);
                return;
            }
            tipSelect = true;
            select_ic.setImageResource(R.drawable.hd);
		}
	}

    public void setBackOnTouchOutside(boolean backEnable) {
        this.backEnable = backEnable;
    }
}
