/*
 * Handles the network actions of one anchor skill detail screen: it loads the skill detail,
 * follows the skill's owner and reports that user. The helper keeps the fragment it was bound to
 * and uses it for its context and its loaded detailBean. requestDetail reports back through the
 * Result callback. follow and report do not call back: report shows its outcome as a toast. report
 * reads the fragment's detailBean, so the detail must be loaded and stored on the fragment before
 * report is called.
 */
package com.bralefen.yuewan.reserve.util;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.reserve.ServeAnchorSkillDetailFragment;
import com.bralefen.yuewan.reserve.bean.AnchorSkillDetailBean;
import com.lidroid.xutils.BaseBean;

public class ServeAnchorSkillDetailHelper {

    /**
     * The bound fragment. It supplies the context used for the login jump and for toasts, and it
     * holds the detailBean that report reads.
     */
    private ServeAnchorSkillDetailFragment context;

    public static ServeAnchorSkillDetailHelper bind(ServeAnchorSkillDetailFragment context){
        return new ServeAnchorSkillDetailHelper(context);
    }

    public ServeAnchorSkillDetailHelper(ServeAnchorSkillDetailFragment context){
        this.context = context;
    }

    /**
     * Follows the user only when logged in, passing a fixed second argument. When logged out it
     * opens the login screen, and no follow call is made or queued for later.
     */
    public void follow(AnchorSkillDetailBean.UserInfoBean user_info) {
        if (UserUtils.isLogin()) {
            UserNetHelper.follow(user_info.getUid(), "0");
        } else {
            ActivityJumpUtils.jumpLoginActivity(context.getContext());
        }
    }

    public void requestDetail(String user_skill_id, final Result result){
        ModelRequest request = new ModelRequest<>(0, HttpConstant.Play.skillDetailUrl, new ModelRequestListener<AnchorSkillDetailBean>() {


            @Override
            public void onResponse(AnchorSkillDetailBean response) {
                // A null parsed body counts as failure, so onSuccess always receives a non-null
                // bean.
                if (response != null){
                    result.onSuccess(response);
                }else {
                    result.onFail();
                }
            }

            @Override
            public void onAsyncResponse(AnchorSkillDetailBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AnchorSkillDetailBean returnData) {
                result.onFail();
            }
        });
        request.addGetParameter(Constants.HttpParam.Key.USER_SKILL_ID, user_skill_id);
        HttpClient.enqueue(request);
    }

    public void report(){
        ModelRequest request = new ModelRequest<>(1, HttpConstant.Proom.reportUrl, new ModelRequestListener<BaseBean>() {


            @Override
            public void onResponse(BaseBean response) {
                // Success needs both a body and errno 0. A body with a nonzero errno shows the
                // server's errmsg, and a null body shows a fixed fallback text.
                if (response != null && response.errno == 0){
                    ToastUtils.showToastText(context.getContext(), "举报成功");
                }else {
                    ToastUtils.showToastText(context.getContext(), response != null ? response.errmsg : "举报失败");
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean returnData) {
                // Shows the message passed with the failure, unchanged.
                ToastUtils.showToastText(context.getContext(), msg);
            }
        });
        // Reports the uid of the loaded detail's user, with the current user's uid as sender and a
        // fixed reason text. This needs detailBean and its user_info to be set.
        request.addPostParameter("uid", context.detailBean.getUser_info().getUid());
        request.addPostParameter("from", UserUtilsLite.getUid());
        request.addPostParameter("reason", "默认举报原因");
        HttpClient.enqueue(request);
    }

    /**
     * Callback for requestDetail. onSuccess is only called with a non-null bean, and every other
     * outcome calls onFail.
     */
    public interface Result{
        void onSuccess(AnchorSkillDetailBean result);
        void onFail();
    }
}
