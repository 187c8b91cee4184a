/*
 * Reports link-mic activity in a public room to the server, gated by a per-room switch that the
 * server returns. with() binds a proxy to an activity. getNeedReport fetches the switch for a room
 * id and stores it. Only after a successful answer turns the switch on does feedback post the room
 * id, the current user id, the operation and an optional status. Until then the switch is false
 * and feedback sends nothing. loop ticks every five minutes while the activity lives and lets
 * through only ticks where the switch is on.
 */
package com.bralefen.statistics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.live.layout.bean.ContentBean;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.bean.NeedReport;
import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.BaseBean;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.reactivestreams.Publisher;

public class HyEventTracker {

    public static HyEventTrackerProxy with(@NonNull WatchesListActivity context) {
        return new HyEventTrackerProxy(context);
    }

    public static void feedbackEvent(@NonNull Context context, @NonNull String prid) {
    }

    public static void feedbackLinkEvent(@NonNull Context context
            , @NonNull AuchorBean anchorBean, @NonNull String prid) {
        if (!isAnchorBelongToCurrentUser(anchorBean)) {
            return;
        }
    }

    /**
     * True only when the anchor has a non-empty uid equal to the logged-in user's uid; an empty
     * anchor uid never matches, even if the current uid is also empty.
     */
    private static boolean isAnchorBelongToCurrentUser(@NonNull final AuchorBean anchorBean) {
        return !TextUtils.isEmpty(anchorBean.getUid())
                && TextUtils.equals(anchorBean.getUid(), UserUtilsLite.getUid());
    }

    /**
     * A missing content or author counts as not belonging to the current user.
     */
    private static boolean isEventBelongToCurrentUser(@NonNull final ContentsBean event) {
        final ContentBean content = event.getContent();
        if (content == null || content.getAuthor() == null) {
            return false;
        }

        final AuchorBean author = content.getAuthor();

        return isAnchorBelongToCurrentUser(author);
    }

    /**
     * Maps an action to the mic status it implies: link_in and mic_on give "mic_on", mic_off gives
     * "mic_off", and any other action or null gives null.
     */
    private static String getCurrentMicState(final String state) {
        if (TextUtils.equals(state, Constants.Event.Action.LINK_IN)
                || TextUtils.equals(state, Constants.Event.Action.MIC_OFF)
                || TextUtils.equals(state, Constants.Event.Action.MIC_ON)) {
            if(TextUtils.equals(state, Constants.Event.Action.MIC_OFF)){
                return Constants.Event.Status.MIC_OFF;
            }else{
                return Constants.Event.Status.MIC_ON;
            }
        } else {
            return null;
        }
    }

    public static class HyEventTrackerProxy implements IHyEvent {

        @NonNull
        private WatchesListActivity context;

        /**
         * Server-provided report switch, false until getNeedReport succeeds. It is written in the
         * response callback and read by feedback and by the loop stream.
         */
        private AtomicBoolean isNeedReport = new AtomicBoolean(Boolean.FALSE);

        /**
         * Last operation passed to feedback; it is set only when the switch lets the report
         * through.
         */
        private String currentState;

        public HyEventTrackerProxy(@NonNull WatchesListActivity context) {
            this.context = context;
        }

        @Override
        public void getNeedReport(@NotNull final String prid) {
            // 0: GET request
            final ModelRequest request = new ModelRequest<NeedReport>(0
                    , HttpConstant.DataReport.needReportUrl, new ModelRequestListener<NeedReport>() {
                @Override
                public void onAsyncResponse(NeedReport response) {

                }

                @Override
                public void onResponse(NeedReport response) {
                    // A null response or a non-zero errno leaves the switch as it was, so a failed
                    // check keeps the previous value.
                    if (response == null || response.errno != 0) {
                        return;
                    }
                    isNeedReport.set(response.isNeed_report());
                    isNeedReport.get();
                }

                @Override
                public void onFailure(HttpError error, int errno, String reason, NeedReport response) {

                }
            });

            request.addGetParameter(Constants.KEY_PRID, prid);
            HttpClient.enqueue(request);
        }

        @Override
        public void feedback(@NonNull final String prid, @NonNull final String op, @Nullable final String status) {
            // While the switch is off, the report is dropped before any request is built.
            if (!isNeedReport.get()) {
                return;
            }
            this.currentState = op;
            // 1: POST request
            final ModelRequest request = new ModelRequest<BaseBean>(1
                    , HttpConstant.DataReport.linkMicInfoUrl, new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean baseBean) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String reason, BaseBean baseBean) {

                }

                @Override
                public void onResponse(BaseBean baseBean) {

                }
            });
            request.addPostParameter(Constants.KEY_PRID, prid);
            request.addPostParameter(Constants.KEY_UID, UserUtilsLite.getUid());
            request.addPostParameter(Constants.KEY_OP, op);
            // The status key is omitted when status is null rather than sent empty.
            if(status != null) {
                request.addPostParameter(Constants.KEY_STATUS, status);
            }
            HttpClient.enqueue(request);
        }

        @Override
        public void loop() {
            // Emits 0, 1, 2 and so on every five minutes from subscription. The compose ends the
            // stream when the activity is destroyed, and the filter drops ticks while the switch
            // is off.
            Flowable.interval(5, TimeUnit.MINUTES)
                    .flatMap(new Function<Long, Publisher<Boolean>>() {
                        @Override
                        public Publisher<Boolean> apply(Long aLong) throws Exception {
                            return Flowable.just(isNeedReport.get());
                        }
                    })
                    .compose(context.bindUntilEvent(ActivityEvent.DESTROY))
                    .filter(new Predicate<Boolean>() {
                        @Override
                        public boolean test(Boolean ableToReport) throws Exception {
                            return ableToReport.booleanValue();
                        }
                    })
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                        }
                    });
        }

    }
}
