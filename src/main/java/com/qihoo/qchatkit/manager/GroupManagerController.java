/*
 * Holds one shared controller, reached through InstanceHolder, that stores a callback for each of
 * three group actions: clearing history, deleting a member and a burst event. Callers register a
 * listener with a setter and read it back with the matching getter, which returns null until one
 * is set; a later set replaces the earlier listener.
 */
package com.qihoo.qchatkit.manager;

public class GroupManagerController {

    public interface OnClearHistoryListener {
        void clearHistory();
    }

    public interface OnDeleteGroupMemberListener {
        void deleteGroupMember();
    }

    public interface OnBurstListener {
        void onBurst();
    }

    public static final class InstanceHolder {

        /**
         * Class initialization of the holder makes this the single creation point; getInstance
         * itself builds a new object on every call.
         */
        public static final GroupManagerController groupManagerController = GroupManagerController.getInstance();

    }

    private OnClearHistoryListener onClearHistoryListener;

    private OnDeleteGroupMemberListener onDeleteGroupMemberListener;

    private OnBurstListener onBurstListener;

    private GroupManagerController() {
    }

    private static GroupManagerController getInstance() {
        return new GroupManagerController();
    }

    public OnClearHistoryListener getOnClearHistoryListener() {
        return onClearHistoryListener;
    }

    public void setOnClearHistoryListener(OnClearHistoryListener listener) {
        this.onClearHistoryListener = listener;
    }

    public OnDeleteGroupMemberListener getOnDeleteGroupMemberListener() {
        return onDeleteGroupMemberListener;
    }

    public void setOnDeleteGroupMemberListener(OnDeleteGroupMemberListener onDeleteGroupMemberListener) {
        this.onDeleteGroupMemberListener = onDeleteGroupMemberListener;
    }

    public OnBurstListener getOnBurstListener() {
        return onBurstListener;
    }

    public void setOnBurstListener(OnBurstListener onBurstListener) {
        this.onBurstListener = onBurstListener;
    }
}
