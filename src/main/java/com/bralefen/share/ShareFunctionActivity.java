package com.bralefen.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.utils.ARouterConstants;
import com.rallavel.lib.asocial.constant.ShareListenerAgent;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;

/**
 * The screen ShareOperation routes a share to: hands its ShareInfo to ShareManager on the info's
 * channel, with the listener ShareOperation registered, and closes when the platform hands back or
 * the share's outcome (an error too) has reached that listener.
 */
@Route(path = ARouterConstants.shareFunctionPath)
public class ShareFunctionActivity extends Activity implements ShareListener {

    private ShareListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareInfo shareInfo = getIntent().getParcelableExtra(ARouterConstants.shareInfoExtraKey);
        listener = ShareListenerAgent.getListener();
        ShareListenerAgent.setListener(this);
        ShareManager.getInstance2(this).share(shareInfo.url, shareInfo.title, shareInfo.desc, shareInfo.imageUrl,
                shareInfo.wxUname, shareInfo.wxPath, shareInfo.wxType, shareInfo.channel,
                this, shareInfo.onlyImage, null);
    }

    @Override
    public void onSuccess(Object response, ShareManager.ShareChannel channel) {
        if (listener != null) {
            listener.onSuccess(response, channel);
        }
        finish();
    }

    @Override
    public void onError(String code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
        finish();
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance2(this).onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    @Override
    protected void onDestroy() {
        ShareManager.clearContext();
        super.onDestroy();
    }
}
