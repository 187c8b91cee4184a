/*
 * Shows a screen-wide validation dialog with an image, a text field, and confirm and cancel
 * controls, and reports the user's actions through ButtonClickListener. show must run before
 * loadImage or clearInput have any effect, because it builds a new Dialog and binds the views
 * those methods use. Typing updates inputText through the text watcher, which also enables confirm
 * only for non-blank input. Tapping the image asks the listener to refresh, confirm passes the
 * typed text, and cancel just dismisses.
 */
package com.bralefen.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class ValidateDialogManager {

	public Dialog dialog;
	private Context context;

	private SimpleDraweeView imageView;	
	private Button confirmButton;	

	private EditText inputField;
	private String inputText;	
	public ButtonClickListener listener;
	
	public interface ButtonClickListener{
		void onConfirm(String text);
		void onRefresh();
	}
	
		
	public ValidateDialogManager(Context context) {
		this.context=context;
	}
	
	/**
	 * Each call creates a new Dialog and binds the views again, replacing any earlier dialog
	 * reference. The soft keyboard is requested once the dialog is showing.
	 */
	public void show(String url,final ButtonClickListener listener) {
		this.listener=listener;
		dialog= new Dialog(context, R.style.dj);
		 View contentView= LayoutInflater.from(context).inflate(R.layout.dN, null);

		bindViews(url,contentView);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(contentView);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DisplayUtils.getScreenWidth();
		dialogWindow.setAttributes(lp);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialogInterface) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	    dialog.show();
	}
	
	/**
	 * Needs show to have run, since imageView is bound there. A rand value from uptimeMillis makes
	 * each URL differ from the last one: "a.png" becomes "a.png?rand=123", and "a.png?x=1" becomes
	 * "a.png?x=1&rand=123".
	 */
	public void loadImage(String url){ 
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				url += "&rand=" + SystemClock.uptimeMillis();
			} else {
				url += "?rand=" + SystemClock.uptimeMillis();
			}
			FrescoImageLoader.getInstance().loadImage(imageView, url);
		}
	}
		
	private void bindViews(String url,View contentView) {
		View cancelView=contentView.findViewById(R.id.Ln);
		cancelView.setOnClickListener(clickListener);
		confirmButton=(Button) contentView.findViewById(R.id.KJ);
		confirmButton.setOnClickListener(clickListener);
		imageView=(SimpleDraweeView) contentView.findViewById(R.id.iw);
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				url += "&rand=" + SystemClock.uptimeMillis();
			} else {
				url += "?rand=" + SystemClock.uptimeMillis();
			}
			FrescoImageLoader.getInstance().loadImage(imageView, url);
		}
		imageView.setOnClickListener(clickListener);
		inputField=(EditText) contentView.findViewById(R.id.iv);
		inputField.addTextChangedListener(textWatcher);
	}
	/**
	 * Clearing the text fires the text watcher, which sets inputText to empty and disables
	 * confirm.
	 */
	public void clearInput(){
		if(inputField!=null){
			inputField.setText(null);
		}
	}
	private TextWatcher textWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			inputText=s.toString();
			updateButtonState();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Image taps go to onRefresh and confirm taps to onConfirm, both only when a listener
			// is set. Cancel dismisses without telling the listener.
			int id=v.getId();
			if (id != R.id.iw) {
				if (id == R.id.KJ && listener != null) {
					listener.onConfirm(inputText);
				} else if (id == R.id.Ln) {
					dismiss();
				}
			} else if (listener != null) {
				listener.onRefresh();
			}
		}
	};
	private void updateButtonState(){
		// The first check guards against null before trim. "  " trims to empty, so whitespace-only
		// input leaves confirm disabled. Until the first text change, the button keeps its
		// layout's enabled state.
		if(!TextUtils.isEmpty(inputText)&&!TextUtils.isEmpty(inputText.trim())){
			confirmButton.setEnabled(true);
		}else{
			confirmButton.setEnabled(false);
		}
	}
	public void dismiss(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
