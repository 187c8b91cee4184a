/*
 * Controls one player slot of the PK bar: avatar, name, score, a horizontal list of supporter
 * avatars and a colour scheme. The owning bar view creates two of these, calls bindPlayer and
 * updateData with entries from the PK info list, and picks the pink or blue scheme. It also drives
 * the slot's slide-in animation. Clicks on the avatar or the whole slot remove the bound user
 * through the manager, and the voters area opens that player's supporter details.
 */
package com.prinono.zego.lianmaipk.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.adapter.LianmaiPkVotersAdapter;

import java.util.List;

/**
 * description: 进度条区域，玩家控制器的
 */
public class LianmaiPkBarPlayerView extends LianmaiPkBaseViewController implements View.OnClickListener {

    public static final String TAG = "LianmaiPkController";
    private static final int DURATION_MS = 400;

    private SimpleDraweeView playerIcon;
    private TextView nameText;
    private TextView scoreText;
    private RecyclerView votersList;
    private LianmaiPkVotersAdapter votersAdapter;
    private ViewGroup playerInfoContainer;
    private ImageView arrowImage;
    private TextView votersTipText;

    /**
     * The player last passed to bindPlayer; click handlers read it and do nothing while it is
     * null.
     */
    private LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo;


    @Override
    public void bindViews() {
        super.bindViews();
        playerInfoContainer = findView(R.id.player_info_container);

        playerIcon = findView(R.id.player_icon);
        playerIcon.setOnClickListener(this);
        nameText = findView(R.id.txt_player_name);
        scoreText = findView(R.id.txt_score);
        votersList = findView(R.id.rv_voters);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        votersList.setLayoutManager(layoutManager);
        votersAdapter = new LianmaiPkVotersAdapter();
        votersList.setAdapter(votersAdapter);

        findView(R.id.voters_bar).setOnClickListener(this);
        arrowImage = findView(R.id.img_arrow);
        votersTipText = findView(R.id.txt_voters_tip);
        findView(R.id.voters_view_event).setOnClickListener(this);
        getRootView().setOnClickListener(this);

        // Shows a score of 0 until the first updateData call arrives.
        showScore(0);

    }

    @Override
    public void onClick(View v) {
        if (v == playerIcon || v == getRootView()) {
            if (pkInfo == null) {
                return;
            }
            // Clicks on the avatar and on the whole slot share this branch.
            getManager().removeUser(pkInfo.getUid());
        } else if (v.getId() == R.id.voters_view_event) {
            if (pkInfo == null) {
                return;
            }
            // With no supporters, a toast is shown instead of opening the supporter details.
            if (Utils.isEmpty(pkInfo.getSupporters())) {
                //没人贡献
                ToastUtils.showToast(getContext(), StringUtils.getString(R.string.link_have_no_contributory));
                return;
            }
            getManager().addPkInfo(pkInfo);
        }
    }


    /**
     * The field is stored before the null check, so binding null disables the click actions. The
     * previous avatar and name stay on screen.
     */
    public void bindPlayer(LinkPkGetPkInfoBean.ContextBean.PkinfoBean playerBean) {
        this.pkInfo = playerBean;
        if (playerBean == null || playerBean.getAuchorBean() == null) {
            return;
        }
        FrescoImageLoader.getInstance()
                .displayImage(playerIcon, playerBean.getAuchorBean().avatar);
        nameText.setText(playerBean.getAuchorBean().getVerifiedName());
    }

    private void showScore(int score) {
        scoreText.setText(StringUtils.getString(R.string.link_pk_player_score, score));

    }

    /**
     * A null bean leaves both the score and the voters unchanged.
     */
    public void updateData(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfoBean) {
        LivingLog.e(TAG, "updateData:pkInfoBean:" + pkInfoBean);
        if (pkInfoBean == null) {
            return;
        }
        showScore(pkInfoBean.getScore());
        LivingLog.e(TAG, "updateData:pkInfoBean支持者:" + pkInfoBean.getSupporters());
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean.SupportersBean> list = pkInfoBean.getSupporters();
        if (Utils.isEmpty(list)) {
            // INVISIBLE keeps the list's space in the layout, so the tip text takes its place
            // without shifting the bar.
            votersList.setVisibility(View.INVISIBLE);
            arrowImage.setVisibility(View.INVISIBLE);
            votersTipText.setVisibility(View.VISIBLE);
        } else {
            votersList.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
            votersTipText.setVisibility(View.INVISIBLE);
            votersAdapter.setItems(list);
        }

    }


    /**
     * 0 selects pink, 1 blue, and any other value falls back to pink.
     */
    void applyColorScheme(int scheme) {
        switch (scheme) {
            case 0:
                applyPinkTheme();
                break;
            case 1:
                applyBlueTheme();
                break;
            default:
                applyPinkTheme();
                break;
        }
    }

    private void applyPinkTheme() {
        playerInfoContainer.setBackgroundResource(R.drawable.pk_kuang_fense);
        playerIcon.setBackgroundResource(R.drawable.link_pkbar_player_icon_bg_pink);
        nameText.setTextColor(DisplayUtils.getColor(R.color.link_pk_player_pink));
        scoreText.setTextColor(DisplayUtils.getColor(R.color.link_pk_player_pink));
    }

    private void applyBlueTheme() {
        playerInfoContainer.setBackgroundResource(R.drawable.pk_kuang_lanse);
        playerIcon.setBackgroundResource(R.drawable.link_pkbar_player_icon_bg_blue);
        nameText.setTextColor(DisplayUtils.getColor(R.color.link_pk_player_blue));
        scoreText.setTextColor(DisplayUtils.getColor(R.color.link_pk_player_blue));
    }


    /**
     * Bar padding plus player width is how far prepareSlideIn in the bar view pushes each slot
     * off-screen.
     */
    int getTotalWidth() {
        return DisplayUtils.getDimensionPixelSize(getContext(), R.dimen.link_pk_bar_padding)
                + DisplayUtils.getDimensionPixelSize(getContext(), R.dimen.link_pk_bar_player_width);
    }

    /**
     * Zero duration makes the offset take effect at once, as the start point for slideIn.
     */
    void setTranslationX(int translationX) {
        playerInfoContainer.animate().translationX(translationX).setDuration(0).start();

    }

    /**
     * Returns the container to its layout position over 400 ms, decelerating, from wherever
     * setTranslationX placed it.
     */
    void slideIn() {
        playerInfoContainer.animate()
                .setInterpolator(new DecelerateInterpolator(2.0f))
                .translationX(0).setDuration(DURATION_MS).start();
    }


    /**
     * Same target as slideIn but with zero duration, so the container jumps straight back.
     */
    public void snapToOrigin() {
        playerInfoContainer.animate()
                .setInterpolator(new DecelerateInterpolator(2.0f))
                .translationX(0).setDuration(0).start();
    }
}
