/*
 * Shows a profile page, either another user's or the logged-in user's. It reads the "uid"
 * argument, asks PersonalProfileDataLoader for a PersonalProfileBean, and when onLoaded delivers
 * it, updateViews fills the text fields, up to three tag buttons and the contribution avatars.
 * updateViews then starts two follow-up requests: the fan-club member rank (other users only) and
 * the author's group. Their callbacks fill the fans-group avatars and set the group view state
 * that the group click listener later reads. The loading flag keeps one profile load in flight at
 * a time and is cleared by either loader callback.
 */
package com.bralefen.profile.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuthorGroupBean;
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity;
import com.bralefen.fansgroup.view.FansGroupCountributeView;
import com.bralefen.me.FansActivity;
import com.bralefen.me.FocusActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.profile.loader.PersonalProfileDataLoader;
import com.bralefen.profile.me.MeFragmentListener;
import com.bralefen.profile.views.FansCountributeView;
import com.bralefen.profile.views.PersonalGroupView;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.SetMakingsTagsActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.scrollview.InnerScrollView;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.activity.PepperGroupChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the loader's listener and as a MeFragmentListener, so a host can scroll it to the
 * top, toggle load-more and ask it to refresh.
 */
public class PersonalProfileFragment extends BaseFragment implements View.OnClickListener, PersonalProfileDataLoader.LoadPersonalProfileDataListener, MeFragmentListener {
    /**
     * Profile owner's id from the "uid" argument; stays null when the fragment was created without
     * arguments.
     */
    private String userId;
    private InnerScrollView scrollView;
    /**
     * True when userId equals the logged-in user's id. It is recomputed on every loadProfile and
     * decides whether the fans rank is requested and whether the fans-list click event is logged.
     */
    private boolean isMe;
    private PersonalProfileDataLoader dataLoader;

    /**
     * Checked in onClick before the fans or follow list is opened; both start true.
     */
    private boolean fansEnabled = true;
    private boolean followsEnabled = true;

    /**
     * Last profile delivered by onLoaded, null until the first successful load; each path in this
     * class that reads it checks for null first.
     */
    private PersonalProfileBean profileBean;
    /**
     * Set by loadProfile and cleared by onLoaded or onLoadFailed, so refresh calls that arrive
     * during a load are dropped.
     */
    private boolean loading;

    private PersonalGroupView groupView;
    private View groupDividerView;
    private FansCountributeView fansContributeView;

    private TextView nicknameView;
    private TextView sexView;
    private TextView ageView;
    private TextView jobView;
    private TextView astroView;
    private TextView locationView;
    private TextView signView;
    private TextView moneySendView;
    private TextView moneyReceiveView;
    private FansGroupCountributeView fansGroupContributeView;
    private View fansGroupDividerView;

    /**
     * First group from the getAuthorGroup response; openGroupChat reads its gid to open the chat.
     */
    private AuthorGroupBean authorGroup;

    private TextView schoolView;

    public HorizontalScrollView tagScrollView;
    public TextView firstTagButton;
    public TextView secondTagButton;
    public TextView thirdTagButton;
    public View addTagButton;

    /**
     * The arguments should carry the profile owner's id under "uid", which onViewCreated reads.
     */
    public static PersonalProfileFragment newInstance(Bundle args) {
        PersonalProfileFragment fragment = new PersonalProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("uid");
        }
        // With no arguments userId stays null, and TextUtils.equals treats two nulls as equal.
        // isMe must be set before initViews because the fans-group view receives it there.
        isMe = TextUtils.equals(userId, UserUtils.getUserId());

        initViews(view);

        // The loader must exist before loadProfile, which calls dataLoader.load(); results come
        // back through onLoaded or onLoadFailed.
        dataLoader = new PersonalProfileDataLoader(userId, this);
        loadProfile();
    }

    private void initViews(View view) {
        scrollView = (InnerScrollView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Below KitKat an extra bottom offset view is made visible; on later versions it keeps its
        // layout visibility.
        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.KITKAT) {
            View bottomOffsetView = view.findViewById(R.id.low_phone_bottom_offset);
            bottomOffsetView.setVisibility(View.VISIBLE);
        }
        fansContributeView = (FansCountributeView) view.findViewById(R.id.rank_user_layout);
        fansContributeView.setOnClickListener(this);
        fansGroupContributeView = (FansGroupCountributeView) view.findViewById(R.id.fansgroup_user_layout);
        fansGroupContributeView.setOnClickListener(this);
        fansGroupContributeView.setIsMe(isMe);
        fansGroupDividerView = view.findViewById(R.id.fansgroup_view_divider);
        groupView = (PersonalGroupView) view.findViewById(R.id.group_view);
        // The group view uses its own listener, not this fragment's onClick, because its action
        // depends on the group state.
        groupView.setOnClickListener(groupClickListener);
        groupDividerView = view.findViewById(R.id.group_view_divider);

        nicknameView = (TextView) view.findViewById(R.id.personal_nickname);
        sexView = (TextView) view.findViewById(R.id.personal_sex);
        ageView = (TextView) view.findViewById(R.id.personal_age);
        jobView = (TextView) view.findViewById(R.id.personal_job);
        astroView = (TextView) view.findViewById(R.id.personal_astro);
        locationView = (TextView) view.findViewById(R.id.personal_location);
        schoolView = (TextView) view.findViewById(R.id.personal_school);
        signView = (TextView) view.findViewById(R.id.personal_sign);
        moneySendView = (TextView) view.findViewById(R.id.money_send);
        moneyReceiveView = (TextView) view.findViewById(R.id.money_receive);

        firstTagButton = (TextView) view.findViewById(R.id.makings_first_tag_btn);
        firstTagButton.setOnClickListener(this);
        secondTagButton = (TextView) view.findViewById(R.id.makings_second_tag_btn);
        secondTagButton.setOnClickListener(this);
        thirdTagButton = (TextView) view.findViewById(R.id.makings_third_tag_btn);
        thirdTagButton.setOnClickListener(this);
        addTagButton = view.findViewById(R.id.makings_add_tag_btn);
        addTagButton.setOnClickListener(this);
        tagScrollView = (HorizontalScrollView) view.findViewById(R.id.tag_scroll_view);
    }

    public void loadProfile() {
        // Drops the call while a load is pending; refreshData also comes through here.
        if (loading) {
            return;
        }
        loading = true;
        // Recomputed so that a change of logged-in user since the view was created is seen by
        // updateViews.
        isMe = TextUtils.equals(userId, UserUtils.getUserId());
        dataLoader.load();
    }

    /**
     * Fills every profile view from profileBean. Missing values hide their view, except the
     * nickname, which turns INVISIBLE and keeps its space, and location and sign, which show
     * fallback text. Every call also starts a new group request and, for other users, a fans-rank
     * request.
     */
    public void updateViews() {
        if (profileBean == null) {
            return;
        }
        AuchorBean author = profileBean.author;
        StringUtils.getString(R.string.i);
        if (TextUtils.isEmpty(author.nickname)) {
            nicknameView.setVisibility(View.INVISIBLE);
        } else {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(author.nickname);
        }
        // Any gender value other than female or male hides the sex view entirely.
        AuchorBean.GENDER_TYPE genderType = author.getGenderTyle();
        sexView.setVisibility(View.VISIBLE);
        if (genderType == AuchorBean.GENDER_TYPE.FEMALE) {
            sexView.setText(StringUtils.getString(R.string.profile_sex_woman));
        } else if (genderType == AuchorBean.GENDER_TYPE.MALE) {
            sexView.setText(StringUtils.getString(R.string.profile_sex_man));
        } else {
            sexView.setVisibility(View.GONE);
        }
        // The birthday is read as a date (e.g. 1970-01-02). An age of 0 or one that cannot be read hides the age view.
        int age = NumberUtils.parseInt(StringUtils.getAgeYears(author.birthday), 0);
        if (age > 0) {
            ageView.setVisibility(View.VISIBLE);
            ageView.setText(StringUtils.getString(R.string.profile_age, age));
        } else {
            ageView.setVisibility(View.GONE);
        }
        // Only the first occupation tag is shown; occupations [teacher, writer] display as
        // teacher.
        String profession = "";
        if (author.tags != null && author.tags.occupation != null && author.tags.occupation.size() > 0) {
            profession = author.tags.occupation.get(0);
        }
        if (TextUtils.isEmpty(profession)){
            jobView.setVisibility(View.GONE);
        }else{
            jobView.setVisibility(View.VISIBLE);
            jobView.setText(StringUtils.getString(R.string.profile_profession, profession));
        }
        if (TextUtils.isEmpty(author.astro)) {
            astroView.setVisibility(View.GONE);
        } else {
            astroView.setVisibility(View.VISIBLE);
            astroView.setText(StringUtils.getString(R.string.profile_astro, author.astro));
        }
        if (TextUtils.isEmpty(author.location)) {
            locationView.setText(StringUtils.getString(R.string.profile_loaction_unknown_planet));
        } else {
            locationView.setText(StringUtils.getString(R.string.profile_location, author.location));
        }

        String school = author.vs_school;
        if (TextUtils.isEmpty(school)) {
            schoolView.setVisibility(View.GONE);
        } else {
            schoolView.setVisibility(View.VISIBLE);
            schoolView.setText(StringUtils.getString(R.string.profile_school, school));
        }

        if (TextUtils.isEmpty(author.getVerifiedDes())) {
            signView.setText(getString(R.string.desc_default_text));
        } else {
            signView.setText(author.getVerifiedDes());
        }
        // Built as a fresh list so that showMakings receives an empty list rather than null when
        // the author has no tags.
        List<String> makings = new ArrayList<>();
        if (author.tags != null && author.tags.makings != null) {
            makings.addAll(author.tags.makings);
        }
        showMakings(makings);

        // Contribution avatars and money totals are only replaced when their data is present;
        // otherwise the views keep what they showed before.
        RankGiftDataBean rankGiftDataBean = profileBean.rankGift;
        if (rankGiftDataBean != null && rankGiftDataBean.rank != null && !rankGiftDataBean.rank.isEmpty()) {
            List<RankGiftItemBean> rankGiftItems = rankGiftDataBean.rank;
            showRankAvatars(rankGiftItems);
        }

        MiniProfileData miniProfile = profileBean.profile;
        if (miniProfile != null && miniProfile.disRewardTotal != null) {
            moneySendView.setText(StringUtils.getString(R.string.profile_send_huajiaodou, NumberUtils.formatNumber(miniProfile.disRewardTotal.totalsend)));
            moneyReceiveView.setText(StringUtils.getString(R.string.profile_gain_huajiaobi, NumberUtils.formatNumber(miniProfile.disRewardTotal.totalreceive)));
        }

        // The fans-rank request uses the logged-in id together with the owner's id and is skipped
        // on the user's own profile.
        if (!isMe) {
            loadFansRank();
        }
        loadAuthorGroup();
    }

    /**
     * Hides all three tag buttons first so tags from an earlier load don't linger, then fills at
     * most three in order; with five tags only the first three appear. With an empty list the
     * scroll view's visibility is left as it was.
     */
    private void showMakings(List<String> tags) {
        firstTagButton.setVisibility(View.GONE);
        secondTagButton.setVisibility(View.GONE);
        thirdTagButton.setVisibility(View.GONE);
        if (tags != null && tags.size() > 0) {
            tagScrollView.setVisibility(View.VISIBLE);
            final int totalCount = tags.size();
            final int showMax = 3;
            for (int i = 0; i < showMax && i < totalCount; i++) {
                String name = tags.get(i);
                if (i == 0) {
                    firstTagButton.setVisibility(View.VISIBLE);
                    firstTagButton.setText(name);
                } else if (i == 1) {
                    secondTagButton.setVisibility(View.VISIBLE);
                    secondTagButton.setText(name);
                } else if (i == 2) {
                    thirdTagButton.setVisibility(View.VISIBLE);
                    thirdTagButton.setText(name);
                }
            }
        }
        // Posted 200 ms later so the buttons are laid out before scrolling to the right end; the
        // destroyed check stops it from touching a fragment that has gone.
        tagScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tagScrollView != null && !isDestoryed()) {
                    tagScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        }, 200L);
    }

    /**
     * Takes at most the first three rank entries and skips any with no user or an empty avatar, so
     * fewer than three avatars can result: entries a, (no avatar), c, d give [a, c].
     */
    private void showRankAvatars(List<RankGiftItemBean> rankGiftItems) {
        if (rankGiftItems == null || rankGiftItems.isEmpty()) {
            return;
        }
        int length = rankGiftItems.size();
        List<String> avatars = new ArrayList<>();
        for (int i = 0; i < length && i < 3; i++) {
            RankGiftItemBean item = rankGiftItems.get(i);
            if (item != null && item.user != null && !TextUtils.isEmpty(item.user.avatar)) {
                avatars.add(item.user.avatar);
            }
        }
        fansContributeView.setRankAvatars(avatars);
    }

    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both group actions need a logged-in user; otherwise the login screen opens and
            // nothing else happens.
            if (!UserUtils.isLoggedIn()) {
                ActivityJumpUtils.jumpLoginActivity(getActivity());
                return;
            }
            PersonalGroupView groupView = (PersonalGroupView) v;
            int state = groupView.getState();
            // 1: already in the group, 2: may apply to join
            switch (state) {
                case 1:
                    openGroupChat();
                    break;
                case 2:
                    joinGroup();
                    break;
            }
        }

        // Sends the join application. On success the view moves to state 3, so a second tap does
        // nothing; on failure a toast shows the server message followed by its error code in
        // parentheses.
        private void joinGroup() {
            if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bad_network_retry));
                return;
            }
            JsonRequest request = new JsonRequest(0, "http://" + HttpConstant.GROUP_HOST + "/group/applyJoin", new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if (groupView != null) {
                        groupView.setState(3);
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), StringUtils.getString(R.string.fans_commit_success_wait), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(HttpError error, int errorCode, String errorMsg, JSONObject response) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), errorMsg + "(" + errorCode + ")", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The author parameter is only sent once the profile has loaded.
            if (profileBean != null && profileBean.author != null) {
                request.addGetParameter("author", profileBean.author.getUid());
            }
            // A new trace id is generated for each application.
            String traceid = CommonUtils.genTraceId();
            request.addGetParameter("traceid", traceid);
            HttpClient.addRequest(request);
        }

        // Uses the gid of the group stored by loadAuthorGroup.
        private void openGroupChat() {
            Context context = getContext();
            Intent intent = new Intent(context, PepperGroupChatActivity.class);
            intent.putExtra("chat_id", authorGroup.getGid());
            context.startActivity(intent);
        }
    };

    /**
     * Requests the author's groups and maps the first one to a group view state: a member gets 1,
     * someone who applied today gets 3, anyone else gets 2. An empty list or a failed request
     * leaves the view state untouched.
     */
    private void loadAuthorGroup() {
        JsonRequest request = new JsonRequest(0, "http://" + HttpConstant.GROUP_HOST + "/group/getAuthorGroup", new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject jsonData = response.optJSONObject("data");
                try {
                    // The groups array is read as a string and parsed by Gson; a missing "groups"
                    // key throws JSONException, which is printed and otherwise ignored.
                    List<AuthorGroupBean> authorGroups = new Gson().fromJson(jsonData.getString("groups"), new TypeToken<List<AuthorGroupBean>>() {
                    }.getType());
                    if (authorGroups != null && authorGroups.size() > 0) {
                        authorGroup = authorGroups.get(0);
                        if (authorGroup != null) {
                            if (authorGroup.isIn()) {
                                groupView.setState(1);
                            } else {
                                if (authorGroup.isApplied_today()) {
                                    groupView.setState(3);
                                } else {
                                    groupView.setState(2);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String errorMsg, JSONObject response) {

            }
        });
        if (profileBean != null && profileBean.author != null) {
            request.addGetParameter("author", profileBean.author.getUid());
        }
        HttpClient.addRequest(request);
    }

    private void loadFansRank() {
        // Asks for the club member rank of userId as seen by the logged-in user, at offset "0"
        // with an empty club_id and type 2; a non-empty rank fills the fans-group avatars.
        requestClubMembers(UserUtils.getUserId(), this.userId, "0", "", 2, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    RankGiftDataBean rankGiftData = JSONUtils.fromJson(RankGiftDataBean.class, response.optJSONObject("data").toString());
                    if (rankGiftData != null && rankGiftData.rank != null && !rankGiftData.rank.isEmpty()) {
                        showFansGroupAvatars(rankGiftData.rank);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String errorMsg, JSONObject response) {

            }
        });
    }

    /**
     * Posts a member-rank request. Nothing is sent when uid or author is empty, so a logged-out
     * user makes no call. lid is sent as offset and showCount as club_id, and noCache is set on
     * the request.
     */
    public void requestClubMembers(String uid, String author, String lid, String showCount, int type, JsonRequestListener listener) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(author)) {
            return;
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.Club.MEMBER_RANK, param);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addPostParameter("uid", (Object) uid);
        request.addPostParameter("anchor_uid", (Object) author);
        request.addPostParameter("offset", (Object) lid);
        request.addPostParameter("club_id", (Object) showCount);
        request.addPostParameter("type", (Object) String.valueOf(type));
        request.noCache = true;

        HttpClient.addRequest(request);
    }

    /**
     * Same selection as showRankAvatars, up to three non-empty avatars from the first three
     * entries, but for the fans-group view.
     */
    private void showFansGroupAvatars(List<RankGiftItemBean> rankGiftItems) {
        if (rankGiftItems == null || rankGiftItems.isEmpty()) {
            return;
        }
        int length = rankGiftItems.size();
        List<String> avatars = new ArrayList<>();
        for (int i = 0; i < length && i < 3; i++) {
            RankGiftItemBean item = rankGiftItems.get(i);
            if (item != null && item.user != null && !TextUtils.isEmpty(item.user.avatar)) {
                avatars.add(item.user.avatar);
            }
        }
        fansGroupContributeView.setRankAvatars(avatars);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_number_layout:
                if (profileBean == null)
                    return;
                AuchorBean authorBean = profileBean.author;
                // Copies display_uid when it is present, otherwise the real uid.
                String bralefenId = TextUtils.isEmpty(authorBean.display_uid) ? authorBean.getUid() : authorBean.getDisplayUid();
                UserUtils.copyToClipboard(bralefenId, StringUtils.getString(R.string.profile_copy_huajiaoid));
                break;
            case R.id.profile_follows_layout:
                if (!followsEnabled)
                    return;
                openFollowList();
                break;
            case R.id.profile_fans_layout:
                if (!fansEnabled)
                    return;
                openFansList();
                break;
            case R.id.rank_user_layout:
                FansCountributeView.openContributeList(userId, getActivity());
                break;
            case R.id.makings_add_tag_btn:
                SetMakingsTagsActivity.start(getActivity(), userId);
                // The tag-adding screen is opened for userId and the click is logged as an event.
                EventAgentWrapper.onEvent(getActivity(), "others_minicard_add_tag");
                break;
            case R.id.fansgroup_user_layout:
                openFansGroup();
                break;
            default:
                break;
        }
    }

    private void openFansGroup() {
        // Login is checked before the profile, so a logged-out user is sent to login even before
        // any data arrives.
        if (!UserUtils.isLoggedIn()) {
            ActivityJumpUtils.jumpLoginActivity(getActivity());
            return;
        }
        if (profileBean == null || profileBean.author == null || profileBean.author.uid == null) {
            return;
        }
        PersonalFansGroupActivity.start(profileBean.author.uid, getActivity());
    }

    private void openFollowList() {
        if (profileBean == null || profileBean.author == null) {
            return;
        }
        // The follow list is opened for the loaded author's uid, while openFansList passes the
        // argument userId.
        Intent intent = new Intent(getActivity(), FocusActivity.class);
        intent.putExtra("uid", profileBean.author.uid);
        intent.putExtra("gender", profileBean.author.gender);
        startActivity(intent);
        EventAgentWrapper.onEvent(getActivity(), "personal_focus_list_enter");
    }

    private void openFansList() {
        if (profileBean == null || profileBean.author == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), FansActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("gender", profileBean.author.gender);
        startActivity(intent);
        // The click event is only logged on other users' profiles.
        if (!isMe) {
            HashMap<String, String> map = new HashMap<>();
            map.put("from", "profile");
            EventAgentWrapper.onEvent(getActivity(), "personal_fans_list_click", map);
        }
    }

    @Override
    public void onLoaded(PersonalProfileBean profileBean) {
        // loading is cleared before the destroyed check so that a later loadProfile is not
        // blocked; a destroyed fragment drops the result without storing it.
        loading = false;
        if (isDestoryed())
            return;
        this.profileBean = profileBean;
        updateViews();
    }

    @Override
    public void onLoadFailed() {
        // Only releases the loading flag; nothing on screen changes when a load fails.
        loading = false;
        if (isDestoryed())
            return;
    }

    @Override
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        if (scrollView != null) {
            scrollView.loadMoreEnabled = enabled;
        }
    }

    @Override
    public void refreshData() {
        // Ignored while a load is already in flight.
        loadProfile();
    }
}
