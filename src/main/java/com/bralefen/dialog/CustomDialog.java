/*
 * A general dialog whose layout the caller chooses; it is inflated in onCreate, not in the
 * constructor. Views are found by id after inflation, and any view a layout lacks stays null and
 * is skipped. This lets one class serve layouts that have different subsets of title, message, ok,
 * close and cancel views. Text set before show is kept in fields and applied by bindViews. A click
 * on ok, cancel or close calls the listener and then dismiss, which reports Trigger first.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.baseui.R;

/*
 * 弹出自定义对话框
 */
public class CustomDialog extends Dialog implements
		android.view.View.OnClickListener {

	public TextView positiveView;
	public ImageView closeButton;
	TextView titleView;
	TextView messageView;
	View cancelView;
	Context context;
	private View rootView;
	private DismissListener dismissListener = null;

	private String titleText;
	private String messageText;
    Button actionButton;
    String extraText;

    int layoutRes;
	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomDialog(Context context, int layoutId) {
		super(context);
		this.context = context;
		layoutRes = layoutId;
	}

	public CustomDialog(Context context, int themeId, int layoutId) {
		super(context, themeId);
		this.context = context;
		layoutRes = layoutId;
	}

	public void bindViews() {
		positiveView = (TextView) findViewById(R.id.av);
        closeButton = (ImageView)findViewById(R.id.at);
		titleView = (TextView) findViewById(R.id.ay);
		messageView = (TextView) findViewById(R.id.M);
		// Empty stored text is not applied, so the layout's own default text stays unless the
		// caller set something non-empty.
		if (!TextUtils.isEmpty(titleText) && titleView != null) {
			titleView.setText(titleText);
		}
        if (!TextUtils.isEmpty(messageText) && messageView != null) {
			messageView.setText(messageText);
		}
        if (positiveView != null) {
            positiveView.setOnClickListener(this);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        cancelView = findViewById(R.id.bz);

        if (cancelView != null) {
			cancelView.setOnClickListener(this);
		}
	}

    public void onPrepare(){
    }

	public View getRootView() {
		return rootView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // layoutRes must be set through a constructor before show, because this is the only place
        // the layout is inflated.
        rootView = LayoutInflater.from(context).inflate(
                layoutRes, null);
        setContentView(rootView);
		bindViews();
	}

	public void setTitleText(String text) {
		this.titleText = text;
		// Before onCreate, titleView is still null, so the text is only stored and applied later
		// by bindViews. After creation it shows at once.
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	public void setMessageText(String text) {
		this.messageText = text;
		if (messageView != null) {
			messageView.setText(text);
		}
	}

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void dismiss() {
        if (dismissListener != null) {
            // Trigger gets a null tag before the window closes, whichever path led to the dismiss.
            dismissListener.Trigger(null);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.av) {
            if (dismissListener != null) {
                dismissListener.onCLickOk();
            }
            dismiss();
        } else if (id == R.id.bz || id == R.id.at) {
            if (dismissListener != null)
                dismissListener.onClickCancel();
            dismiss();
        }
    }

    public static interface DismissListener {

		void Trigger(Object tag);

		void onCLickOk();

		void onClickCancel();
	}

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getPositiveView() {
        return positiveView;
    }
}
