/*
 * Handles the user-info request used by the gift view and announces the results on the user event
 * bus. An async success saves the returned AuchorMeBean and posts a type-31 UserBean that carries
 * it. A failure first runs the shared error-code handling, then posts a type-31 UserBean with
 * errno and errmsg.
 */
package com.bralefen.detail.gift;

import com.bralefen.bean.AuchorMeBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;

public class GiftViewCheckUserCallback implements ModelRequestListener<AuchorMeBean> {

    @Override
    public void onAsyncResponse(AuchorMeBean object) {
        handleUserResponse(object);
    }

    @Override
    public void onFailure(HttpError error, int errno, String errmsg, AuchorMeBean object) {
        handleError(error, errno, errmsg, object);
    }

    @Override
    public void onResponse(AuchorMeBean object) {
        onCheckSuccess(object);
    }

    public void handleError(HttpError error, int errno, String errmsg, AuchorMeBean request) {
        // The error bean carries no anchorBean, which tells it apart from the success event of the
        // same type.
        UserNetHelper.handleErrorCode(errno);
        UserBean user = new UserBean();
        user.type = 31;
        user.errno = errno;
        user.errmsg = errmsg;
        EventBusManager.getInstance().getUserBus().post(user);
    }

    public void handleUserResponse(AuchorMeBean object) {
        // A null response posts nothing, so subscribers get no event.
        if (object != null) {
            UserUtils.getExp();
            long exp = object.exp;
            UserHttpManager.saveUser(object);
            UserUtils.saveUserInfo(object);
            UserBean user = new UserBean();
            user.type = 31;
            user.anchorBean = object;
            user.errno = object.errno;
            EventBusManager.getInstance().getUserBus().post(user);
        }
    }

    public void onCheckSuccess(AuchorMeBean object) {

    }
}
