/*
 * Builds AuchorBean instances for different screens. createFromUser fills a bean from the locally
 * stored user data in UserUtils. The buildAuchorBeanFor methods each make a new bean that carries
 * only the subset of another bean's fields that one screen needs. The copies are shallow: list and
 * object fields such as medal, verifiedinfo and equipments point at the same objects as the source
 * bean.
 */
package com.bralefen.bean;

import android.text.TextUtils;

import com.bralefen.user.UserUtils;

import java.util.ArrayList;

/**
 * 获取AuchorBean公共静态方法类
 */
public class CreateAuthorBeanHelper {
    public static AuchorBean createFromUser(boolean isFromLiveFollowActivityOrFlipUser) {
        AuchorBean bean = new AuchorBean();
        // When no user is logged in, the caller gets an empty bean with every field at its
        // default, not null.
        if (!UserUtils.isLoggedIn()) {
            return bean;
        }
        bean.uid = UserUtils.getUserId();
        bean.display_uid = UserUtils.getDisplayUid();
        bean.avatar = UserUtils.getAvatar();
        bean.avatar_m = UserUtils.getAvatarMedium();
        bean.avatar_l = UserUtils.getAvatarSmall();
        bean.nickname = UserUtils.getNickname();
        bean.signature = UserUtils.getSignature();
        bean.astro = UserUtils.getAstro();
        bean.gender = UserUtils.getGender();
        bean.location = UserUtils.getLocation();
        bean.exp = UserUtils.getExp();
        bean.level = UserUtils.getLevel();
        bean.newbiew = UserUtils.isNewbie();
        bean.verified = UserUtils.isVerified();
        // A new VerifiedBean is created on each call, so callers do not share verification info
        // between beans built here.
        bean.verifiedinfo = new VerifiedBean();
        bean.verifiedinfo.type = UserUtils.getVerifiedType();
        bean.verifiedinfo.realname = UserUtils.getRealNameOrNickname();
        bean.verifiedinfo.credentials = UserUtils.getCredentials();
        bean.verifiedinfo.official = UserUtils.isOfficial();
        bean.equipments = UserUtils.getEquipments();
        bean.hidden_privilege = UserUtils.getHiddenPrivilege();
        bean.seat_box = UserUtils.getSeatBox();
        bean.dynamic_seat_box = UserUtils.getDynamicSeatBox();
        bean.designation_card = UserUtils.getDesignationCard();
        // The local user's bean always has vehicle display switched on, whatever the stored
        // settings are.
        bean.vehicle_enable = true;

        // The noble block is attached only when a noble id is stored. Otherwise bean.noble keeps
        // its default value.
        if (!TextUtils.isEmpty(UserUtils.getNobleId())) {
            NobleBean noble = new NobleBean();
            noble.id = UserUtils.getNobleId();
            noble.mystery_online = UserUtils.isMysteryManEnabled();
            noble.mystery_id = UserUtils.getMysteryId();
            bean.noble = noble;
        }

        // A positive medal value becomes a one-element medal list. For example, 3 gives kind
        // "tuhao" with medal "3". A value of 0 or below leaves bean.medal unset.
        int tuhao = UserUtils.getTuhaoMedal();
        if (tuhao > 0) {
            ArrayList<MedalBean> medal = new ArrayList<>();
            MedalBean medalBean = new MedalBean();
            medalBean.kind = "tuhao";
            medalBean.medal = String.valueOf(tuhao);
            medal.add(medalBean);
            bean.medal = medal;
        }
        return bean;
    }

    /**
     * Keeps only uid and gender, which is all the follow flow reads. Every other field stays at
     * its default.
     */
    public static AuchorBean buildAuchorBeanForFollowActivity(AuchorBean auchorBean){
        AuchorBean authorBean=new AuchorBean();
        authorBean.uid=auchorBean.uid;
        authorBean.gender=auchorBean.gender;
        return  authorBean;
    }

    /**
     * Copies identity, avatar, level and experience, medals, follow state and verification fields.
     * The medal list and verifiedinfo are shared with the source bean, not copied.
     */
    public static AuchorBean buildAuchorBeanForReplayCollection(AuchorBean auchorBean){
        AuchorBean authorBean=new AuchorBean();

        authorBean.uid=auchorBean.uid;
        authorBean.gender=auchorBean.gender;

        authorBean.nickname=auchorBean.nickname;
        authorBean.avatar=auchorBean.avatar;
        authorBean.birthday=auchorBean.birthday;
        authorBean.avatar_l=auchorBean.avatar_l;
        authorBean.level=auchorBean.level;
        authorBean.exp=auchorBean.exp;
        authorBean.medal=auchorBean.medal;

        authorBean.followed=auchorBean.followed;
        authorBean.location=auchorBean.location;
        authorBean.verifiedinfo=auchorBean.verifiedinfo;
        authorBean.signature=auchorBean.signature;
        authorBean.vs_status=auchorBean.vs_status;
        authorBean.verified=auchorBean.verified;
        return authorBean;
    }

    /**
     * Unlike the other builders, this one also carries errmsg across and leaves gender out.
     */
    public static AuchorBean buildAuchorBeanForImChatView(AuchorBean auchorBean){
        AuchorBean authorBean=new AuchorBean();
        authorBean.uid=auchorBean.uid;
        authorBean.nickname=auchorBean.nickname;
        authorBean.avatar=auchorBean.avatar;
        authorBean.level=auchorBean.level;
        authorBean.exp=auchorBean.exp;
        authorBean.followed=auchorBean.followed;
        authorBean.verifiedinfo=auchorBean.verifiedinfo;
        authorBean.errmsg=auchorBean.errmsg;
        authorBean.signature=auchorBean.signature;
        authorBean.vs_status=auchorBean.vs_status;
        authorBean.verified=auchorBean.verified;
        return  authorBean;
    }

    /**
     * Adds the author level and experience, astro, follower and following counts, and equipments
     * on top of the common identity fields.
     */
    public static AuchorBean buildAuchorBeanForUserProfile(AuchorBean auchorBean){
        AuchorBean authorBean=new AuchorBean();
        authorBean.uid=auchorBean.uid;
        authorBean.gender=auchorBean.gender;
        authorBean.nickname=auchorBean.nickname;
        authorBean.avatar=auchorBean.avatar;
        authorBean.avatar_l=auchorBean.avatar_l;
        authorBean.level=auchorBean.level;
        authorBean.authorlevel=auchorBean.authorlevel;
        authorBean.exp=auchorBean.exp;
        authorBean.authorexp=auchorBean.authorexp;
        authorBean.astro=auchorBean.astro;
        authorBean.medal=auchorBean.medal;
        authorBean.followed=auchorBean.followed;
        authorBean.followers=auchorBean.followers;
        authorBean.followings=auchorBean.followings;

        authorBean.location=auchorBean.location;
        authorBean.verifiedinfo=auchorBean.verifiedinfo;
        authorBean.signature=auchorBean.signature;
        authorBean.vs_status=auchorBean.vs_status;
        authorBean.verified=auchorBean.verified;
        authorBean.equipments=auchorBean.equipments;

        return  authorBean;
    }


}
