/*
 * Shows a screen-wide menu of extra login actions (quick register, safety center, customer
 * service) that pops in through MenuRelativeLayout and reports a pick through DismissListener.
 * Each item click first runs the callback, then starts the menu's 200 ms exit. It then posts
 * MSG_DISMISS 200 ms later through a WeakHandler, so the dialog closes after the animation and not
 * in the middle of it.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.MenuRelativeLayout;

public class LoginMoreDialog extends Dialog implements View.OnClickListener,WeakHandler.IHandler{

	private static final int MSG_DISMISS = 1001;
	private View quickRegisterLayout;
	private View safetyCenterLayout;
	private View customerServiceLayout;
	private View cancelLayout;
	private View layoutBg;
	private MenuRelativeLayout menuLayout;
	/**
	 * The weak handler routes MSG_DISMISS back to handleMessage on this dialog.
	 */
	private Handler handler = new WeakHandler(this);
	private Context context;
	public interface DismissListener {

		// 点击客服中心
		void onCustomerService();

		// 点击账号安全
		void onSafetyCenter();

		// 点击快速注册
		void onQuickRegister();
	}

	/**
	 * Must be non-null: the three item clicks call it without a check.
	 */
	private DismissListener dismissListener;
	public LoginMoreDialog(Context context,DismissListener listener) {
		super(context, R.style.transparentActivity);
		this.context = context;
		this.dismissListener = listener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register_more);
		quickRegisterLayout = findViewById(R.id.quick_register_layout);
        safetyCenterLayout = findViewById(R.id.safety_center_layout);
        customerServiceLayout = findViewById(R.id.customer_service_layout);
        cancelLayout = findViewById(R.id.cancle_layout);

        layoutBg = findViewById(R.id.layout_bg);
        menuLayout = (MenuRelativeLayout) findViewById(R.id.layout_menu);

        quickRegisterLayout.setOnClickListener(this);
        safetyCenterLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        layoutBg.setOnClickListener(this);

        // The 200 ms exit time matches the 200 ms MSG_DISMISS delay used in onClick.
        menuLayout.setMenuPopTime(300);
        menuLayout.setMenuDismissTime(200);
        menuLayout.PopMenu();

		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
        // Widens the window to the full screen width after the content view is set.
        lp.width = DisplayUtils.getScreenWidth();
		win.setAttributes(lp);
	}

	@Override
	public void dismiss() {
		// Dismissals from other paths also play the menu exit. The click path therefore calls
		// DismissMenu at click time and again when MSG_DISMISS arrives.
		menuLayout.DismissMenu();
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quick_register_layout:
			dismissListener.onQuickRegister();
            menuLayout.DismissMenu();
            handler.sendEmptyMessageDelayed(MSG_DISMISS, 200);
			break;
		case R.id.safety_center_layout:
			dismissListener.onSafetyCenter();
            menuLayout.DismissMenu();
            handler.sendEmptyMessageDelayed(MSG_DISMISS, 200);
			break;
		case R.id.customer_service_layout:
			dismissListener.onCustomerService();
            menuLayout.DismissMenu();
            handler.sendEmptyMessageDelayed(MSG_DISMISS, 200);
			break;
		// Cancel and a background tap close the menu without any listener callback.
		case R.id.cancle_layout:
            menuLayout.DismissMenu();
            handler.sendEmptyMessageDelayed(MSG_DISMISS, 200);
			break;
		case R.id.layout_bg:
            menuLayout.DismissMenu();
            handler.sendEmptyMessageDelayed(MSG_DISMISS, 200);
            break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == MSG_DISMISS){
			dismiss();
		}
	}
	
	

}
