/*
 * Handles clicks from the linear feed rows by opening screens, sending like, share and vote
 * requests, and logging analytics events. The fromSource, channel and shareFrom values given at
 * construction tag these jumps and events, and position is passed to detail jumps. The share menu
 * and the download dialog are created on first use and then kept. The download callback acts on
 * whatever feed the share menu currently holds. Vote outcomes, from a vote or from refetching the
 * feed, are posted on the event bus as VoteResult objects rather than returned to the view.
 */
package com.bralefen.main.feed.linear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.ActionIcon;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RecommendUser;
import com.bralefen.bean.comment.ErrorFailure;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.ReplayCollectionInfo;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteParam;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.comments.CommentActivity;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnv;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.main.feed.GetFeedInfoUseCase;
import com.bralefen.main.feed.VoteUseCase;
import com.bralefen.manager.EventBusManager;
import com.bralefen.moment.MomentActivity;
import com.bralefen.profile.me.ReplayCollectionActivity;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.download.DownloadVideoDialog;
import com.bralefen.video.utils.VideoUtil;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LinearFeedListenerImpl implements LinearFeedListener {
    /**
     * Passed to detail jumps. The two- and three-argument constructors set it to -1. The
     * no-argument constructor leaves it at 0 and leaves all three strings null.
     */
    private int position;
    protected String fromSource;
    protected String channel;
    protected String shareFrom;
    private ContentShareMenu shareMenu;
    /**
     * Set on the share menu before each show. A download tap logs the event and then downloads
     * from the menu's current feed.
     */
    private ContentShareMenu.DownloadVideoListener downloadListener = new ContentShareMenu.DownloadVideoListener() {
        @Override
        public void onDownload() {
            EventAgentWrapper.onShareButtonClick(AppEnv.getAppContext(), "video_download");
            LinearFeedListenerImpl.this.downloadVideo();
        }
    };
    private DownloadVideoDialog downloadDialog;

    public LinearFeedListenerImpl() {
    }

    public LinearFeedListenerImpl(String fromSource, String channel) {
        this(fromSource, channel, "", -1);
    }

    public LinearFeedListenerImpl(String fromSource, String channel, String shareFrom) {
        this(fromSource, channel, shareFrom, -1);
    }

    public LinearFeedListenerImpl(String fromSource, String channel, String shareFrom, int position) {
        this.fromSource = fromSource;
        this.channel = channel;
        this.shareFrom = shareFrom;
        this.position = position;
    }

    @Override
    public void onUserClick(@NotNull RecommendUser user, @NotNull View view) {

    }

    @Override
    public void onCoverClick(BaseFocusFeed feed, View view) {
        // Jumps to the detail of the feed returned by getRealFeed, passing "channel" as the last
        // argument. openFocusDetail makes the same jump with null in that place.
        ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), view.getContext(), channel, fromSource, position, "channel");
    }

    public void playFeedVideo(BaseFocusFeed feed, View view, int position) {
        VideoUtil.openFocusVideoAt(view.getContext(), feed, null, position);
    }

    public void openFocusDetail(BaseFocusFeed feed, View view) {
        ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), view.getContext(), channel, fromSource, position, null);
    }

    public void openMoments(View view, BaseFeed feed) {
        Context context = view.getContext();
        EventAgentWrapper.onEvent(view.getContext(), "click_moments_highlights");
        // Moments require a login. The view's context is cast to Activity to open the login
        // screen, so this must be called from a view inside an Activity.
        if (!UserUtils.isLoggedIn()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) context);
            return;
        }
        Intent intent = new Intent(context, MomentActivity.class);
        String relateid = null;
        // For type 5 the origin's relateid is sent instead of the feed's own. The cast requires
        // every type-5 feed to be a ForwardFeed with a non-null origin.
        if (feed.type == 5) {
            relateid = ((ForwardFeed) feed).origin.relateid;
        } else {
            relateid = feed.relateid;
        }
        intent.putExtra("relateid", relateid);
        context.startActivity(intent);
    }

    public void playMomentsVideo(View view, BaseFeed baseFeed, String url) {
        // A null feed returns before any event is logged.
        if(baseFeed==null){
            return;
        }
        EventAgentWrapper.onEvent(view.getContext(), "moments_video_play_success");
        Context context = view.getContext();
        VideoUtil.openMomentVideo(context, "feed_list", baseFeed.relateid, url, null, null);
    }

    @Override
    public boolean onLikeClick(BaseFocusFeed feed, View view) {
        // Returns false when the user is sent to the login screen and no request is made, and true
        // once an add or cancel request has been sent.
        if (!UserUtils.isLoggedIn()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) view.getContext());
            return false;
        }
        String originId = null;
        String relateid = feed.relateid;
        // For a forward, the origin's id is sent along with the forward's own relateid.
        if (feed instanceof ForwardFeed) {
            originId = ((ForwardFeed) feed).origin.relateid;
        }
        // The favorited flag is only read here and is not changed. Whether to add or cancel
        // therefore depends on the flag the caller's feed already holds.
        if (!feed.favorited) {
            UserHttpManager.getInstance().addPraise(relateid, originId);
            String type = null;
            boolean isEvent = false;
            // Only video and image feeds log feed_favorite. Other types add the praise without
            // logging an event.
            if (feed instanceof VideoFeed) {
                isEvent = true;
                type = "video";
            } else if (feed instanceof ImageFeed) {
                isEvent = true;
                type = "image";
            }
            if (isEvent) {
                HashMap<String, String> param = new HashMap<>();
                param.put("type", type);
                param.put("from", fromSource);
                EventAgentWrapper.onEvent(view.getContext(), "feed_favorite", param);
            }
        } else {
            UserHttpManager.getInstance().cancelPraise(relateid, originId);
            ToastUtils.showToast(view.getContext(), StringUtils.getString(R.string.focus_cancel_like_success, new Object[0]));
        }
        return true;
    }


    @Override
    public void onOperationClick(BaseFocusFeed feed, View view) {

    }

    @Override
    public void onCommentClick(BaseFocusFeed feed, View view, int position) {
        String relateid = feed.relateid;
        String replayType = null;
        // Type 3 maps to image, 4 to video and 5 to replay. Any other type sends a null
        // replay_type extra.
        switch (feed.type) {
            case 3:
                replayType = "image";
                break;
            case 4:
                replayType = "video";
                break;
            case 5:
                replayType = "replay";
                break;

        }
        Intent intent = new Intent(view.getContext(), CommentActivity.class);
        intent.putExtra("relateid", relateid);
        intent.putExtra("replay_type", replayType);
        intent.putExtra("replay_from", fromSource);
        // The uid sent is that of the clicked feed's author, and only when getRealFeed is non-null
        // and that author exists.
        if (feed.getRealFeed() != null && feed.author != null) {
            intent.putExtra("realauthoruid", feed.author.getUid());
        }
        view.getContext().startActivity(intent);
    }

    @Override
    public void onForwardClick(BaseFocusFeed feed, View view) {
        // Returns early when the feed, view, real feed or its author is missing, because the menu
        // needs the author's uid and name.
        if(feed==null||view==null){
            return;
        }
        BaseFocusFeed realfeed = feed.getRealFeed();
        if(realfeed==null){
            return;
        }
        if(realfeed.author==null){
            return;
        }
        if (shareMenu == null) {
            // Built once with the first view's context and reused by later shares. An empty or
            // null shareFrom falls back to channel as the menu's source.
            shareMenu = new ContentShareMenu(view.getContext(), TextUtils.isEmpty(shareFrom) ? channel : shareFrom);
        }
        // The content comes from the real feed, while the multi-image flag comes from the feed
        // that was clicked.
        shareMenu.setFeedWithFlag(realfeed.type, realfeed, realfeed.author.getUid(),
                realfeed.author.getVerifiedName(), realfeed.author,feed.isForwardMultiImage());
        if (!TextUtils.isEmpty(shareFrom)) {
            EventAgentWrapper.onShareButtonClick(AppEnv.getAppContext(), shareFrom);
        }
        // Set again before every show so the menu's download action always reaches downloadVideo.
        shareMenu.setDownloadListener(downloadListener);
        shareMenu.show4();
    }

    @Override
    public void onSupportClick(BaseFocusFeed feed, View view) {
        // Opens the video player for the feed starting at position 0.
        playFeedVideo(feed, view, 0);
    }

    @Override
    public void onFocusClick(BaseFocusFeed feed, View view) {

    }

    @Override
    public void onAuthorClick(BaseFocusFeed feed, AuchorBean author, View view) {
        if (author == null) {
           return;
        }
        ActivityJumpUtils.jumpPersonal(view.getContext(), author.getUid());
    }

    @Override
    public void onTagClick(BaseFocusFeed feed, String tag, View view) {
        if(feed==null||tag==null){
           return;
        }
        // Opens the video feed screen filtered by the tapped tag. A null feed or tag does nothing.
        ActivityJumpUtils.jumpVideoFeedActivity(view.getContext(), tag);
    }

    @Override
    public void onAuthorClick(AuchorBean author, View view) {
        if (author == null) {
            return;
        }
        ActivityJumpUtils.jumpPersonal(view.getContext(), author.getUid());
    }

    @Override
    public void onCoverClick(ReplayCollectionInfo info, View view) {
        if(info==null||info.author==null){
            return;
        }
        ReplayCollectionActivity.start(view.getContext(), info.author);
    }

    @Override
    public void onIconClick(ActionIcon data, int pos, View view) {
        if (data == null) return;
        // Logs the icon's slot and target URL, then opens that URL in an in-app web page.
        HashMap<String, String> map = new HashMap<>();
        map.put("position", String.valueOf(pos));
        map.put("URL", data.url);
        EventAgentWrapper.onEvent(view.getContext(), "action_bar_click", map);
        JumpUtils.H5Inner.create(data.url).start(view.getContext());
    }

    @Override
    public void onPhotoClick(@Nullable String id, @NotNull View context) {
        // Opens the live room for id with the fixed source page_focus_tab. The View parameter only
        // supplies the context.
        ActivityJumpCenter.jumpToLiveWithSource(context.getContext(), id, "", "page_focus_tab");

    }

    private void downloadVideo() {
        // Does nothing until a share menu exists. The dialog is built once from the menu's context
        // and reused afterwards.
        if (shareMenu != null) {
            if (downloadDialog == null) {
                downloadDialog = new DownloadVideoDialog(shareMenu.context);
            }

            // Only video feeds are downloaded; any other current feed is ignored.
            if (shareMenu.currentFeed instanceof VideoFeed) {
                VideoFeed currentFeed = (VideoFeed) shareMenu.currentFeed;
                downloadDialog.download(currentFeed);
            }
        }
    }

    @Override
    public void vote(@NotNull final View view, @NotNull final String relateId, @NotNull final String options, @NotNull final String voteId) {
        HashMap<String, String> map = new HashMap<>();
        //type 为选中选项的个数，选项之间用,分隔
        int type = 1;
        // Examples: "a,b,c" gives 3, and an empty string keeps 1. split drops trailing empty
        // parts, so "a,b," gives 2.
        if (!TextUtils.isEmpty(options)) {
            String[] array = options.split(",");
            if (array != null) {
                type = array.length;
            }
        }
        map.put("type", String.valueOf(type));
        // The click is logged before the network and login checks, so it also counts taps that
        // send no vote.
        EventAgentWrapper.onEvent(view.getContext(), "vote_btn_click", map);
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToast(view.getContext(), StringUtils.getString(R.string.world_rpkg_tip_noline, new Object[0]));
            return;
        }
        if (!UserUtils.isLoggedIn()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) view.getContext());
            return;
        }
        // The same param is passed to fetchVoteResult if the server reports codes 2600 or 2603.
        final VoteParam param = new VoteParam(voteId, options, relateId);
        VoteUseCase votechache = new VoteUseCase();
        votechache.execute(param, new Function1<Either<? extends Failure, ? extends VoteResult>, Unit>() {
            @Override
            public Unit invoke(Either<? extends Failure, ? extends VoteResult> either) {
                either.fold(new Function1<Failure, Object>() {
                              @Override
                              public Object invoke(Failure t) {

                                  // Failures from the vote use case are taken to be ErrorFailure;
                                  // a failure of any other class would make this cast throw.
                                  ErrorFailure error = (ErrorFailure) t;

                                  // Codes 2600 and 2603 show the server's message and then refetch
                                  // the feed so a fresh result is posted. Code 2602 only shows the
                                  // message, and any other code shows a fixed no-response text.
                                  switch (error.errorCode) {
                                      case 2603:
                                      case 2600:// 已经投过
                                          ToastUtils.showToast(view.getContext(), error.errorMessage);
                                          fetchVoteResult(view.getContext(), param);
                                          break;
                                      case 2602:
                                          ToastUtils.showToast(view.getContext(), error.errorMessage);
                                          break;
                                      default:
                                          ToastUtils.showToast(view.getContext(), "服务端无响应");
                                          break;
                                  }
                                  return null;

                              }
                          },
                        new Function1<VoteResult, Object>() {
                            @Override
                            public Object invoke(VoteResult feed) {

                                // The result is tagged with the vote id before posting, so
                                // subscribers receive the id together with the new counts.
                                feed.setVoteid(voteId);
                                //如果投票成功，则更新数据，刷新界面
                                EventBusManager.getInstance().getBus().post(feed);

                                return null;
                            }
                        }
                );

                return null;
            }
        });

    }

    private void fetchVoteResult(final Context context, VoteParam param) {

        final VoteParam newparam = param;
        // Fetches the feed for the same vote param, then builds a VoteResult from its options and
        // people counts. This is the same event type a successful vote posts, so subscribers
        // handle both paths alike.
        new GetFeedInfoUseCase().execute(newparam, new Function1<Either<? extends Failure, ? extends BaseFocusFeed>, Unit>() {
            @Override
            public Unit invoke(Either<? extends Failure, ? extends BaseFocusFeed> either) {
                either.fold(new Function1<Failure, Object>() {
                             @Override
                             public Object invoke(Failure t) {

                                 ErrorFailure error = (ErrorFailure) t;
                                 // On failure, the server message is shown using the context
                                 // captured from the vote call.
                                 ToastUtils.showToast(context, error.errorMessage);
                                return null;
                             }
                         },
                        new Function1<BaseFocusFeed, Object>() {
                            @Override
                            public Object invoke(BaseFocusFeed feed) {

                                // The real feed is cast to VoteFeed, so the fetched feed must be a
                                // vote.
                                VoteFeed vote = (VoteFeed) feed.getRealFeed();

                                VoteResult result = new VoteResult();
                                result.setVoteid(newparam.getVoteid());
                                result.setOptions(vote.getOptions());
                                result.setPeople(vote.getPeople());
                                EventBusManager.getInstance().getBus().post(result);

                                return null;
                            }
                        }
                );
                return null;
            }


        });
    }

}
