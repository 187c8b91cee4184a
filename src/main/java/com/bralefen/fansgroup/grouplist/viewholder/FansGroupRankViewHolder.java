/*
 * Binds one club row of a ranking list: rank medal or number, club logo, name, level, stage badge,
 * a score line and a follow button. Each of the three public bind methods formats the score with
 * its own string resource, then calls setRankIcon and bindClub. A follow tap updates the item and
 * the button before the request is sent. On an error reply the item flag is reset, and the button
 * only if its tag still holds that item. Tapping the row opens the fans group page of the club's
 * anchor.
 */
package com.bralefen.fansgroup.grouplist.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FollowHelper;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.beanv2.ClubInfo;
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity;
import com.bralefen.fansgroup.rank.RankClubItemBean;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;

public class FansGroupRankViewHolder extends FeedViewHolder {

    private ImageView rankImage;
    private TextView rankText;
    private RoundedImageView headerImage;
    private ImageView headerBottomImage;
    private TextViewWithFont nameText;
    private TextView levelText;
    private TextView valueText;
    private TextView focusText;

    /**
     * Read once in the constructor, so the own-row check in bindClub compares against the user id
     * as it was when this holder was built.
     */
    private String currentUid;

    public static FansGroupRankViewHolder create(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.fans_group_rank_item, null);
        return new FansGroupRankViewHolder(root);
    }

    public FansGroupRankViewHolder(View itemView) {
        super(itemView);
        // The height is fixed at 62dp because the row is inflated without a parent, so its XML
        // root params are not applied.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(62.0f)));
        rankImage = (ImageView) itemView.findViewById(R.id.image_rank);
        rankText = (TextView) itemView.findViewById(R.id.text_rank);
        headerImage = (RoundedImageView) itemView.findViewById(R.id.img_header);
        headerBottomImage = (ImageView) itemView.findViewById(R.id.img_header_bottom);
        nameText = (TextViewWithFont) itemView.findViewById(R.id.tv_name);
        levelText = (TextView) itemView.findViewById(R.id.tv_level);
        valueText = (TextView) itemView.findViewById(R.id.tv_value);
        focusText = (TextView) itemView.findViewById(R.id.tv_focus);
        currentUid = UserUtils.getUserId();
    }

    /**
     * A null item returns at once and leaves whatever the recycled row showed before; for example
     * a score of 1500 is passed as the string "1500" into the score resource.
     */
    public void bindScore(RankClubItemBean item, int rank) {
        if (item == null) {
            return;
        }
        setRankIcon(rank);
        valueText.setText(StringUtilsLite.getString(R.string.fansgroup_rank_score, String.valueOf(item.score)));
        bindClub(item, rank);
    }

    public void bindRenqi(RankClubItemBean item, int rank) {
        if (item == null) {
            return;
        }
        setRankIcon(rank);
        valueText.setText(StringUtilsLite.getString(R.string.fans_group_renqi_score, String.valueOf(item.score)));
        bindClub(item, rank);
    }

    public void bindJinku(RankClubItemBean item, int rank) {
        if (item == null) {
            return;
        }
        setRankIcon(rank);
        valueText.setText(StringUtilsLite.getString(R.string.fans_group_jinku_score, String.valueOf(item.score)));
        bindClub(item, rank);
    }

    /**
     * Ranks 1 to 3 show a medal image and hide the text; any other value, including 0 or a
     * negative one, hides the image and shows the text from rankToText.
     */
    private void setRankIcon(int rank) {
        if (rank == 1) {
            rankImage.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankImage.setImageResource(R.drawable.fans_medals13x);
        } else if (rank == 2) {
            rankImage.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankImage.setImageResource(R.drawable.fans_medals23x);
        } else if (rank == 3) {
            rankImage.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankImage.setImageResource(R.drawable.fans_medals33x);
        } else {
            rankImage.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(rankToText(rank));
        }
    }

    /**
     * For example 0 or -1 gives the not-on-list string, 1000 gives "999+", and 42 gives "42"; 999
     * itself is still shown as "999".
     */
    public static String rankToText(int rank) {
        if (rank < 1) {
            return StringUtilsLite.getString(R.string.not_on_list);
        } else if (rank > 999) {
            return "999+";
        } else {
            return String.valueOf(rank);
        }
    }

    /**
     * When item.club is null, the logo, name, level and stage badge keep the values from the last
     * bind of this recycled holder.
     */
    private void bindClub(final RankClubItemBean item, int rank) {
        if (item.club != null) {
            FrescoImageLoader.getInstance().loadImage(headerImage, item.club.club_logo);
            nameText.setText(item.club.club_name);
            levelText.setText(StringUtilsLite.getString(R.string.fans_group_level_text, String.valueOf(item.club.level)));
            // The badge comes from the stage config that ClubInfo picks for the club level.
            headerBottomImage.setImageResource(ClubInfo.getStageConfig(item.club.level).stageIcon);
        }

        if (item.isFollowed) {
            focusText.setEnabled(false);
            focusText.setText(StringUtilsLite.getString(R.string.dialog_already_focus));
        } else {
            focusText.setEnabled(true);
            focusText.setText(StringUtilsLite.getString(R.string.dialog_focus));
        }

        // the follow button is hidden on the current user's own entry
        if (TextUtils.equals(currentUid, item.uid)) {
            focusText.setVisibility(View.INVISIBLE);
        } else {
            focusText.setVisibility(View.VISIBLE);
        }

        // The tag records which item this button now belongs to, so the follow callback can tell
        // by identity whether the row was rebound meanwhile.
        focusText.setTag(item);
        focusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without club data there is no anchor uid to follow, so the tap does nothing.
                if (item.club == null) {
                    return;
                }
                // The button is disabled before the request, so a second tap cannot send another
                // follow while this one is pending.
                item.isFollowed = true;
                focusText.setEnabled(false);
                focusText.setText(StringUtilsLite.getString(R.string.dialog_already_focus));
                FollowHelper.follow(new FollowHelper.OnFollowCompleted() {
                    @Override
                    public void onFollowCompleted(UserBean userBean) {
                        // A null result or a destroyed activity skips everything, including the
                        // reset, so item.isFollowed stays true in those cases.
                        if (userBean != null && !Utils.isActivityDestroyed(itemView.getContext())) {
                            if (userBean.errno != 0) {
                                // The item flag is reset even when the row now shows another item,
                                // so a later bind of this item shows the follow button again.
                                item.isFollowed = false;
                                if (focusText.getTag() == item) {
                                    focusText.setEnabled(true);
                                    focusText.setText(StringUtilsLite.getString(R.string.dialog_focus));
                                }
                            } else {
                                ToastUtils.showToast(AppEnvLite.getContext(), R.string.follow_success);
                            }
                        }
                    }
                }, item.club.anchor_uid);
            }
        });

        // The listener is set on every bind, so each new bind replaces the previous item's
        // listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null && item.club != null) {
                    PersonalFansGroupActivity.start(item.club.anchor_uid, itemView.getContext());
                }
            }
        });
    }
}
