/*
 * View controller whose only behaviour is to supply the replay-payment success layout.
 */
package com.bralefen.finish.view;

import com.bralefen.R;
import com.bralefen.base.viewcontroller.BaseViewController;

public class PayForReplaySuccessView extends BaseViewController {
    @Override
    public int getLayoutId() {
        return R.layout.live_finish_replay_pay_success;
    }
}
