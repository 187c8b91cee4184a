/*
 * Bottom-anchored, full-width dialog offering save, delete and cancel buttons, with setters that
 * relabel the buttons and fill the title and body text. Save and delete call the matching
 * SaveKTVListener method before dismissing, while cancel only dismisses. Touches outside do not
 * close it, so the buttons or the back key end it.
 */
package com.bralefen.dialog.ktv;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class SaveKTVDialog extends Dialog implements View.OnClickListener {
    public interface SaveKTVListener {
        void onSave();
        void onDelete();
    }
    private Context context;
    private View contentView;
    private TextView saveButton;
    private TextView deleteButton;
    private TextView cancelButton;
    
    private SaveKTVListener listener;

    /**
     * initView runs before the window is sized, so the content view exists when gravity and width
     * are applied; outside touches are disabled last.
     */
    public SaveKTVDialog(Context context) {
        super(context, R.style.UserMiniDialog);
        this.context = context;
        initView();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(DisplayUtils.getScreenWidth(), LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
    }
    
    public void initView(){
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_save_ktv, null);
        setContentView(contentView);
        
        saveButton = (TextView) contentView.findViewById(R.id.save_ktv_save_btn);
        deleteButton = (TextView) contentView.findViewById(R.id.save_ktv_delete_btn);
        cancelButton = (TextView) contentView.findViewById(R.id.save_ktv_cancel_btn);
        
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setSaveKTVListener(SaveKTVListener listener) {
        this.listener = listener;
    }
    
    /**
     * The null checks matter only before initView; because the constructor runs it, subclasses can
     * relabel buttons right after calling super.
     */
    public void setSaveText(String text) {
        if (saveButton != null) {
            saveButton.setText(text);
        }
    }

    public void setDeleteText(String text) {
        if (deleteButton != null) {
            deleteButton.setText(text);
        }
    }
    
    /**
     * The title view is looked up on each call rather than cached, so tv_title must exist in
     * dialog_save_ktv.
     */
    public void setTitleText(String tip){
        if (contentView != null) {
            TextView title = (TextView) contentView.findViewById(R.id.tv_title);
            title.setText(tip);
        }
    }

    public void setContentText(String content) {
        if (contentView != null) {
            TextView contentText = (TextView) contentView.findViewById(R.id.tv_content);
            contentText.setText(content);
        }
    }
    
    /**
     * The listener runs before dismiss, while the dialog is still on screen; a null listener just
     * closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_ktv_save_btn:
                if (listener != null) {
                    listener.onSave();
                }
                dismiss();
                break;
            case R.id.save_ktv_delete_btn:
                if (listener != null) {
                    listener.onDelete();
                }
                dismiss();
                break;
            case R.id.save_ktv_cancel_btn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
