/*
 * Static helpers for linked PK screens: checks on the PK info bean and its player list, and
 * conversion of PK info or a slave link into the invite-dialog bean. It also fades and shows
 * views, toggles the buff gift manager and a scroll view, and every such helper silently does
 * nothing on a null target.
 */
package com.prinono.zego.lianmaipk.util;

import android.animation.Animator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.bralefen.base.anim.BaseAnimListener;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.bean.LianmaiPkInvitedInfoBean;

import java.util.List;

public class LianmaiPkUtil {

    /**
     * Returns false only when at least two players are listed and the first one's getNo() is not
     * 1. For example, [no=1, no=2] gives true and [no=2, no=1] gives false. A null bean, an empty
     * list or a single player all count as valid.
     */
    public static boolean isPkValid(LinkPkGetPkInfoBean bean) {
        if (bean == null) {
            return true;
        }

        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list = bean.getContext().getPkinfo();
        if (Utils.isEmpty(list)) {
            return true;
        }
        if (Utils.size(list) < 2) {
            return true;
        }
        if (list.get(0).getNo() != 1) {
            return false;
        }
        return true;
    }

    /**
     * Needs at least two entries in the PK info list; a null bean returns false.
     */
    public static boolean hasTwoPlayers(LinkPkGetPkInfoBean bean) {
        return bean != null && Utils.size(bean.getContext().getPkinfo()) >= 2;
    }

    /**
     * A player counts only if it has an anchor bean and a non-empty uid.
     */
    public static boolean isPlayerValid(LinkPkGetPkInfoBean.ContextBean.PkinfoBean playerBean) {
        return playerBean != null && playerBean.getAuchorBean() != null
                && !TextUtils.isEmpty(playerBean.getUid());
    }

    /**
     * The pkinfo-derived fields stay unset when pkinfo or its context is null. time_limit goes
     * through Integer.parseInt, so a non-numeric value throws NumberFormatException.
     */
    public static LianmaiPkInvitedInfoBean toInvitedInfo(LinkPkGetPkInfoBean pkInfoBean) {
        LianmaiPkInvitedInfoBean bean = new LianmaiPkInvitedInfoBean();
        bean.avatarUrl = pkInfoBean.getInviterInfo().avatar;
        bean.nickname = pkInfoBean.getInviterInfo().getVerifiedName();
        if (pkInfoBean.pkinfo != null && pkInfoBean.pkinfo.context != null) {
            // The formatted time limit is stored in the uid field.
            bean.uid = PkCompetitionUtils
                    .formatDuration((long) Integer.parseInt(pkInfoBean.pkinfo.time_limit));
            bean.theme = pkInfoBean.pkinfo.context.getTopic();
            bean.punishment = pkInfoBean.pkinfo.context.punish;
            bean.bonusRate = String.valueOf(pkInfoBean.pkinfo.context.award_percent);
        }
        return bean;
    }

    /**
     * Prefers the link's author and falls back to its guest as the inviter; it returns null when
     * neither is present. The time limit goes into uid here as well.
     */
    public static LianmaiPkInvitedInfoBean toInvitedInfoFromLink(SlaveLink slaveLink) {
        AuchorBean inviterAuchor = slaveLink.getAuthor() != null ? slaveLink.getAuthor() : slaveLink.getGuest();
        if (inviterAuchor == null) {
            return null;
        }
        LianmaiPkInvitedInfoBean bean = new LianmaiPkInvitedInfoBean();
        bean.avatarUrl = inviterAuchor.avatar;
        bean.nickname = inviterAuchor.getVerifiedName();
        bean.uid = slaveLink.getTime_limit();
        bean.theme = slaveLink.getTopic();
        bean.punishment = slaveLink.getPunish();
        bean.bonusRate = slaveLink.getAward_percent();
        bean.inviteType = slaveLink.getPk_type();
        return bean;
    }

    public static void hideView(final View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * When hide is true the view ends INVISIBLE with alpha restored to 1. When false it is left
     * transparent but keeps its visibility.
     */
    public static void fadeOutHide(final View view, final boolean hide) {
        fadeOutView(view, hide, View.INVISIBLE);
    }

    public static void fadeOutToVisibility(final View view, int visibility) {
        fadeOutView(view, true, visibility);
    }

    /**
     * The fade lasts 400 ms. Alpha is reset to 1 only on the hide path, so a hidden view shows
     * fully when it is made visible again.
     */
    public static void fadeOutView(final View view, final boolean hide, final int visibility) {
        if (view == null) {
            return;
        }
        // view.animate() returns the same animator for each view, so this listener detaches itself
        // when the fade ends and does not fire at the end of later animations on the view.
        view.animate().alpha(0).setDuration(400).setListener(new BaseAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (hide) {
                    view.setVisibility(visibility);
                    view.setAlpha(1.0f);
                }
                view.animate().setListener(null);
            }
        }).start();
    }


    /**
     * Fades over 400 ms and, when hide is true, ends at GONE. Unlike fadeOutView, it leaves alpha
     * at 0, so showView or showViewAlpha must restore it before the view reads as visible.
     */
    public static void fadeOutAndHide(final View view, final boolean hide) {
        if (view == null) {
            return;
        }
        BaseAnimListener l = new BaseAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (hide) {
                    view.setVisibility(View.GONE);
                }
                view.animate().setListener(null);
            }
        };
        view.animate().alpha(0).setDuration(400).setListener(l).start();
    }

    public static void showView(View view) {
        showViewAlpha(view, true);
    }

    /**
     * Alpha is always reset to 1. Visibility becomes VISIBLE only when alphaFade is true, so
     * passing false just undoes a fade on a view whose visibility is already set.
     */
    public static void showViewAlpha(final View view,boolean alphaFade) {
        if (view == null) {
            return;
        }
        if (alphaFade) {
            view.setVisibility(View.VISIBLE);
        }
        view.setAlpha(1.0f);
    }


    /**
     * The flag is the view's current state: the view is made VISIBLE only when the caller says it
     * is not yet visible.
     */
    public static void showIfHidden(View view, boolean visible) {
        if (view == null) {
            return;
        }
        if (!visible) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips turning buff gifts back on when exception is true.
     */
    public static void enableBuffGiftsUnless(final BuffGiftManager buffGiftManager, boolean exception) {
        if (buffGiftManager == null) {
            return;
        }
        if (!exception) {
            buffGiftManager.updateVisibility(true);
        }

    }

    public static void disableBuffGifts(final BuffGiftManager buffGiftManager) {
        if (buffGiftManager == null) {
            return;
        }
        buffGiftManager.updateVisibility(false);
    }

    public static void enableBuffGifts(final BuffGiftManager buffGiftManager) {
        if (buffGiftManager == null) {
            return;
        }
        buffGiftManager.updateVisibility(true);
    }

    /**
     * The view is left untouched when exception is true.
     */
    public static void showScrollView(final ScrollView scrollView, boolean exception) {
        if (scrollView == null) {
            return;
        }
        if (!exception) {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    public static void hideScrollView(final ScrollView scrollView) {
        if (scrollView == null) {
            return;
        }
        // INVISIBLE rather than GONE, so the scroll view keeps its space in the layout.
        scrollView.setVisibility(View.INVISIBLE);
    }
}
