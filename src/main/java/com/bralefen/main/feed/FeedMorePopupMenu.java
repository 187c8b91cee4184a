/*
 * The dialog is built lazily on the first show and reused, and the isSelf flag from setFeed
 * decides whether the delete or the report row shows. Delete goes through a confirmation dialog,
 * then posts relateid to the feed delete endpoint and reports start, success or failure to the
 * DeleteVideoListener; a success also posts the feed object on the shared EventBus. Report
 * requires a login and opens a ReportDialog keyed by reportId when set, or with relateId as source
 * id otherwise.
 */
package com.bralefen.main.feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.BaseBean;

/**
 * Bottom sheet for a single feed. The user's own feeds offer delete, other feeds offer report.
 * setFeed must run before show, because the visible actions depend on it.
 */
public class FeedMorePopupMenu implements View.OnClickListener{
    /**
     * Set on each show and used by the click handlers, while the dialog itself keeps the context
     * from the first show.
     */
    private Context context;
    private View popupView;
    private Dialog dialog;
    private View reportView, deleteView;

    /**
     * Posted as relateid in the delete request, and used as the report source id when reportId is
     * empty.
     */
    private String relateId;
    private String reportId;

    private boolean isSelfFeed;
    private VideoDeletePopupMenu.DeleteVideoListener deleteListener;

    private Object feed;

    public void show(Context context){
        if (dialog == null) {
            createDialog(context);
        }
        this.context = context;
        if (isSelfFeed){
            deleteView.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.GONE);
        }else {
            deleteView.setVisibility(View.GONE);
            reportView.setVisibility(View.VISIBLE);
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width, so the sheet sits at the bottom edge.
        params.x = 0;
        params.gravity = Gravity.BOTTOM;
        params.width = DisplayUtils.getScreenWidth();
        window.setAttributes(params);
        dialog.show();
    }

    public void setFeed(String relateId,Object feed,boolean isSelf){
        this.relateId = relateId;
        this.feed = feed;
        this.isSelfFeed = isSelf;
    }
    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setDeleteListener(VideoDeletePopupMenu.DeleteVideoListener listener) {
        deleteListener = listener;
    }

    private void createDialog(Context context){
        popupView = LayoutInflater.from(context).inflate(R.layout.feed_more_popup_menu,null);
        dialog = new Dialog(context,R.style.UserMiniDialog);
        dialog.setContentView(popupView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        popupView.findViewById(R.id.cancel_tv).setOnClickListener(this);
        reportView = popupView.findViewById(R.id.feed_action_report);
        deleteView = popupView.findViewById(R.id.feed_action_delete);
        deleteView.setOnClickListener(this);
        reportView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_tv :
                dialog.dismiss();
                break;
            case R.id.feed_action_delete :
                // confirmDelete only opens the confirmation; the request runs after OK is pressed,
                // by which time this sheet is already dismissed.
                confirmDelete(context);
                dialog.dismiss();
                break;
            case R.id.feed_action_report :
            // Without a login the user is sent to the login page, which needs context to be an
            // Activity, and no report opens.
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity((Activity) context);
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            if (!TextUtils.isEmpty(reportId)) {
                ReportDialog reportVideoDialog = new ReportDialog(context,reportId);
                reportVideoDialog.show();
            }else {
                ReportDialog reportVideoDialog = new ReportDialog(
                        context, "");
                reportVideoDialog.setSourceId(relateId);
                reportVideoDialog.show();
            }
            dialog.dismiss();
            break;
        }
    }

    private void confirmDelete(Context context) {
        final CustomDialogNew customDialog = new CustomDialogNew(context);
        customDialog.setContent(StringUtils.getString(R.string.comfirm_delete));
        customDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object retValue) {

            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                deleteFeed();
            }
        });
        customDialog.show();
    }


    private void deleteFeed() {
        // Called before the request so the listener can show progress; both response paths then
        // end in onDeleteSuccess or onDeleteFailed when a listener is set.
        if (deleteListener != null) {
            deleteListener.onDeleteStart();
        }
        ModelRequestListener removeListener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object s) {

            }

            @Override
            public void onResponse(Object o) {
                BaseBean response = (BaseBean) o;
                if (response.errno == 0) { //删除成功
                    if (deleteListener != null) {
                        // The event is posted only when a listener exists, and before
                        // onDeleteSuccess, so subscribers receive it first.
                        EventBusManager.getInstance().getEventBus().post(feed);
                        deleteListener.onDeleteSuccess(feed);
                    }
                } else {
                    if (deleteListener != null) {
                        deleteListener.onDeleteFailed(1099, StringUtils.getString(R.string.toast_delete_failure)); //给个默认错误码
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errodno, String errmsg, Object result) {
                if (deleteListener != null) {
                    deleteListener.onDeleteFailed(errodno, errmsg);
                }
            }
        };

        // The request is queued on HttpClient, and its results arrive through removeListener.
        ModelRequest mRequest = new ModelRequest<>(HttpConstant.FEED.DELETE, removeListener);
        mRequest.addPostParameter("relateid", relateId);
        HttpClient.addRequest(mRequest);
    }
}
