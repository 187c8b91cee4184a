/*
 * Bottom sheet offering four room modes: public, password, level and ticket. Choosing password,
 * ticket or level opens the matching child dialog, which is built once in the constructor and
 * reused. The child's result goes to the single SelectLiveCallBack, while public calls that
 * callback directly. Cancel and dismiss listeners set here are also set on all three children, and
 * isShowing() stays true while this sheet or any child is visible. Whether the ticket row is
 * usable depends on the user being verified or reaching a minimum level from PrivilegeManager.
 */
package com.bralefen.secretlive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

public class SecretLiveChooseDialog extends Dialog implements View.OnClickListener {
    private Context context = null;

    /**
     * May stay null. Every forward checks it, so selections are simply dropped when it is null.
     */
    private SelectLiveCallBack callBack = null;
    /**
     * The children are created with the same context before setContentView and live as long as
     * this dialog.
     */
    private final SelectLevelDialog levelDialog;
    private final SecretLivePasswordDialog passwordDialog;
    private final SecretLiveTicketDialog ticketDialog;

    private RelativeLayout root;
    private TextView passwordView;
    private View ticketLayout;
    private TextView ticketView;
    private ImageView ticketLeftIcon;
    private TextView ticketRightText;
    private TextView levelView;
    private TextView publicLiveView;
    private TextView cancelView;

    public SecretLiveChooseDialog(Context context) {
        super(context, R.style.ReportDialog);
        this.context = context;
        levelDialog = new SelectLevelDialog(this.context);
        passwordDialog = new SecretLivePasswordDialog(this.context);
        ticketDialog = new SecretLiveTicketDialog(this.context);
        setContentView(R.layout.popup_secret_live_choose);

        root = (RelativeLayout) findViewById(R.id.layout_root);
        passwordView = (TextView) findViewById(R.id.tv_password);
        ticketLayout = findViewById(R.id.layout_ticket);
        ticketView = (TextView) findViewById(R.id.tv_ticket);
        ticketLeftIcon = (ImageView) findViewById(R.id.iv_ticket_left);
        ticketRightText = (TextView) findViewById(R.id.tv_ticket_right);
        levelView = (TextView) findViewById(R.id.tv_level);
        publicLiveView = (TextView) findViewById(R.id.tv_public_live);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        this.setCanceledOnTouchOutside(true);

        root.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        publicLiveView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        levelView.setOnClickListener(this);
        ticketLayout.setOnClickListener(this);

        // Verified users get the ticket option enabled, with the hint icon and text hidden.
        if(UserUtils.isVerified()){
            ticketLayout.setEnabled(true);
            ticketLeftIcon.setVisibility(View.GONE);
            ticketRightText.setVisibility(View.GONE);
            ticketView.setTextColor(Color.parseColor("#000000"));
        }else if(UserUtils.getLevel() >= PrivilegeManager.getInstance().getSecretTicketMinLevel2()) {
            ticketLayout.setEnabled(true);
            ticketView.setTextColor(Color.parseColor("#000000"));
            ticketLeftIcon.setVisibility(View.GONE);
            ticketRightText.setText(StringUtils.getString(R.string.secretlive_can_preview_10_seconds));
            ticketRightText.setTextColor(Color.parseColor("#000000"));
        }else {
            // Below that level the row is disabled, so its click listener does not fire, and the
            // hint shows the required level in the dimmed colour.
            ticketLayout.setEnabled(false);
            ticketView.setTextColor(Color.parseColor("#8f8e94"));
            ticketLeftIcon.setVisibility(View.VISIBLE);
            ticketRightText.setVisibility(View.VISIBLE);
            ticketRightText.setText(StringUtils.getString(R.string.secretlive_live_anchor_grade, PrivilegeManager.getInstance().getSecretTicketMinLevel2()));
            ticketRightText.setTextColor(Color.parseColor("#8f8e94"));
        }
    }

    public void setCallBack(SelectLiveCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Because the children get the same listener, cancelling a child reports to the caller just
     * like cancelling this sheet.
     */
    @Override
    public void setOnCancelListener(OnCancelListener lismtener) {
        levelDialog.setOnCancelListener(lismtener);
        passwordDialog.setOnCancelListener(lismtener);
        ticketDialog.setOnCancelListener(lismtener);
        super.setOnCancelListener(lismtener);
    }

    /**
     * onClick dismisses this sheet while a child opens, so this listener fires once for the sheet
     * and again when the child closes.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        levelDialog.setOnDismissListener(listener);
        passwordDialog.setOnDismissListener(listener);
        ticketDialog.setOnDismissListener(listener);
        super.setOnDismissListener(listener);
    }

    /**
     * Pins the window to the bottom of the screen before each show.
     */
    @Override
    public void show() {
        DisplayUtils.setWindowGravity(getWindow(), Gravity.BOTTOM);
        super.show();
    }

    /**
     * With true, closes any open child and then this sheet. With false, only this sheet closes and
     * an open child stays on screen.
     */
    public void dismissAll(boolean isShowLevel){
        if(isShowLevel){
            if(passwordDialog != null){
                passwordDialog.dismiss();
            }
            if(ticketDialog != null){
                ticketDialog.dismiss();
            }
            if(levelDialog != null){
                levelDialog.dismiss();
            }
        }
        super.dismiss();
    }

    /**
     * Includes the children because this sheet is already dismissed while a child is open.
     */
    @Override
    public boolean isShowing() {
        return super.isShowing() ||
        (passwordDialog != null && passwordDialog.isShowing()) ||
        (ticketDialog != null && ticketDialog.isShowing()) ||
        (levelDialog != null && levelDialog.isShowing());
    }

    @Override
    public void onClick(View v) {
        // Each branch sets the child's callback just before showing it. The forwarding listener
        // reads this dialog's callBack field at the moment the child reports, so a later
        // setCallBack still takes effect.
        switch (v.getId()) {
            case R.id.tv_password:
                bindPasswordCallBack();
                passwordDialog.show();
                break;
            case R.id.layout_ticket:
                bindTicketCallBack();
                ticketDialog.show();
                break;
            case R.id.tv_level:
                bindLevelCallBack();
                levelDialog.show();
                break;
            case R.id.tv_public_live:
                if (callBack != null) {
                    callBack.onPublicLiveSelected();
                }
                break;
        }
        // Runs on every click, including root and cancel, which have no case, so this sheet always
        // closes. A child opened above stays open on its own.
        this.dismiss();
    }

    private void bindLevelCallBack() {
        levelDialog.setCallBack(new SelectLevelDialog.LevelSelectCallBack() {
            @Override
            public void onLevelSelected(int level) {
                if (callBack != null) {
                    callBack.onLevelSet(level);
                }
            }
        });
    }

    private void bindPasswordCallBack() {
        passwordDialog.setCallBack(new SecretLivePasswordDialog.PasswordInputCallBack() {
            @Override
            public void onPasswordInput(String pwd) {
                if (callBack != null) {
                    callBack.onPasswordSet(pwd);
                }
            }

        });
    }

    private void bindTicketCallBack() {
        ticketDialog.setCallBack(new SecretLiveTicketDialog.TicketInputCallBack() {
            @Override
            public void onTicketInput(int ticket) {
                if (callBack != null) {
                    callBack.onTicketSet(ticket);
                }
            }
        });
    }


    /**
     * Gets the chosen mode. Public is reported at once; the other modes are reported only after
     * their child dialog accepts a value.
     */
    public interface SelectLiveCallBack {
        void onPublicLiveSelected();

        void onTicketSet(int amount);

        void onPasswordSet(String pwd);

        void onLevelSet(int level);
    }
}
