/*
 * Shows a bottom-anchored, full-width dialog with an anchor's avatar, verified name and one follow
 * button. A tap notifies an optional DialogOnclickListener, logs an analytics event and queues a
 * follow request for the anchor's uid, adding the liveId only when it is meaningful. Every
 * response callback returns early once the dialog is no longer showing. A successful reply
 * disables the button, posts a UserBean of type 3 on the event bus and dismisses. Failures show a
 * toast and may flag the login token as expired.
 */
package com.bralefen.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.ui.onclicklistener.DialogOnclickListener;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.lidroid.xutils.BaseBean;

public class LiveFollowDialog extends Dialog implements DialogInterface, android.view.View.OnClickListener {

    private GoldBorderRoundedView avatarView;

    private TextView followButton;

    private TextView titleView;

    private int followType;
    private String liveId;
    private AuchorBean author;
    private Context context;
    private RelativeLayout resendLayout;
    private DialogOnclickListener clickListener = null;

    public void setOnFollowClickListener(DialogOnclickListener liclick)
    {
        this.clickListener = liclick;
    }

    public LiveFollowDialog(Context context,AuchorBean author,String liveId) {
        super(context,R.style.dialog_livefollow);
        this.context = context;
        this.liveId = liveId;
        this.author = author;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Width matches the parent and height wraps its content, so together with bottom gravity
        // the dialog sits as a full-width sheet at the screen's foot.
        setContentView(R.layout.dialog_livefollow);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        //设置窗口位置
        getWindow().setGravity(Gravity.BOTTOM);
        initViews(context);
    }
     

    private void initViews(Context context){


        avatarView = (GoldBorderRoundedView) findViewById(R.id.chat_avatar);
        titleView = (TextView)findViewById(R.id.tv_title);
        followButton = (TextView)findViewById(R.id.tv_follow);
        resendLayout = (RelativeLayout)findViewById(R.id.resenddialog_layout);
        followButton.setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Fills the views right after they are found, because updateAuthorInfo has nothing to fill
        // before initViews runs.
        updateAuthorInfo();
    }



    public void updateAuthorInfo(){
        if (author != null) {
        	 // The null checks turn a call made before onCreate into a no-op, since the views are
        	 // found only in initViews.
        	 if (avatarView != null)
                 avatarView.loadData(author, null, 0, 0);
            if (titleView != null) {
                titleView.setText(author.getVerifiedName());
            }
        }
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_follow:
                if (clickListener != null) {
                    // The listener is told before the request is queued, with index 0 and the
                    // current followType.
                    clickListener.onItemClick(0, followType);
                }
                EventAgentWrapper.onEvent(getContext(), "live_attention_click");
                followAuthor(author.getUid(), liveId, "");
                break;
        }
    }

    public void showDialog(){
        if(!isShowing()){
            this.show();
        }
    }

    public void dismissDialog(){
        if(isShowing()){
            this.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void followAuthor(final String uid, String liveId, String from) {
        // With an empty uid or liveId, both the focus analytics call and the request are skipped.
        // The click event in onClick has already been logged.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(liveId)) {
            EventAgentWrapper.onFocuseEvent(BaseApplication.getContext(), uid, liveId);
            ModelRequestListener<BaseBean> requestListener = new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean bean) {
                    // Each callback drops the reply once the dialog is gone, so a dismissed dialog
                    // never updates views, shows toasts or posts events.
                    if (!isShowing()) {
                        return;
                    }
                    handleFollowAsyncResponse(bean, uid);
                }

                @Override
                public void onResponse(BaseBean bean) {

                    if (!isShowing()) {
                        return;
                    }
                    handleFollowSuccess(bean, uid);
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, BaseBean object) {

                    if (!isShowing()) {
                        return;
                    }
                    handleFollowFailure(error, errno, errmsg, object);
                }
            };

            ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(1,
                    HttpConstant.Login.followAddUrl,
                    requestListener);
            request.addPostParameter("uid", uid);
            if (!TextUtils.isEmpty(from)) {
                request.addPostParameter("from", from);
            }
            // liveid is sent only when it is not the string "0". For example, liveId "0" yields a
            // request carrying uid alone.
            if (!TextUtils.isEmpty(liveId) && !TextUtils.equals(liveId, "0")) {
                request.addPostParameter("liveid", liveId);
            }

            HttpClient.addRequest(request);
        }
    }


    /**
     * Acts only on 1104 while logged in. It sets both UserBean flags and then hands the code to
     * UserNetHelper.
     */
    private boolean handleFollowError(int errnum) {
        // 1104: the login token is no longer valid
        if (errnum == 1104 &&
                UserUtils.isLogin()) {
            UserBean.needAuth = true;
            UserBean.tokenFail = true;
            UserNetHelper.handleErrorCode(errnum);
            return true;
        }
        return false;
    }

    void handleFollowSuccess(BaseBean response, String uid) {

        // A reply with a nonzero errno counts as a failure here. Its errmsg is toasted, or an
        // empty string for a null reply.
        if (response == null || response.errno != 0) {
            ToastUtils.showToast(BaseApplication.getContext(), "" + (response != null ? response.errmsg : ""));
        } else {
            followButton.setEnabled(false);
            followButton.setText(StringUtils.getString(R.string.followed, new Object[0]));
            UserBean mBean = new UserBean(3);
            mBean.errno = response.errno;
            mBean.mUserId = uid;
            EventBusManager.getInstance().getEventBus()
                    .post(mBean);
        }
        // Reached on both branches, so the dialog closes whether or not the follow went through.
        dismissDialog();
    }

    void handleFollowFailure(HttpError error, int errno, String errmsg, BaseBean object) {
        // The returned boolean is ignored, so after a 1104 token failure the code still falls
        // through to the toasts below.
        handleFollowError(errno);
        // 1136 gets its own blocked-user message and skips the generic toast.
        if (errno == 1136) {
            ToastUtils.showToast(
                    BaseApplication.getContext(),
                    StringUtils.getString(R.string.user_you_be_blacked_not_follow,
                                      new Object[0]));
            return;
        }

        if (TextUtils.isEmpty(errmsg)) {
            // Falls back to a fixed retry prompt when the server sent no message.
            errmsg = "关注失败，请重试";
        }
        ToastUtils.showToast(BaseApplication.getContext(),
                          "" + errmsg);
    }

    void handleFollowAsyncResponse(BaseBean response, String uid) {
        if (response != null) {
            UserBean mBean = new UserBean(3);
            mBean.errno = response.errno;
            mBean.mUserId = uid;
            // Unlike handleFollowSuccess, this path sets the IM follow state and posts the event
            // whenever the reply is not null, even with a nonzero errno.
            ImApi.getInstance().setFollowState(uid,true);
            EventBusManager.getInstance().getEventBus().post(mBean);

        }

    }
}
