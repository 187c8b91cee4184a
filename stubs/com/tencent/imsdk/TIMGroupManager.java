// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): joining and leaving groups; with no IM service here, each request answers the error.
package com.tencent.imsdk;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        TIMManager.getInstance().answerNotLoggedIn(callBack);
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        TIMManager.getInstance().answerNotLoggedIn(callBack);
    }
}
