/*
 * Shows the PK header of the gift panel in one of two states: two author avatars to choose whom a
 * gift supports, or one chosen author with a line naming the target and the vote score.
 * setPkAuthor binds the first two valid list entries and picks which layout shows. Clicking an
 * avatar or a name moves the selection between the first two entries, writes bean.selected,
 * records currentPkinfo and notifies OnPKTopListener. setGiftModel and setRepeatBean rebuild the
 * title from the model, the repeat bean and the current author.
 */
package com.bralefen.detail.gift.views.top;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.List;

public class GiftPkTopView extends RelativeLayout implements View.OnClickListener {

    private LinearLayout unselectLayout;
    private GiftPkImageView pkOneIcon;
    private GiftPkImageView pkTwoIcon;
    private TextView pkOneName;
    private TextView pkTwoName;
    private LinearLayout selectLayout;
    private GiftPkImageView selectIcon;
    private TextView selectText;
    private Button followButton;

    /**
     * Passed to Utils.buildColoredText with the three-slot "%s %s %s" templates in updateTitle;
     * only the middle entry, used with the author name, differs.
     */
    private int[] textColors = {R.color.alpha80_white, R.color.link_name_color, R.color.alpha80_white};
    private int[] defaultColors = {R.color.alpha80_white};

    /**
     * When true, the pair names are hidden and the title shows only the vote text or nothing.
     */
    private boolean landscape;

    private OnPKTopListener listener;

    private GiftModel giftModel;
    private GiftCustomRepeatBean repeatBean;
    /**
     * The author the gift goes to. It is changed only by setCurrentAuthor and cleared by clear().
     */
    private LinkPkGetPkInfoBean.ContextBean.PkinfoBean currentPkinfo;
    private List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkAuthors;

    public GiftPkTopView(Context context) {
        super(context);
        init(context);
    }

    public GiftPkTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftPkTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        if (landscape) {
            pkOneName.setVisibility(View.GONE);
            pkTwoName.setVisibility(View.GONE);
        } else {
            pkOneName.setVisibility(View.VISIBLE);
            pkTwoName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always switches to the selected layout, even for a null model (see clearGiftModel), and then
     * rebuilds the title.
     */
    public void setGiftModel(GiftModel model) {
        this.giftModel = model;
        unselectLayout.setVisibility(INVISIBLE);
        selectLayout.setVisibility(VISIBLE);
        updateTitle(model, repeatBean);
    }

    /**
     * Does nothing without a current author. With no model, portrait shows "send to" plus the name
     * cut by getVerifiedNameSubString(10), and landscape shows empty text. With a model, it adds
     * the vote score.
     */
    private void updateTitle(GiftModel model, GiftCustomRepeatBean repeatBean) {
        if (model == null) {
            if (currentPkinfo != null && currentPkinfo.getAuchorBean() != null) {
                if (landscape) {
                    this.selectText.setText("");
                } else {
                    String text = "%s %s %s";
                    SpannableStringBuilder sb = Utils.buildColoredText(false, text, textColors,
                            new String[]{StringUtils.getString(R.string.gift_send_to),
                                    currentPkinfo.getAuchorBean().getVerifiedNameSubString(10)});
                    selectText.setText(sb);

                }
            }
        } else {
            if (currentPkinfo != null && currentPkinfo.getAuchorBean() != null) {
                long score = model.getPriceScore();
                // For example, price 10 and a repeat bean with number 5 and amount 50 gives 50; a
                // number of 1 keeps the price score.
                if (repeatBean != null && repeatBean.number > 1) {
                    score = repeatBean.amount;
                }
                // Checked last, so a penalty-exempt gift shows 0 even after a repeat override.
                if(model.isUnPenaltyGift()){
                    score = 0;
                }
                if (landscape) {
                    // The landscape text has no spans, so the color is set on the whole view.
                    selectText.setTextColor(getResources().getColor(R.color.alpha80_white));
                    selectText.setText(StringUtils.getString(R.string.gift_vote_for, score));
                } else {
                    String text = "%s %s %s";
                    SpannableStringBuilder sb = Utils.buildColoredText(false, text, textColors,
                            new String[]{StringUtils.getString(R.string.gift_send_to),
                                    currentPkinfo.getAuchorBean().getVerifiedNameSubString(10),
                                    StringUtils.getString(R.string.gift_vote_for, score)});
                    selectText.setText(sb);
                }
            }
        }
    }

    /**
     * Leaves the selected layout visible, with a title that names the author but has no score.
     */
    public void clearGiftModel() {
        giftModel = null;
        setGiftModel(giftModel);
    }

    /**
     * Both pair icons start without a badge, while selectIcon always draws one. Icons, names and
     * the follow button share this view's click handler.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gift_pk_top_view, this);
        unselectLayout = (LinearLayout) findViewById(R.id.gift_port_pk_unselect_layout);
        pkOneIcon = (GiftPkImageView) findViewById(R.id.pk_one_icon);
        pkOneIcon.setSelected(false);
        pkOneIcon.setOnClickListener(this);
        pkTwoIcon = (GiftPkImageView) findViewById(R.id.pk_two_icon);
        pkTwoIcon.setSelected(false);
        pkTwoIcon.setOnClickListener(this);
        pkOneName = (TextView) findViewById(R.id.pk_one_name);
        pkOneName.setOnClickListener(this);
        pkTwoName = (TextView) findViewById(R.id.pk_two_name);
        pkTwoName.setOnClickListener(this);
        selectLayout = (LinearLayout) findViewById(R.id.gift_port_pk_select_layout);
        selectIcon = (GiftPkImageView) findViewById(R.id.pk_select_icon);
        selectIcon.setSelected(true);
        selectText = (TextView) findViewById(R.id.pk_select_text);
        followButton = (Button) findViewById(R.id.pk_follow);
        followButton.setOnClickListener(this);
    }

    /**
     * The bean and its author must be non-null; setPkAuthor checks both before calling.
     */
    private void bindAuthor(GiftPkImageView oneIcon, TextView oneName, LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean, boolean Selected) {
        FrescoImageLoader.getInstance().loadImage(oneIcon, bean.getAuchorBean().avatar);
        oneName.setText(bean.getAuchorBean().getVerifiedName());
        applySelection(oneIcon, oneName, bean, Selected);
    }

    /**
     * Writes the state onto the bean as well as the view, so a later setPkAuthor with the same
     * list keeps the choice. A selected icon gets a pink border and an unselected one a white
     * border.
     */
    private void applySelection(GiftPkImageView oneIcon, TextView oneName, LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean, boolean Selected) {
        oneIcon.setSelected(Selected);
        bean.selected = Selected;
        if (Selected) {
            oneIcon.getHierarchy().setRoundingParams(buildBorderParams(oneIcon, R.color.text_pink_bingbing));
            // Because of short-circuiting, currentPkinfo only changes when a listener is set. The
            // listener is told only when the uid actually changes, after the select icon and title
            // are refreshed.
            if (listener != null && setCurrentAuthor(bean)) {
                updateSelectIcon(currentPkinfo);
                listener.onAuthorSelected(currentPkinfo);
            }
            // Runs on every selection, even when the author did not change.
            updateFollowButton(bean);
        } else {
            oneIcon.getHierarchy().setRoundingParams(buildBorderParams(oneIcon, R.color.white));
        }

    }

    /**
     * Calls setGiftModel, which also switches to the selected layout and rebuilds the title for
     * the new author.
     */
    private void updateSelectIcon(LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean) {
        if (bean != null && bean.getAuchorBean() != null) {
            FrescoImageLoader.getInstance().loadImage(selectIcon, bean.getAuchorBean().avatar);
        }
        setGiftModel(giftModel);
    }

    /**
     * The button shows only for an author not yet followed; a null bean leaves it as it is.
     */
    private void updateFollowButton(LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean) {
        if (bean != null) {
            if (!bean.followed) {
                followButton.setVisibility(VISIBLE);
            } else {
                followButton.setVisibility(GONE);
            }
        }
    }


    /**
     * Returns true only for the first author or one with a different uid. Reselecting the same uid
     * returns false, so the listener isn't told again. TextUtils.equals treats two null uids as
     * equal.
     */
    private boolean setCurrentAuthor(LinkPkGetPkInfoBean.ContextBean.PkinfoBean authorBean) {
        if (authorBean != null) {
            if (currentPkinfo == null) {
                this.currentPkinfo = authorBean;
                return true;
            } else if (currentPkinfo != null && !TextUtils.equals(authorBean.getUid(), this.currentPkinfo.getUid())) {
                this.currentPkinfo = authorBean;
                return true;
            }
        }
        return false;
    }

    /**
     * Changes only the border color on the view's existing RoundingParams, so other rounding
     * settings are kept; a fresh instance is returned only for a null view.
     */
    private RoundingParams buildBorderParams(SimpleDraweeView draweeView, int color) {
        if (draweeView != null) {
            RoundingParams border = draweeView.getHierarchy().getRoundingParams();
            border.setBorderColor(getResources().getColor(color));
            return border;
        } else {
            return new RoundingParams();
        }
    }

    @Override
    public void onClick(View view) {
        // The tip dialog comes first. Switching needs at least two authors, and picking one
        // explicitly deselects the other. A follow click passes the current author's uid and
        // liveid.
        switch (view.getId()) {
            case R.id.pk_one_icon:
            case R.id.pk_one_name:
                showChangeAuthorTips();
                if (pkAuthors != null && pkAuthors.size() > 1) {
                    applySelection(pkOneIcon, pkOneName, pkAuthors.get(0), true);
                    applySelection(pkTwoIcon, pkTwoName, pkAuthors.get(1), false);
                }
                break;

            case R.id.pk_two_icon:
            case R.id.pk_two_name:
                showChangeAuthorTips();
                if (pkAuthors != null && pkAuthors.size() > 1) {
                    applySelection(pkOneIcon, pkOneName, pkAuthors.get(0), false);
                    applySelection(pkTwoIcon, pkTwoName, pkAuthors.get(1), true);
                }
                break;

            case R.id.pk_follow:
                if (listener != null && currentPkinfo != null) {
                    listener.onFollowClick(currentPkinfo.getUid(), currentPkinfo.getLiveid());
                }
                break;
        }
    }

    public void setOnPKTopListener(OnPKTopListener listener) {
        this.listener = listener;
    }

    /**
     * onAuthorSelected fires only when the current author changes; onFollowClick fires from the
     * follow button when a current author exists.
     */
    public interface OnPKTopListener {
        public void onAuthorSelected(LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean);

        public void onFollowClick(String uid, String liveid);
    }

    /**
     * Rebuilds only the title; the layout state is not changed.
     */
    public void setRepeatBean(GiftCustomRepeatBean repeatBean) {
        this.repeatBean = repeatBean;
        updateTitle(giftModel, repeatBean);
    }

    /**
     * A null list is ignored and the previous one kept. Entries without an author or uid are
     * skipped, and only indices 0 and 1 are bound. A bean already marked selected goes through
     * applySelection and may notify the listener.
     */
    public void setPkAuthor(List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkAuthors) {
        if (pkAuthors == null) {
            return;
        }
        this.pkAuthors = pkAuthors;
        boolean hasSelect = false;
        for (int i = 0; i < this.pkAuthors.size(); i++) {
            LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean = this.pkAuthors.get(i);
            if (bean != null && bean.getAuchorBean() != null && !TextUtils.isEmpty(bean.getAuchorBean().getUid())) {
                // This also counts a valid selected entry past index 1, even though no view is
                // bound for it.
                if (bean.selected) {
                    hasSelect = true;
                }
                switch (i) {
                    case 0:
                        bindAuthor(pkOneIcon, pkOneName, bean, bean.selected);
                        break;

                    case 1:
                        bindAuthor(pkTwoIcon, pkTwoName, bean, bean.selected);
                        break;

                }
            }
        }
        if (hasSelect) {
            unselectLayout.setVisibility(INVISIBLE);
            selectLayout.setVisibility(VISIBLE);
        } else {
            unselectLayout.setVisibility(VISIBLE);
            selectLayout.setVisibility(INVISIBLE);
        }
    }

    // Shows the support-switch hint only once
    private void showChangeAuthorTips(){
        // The flag is written right after show(), so every later click skips the dialog, whether
        // or not it was read.
        boolean show = PreferenceCacheManager.getBoolean("change_author_tips", false);
        if(!show){
            CustomDialogConfirm dialogConfirm = new CustomDialogConfirm(getContext());
            dialogConfirm.setContentText(StringUtils.getString(R.string.gift_select_support_content));
            dialogConfirm.setTitle(StringUtils.getString(R.string.gift_select_support_title));
            dialogConfirm.show();
            PreferenceCacheManager.setBoolean("change_author_tips", true);
        }
    }

    /**
     * The views and pkAuthors are left as they are. Because currentPkinfo is null, the next
     * selection counts as a change and notifies the listener.
     */
    public void clear() {
        this.currentPkinfo = null;
        this.giftModel = null;
    }
}
