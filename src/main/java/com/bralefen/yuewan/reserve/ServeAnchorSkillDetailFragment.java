/*
 * Shows the detail page for one anchor skill. The page has a square media banner, the skill's
 * facts, the anchor's profile, a single skills tab and bottom buttons to order, chat or jump to a
 * room. onCreate registers with the event bus and onViewCreated binds the helper and looks up the
 * views. Each onResume calls requestDada, and its success callback passes the fetched
 * AnchorSkillDetailBean through updateDetailData to the update methods. userSkillId keys every
 * request, and detailBean holds the latest result for the report flow. Voice and banner playback
 * are stopped in onStop and finishPage, and the event bus registration is dropped in onDestroy.
 */
package com.bralefen.yuewan.reserve;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import co.lujun.androidtagview.TagContainerLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.engine.imageloader.FrescoImageLoader;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.MediaBean;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnv;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.scan.ImageNewScanActivity;
import com.bralefen.main.media.scan.ImageScanBuilder;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.MySlidingTabLayout;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.ViewPagerFixed;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.yuewan.homepage.activity.PlaceOrderPayAct;
import com.bralefen.yuewan.live.LiveEnterHolder;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.reserve.bean.AnchorSkillDetailBean;
import com.bralefen.yuewan.reserve.bean.AttrInfoBean;
import com.bralefen.yuewan.reserve.util.ServeAnchorSkillDetailHelper;
import com.bralefen.yuewan.reserve.view.PlayVoiceBigView;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.bralefen.yuewan.user.banner.TopBannerHolder;
import com.bralefen.yuewan.video.VideoBuilder;
import com.bralefen.yuewan.view.dialog.BottomDialog;
import com.lidroid.xutils.BaseBean;
import com.willy.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route path equals the fragment_path extra that newInstance sends, so that extra and this
 * route must stay in step if either is renamed.
 */
@Route(path = "/serve/fragment/anchor_skill_details")
public class ServeAnchorSkillDetailFragment extends BaseFragment {

    public static final String TAG = "ServeAnchorSkillDetailFragment";

    /**
     * Creates no fragment instance and returns nothing; it only starts ARouter navigation to the
     * secondary activity route, with the fragment path and the skill id as string extras.
     */
    public static void newInstance(String userSkillId) {
        ARouter.getInstance().build("/play/activity/secondary")
                .withString("fragment_path", "/serve/fragment/anchor_skill_details")
                .withString("user_skill_id", userSkillId)
                .navigation();
    }


    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ConstraintLayout root;
    private TextView category_name;
    private TagContainerLayout category_tags;
    private TextView category_time;
    private TextView category_price;
    private TextView category_rank;
    private TextView category_desc;
    private TextView category_score;
    private RoundedImageView anchor_avatar;
    private ConstraintLayout anchor_detail_container;
    private TextView anchor_name;
    private TextView anchor_age;
    private TextView anchor_follow;
    private LinearLayout comment_container;
    private TextView comment_count;
    private TextView all_comment;
    private LinearLayout bottom_container;
    private Button chat;
    private Button purchase;
    private Button find;
    private ViewLoading loading;
    private ConstraintLayout retry_layout;
    private Button retry;
    private FrameLayout user_skill_desc_container;
    private TextView user_skill_desc;
    private ViewPagerFixed viewPager;
    private LinearLayout tabLayoutContainer;
    /**
     * Pager pages, read by the adapter's getItem and getCount; it holds only skillListFragment.
     */
    private List<Fragment> fragments;
    private MySlidingTabLayout tabLayout;
    private Toolbar toolbar;
    private ImageView report;
    /**
     * Built lazily on the first tap of the report icon and reused on every later tap.
     */
    private BottomDialog reportDialog;
    /**
     * Built once, on the first report choice made after detail has loaded, with the anchor uid
     * from detailBean at that moment; later refreshes do not rebuild it.
     */
    private ReportDialog seasonDialog;
    /**
     * Key for every detail request, for the order-prepare call and for the all-comments page; it
     * is only assigned through setUserSkillId.
     */
    private String userSkillId;
    private ServeAnchorSkillDetailHelper helper;
    private TopBannerHolder bannerHolder;
    private LiveEnterHolder liveEnterHolder;
    /**
     * Latest successful detail result, replaced on each load and null until the first request
     * succeeds; the report choice does nothing while it is null.
     */
    public AnchorSkillDetailBean detailBean;
    private PlayVoiceBigView anchor_play_voice;
    private LinearLayout scroll_tab_layout;
    /**
     * Kept as a field because updateSkills and updateAnchorDetail call into this page directly,
     * not through the pager.
     */
    private ServeSkillListFragment skillListFragment;
    /**
     * Kept so updateSkillDetail can detach the previous listener before adding a new one, which
     * stops listeners from stacking over repeated loads.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound before any view setup because requestDada and the follow button both go through
        // the helper.
        helper = ServeAnchorSkillDetailHelper.bind(this);
        // These init steps all run before onResume, and requestDada's callbacks rely on the views,
        // bannerHolder, loading and skillListFragment that they create.
        initToolBar(view);
        // The cast requires the inflated layout root to be a ViewGroup, since the loading view is
        // added to it as a child.
        initLoadingView((ViewGroup) view);
        initCoordinatorLayout(view);
        initBanner(view);
        initDetailLayout(view);
        initErrorLayout(view);
        initTabLayout(view);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first one, so the page reloads each time it comes
        // back to the foreground. hasFiirstRequestData keeps these repeat loads from resetting the
        // banner.
        requestDada();
    }

    private void initTabLayout(View view) {
        scroll_tab_layout = view.findViewById(R.id.LT);
        viewPager = view.findViewById(R.id.XD);
        tabLayoutContainer = view.findViewById(R.id.QE);
        tabLayout = view.findViewById(R.id.QD);


        // One tab titled "技能" (skill), one title for each page in fragments below.
        String[] tabTitles = new String[1];
        tabTitles[0] = "技能";

        fragments = new ArrayList<>();
        skillListFragment = new ServeSkillListFragment();
        fragments.add(skillListFragment);


        // The child fragment manager makes the pager's page a child of this fragment rather than
        // of the host activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        // The titles are attached after the adapter is set, so the tab strip binds to a pager that
        // already has its page.
        tabLayout.setViewPager(viewPager, tabTitles);

    }


    private void initErrorLayout(View view) {
        retry_layout = view.findViewById(R.id.KE);
        retry = view.findViewById(R.id.KD);
        // Retrying goes through the same requestDada path, whose callbacks swap the error layout
        // and the content.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDada();
            }
        });
    }

    public ServeAnchorSkillDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids a second registration, which the greenrobot event bus
        // rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate; the event bus drops its reference to this fragment once the fragment
        // is destroyed.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Only looks views up; their content, listeners and visibility are set later by the update
     * methods once a request succeeds.
     */
    private void initDetailLayout(View view) {
        root = view.findViewById(R.id.Lm);
        category_name = view.findViewById(R.id.gv);
        category_tags = view.findViewById(R.id.gC);
        category_time = view.findViewById(R.id.gD);
        category_price = view.findViewById(R.id.gw);
        category_rank = view.findViewById(R.id.gx);
        category_desc = view.findViewById(R.id.gs);
        category_score = view.findViewById(R.id.gz);
        user_skill_desc_container = view.findViewById(R.id.WJ);
        user_skill_desc = view.findViewById(R.id.WI);

        anchor_avatar = view.findViewById(R.id.bI);
        anchor_detail_container = view.findViewById(R.id.bM);
        anchor_name = view.findViewById(R.id.bP);
        anchor_play_voice = view.findViewById(R.id.bQ);
        anchor_age = view.findViewById(R.id.bH);
        anchor_follow = view.findViewById(R.id.bN);
        comment_container = view.findViewById(R.id.iO);
        comment_count = view.findViewById(R.id.iQ);
        all_comment = view.findViewById(R.id.bD);
        bottom_container = view.findViewById(R.id.ez);
        chat = view.findViewById(R.id.ho);
        purchase = view.findViewById(R.id.IO);
        find = view.findViewById(R.id.nk);
    }

    private void initToolBar(View view) {
        toolbar = view.findViewById(R.id.SV);
        report = view.findViewById(R.id.Kp);
        // Opens a bottom menu with a report item and a cancel item; the menu dialog is built on
        // the first tap only, and each tap after that just shows it again.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportDialog == null) {
                    // Both here and for the action bar below, the context is cast to
                    // AppCompatActivity, so this fragment must be hosted by one.
                    reportDialog = BottomDialog.create(((AppCompatActivity) getContext()).getSupportFragmentManager())
                            .setLayoutRes(R.layout.db)
                            .setCancelOutside(false)
                            .setViewListener(new BottomDialog.ViewListener() {
                                @Override
                                public void bindView(View v) {
                                    TextView reportItem = v.findViewById(R.id.gj);
                                    // "举报" is the report label.
                                    reportItem.setText("举报");
                                    reportItem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Ignored until detail has loaded, because the report
                                            // dialog needs the anchor uid from detailBean. The
                                            // menu is dismissed before the report dialog opens.
                                            if (detailBean != null) {
                                                reportDialog.dismiss();
                                                if (seasonDialog == null) {
                                                    seasonDialog = new ReportDialog(getContext(),
                                                            detailBean.getUser_info().getUid());
                                                    seasonDialog.setActivity(getContext());
                                                }
                                                seasonDialog.show();
                                            }
                                        }
                                    });
                                    View cancel = v.findViewById(R.id.gi);
                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            reportDialog.dismiss();
                                        }
                                    });
                                }
                            });
                }
                reportDialog.show();
            }

        });
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.of);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }

    /**
     * Stops the voice player and banner video before finishing the host, so no audio keeps playing
     * once the page closes. Each holder is null-checked because this may run before the views are
     * set up.
     */
    public void finishPage() {
        if (anchor_play_voice != null) {
            anchor_play_voice.clearVideo();
        }
        if (bannerHolder != null) {
            bannerHolder.clearPlayVideo();
        }
        getContext().finish();
    }

    private void initBanner(View view) {
        bannerHolder = new TopBannerHolder() {
            @Override
            public void onBannerImageItemClick(LocalMediaData data) {
                // The scanner gets a one-item list holding only the tapped image, so position 0
                // always shows that image; controls are hidden and the live tip is passed as jump
                // info.
                List<LocalMediaData> builders = new ArrayList<>();
                builders.add(data);
                ImageScanBuilder imageScanBuilder = new ImageScanBuilder(builders)
                        .setShowControls(false).
                        setJumpInfo(liveEnterHolder.getLiveTip()).setPosition(0);
                ImageNewScanActivity.newBuilder().setScanBuilder(imageScanBuilder)
                        .start((Activity) getContext());

            }

            @Override
            public void onBannerVideoItemClick(LocalMediaData data) {
                // Video items open through VideoBuilder with the same live tip that image items
                // use.
                VideoBuilder builder = new VideoBuilder();
                builder.setVideoData(data);
                builder.setLiveTip(liveEnterHolder.getLiveTip());
                builder.build(getContext());
            }
        };
        // The banner is bound to its layout view before its size is changed, because the layout
        // params are read back from that view.
        bannerHolder.bindView(view.findViewById(R.id.VS));
        bannerHolder.onCreate(0);
        // square banner as wide as the screen
        int size = DisplayUtils.getScreenWidth();
        ViewGroup.LayoutParams layoutParams = bannerHolder.getView().getLayoutParams();
        // For example, on a 1080-pixel-wide screen the banner becomes 1080 by 1080.
        layoutParams.width = size;
        layoutParams.height = size;
        bannerHolder.getView().setLayoutParams(layoutParams);

        liveEnterHolder = new LiveEnterHolder();
        liveEnterHolder.bindView(view.findViewById(R.id.wo));
        liveEnterHolder.onCreate(0);
        // Starts hidden, while both banner click handlers still read its live tip.
        liveEnterHolder.hide();
    }

    private void initCoordinatorLayout(View view) {
        appBarLayout = view.findViewById(R.id.bW);
        collapsingToolbarLayout = view.findViewById(R.id.iz);
        // #B3FFFFFF is white with alpha 0xB3 (179 of 255, about 70%), so the collapsed toolbar
        // area stays partly see-through.
        collapsingToolbarLayout.setContentScrim(new ColorDrawable(Color.parseColor("#B3FFFFFF")));
    }

    private void initLoadingView(ViewGroup root) {
        // Appended as the last child of the fragment root and kept gone until requestDada shows
        // it.
        loading = new ViewLoading(getContext());
        root.addView(loading);
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops voice and banner playback, and the reload in onResume does not
        // restart banner playback, because updateRollMedia runs only once.
        if (anchor_play_voice != null) {
            anchor_play_voice.clearVideo();
        }
        if (bannerHolder != null) {
            bannerHolder.clearPlayVideo();
        }
    }

    /**
     * False until the first successful load; it keeps the banner media from being replaced on
     * later loads.
     */
    private boolean hasFiirstRequestData;

    /**
     * Called on every successful request. It stores the bean and refreshes each section in turn:
     * skill, anchor, bottom buttons and skill list. The banner is filled only on the first call.
     */
    private void updateDetailData(AnchorSkillDetailBean data) {
        this.detailBean = data;
        updateSkillDetail(data.getUser_skill_info(), data.getUser_info());
        updateAnchorDetail(data.getUser_info());
        updateBottomBtns(data);
        updateSkills(data);
        // Copies the skill and anchor names into jump_to_room. The find button reads these fields
        // when it is clicked, so filling them after updateBottomBtns still takes effect.
        if (data.jump_to_room != null) {
            if (data.getUser_skill_info() != null) {
                data.jump_to_room.skill_name = data.getUser_skill_info().getName();
            }
            if (data.getUser_info() != null) {
                data.jump_to_room.anchor_name = data.getUser_info().getNickname();
            }
        }

        if (!hasFiirstRequestData) {
            // Only the first load fills the banner, so a reload on resume does not reset its
            // position or its video.
            updateRollMedia(data.getRoll_media());
            hasFiirstRequestData = true;
        }
    }

    private void updateSkills(AnchorSkillDetailBean data) {
        skillListFragment.refreshData(data.getSkills(), data.getUser_info());
    }

    /**
     * Converts each MediaBean with LocalMediaData.fromNet; a null list gives an empty banner
     * rather than a failure.
     */
    private void updateRollMedia(List<MediaBean> banner) {
        List<LocalMediaData> builders = new ArrayList<>();
        if (banner != null) {
            for (MediaBean bean : banner) {
                LocalMediaData localMediaData = LocalMediaData.fromNet(bean);
                builders.add(localMediaData);
            }
        }
        bannerHolder.setBannerContent(builders);
        // Playback starts right away for whichever item is current after the content is set.
        bannerHolder.startPlayCurrentVideo();
    }

    /**
     * Runs on every successful load and replaces all three click listeners, so each listener works
     * with the newest data.
     */
    private void updateBottomBtns(AnchorSkillDetailBean data) {
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登录
                if (!UserUtils.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(getContext());
                    // A user who is not logged in is sent to login, an analytics event is logged
                    // and the order flow stops here; the chat button below does the same.
                    EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_register_uesd_else");
                    return;
                }
                // The loading view stays up until orderPrepear answers, and both the response and
                // failure callbacks hide it again.
                ViewUtils.showView(loading);
                HttpNetHelper.orderPrepear(userSkillId, new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {
                        ViewUtils.hideView(loading);
                        // Only errno 0 counts as success. A null response shows the fallback toast
                        // "下单前准备失败" (preparing the order failed), and a non-zero errno shows the
                        // server's errmsg.
                        if ((response != null) && (response.errno == 0)) {
                            // The order screen is opened with the same userSkillId used for the
                            // prepare call.
                            PlaceOrderPayAct.startToActivity(userSkillId);
                            EventAgentWrapper.onClickEvent(getActivity(), "ServeAnchorSkillDetailFragment", "skill_detail_to_order");
                        } else {
                            ToastUtils.showToast(getContext(), response != null ? response.errmsg : "下单前准备失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errorNo, String message, BaseBean response) {
                        ViewUtils.hideView(loading);
                        ToastUtils.showToast(getContext(), message);
                    }

                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }
                });
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登录
                if (!UserUtils.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(getContext());
                    EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_register_uesd_else");
                    return;
                }
                // Chat opens only when the detail has user_info, using its uid, nickname and
                // avatar.
                if (data.getUser_info() != null) {
                    EventAgentWrapper.onClickEvent(getActivity(), "ServeAnchorSkillDetailFragment", "skill_detail_to_chat");
                    MessageChatActivity.start(getContext(), data.getUser_info().getUid(), data.getUser_info().getNickname(), data.getUser_info().getAvatar());
                }
            }
        });
        // When is_linking is false, find is hidden and chat gets weight 1 and a solid style with
        // white text.
        if (data != null && data.is_linking) {
            ViewUtils.showView(find);
        } else {
            ViewUtils.hideView(find);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chat.getLayoutParams();
            layoutParams.weight = 1;
            chat.setBackgroundResource(R.drawable.CR);
            chat.setTextColor(Color.WHITE);
        }
        // The bar is hidden when the anchor's uid equals the signed-in uid, so users see no order
        // or chat buttons on their own skill. onSuccess shows bottom_container before calling
        // updateDetailData, so this check decides the final state.
        if (data != null && data.getUser_info() != null && TextUtils.equals(data.getUser_info().getUid(), UserUtilsLite.getUid())) {
            ViewUtils.hideView(bottom_container);
        } else {
            ViewUtils.showView(bottom_container);
        }
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The launch uses the room id plus the names that updateDetailData copied into
                // jump_to_room.
                if (data != null && data.jump_to_room != null) {
                    ActivityJumpCenter.launchSkillDetail(getContext(),
                            data.jump_to_room.liveid
                            , data.jump_to_room.anchor_name, data.jump_to_room.skill_name);

                }
            }
        });
    }

    /**
     * With recent comments, the header shows the formatted total, rows are added and the
     * all-comments link opens the comments page with the same title. Otherwise a placeholder is
     * shown at a fixed height.
     */
    private void updateCommentDetail(AnchorSkillDetailBean data) {
        if (data.getComment_recent() != null && !data.getComment_recent().isEmpty()) {
            // The title is computed once and captured by the click listener, so the comments page
            // gets exactly the text shown in the header.
            final String title = String.format(getString(R.string.oJ), data.getComment_num());
            comment_count.setText(title);
            updateCommentList(data.getComment_recent());
            all_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServeSkillCommentsFragment.newInstance(userSkillId, title);
                }
            });
        } else {
            // With no comments the container gets a fixed height from resources and a placeholder
            // view, the header reads "评价" (reviews) and the link is hidden.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) comment_container.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.fz);
            comment_container.setLayoutParams(layoutParams);
            View view = PlaceHolderView.createEmptyView(getContext());
            comment_container.addView(view);
            comment_count.setText("评价");
            all_comment.setVisibility(View.GONE);

        }
        // Checked after both branches, so with three or fewer comments in total the link stays
        // hidden even if recent comments exist. For example, comment_num 3 hides it and
        // comment_num 4 leaves it as set above.
        if (data.getComment_num() <= 3) {
            all_comment.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one inflated row per comment to comment_container and does not clear the rows
     * already there.
     */
    private void updateCommentList(List<AnchorSkillDetailBean.CommentRecentBean> recent) {
        for (AnchorSkillDetailBean.CommentRecentBean commentRecentBean : recent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.kl, null);
            RoundedImageView anchor_avatar = view.findViewById(R.id.iN);
            TextView user_name = view.findViewById(R.id.iS);
            TextView comment_time = view.findViewById(R.id.iW);
            TextView comment = view.findViewById(R.id.iP);
            TagContainerLayout comment_tags = view.findViewById(R.id.iV);
            BaseRatingBar comment_score_ratbar = view.findViewById(R.id.iU);
            TextView comment_score = view.findViewById(R.id.iT);

            // The avatar and name are set only when the comment carries user_info; otherwise they
            // keep the layout's defaults.
            if (commentRecentBean.getUser_info() != null) {
                FrescoImageLoader.getInstance().loadImage(anchor_avatar, commentRecentBean.getUser_info().getAvatar());
                user_name.setText(commentRecentBean.getUser_info().getNickname());
            }
            comment_time.setText(commentRecentBean.getCreated_at());
            comment.setText(commentRecentBean.getContent());
            // Star is halved for display, so star 7 gives 3.5. The same value is passed to the
            // rating bar and printed in the score text.
            float rating = commentRecentBean.getStar() * 0.5f;
            comment_score_ratbar.b(rating);
            comment_score.setText(String.format(getContext().getString(R.string.oI), String.valueOf(rating)));
            comment_container.addView(view);
            // Each label's value becomes one tag on this row's own tag container, separate from
            // the skill's tag container.
            for (AttrInfoBean infoBean : commentRecentBean.getLabel_info()) {
                comment_tags.addTag(infoBean.getValue());
            }

        }
    }

    /**
     * Fills the anchor card. Tapping it opens that user's detail, and the age chip shows a gender
     * icon and background. The follow button and report icon are hidden when the anchor is the
     * signed-in user.
     */
    private void updateAnchorDetail(AnchorSkillDetailBean.UserInfoBean userInfo) {
        anchor_detail_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailActivity.start(getContext(), userInfo.getUid());
            }
        });
        FrescoImageLoader.getInstance().loadImage(anchor_avatar, userInfo.getAvatar());
        anchor_name.setText(userInfo.getNickname());

        // A negative age leaves the chip's text empty; whether the chip shows at all is decided
        // further down.
        if (userInfo.getAge() >= 0) {
            anchor_age.setText(String.valueOf(userInfo.getAge()));
        } else {
            anchor_age.setText("");
        }

        Drawable sexDrawable = null;

        // "F" and "M" each get an icon and their own background. Any other non-null gender gets a
        // third background and no icon, and a null gender leaves the background unchanged.
        if ((userInfo != null) && (userInfo.getGender() != null)) {
            if (userInfo.getGender().equals("F")) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.lC);
                sexDrawable = drawable;
                anchor_age.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dK));
            } else if (userInfo.getGender().equals("M")) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.lD);
                sexDrawable = drawable;
                anchor_age.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dI));

            } else {
                anchor_age.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dJ));
            }

        }

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        if (sexDrawable != null) {
            int minWidth = sexDrawable.getMinimumWidth();
            int minHeight = sexDrawable.getMinimumHeight();
            sexDrawable.setBounds(0, 0, minWidth, minHeight);
        }
        anchor_age.setCompoundDrawables(sexDrawable, null, null, null);
        // The chip shows if the age is 0 or more, or if the gender is non-empty and not "N". For
        // example, age -1 with "F" shows it, while age -1 with "N" makes it INVISIBLE, which keeps
        // its space in the layout.
        if (userInfo.getAge() >= 0 || (!TextUtils.isEmpty(userInfo.getGender())) && (!userInfo.getGender().equals("N"))) {
            anchor_age.setVisibility(View.VISIBLE);
        } else {
            anchor_age.setVisibility(View.INVISIBLE);
        }

        showFollow(userInfo);
        anchor_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following goes through the helper; the follow button is hidden later by
                // onEventMainThread when a matching event arrives.
                helper.follow(userInfo);
            }
        });
        // For another user, report is shown again, follow is set from isFollowed, and the skill
        // list's bottom margin is updated.
        if (TextUtils.equals(userInfo.getUid(), UserUtilsLite.getUid())) {
            ViewUtils.hideView(report);
            ViewUtils.hideView(anchor_follow);
        } else {
            ViewUtils.showView(report);
            showFollow(userInfo);
            skillListFragment.updateListBottomMargin();
        }
    }

    /**
     * Shows the follow button only while the anchor is not yet followed.
     */
    private void showFollow(AnchorSkillDetailBean.UserInfoBean userInfo) {
        if (userInfo.isFollowed()) {
            ViewUtils.hideView(anchor_follow);
        } else {
            ViewUtils.showView(anchor_follow);
        }
    }

    /**
     * Fills the skill section from userSkillInfo. userInfo is used only for the voice player's
     * gender. The method also installs the listener that shows the skill name as the collapsed
     * title.
     */
    private void updateSkillDetail(AnchorSkillDetailBean.UserSkillInfoBean userSkillInfo, AnchorSkillDetailBean.UserInfoBean userInfo) {

        category_name.setText(userSkillInfo.getName());


        category_time.setText(userSkillInfo.getOrder_hint());


        category_price.setText(userSkillInfo.getPrice_hint());
        // The voice player is set up and shown only when the skill has a voice clip; otherwise it
        // is GONE and takes no space.
        if (userSkillInfo.getVoice() != null) {
            anchor_play_voice.initData(LocalMediaData.fromNetVoice(userSkillInfo.getVoice()), userInfo.getGender());
            anchor_play_voice.setVisibility(View.VISIBLE);
        } else {
            anchor_play_voice.setVisibility(View.GONE);
        }
        // The rank shows only when attr_info has a non-empty value; otherwise it is INVISIBLE, so
        // its space is kept.
        if (userSkillInfo.getAttr_info() != null && !TextUtils.isEmpty(userSkillInfo.getAttr_info().getValue())) {
            category_rank.setText(userSkillInfo.getAttr_info().getValue());
            category_rank.setVisibility(View.VISIBLE);
        } else {
            category_rank.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(userSkillInfo.getDesc())) {
            category_desc.setText(userSkillInfo.getDesc());
            ViewUtils.showView(category_desc);
        } else {
            ViewUtils.hideView(category_desc);
        }

        category_score.setText(userSkillInfo.getScore_hint());
        // Existing tags are cleared first, so a reload does not add the same labels twice.
        category_tags.removeAllTags();
        if (userSkillInfo.getLabel_info() != null && !userSkillInfo.getLabel_info().isEmpty()) {

            for (AttrInfoBean label : userSkillInfo.getLabel_info()) {
                category_tags.addTag(label.getValue());
            }
        } else {
            category_tags.setVisibility(View.INVISIBLE);
        }

        // The content block is GONE when the skill has no content, so no empty box shows.
        if (TextUtils.isEmpty(userSkillInfo.getContent())) {
            user_skill_desc_container.setVisibility(View.GONE);
        } else {
            user_skill_desc_container.setVisibility(View.VISIBLE);
            user_skill_desc.setText(userSkillInfo.getContent());
        }

        if (offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
        offsetListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The title appears once the bar has scrolled past 90% of root's height. For
                // example, with a height of 1000 an offset of -950 shows the skill name and -500
                // clears it.
                if (verticalOffset <= -root.getHeight() * 0.9) {
                    collapsingToolbarLayout.setTitle(userSkillInfo.getName());
                } else {
                    collapsingToolbarLayout.setTitle("");
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);

    }

    /**
     * Shows loading and asks the helper for the detail of userSkillId. The callbacks switch
     * between the content and the retry layout and always hide loading at the end.
     */
    private void requestDada() {
        loading.setVisibility(View.VISIBLE);
        helper.requestDetail(userSkillId, new ServeAnchorSkillDetailHelper.Result() {
            @Override
            public void onSuccess(AnchorSkillDetailBean anchorSkillDetailBean) {
                // The content views are shown before updateDetailData runs, so that method can
                // still hide the bottom bar for the user's own skill.
                ViewUtils.showView(root);
                ViewUtils.showView(tabLayoutContainer);
                ViewUtils.showView(viewPager);
                ViewUtils.showView(bottom_container);
                ViewUtils.showView(bannerHolder.getView());
                ViewUtils.hideView(retry_layout);
                updateDetailData(anchorSkillDetailBean);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                // On failure every content section and the banner are hidden, and only the retry
                // layout stays visible.
                ViewUtils.showView(retry_layout);
                ViewUtils.hideView(root);
                ViewUtils.hideView(tabLayoutContainer);
                ViewUtils.hideView(viewPager);
                ViewUtils.hideView(bottom_container);
                ViewUtils.hideView(bannerHolder.getView());
                loading.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Must be called before the fragment resumes, because requestDada in onResume reads this id.
     */
    public void setUserSkillId(String userSkillId) {
        this.userSkillId = userSkillId;
    }

    private List<LocalMediaData> dataList = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // Only events whose type is 3 are handled; they show a formatted toast and hide the follow
        // button. All other UserBean events are ignored.
        if (bean.type == 3) {
            ToastUtils.showToast(getContext(), StringUtils.getFormattedString(R.string.gV),false);
            anchor_follow.setVisibility(View.GONE);
        }
    }


}
