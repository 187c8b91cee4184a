/*
 * Asks for confirmation before a backpack item is used, as a full-screen, dialog-styled activity
 * fed by a BackpackResultVerifyBean in the intent extra "data". onCreate copies the title, message
 * and button labels out of the nested dialog data into fields, then initViews finds the views and
 * pushes those fields through the setters. Confirming calls BackpackManager.useItem with the
 * bean's use data and item, and cancelling records a statistics event. Either choice finishes the
 * activity, which stays registered with BackpackActivityCloseManager while it is alive.
 */
package com.bralefen.detail.backpack;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.model.backpack.BackpackResultVerifyBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;

/**
 * 使用背包礼物时的二次确认弹窗
 */
public class BackpackResultVerifyActivity extends BaseFragmentActivity implements View.OnClickListener {

    private BackpackResultVerifyBean bean;

    public TextView titleView;
    public TextView contentView;
    public TextView okButton;
    public TextView cancelButton;

    /**
     * Text copied from the bean before any view exists; the setters apply it and keep it current,
     * and titleText and contentText are reused in the cancel event.
     */
    private String titleText;
    private String contentText;
    private String okText;
    private String cancelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            bean = getIntent().getParcelableExtra("data");
        }catch (Exception e){}
        if (bean == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // Both the bean and its nested dialog must be present; otherwise the activity finishes
        // after the super.onCreate call that Android requires.
        if(bean.backpackResultData!=null&&bean.backpackResultData.dialog!=null){
            titleText=bean.backpackResultData.dialog.title;
            contentText=bean.backpackResultData.dialog.msg;
            okText=bean.backpackResultData.dialog.ok_txt;
            cancelText=bean.backpackResultData.dialog.cancel_txt;
        }else {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        setStatusBarTintEnabled(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verify);
        initViews();
        BackpackActivityCloseManager.addActivity(this);
    }

    private void initViews(){
        okButton = (TextView) findViewById(R.id.tv_sure);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The views are null until the lines above, so the copied text can only be applied now.
        setTitleText(titleText);
        setContentText(contentText);
        setOkText(okText);
        setCancelText(cancelText);
    }

    public void setTitleText(String text){
        // Does nothing before initViews runs, and an empty title hides the view.
        if(titleView==null){
            return;
        }
        titleText=text;
        titleView.setText(text);
        titleView.setVisibility(TextUtils.isEmpty(text)?View.GONE:View.VISIBLE);
    }

    public void setContentText(String text){
        if(contentView==null){
            return;
        }
        contentText=text;
        contentView.setText(text);
        contentView.setVisibility(TextUtils.isEmpty(text)?View.GONE:View.VISIBLE);
    }

    public void setContentTextSize(float size){
        if(contentView!=null){
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
        }
    }


    public void setCancelText(String text){
        // An empty label is ignored, leaving the button text from the layout or from an earlier
        // call.
        if(TextUtils.isEmpty(text)){
            return;
        }
        cancelText=text;
        cancelButton.setText(text);
    }

    public void setOkText(String text){
        if(TextUtils.isEmpty(text)){
            return;
        }
        okText=text;
        okButton.setText(text);
    }

    public void setCancelButtonVisible(boolean visible){
        cancelButton.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_sure:
                // The item is used only on confirmation, and finish follows right away.
                BackpackManager.useItem(bean.backpackUseBean,bean.backpackItem);
                finish();
                break;
            case R.id.tv_cancel:
                // Cancelling reports the user id, the item id and the shown title and message
                // before closing.
                EventAgentWrapper.sendBackpackCancel(AppEnvLite.getContext(),bean.backpackUseBean.userid,String.valueOf(bean.backpackItem.item_id),titleText,contentText);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        BackpackActivityCloseManager.removeActivity(this);
        super.onDestroy();
    }
}
