/*
 * Shows one user's profile from an AuchorBean passed in the fragment arguments: nickname, a
 * copyable id, gender, star sign, location, signature, user and host levels, fan and follow
 * counts, and send/receive totals fetched from the server. onViewCreated reads the argument and
 * works out whether the profile belongs to the signed-in user. It then calls initViews before
 * bindData, because bindData writes into the views that initViews looks up. The isSelf flag
 * decides which controls are shown and clickable: the edit entry, the level arrows and the level
 * rows. Every click goes through one onClick switch to helpers that start activities or in-app web
 * pages, and the fans and follows helpers also log an analytics event when the profile is someone
 * else's.
 */
package com.bralefen.profile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.user.MiniProfileBean;
import com.bralefen.live.LiveTaskActivity;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.FansActivity;
import com.bralefen.me.FocusActivity;
import com.bralefen.me.ModifyUserActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.UserLevelView;

import java.util.HashMap;

public class UserProfileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Profile being shown, read from the arguments in onViewCreated; if it is absent, no view is
     * looked up and nothing is bound.
     */
    private AuchorBean author;
    /**
     * True when the profile's uid equals the signed-in user's id; it controls editing, level
     * navigation and the pronoun used in titles.
     */
    private boolean isSelf;
    private static final String EXTRA_AUTHOR="profile_extra_author";

    /**
     * The author is stored only under EXTRA_AUTHOR, which is the key onViewCreated reads, so a
     * fragment created any other way returns early and stays blank.
     */
    public static UserProfileFragment newInstance(AuchorBean author) {
        UserProfileFragment instance=new UserProfileFragment();
        Bundle b = new Bundle();
        b.putParcelable(EXTRA_AUTHOR, author);
        instance.setArguments(b);
        return instance;
    }

    private TextView nicknameTv;
    private TextView numberTv;
    private TextView sexTv;
    private TextView starSignTv;
    private TextView locationTv;
    private TextView signatureTv;
    private View fansLayout;
    private TextView fansTitleTv;
    private TextView fansNumTv;
    private View followsLayout;
    private TextView followsTitleTv;
    private TextView followsNumTv;

    private UserLevelView userLevelView;
    private HostLevelView hostLevelView;
    private TextView hostLevelClosedTv;
    private View userLevelArrow;
    private View hostLevelArrow;
    private TextView paymentTv;
    private TextView incomingTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args=getArguments();
        if(args!=null){
            author=args.getParcelable(EXTRA_AUTHOR);
        }
        // Returning here skips initViews and bindData, so every view field stays null and no
        // network request is sent.
        if(author==null)
            return;
        isSelf = TextUtils.equals(author.getUid(), UserUtils.getUserId());
        initViews(view);
        bindData();
    }

    private void initViews(View view) {
        /*当前用户的个人页，可以修改用户信息，他人则不能*/
        View editLayout=view.findViewById(R.id.edit_my_profile_layout);
        View editSpace=view.findViewById(R.id.edit_my_profile_space);
        // Only the owner gets a visible edit entry with a click listener; for other users these
        // views keep the visibility the layout declares and ignore taps.
        if(isSelf){
            editLayout.setVisibility(View.VISIBLE);
            editSpace.setVisibility(View.VISIBLE);
            editLayout.setOnClickListener(this);
        }
        nicknameTv=(TextView)view.findViewById(R.id.profile_nickname_tv);
        numberTv=(TextView)view.findViewById(R.id.profile_number_tv);
        sexTv=(TextView)view.findViewById(R.id.profile_sex_tv);
        starSignTv=(TextView)view.findViewById(R.id.profile_star_sign_tv);
        locationTv=(TextView)view.findViewById(R.id.profile_location_tv);
        userLevelView=(UserLevelView)view.findViewById(R.id.profile_user_level_view);
        hostLevelView=(HostLevelView)view.findViewById(R.id.profile_host_level_view);
        hostLevelClosedTv=(TextView)view.findViewById(R.id.host_level_closed_tv);
        userLevelArrow=view.findViewById(R.id.profile_user_level_arrow);
        hostLevelArrow=view.findViewById(R.id.profile_host_level_arrow);

        fansTitleTv=(TextView)view.findViewById(R.id.profile_fans_title_tv);
        fansNumTv=(TextView)view.findViewById(R.id.profile_fans_num_tv);
        followsTitleTv=(TextView)view.findViewById(R.id.profile_follows_title_tv);
        followsNumTv=(TextView)view.findViewById(R.id.profile_follows_num_tv);
        paymentTv=(TextView)view.findViewById(R.id.profile_payment_tv);
        incomingTv=(TextView)view.findViewById(R.id.profile_incoming_tv);
        signatureTv=(TextView)view.findViewById(R.id.profile_signature_tv);
        // The signature width is capped at the screen width minus 100dp in pixels; for example, a
        // 1080px screen at density 3 gives 1080 - 300 = 780px.
        int maxWidth=DisplayUtils.getScreenWidth()-DisplayUtils.dip2px(100.0F);
        signatureTv.setMaxWidth(maxWidth);

        fansLayout=view.findViewById(R.id.profile_fans_layout);
        followsLayout=view.findViewById(R.id.profile_follows_layout);
        // The id row, fans row and follows row always get this listener, but bindData removes the
        // fans or follows listener again when that count is zero.
        view.findViewById(R.id.profile_number_layout).setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followsLayout.setOnClickListener(this);
        // The level rows get listeners only for the owner, and the host level row and its divider
        // are shown or hidden by the stored "new_role_level_show" flag.
        if(isSelf){
            userLevelArrow.setVisibility(View.VISIBLE);
            hostLevelArrow.setVisibility(View.VISIBLE);
            //后台显示控制，主播等级是否可见
            View hostLevelLayout=view.findViewById(R.id.profile_host_level_layout);
            View hostLevelDivider=view.findViewById(R.id.profile_host_level_divider);
            view.findViewById(R.id.profile_user_level_layout).setOnClickListener(this);
            hostLevelLayout.setOnClickListener(this);
            if(PreferenceManager.getBoolean("new_role_level_show")){
                hostLevelLayout.setVisibility(View.VISIBLE);
                hostLevelDivider.setVisibility(View.VISIBLE);
            }else {
                hostLevelLayout.setVisibility(View.GONE);
                hostLevelDivider.setVisibility(View.GONE);
            }
          }else{
            // For other users the level rows get no listener, so onClick never receives their ids.
            userLevelArrow.setVisibility(View.GONE);
            hostLevelArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the looked-up views from author and then starts the request for the send/receive
     * totals, so it must run after initViews.
     */
    private void bindData() {
        if(author==null)
            return;

        nicknameTv.setText(author.nickname);
        String userId=author.getUid();
        String copyTip= StringUtils.getString(R.string.profile_click_copy);
        // The copy tip is appended after the id, and both spans run from userId.length() to the
        // end, so only the tip turns grey and 12dp. For example, id "12345" plus a 4-character tip
        // spans [5, 9).
        SpannableStringBuilder content=new SpannableStringBuilder();
        content.append(userId);
        content.append(copyTip);
        content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setting_text_gray_color)), userId.length(),content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new AbsoluteSizeSpan(12,true), userId.length(),content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numberTv.setText(content);

        String me= StringUtils.getString(R.string.i);
        AuchorBean.GENDER_TYPE type=author.getGenderTyle();
        // The pronoun is "she" for FEMALE and "he" for MALE or any other value (other values show
        // "keep secret" as the sex). The owner's own page then overrides it with "I", and the
        // result fills the fans and follows title formats.
        String subject = me;
        if (type == AuchorBean.GENDER_TYPE.FEMALE) {
            sexTv.setText(StringUtils.getString(R.string.woman));
            subject = StringUtils.getString(R.string.she);
        } else if (type == AuchorBean.GENDER_TYPE.MALE) {
            sexTv.setText(StringUtils.getString(R.string.man));
            subject = StringUtils.getString(R.string.he);
        }else {
            sexTv.setText(StringUtils.getString(R.string.keep_secret));
            subject=StringUtils.getString(R.string.he);
        }
        if(isSelf){
            subject=me;
        }
        fansTitleTv.setText(StringUtils.getString(R.string.profile_fans_with_sex, subject));
        followsTitleTv.setText(StringUtils.getString(R.string.profile_follow, subject));
        if(TextUtils.isEmpty(author.astro)){
            //未填写显示保密
            starSignTv.setText(StringUtils.getString(R.string.keep_secret));
        }else {
            starSignTv.setText(author.astro);
        }

        if(TextUtils.isEmpty(author.location)){
            //未填写显示未知星球
            locationTv.setText(StringUtils.getString(R.string.unknown_planet));
        }else {
            locationTv.setText(author.location);
        }
        if (TextUtils.isEmpty(author.getVerifiedDes())) {
            signatureTv.setText(getString(R.string.desc_default_text));
        } else {
            signatureTv.setText(author.getVerifiedDes());
        }


        // The user level is always set. The host level shows charmlevel for the owner only when
        // getHostLevelState() is 1, and for others only when authorlevel is at least 1; otherwise
        // the closed label is shown instead.
        userLevelView.setLevel(author.level, author.isOfficial());
        if (isSelf) {
            if (UserUtils.getHostLevelState() == 1) {
                hostLevelView.setLevel(author.charmlevel);
            } else {
                hostLevelClosedTv.setVisibility(View.VISIBLE);
            }
        } else {
            if (author.authorlevel < 1) {
                hostLevelClosedTv.setVisibility(View.VISIBLE);
            } else {
                hostLevelView.setLevel(author.charmlevel);
            }
            //他人，不能进入等级介绍页面
            userLevelArrow.setVisibility(View.GONE);
            hostLevelArrow.setVisibility(View.GONE);
        }

        // Counts are cast to long for formatting. A zero count clears the number's compound
        // drawables and padding and removes the click listener, so an empty list cannot be opened.
        followsNumTv.setText(NumberUtils.formatCount((long) author.followings));
        fansNumTv.setText(NumberUtils.formatCount((long) author.followers));
        if (author.followings == 0) {
            followsNumTv.setCompoundDrawablePadding(0);
            followsNumTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            followsLayout.setOnClickListener(null);
            followsLayout.setClickable(false);
        }
        if (author.followers == 0) {
            fansNumTv.setCompoundDrawablePadding(0);
            fansNumTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            fansLayout.setOnClickListener(null);
            fansLayout.setClickable(false);
        }
        // Only onResponse acts. It skips a detached fragment and a response without
        // disRewardTotal, then writes totalsend into the payment text and totalreceive into the
        // incoming text. On failure those texts keep their layout values.
        ModelRequestListener listener = new ModelRequestListener<MiniProfileBean>() {
            @Override
            public void onAsyncResponse(MiniProfileBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String message, MiniProfileBean callbackargs) {
            }

            @Override
            public void onResponse(MiniProfileBean response) {
                if (isDetached()) {
                    return;
                }
                if (response != null) {
                    if (response == null || response.disRewardTotal == null) {
                        return;
                    }
                    if (paymentTv != null) {
                        paymentTv.setText(NumberUtils.formatCount(response.disRewardTotal.totalsend));
                    }
                    if (incomingTv != null) {
                        incomingTv.setText(NumberUtils.formatCount(response.disRewardTotal.totalreceive));
                    }
                }
            }
        };
        // "userid" carries the signed-in user and "uid" the profile owner; the queued request
        // reports back only through the listener above.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", UserUtils.getUserId());
        params.put("uid", author.getUid());
        ModelRequest miniProfileRequest = new ModelRequest(1, HttpConstant.AreaController.userInfoUrl,listener);

        miniProfileRequest.setParams(params);
        HttpClient.addRequest(miniProfileRequest);
    }

    @Override
    public void onClick(View v) {
        // Each id here is reached only from a view that initViews or bindData gave this listener,
        // so the level cases fire only on the owner's page.
        switch (v.getId()) {
            case R.id.profile_user_level_layout:
                openUserLevelPage();
                break;
            case R.id.profile_host_level_layout:
                openHostLevelPage();
                break;
            case R.id.profile_number_layout:
                //复制文案带uid
                UserUtils.copyToClipboard(author.getUid(), StringUtils.getString(R.string.profile_copy_huajiaoid));
                break;
            case R.id.profile_fans_layout:
                openFansList();
                break;
            case R.id.profile_follows_layout:
                openFollowsList();
                break;
            case R.id.edit_my_profile_layout:
                //修改个人信息
                openEditProfile();
                break;
            default:
                break;
        }
    }

    /**
     * 编辑个人信息
     */
    private void openEditProfile(){
        Intent intent=new Intent(getActivity(), ModifyUserActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * 粉丝列表
     */
    private void openFansList() {
        // Passes the profile's uid and gender to the fans list; the click event, tagged with
        // from=profile, is logged only when viewing another user.
        Intent intent = new Intent(getActivity(), FansActivity.class);
        intent.putExtra("uid", author.getUid());
        intent.putExtra("gender", author.gender);
        startActivity(intent);
        if(!isSelf){
            HashMap<String, String> map = new HashMap<>();
            map.put("from", "profile");
            EventAgentWrapper.onEvent(getActivity(), "personal_fans_list_click", map);
        }
    }

    /**
     * 关注列表
     */
    private void openFollowsList() {
        // Same extras as the fans list; the follows-list event is logged without parameters and
        // only for other users.
        Intent intent = new Intent(getActivity(), FocusActivity.class);
        intent.putExtra("uid", author.getUid());
        intent.putExtra("gender", author.gender);
        startActivity(intent);
        if(!isSelf){
            EventAgentWrapper.onEvent(getActivity(), "personal_focus_list_enter");

        }
    }

    /**
     * 进入用户等级页面
     */
    private void openUserLevelPage() {
        // Opens the user grade page in the in-app web view with sharing turned off.
        JumpUtils.H5Inner.open("https://h.host.example/static/html/grade/userGrade.html").setShare(false)
                .start();
    }

    private void openHostLevelPage() {
        // Uses the same host level state as bindData: state 1 opens the host grade web page, and
        // any other state starts LiveTaskActivity instead.
        if (UserUtils.getHostLevelState() == 1) {
            JumpUtils.H5Inner.open("https://h.host.example/static/html/grade/authorGrade.html").setShare(false)
                    .start();
        } else {
            Intent intent = new Intent(getActivity(), LiveTaskActivity.class);
            startActivity(intent);
        }

    }
}
