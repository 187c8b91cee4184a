package com.bralefen.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.utils.ARouterConstants;
import com.rallavel.lib.asocial.constant.ShareListenerAgent;
import com.rallavel.lib.asocial.share.ShareManager;

/**
 * The screen ShareOperation routes a share to: hands its ShareInfo to ShareManager on the info's
 * channel, with the listener ShareOperation registered, and closes when the platform hands back.
 */
@Route(path = ARouterConstants.shareFunctionPath)
public class ShareFunctionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareInfo shareInfo = getIntent().getParcelableExtra(ARouterConstants.shareInfoExtraKey);
        ShareManager.getInstance2(this).share(shareInfo.url, shareInfo.title, shareInfo.desc, shareInfo.imageUrl,
                shareInfo.wxUname, shareInfo.wxPath, shareInfo.wxType, shareInfo.channel,
                ShareListenerAgent.getListener(), shareInfo.onlyImage, null);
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
