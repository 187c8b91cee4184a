/*
 * Keeps one live-room announcement, re-shows it through the notice Provider on a cycle, and posts
 * announcement add and delete requests to the server. The first non-empty update is stored and
 * pushed. Later updates for the same liveid and authorid only replace its text, and they push
 * again only when the text changed. A delete clears it. The display view reports back through
 * AnnouncementCallback: on start the notice text is swapped for the latest stored text, and on end
 * a MSG_ADD_NEXT message is queued one minute later, which pushes the announcement again while
 * enabled. Add requests and delete requests each have their own in-flight flag, so one of each can
 * run at the same time.
 */
package com.bralefen.gift.notice.announcement;

import android.os.Message;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.schedule.Provider;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

public class LiveAnnouncementManager implements WeakHandler.IHandler, LiveAnnouncementView.AnnouncementCallback {

    private static final int MSG_ADD_NEXT = 1001;

    /**
     * 60000 ms, so a showing that ends at t is pushed again at t + 60 s.
     */
    private static final int ADD_NEXT_DELAY_MS = 60000;

    private Provider provider;

    private WeakHandler handler;

    private LiveAnnouncement currentAnnouncement;

    /**
     * Text of the last add request the server accepted with errno 0; delete requests never set it,
     * and clear() resets it to null.
     */
    private String sentNoticeText;

    private boolean isHost;

    /**
     * When false, the stored announcement still changes but nothing is pushed or rescheduled.
     */
    private boolean enabled;

    /**
     * Set while an add request is in flight, so a second add call is dropped; reset in both
     * onResponse and onFailure.
     */
    private boolean isAddSending;

    private boolean isDeleteSending;

    public interface SendNoticeListener {
        /**
         * deleted is true only when the successful request was a delete.
         */
        void onNoticeSent(boolean deleted);

        void onNoticeFailed(int type);
    }

    public LiveAnnouncementManager(Provider provider) {
        handler = new WeakHandler(this);
        enabled = true;
        isAddSending = false;
        isDeleteSending = false;
        this.provider = provider;
    }

    public void setHost(boolean isHost) {
        this.isHost = isHost;
    }

    public void updateAnnouncement(LiveAnnouncement announcement) {
        if (announcement == null) {
            return;
        }
        // Types other than update and delete are ignored.
        if (announcement.type == LiveAnnouncement.TYPE_UPDATE) {
            if (TextUtils.isEmpty(announcement.notice)) {
                return;
            }
            // An update whose liveid or authorid differs from the held announcement changes
            // nothing; only a delete or clear() lets a new one be adopted.
            if (currentAnnouncement == null) {
                currentAnnouncement = announcement;
                if (enabled) {
                    provider.push(currentAnnouncement);
                    LogManager.getInstance().e("notice, announcement, add live:" + isHost + ", liveId:" + currentAnnouncement.liveid);
                }
            } else if (!TextUtils.equals(currentAnnouncement.liveid, announcement.liveid)
                    || !TextUtils.equals(currentAnnouncement.authorid, announcement.authorid)){
            } else {
                boolean changed = !TextUtils.equals(currentAnnouncement.notice, announcement.notice);
                currentAnnouncement.notice = announcement.notice;
                if (enabled && changed) {
                    // Drops the pending one-minute re-push, so the changed text is shown now and
                    // not queued a second time.
                    handler.removeMessages(MSG_ADD_NEXT);
                    provider.push(currentAnnouncement);
                    LogManager.getInstance().e("notice, announcement, update live:" + isHost + ", liveId:" + currentAnnouncement.liveid);
                }
            }
        } else if (announcement.type == LiveAnnouncement.TYPE_DELETE) {
            clear();
        }
    }

    public boolean isSameAnnouncement(LiveAnnouncement announcement) {
        if (currentAnnouncement != null) {
            // Returns false while nothing is held; otherwise the comparison is left to
            // LiveAnnouncement.
            return currentAnnouncement.isSameAnnounceText(announcement);
        }
        return false;
    }

    public String getSentNoticeText() {
        return sentNoticeText;
    }

    public LiveAnnouncement getCurrentAnnouncement() {
        return currentAnnouncement;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_ADD_NEXT) {
            if (currentAnnouncement != null && provider != null) {
                // setEnabled and onAnnouncementEnd can each queue this message, so the others
                // still pending are removed when the first one fires, giving one push.
                handler.removeMessages(MSG_ADD_NEXT);
                if (enabled) {
                    provider.push(currentAnnouncement);
                    LogManager.getInstance().e("notice, announcement, addNext live:" + isHost + ", liveId:" + currentAnnouncement.liveid);
                }
            }
        }
    }

    @Override
    public void onAnnouncementEnd(Notice notice) {
        if (isCurrentNotice(notice)) {
            if (enabled) {
                handler.sendEmptyMessageDelayed(MSG_ADD_NEXT, ADD_NEXT_DELAY_MS);
            }
        }
    }

    @Override
    public void onAnnouncementStart(Notice notice) {
        if (isCurrentNotice(notice)) {
            // A notice built before the last text edit still shows the current text, because the
            // text is swapped here before the view binds it.
            notice.text = currentAnnouncement.notice;
        }
    }

    private boolean isCurrentNotice(Notice notice) {
        if (currentAnnouncement != null && notice != null) {
            // The announcement's liveid is matched against the notice's feedid, and authorid
            // against hostUid.
            return TextUtils.equals(currentAnnouncement.liveid, notice.feedid)
                    && TextUtils.equals(currentAnnouncement.authorid, notice.hostUid);
        }
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (currentAnnouncement != null) {
            if (enabled) {
                // Enabling does not push at once; the next showing comes one minute later through
                // MSG_ADD_NEXT.
                handler.sendEmptyMessageDelayed(MSG_ADD_NEXT, ADD_NEXT_DELAY_MS);
            } else {
                handler.removeMessages(MSG_ADD_NEXT);
            }
        }
    }

    public void clear() {
        currentAnnouncement = null;
        sentNoticeText = null;
        handler.removeMessages(MSG_ADD_NEXT);
    }

    /**
     * A call of the same kind while one is in flight returns silently, and the listener is not
     * called. The type goes to the server as its decimal string.
     */
    public void sendNotice(final int type, String liveId, final String notice, final SendNoticeListener listener) {
        if (type == LiveAnnouncement.TYPE_DELETE) {
            if (isDeleteSending) {
                return;
            }
            isDeleteSending = true;
        } else {
            if (isAddSending) {
                return;
            }
            isAddSending = true;
        }
        ModelRequestListener<BaseBean> httpListener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, BaseBean baseBean) {
                if (listener != null) {
                    listener.onNoticeFailed(type);
                }
                if (type == LiveAnnouncement.TYPE_DELETE) {
                    isDeleteSending = false;
                } else {
                    isAddSending = false;
                }
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // Success needs a non-null bean with errno 0. A null bean or any other errno is
                // reported through onNoticeFailed.
                if (baseBean != null && baseBean.errno == 0) {
                    if (type != LiveAnnouncement.TYPE_DELETE) {
                        sentNoticeText = notice;
                    }
                    if (listener != null) {
                        if (type == LiveAnnouncement.TYPE_DELETE) {
                            listener.onNoticeSent(true);
                        } else {
                            listener.onNoticeSent(false);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onNoticeFailed(type);
                    }
                }
                // The flag is reset only after the listener has run, so a same-type sendNotice
                // made inside the listener is dropped.
                if (type == LiveAnnouncement.TYPE_DELETE) {
                    isDeleteSending = false;
                } else {
                    isAddSending = false;
                }
            }

        };
        ModelRequest request = new ModelRequest(1,
                HttpConstant.RoomNotice.roomNoticeUrl, httpListener);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("type", String.valueOf(type));
        request.addPostParameter("notice", notice);
        request.setShouldCache(false);
        HttpClient.send(request);
    }
}
