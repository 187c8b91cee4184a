/*
 * Runs the notice overlay of a live room. It looks up seven notice views in a container and wires
 * their taps; several taps can open a confirm dialog that moves to another live room and finishes
 * the current activity. All seven views go to one AnimatorConsumer, which becomes the provider's
 * listener. The current live id and referrer are read when a tap happens, but the gift JSON is
 * read only inside initNoticeViews, so setGiftJson must come first. The announcement manager
 * shares the same provider and takes updates from direct calls and from sync pulls. release
 * unhooks the tap listeners and drops the callback listener.
 */
package com.bralefen.detail.refactor.livefeature.notice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.notice.ActiveNoticeView;
import com.bralefen.gift.notice.AuthorRankChangeView;
import com.bralefen.gift.notice.ExceedRankNoticeView;
import com.bralefen.gift.notice.HotTipNoticeView;
import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.notice.RedPackageMessageView;
import com.bralefen.gift.notice.WorldGiftMessageView;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.gift.notice.announcement.LiveAnnouncementManager;
import com.bralefen.gift.notice.announcement.LiveAnnouncementView;
import com.bralefen.gift.schedule.AnimatorConsumer;
import com.bralefen.gift.schedule.Provider;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.SyncPull;
import com.prinono.zego.bean.SyncPullBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WatchNoticeGroup {

    /**
     * Read when a tap or the background gift parse completes, so it can be set before or after
     * initNoticeViews. Once release sets it to null, jumps no longer save the last live id and
     * parsed gifts are dropped.
     */
    private WatchNoticeGroupListener listener;
    private HotTipNoticeView hotTipView;
    private AuthorRankChangeView authorRankView;
    private RedPackageMessageView redPackageView = null;
    private WorldGiftMessageView worldGiftView;
    private LiveAnnouncementView announcementView;
    private ActiveNoticeView activeNoticeView;
    private ExceedRankNoticeView exceedRankView;

    /**
     * Created in initNoticeViews. Until then each announcement method checks for null and does
     * nothing, except that updateAnnouncement still records the version in SyncPull.
     */
    private LiveAnnouncementManager announcementManager;

    /**
     * Compared with each notice's target id so that a notice pointing at the room already open
     * starts no jump. It is also passed to the H5 page and to sendNotice.
     */
    private String currentLiveId;
    private String referrer;
    /**
     * Read only once, near the end of initNoticeViews; a value set afterwards is never parsed.
     */
    private String giftJson;
    /**
     * Only while this is true does a confirmed world-gift jump carry the notice's chat bean. A
     * delayed task on the handler clears it 10 seconds after the latest stripe tap.
     */
    private boolean showWorldGiftChat = true;
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that builds the
     * object, so the delayed reset runs on that thread.
     */
    private Handler handler = new Handler();

    public void setListener(WatchNoticeGroupListener listener) {
        this.listener = listener;
    }

    /**
     * Each looked-up view except the exceed-rank view is used straight after lookup without a null
     * check, so the container must hold all seven ids. The steps are, in order: lookups, tap
     * wiring, orientation sizing, registration with the animator, announcement wiring, then the
     * optional background gift parse.
     */
    public void initNoticeViews(final Activity activity, final ViewGroup container, boolean horizontal, Provider<Object, Notice> provider) {
        hotTipView = (HotTipNoticeView) container.findViewById(R.id.notice_hot_tip);
        authorRankView = (AuthorRankChangeView) container.findViewById(R.id.notice_author_rank_change);
        worldGiftView = (WorldGiftMessageView) container.findViewById(R.id.notice_world_message);
        redPackageView = (RedPackageMessageView) container.findViewById(R.id.notice_redpackage);
        announcementView = (LiveAnnouncementView) container.findViewById(R.id.notice_live_announcement);
        activeNoticeView = (ActiveNoticeView) container.findViewById(R.id.active_notice_view);
        activeNoticeView.setActiveNoticeClickListener(new ActiveNoticeView.ActiveNoticeClickListener() {
            @Override
            public void onNoticeClicked(String webUrl) {
                // Strings starting with "bralefen" are handled as in-app links. Anything else opens
                // in the inner H5 page with the current live id and referrer.
                if (webUrl.startsWith("bralefen")) {
                    Uri uri = Uri.parse(webUrl);
                    if (uri == null) {
                        return;
                    }

                    String path = uri.getPath();
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }

                    String[] pathSegmentes = path.split("/");
                    // A path with no page after the prefix, such as "/goto", splits into only two
                    // parts and is ignored.
                    if (pathSegmentes.length <= 2) {
                        return;
                    }

                    String pathPrefix = pathSegmentes[1];
                    String page = pathSegmentes[2];

                    if (!TextUtils.equals(pathPrefix, "goto")) {
                        return;
                    }

                    // Only the "live" page asks for confirmation before jumping. Any other page
                    // under "goto" is handed to the system with ACTION_VIEW and the full uri.
                    if (TextUtils.equals(page, "live")) {
                        final String liveID = uri.getQueryParameter("liveid");
                        // TextUtils.equals treats two nulls as equal. So a link with no liveid
                        // does nothing while no current id has been set.
                        if (TextUtils.equals(currentLiveId, liveID)) {
                            return;
                        }
                        final String userId = uri.getQueryParameter("userid");
                        final CustomDialogNew dialog = new CustomDialogNew(container.getContext());
                        // The dialog cannot be dismissed by tapping outside it, so the user must
                        // choose OK or cancel.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setContent(StringUtils.getString(R.string.live_jump_title));
                        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                            @Override
                            public void onCLickOk() {
                                if (listener != null) {
                                    // Stores the id the listener reports, not the currentLiveId
                                    // field, as the last live id before leaving this room.
                                    PreferenceManager.saveLastLiveId(listener.getCurrentLiveId());
                                }
                                Intent intent = new Intent(container.getContext(), ActivityJumpCenter.class);
                                // ActivityJumpCenter receives the target room under "playtid" and
                                // the source under "from". The user id is added only when the link
                                // carries one, and the hosting activity is finished so the new
                                // room replaces it.
                                intent.putExtra("playtid", liveID);
                                intent.putExtra("from", "notice");
                                if (!TextUtils.isEmpty(userId)) {
                                    intent.putExtra("userid", userId);
                                }
                                container.getContext().startActivity(intent);
                                activity.finish();
                            }

                            @Override
                            public void Trigger(Object t) {

                            }

                            @Override
                            public void onClickCancel() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // The system picks which activity handles the uri. If no activity matches,
                        // startActivity throws ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        container.getContext().startActivity(intent);
                    }
                } else {
                    JumpUtils.H5Inner.create(webUrl).setLiveId(currentLiveId).setPageProperty(referrer).setSupportDialog(false).launch();
                }
            }
        });
        exceedRankView = (ExceedRankNoticeView) container.findViewById(R.id.exceed_active_notice_view);


        authorRankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The strip can be tapped while it holds no notice or a notice with no sender, so
                // both are checked before the sender is forwarded.
                if (authorRankView.notice != null && authorRankView.notice.sender != null)
                    onAuthorClicked(authorRankView.notice.sender);
            }
        });
        // A tap on the notice's text reaches its sender the same way.
        authorRankView.setNoticeActionListener(new AuthorRankChangeView.NoticeActionListener() {
            @Override
            public void onSenderClicked(AuchorBean auchorBean) {
                onAuthorClicked(auchorBean);
            }
        });

        // Each view is sized for the current orientation as it is wired; setAllVisible and
        // refreshNotices repeat this sizing later.
        worldGiftView.adjustForOrientation(horizontal);
        worldGiftView.stripeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Each tap sets the flag again and removes every pending callback on the handler,
                // so only the latest tap's timer can clear it. For example, taps at 0 s and 8 s
                // keep the flag true until 18 s.
                showWorldGiftChat = true;
                //点击10s后,直接跳
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWorldGiftChat = false;
                    }
                }, 10000);

                // The event is logged before the checks below, so a tap counts even when no usable
                // notice is shown.
                EventAgentWrapper.onEvent(view.getContext(), "world_gift_click");
                // The receiver is required because its verified name is put into the dialog text,
                // and the feed id is the jump target.
                if (worldGiftView.currentNotice == null
                        || worldGiftView.currentNotice.feedid == null
                        || worldGiftView.currentNotice.receiver == null) {
                    return;
                }
                final String feedid = worldGiftView.currentNotice.feedid;
                // A gift sent in the room already being watched opens no dialog at all.
                if (!feedid.equals(currentLiveId)) {
                    final CustomDialogNew dialog = new CustomDialogNew(view.getContext());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContent(StringUtils.getString(R.string.live_jump_content, worldGiftView.currentNotice.receiver.getVerifiedName()));
                    dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            if (listener != null) {
                                PreferenceManager.saveLastLiveId(listener.getCurrentLiveId());
                            }
                            Intent intent = new Intent(view.getContext(), ActivityJumpCenter.class);
                            intent.putExtra("playtid", feedid);
                            intent.putExtra("from", "worldGift");
                            // The flag is read when OK is tapped, not when the strip was tapped.
                            // Confirming more than 10 seconds after the latest tap therefore jumps
                            // without the chat bean.
                            if (showWorldGiftChat) {
                                // The chat bean is taken from the view's current notice at the
                                // moment OK is tapped.
                                intent.putExtra("wolrd_gift", worldGiftView.currentNotice.chatBean);
                            }
                            view.getContext().startActivity(intent);
                            activity.finish();
                        }

                        @Override
                        public void Trigger(Object t) {

                        }

                        @Override
                        public void onClickCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        redPackageView.adjustForOrientation(horizontal);
        redPackageView.stripeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This statistics event is logged for every tap, even when the checks below end
                // the handler.
                EventAgentWrapper.yearbag_notice(container.getContext());
                // Only the feed id is required here. The host uid is passed on as it is, and it
                // may be null.
                if (redPackageView.currentNotice == null || redPackageView.currentNotice.feedid == null) {
                    return;
                }
                final String feedid = redPackageView.currentNotice.feedid;
                final String hostUid = redPackageView.currentNotice.hostUid;
                if (!feedid.equals(currentLiveId)) {
                    final CustomDialogNew dialog = new CustomDialogNew(view.getContext());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContent(StringUtils.getString(R.string.live_jump_redpackage));
                    dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            if (listener != null) {
                                PreferenceManager.saveLastLiveId(listener.getCurrentLiveId());
                            }
                            // Unlike the other jumps, no intent is built here; the target, the
                            // "notice" source and the host uid are handed to
                            // ActivityJumpCenter.jumpWithDefaults.
                            ActivityJumpCenter.jumpWithDefaults(container.getContext(), feedid, "notice", hostUid);
                            activity.finish();
                        }

                        @Override
                        public void Trigger(Object t) {

                        }

                        @Override
                        public void onClickCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        hotTipView.adjustForOrientation(horizontal);
        authorRankView.updateScreenWidth(horizontal);
        announcementView.updateOrientation(horizontal);
        activeNoticeView.updateScreenWidth(horizontal);

        exceedRankView.updateScreenWidth(horizontal);

        // The seven views and the provider go to one AnimatorConsumer, which is then set as the
        // provider's listener.
        List views = new ArrayList<>();
        views.add(hotTipView);
        views.add(authorRankView);
        views.add(worldGiftView);
        views.add(redPackageView);
        views.add(announcementView);
        views.add(activeNoticeView);
        views.add(exceedRankView);

        provider.setListener(new AnimatorConsumer(views, provider));
        // The manager is built on the same provider as the animator, and the announcement view
        // reports back to the manager through its callback.
        announcementManager = new LiveAnnouncementManager(provider);
        announcementView.setAnnouncementCallback(announcementManager);

        if (!TextUtils.isEmpty(giftJson)) {
            // Parsing runs through JobWorker.submit_IO, and onComplete hands the result to
            // dispatchGift.
            JobWorker.submit_IO(new JobWorker.Task() {
                @Override
                public Object doInBackground() {
                    return parseGift();
                }

                @Override
                public void onComplete(Object result) {
                    dispatchGift((ChatGift) result);
                }

                private ChatGift parseGift() {
                    ChatGift gift = new ChatGift();
                    // A JSON error is only printed. The partly filled gift is still returned and
                    // delivered, with any field not reached left at its default; for example,
                    // roomId stays unset if the JSONObject constructor fails.
                    try {
                        gift.type = 30;
                        gift.parseExtends(gift.type, new JSONObject(giftJson));
                        gift.roomId = gift.mRelateId;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return gift;
                }

                private void dispatchGift(ChatGift gift) {
                    // parseGift never returns null, but the listener may have been cleared by
                    // release before the background parse finishes.
                    if (gift != null && listener != null) {
                        listener.onGiftReceived(gift);
                    }
                }
            });
        }
    }

    /**
     * The argument is passed straight through as the manager's enabled flag, so true turns
     * announcements on. A later refreshNotices turns them on again whatever was passed here.
     */
    public void setAnnouncementVisible(boolean horizontal) {
        if (announcementManager != null)
            announcementManager.setEnabled(horizontal);
    }

    /**
     * The notice is sent for currentLiveId, and the outcome is reported as a toast. Before
     * initNoticeViews nothing is sent and no toast appears.
     */
    public void publishAnnouncement(int type, String message) {
        if (announcementManager != null) {
            announcementManager.sendNotice(type, currentLiveId, message, new LiveAnnouncementManager.SendNoticeListener() {
                @Override
                public void onNoticeSent(boolean delete) {
                    // On success the delete flag picks the "cleared" or "published" toast. On
                    // failure the type reported back makes the same choice.
                    if (delete)
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_notice_clear_success));
                    else
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_notice_publish_success));
                }

                @Override
                public void onNoticeFailed(int type) {
                    if (type == LiveAnnouncement.TYPE_DELETE)
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_notice_clear_fail));
                    else
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_notice_publish_fail));
                }
            });
        }
    }

    public void setGiftJson(String gift) {
        this.giftJson = gift;
    }

    /**
     * Before initNoticeViews the red package view does not exist yet, so only the field is stored.
     * The view learns the id only if this is called again after init.
     */
    public void setCurrentLiveId(String feedId) {
        this.currentLiveId = feedId;
        if (redPackageView != null)
            redPackageView.setCurrentLiveID(feedId);

        if (redPackageView != null)
            redPackageView.setCurrentLiveID(feedId);
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * announcement and its liveAnnouncement must be non-null, because the version is read even
     * when no manager exists. Double-brace initialisation builds an anonymous ConcurrentHashMap
     * subclass holding the one "room_notice" entry for that announcement's live id.
     */
    public void updateAnnouncement(ChatLiveAnnouncement announcement) {
        if (announcementManager != null) {
            announcementManager.updateAnnouncement(announcement.liveAnnouncement);
        }
        final long version = announcement.liveAnnouncement.version;
        SyncPull.getInstance().updateVersions(announcement.liveAnnouncement.liveid, new ConcurrentHashMap<String, Long>() {
            {
                put("room_notice", version);
            }
        });
    }

    /**
     * Only the exceed-rank notice and the announcement are cleared; the other notice views keep
     * what they show.
     */
    public void clearNotices() {
        if (exceedRankView != null) {
            exceedRankView.clearExceedRank();
        }
        //直接清空公告
        if (announcementManager != null)
            announcementManager.clear();
    }

    /**
     * Moves the two activity notice views back to their start position for the given orientation.
     */
    public void updateActiveNotice(boolean horizontal) {
        if (activeNoticeView != null) {
            activeNoticeView.resetPosition(horizontal);
        }
        if (exceedRankView != null) {
            exceedRankView.resetPosition(horizontal);
        }
    }

    /**
     * Each helper returns at once when its view is null, so this does nothing before
     * initNoticeViews. updateAnnouncementView also re-enables announcements regardless of
     * orientation.
     */
    public void refreshNotices(boolean horizontal) {
        updateWorldGift(horizontal);
        updateRedPackage(horizontal);
        updateHotTip(horizontal);
        updateRankChange(horizontal);
        updateActiveViews(horizontal);
        updateAnnouncementView(horizontal);
    }

    /**
     * Despite its name, this only sizes the views for the orientation again. The world gift, red
     * package, hot tip, author rank and announcement views are used without null checks, so it
     * needs initNoticeViews first and cannot follow a release that nulled them.
     */
    public void setAllVisible(boolean horizontal) {
        worldGiftView.adjustForOrientation(horizontal);
        redPackageView.adjustForOrientation(horizontal);
        hotTipView.adjustForOrientation(horizontal);
        authorRankView.updateScreenWidth(horizontal);
        if (activeNoticeView != null) {
            activeNoticeView.updateScreenWidth(horizontal);
        }
        if (exceedRankView != null) {
            exceedRankView.updateScreenWidth(horizontal);
        }
        announcementView.updateOrientation(horizontal);
    }

    private void updateRankChange(boolean horizontal) {
        if (authorRankView == null) {
            return;
        }
        authorRankView.updateScreenWidth(horizontal);
    }

    private void updateActiveViews(boolean horizontal) {
        if (activeNoticeView != null) {
            activeNoticeView.updateScreenWidth(horizontal);
        }
        if (exceedRankView != null) {
            exceedRankView.updateScreenWidth(horizontal);
        }
    }

    private void updateHotTip(boolean horizontal) {
        if (hotTipView == null) {
            return;
        }
        hotTipView.adjustForOrientation(horizontal);
    }

    private void updateRedPackage(boolean horizontal) {
        if (redPackageView == null) {
            return;
        }
        redPackageView.adjustForOrientation(horizontal);
    }

    private void updateAnnouncementView(boolean horizontal) {
        if (announcementView == null) {
            return;
        }
        announcementView.updateOrientation(horizontal);
        // Enabling comes after the view is resized and is always true here, overriding any earlier
        // setAnnouncementVisible(false).
        announcementManager.setEnabled(true);
    }

    private void updateWorldGift(boolean horizontal) {
        if (worldGiftView == null) {
            return;
        }
        worldGiftView.adjustForOrientation(horizontal);
    }

    /**
     * The world gift and active notice views are released, while the red package view only loses
     * its tap listener. Nulled fields make later refresh helpers skip those views, and the null
     * listener stops jumps from saving ids and drops a pending gift dispatch.
     */
    public void release() {
        if (worldGiftView != null) {
            worldGiftView.release();
            if (worldGiftView.stripeContainer != null) {
                worldGiftView.stripeContainer.setOnClickListener(null);
                worldGiftView = null;
            }
        }
        if (redPackageView != null) {
            if (redPackageView.stripeContainer != null) {
                redPackageView.stripeContainer.setOnClickListener(null);
                redPackageView = null;
            }
        }
        if (activeNoticeView != null) {
            activeNoticeView.release();
            activeNoticeView.setActiveNoticeClickListener(null);
            activeNoticeView = null;
        }
        listener = null;
    }

    /**
     * The sender's uid, display uid and verified name are forwarded with an empty openFrom,
     * together with the full author bean.
     */
    private void onAuthorClicked(AuchorBean author) {
        if (author == null || listener == null) {
            return;
        }
        listener.onAuthorInfoClick(author.uid, author.display_uid, author.getVerifiedName(), "", author);
    }

    /**
     * bean must be non-null. A delete clears the current announcement only when it matches, so
     * deleting an older announcement is ignored; any other type replaces the current one.
     */
    public void handleSyncPull(SyncPullBean bean) {
        if (bean.msg != null && announcementManager != null && bean.msg.room_notice != null) {
            if (bean.msg.room_notice.type == LiveAnnouncement.TYPE_DELETE) {
                if (announcementManager.isSameAnnouncement(bean.msg.room_notice))
                    announcementManager.clear();
            } else {
                announcementManager.updateAnnouncement(bean.msg.room_notice);
            }
        }
    }

    /**
     * Returns the current announcement's notice first, then the text last sent, and otherwise the
     * empty string; before initNoticeViews it always returns the empty string.
     */
    public String getAnnouncementText() {
        String text = "";
        if (announcementManager != null) {
            if (announcementManager.getCurrentAnnouncement() != null)
                text = announcementManager.getCurrentAnnouncement().notice;
            else if (!TextUtils.isEmpty(announcementManager.getSentNoticeText()))
                text = announcementManager.getSentNoticeText();
        }
        return text;
    }
}
