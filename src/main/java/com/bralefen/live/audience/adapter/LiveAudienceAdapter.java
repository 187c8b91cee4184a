/*
 * Feeds a RecyclerView with rows from one of two audience lists plus an optional footer row. The
 * listType string picks the list: "default" selects audienceList and "noble_online" selects
 * nobleList. listType is set by updateAudiences or setListType. getItemCount, getItemViewType,
 * getItemAt and the footer all read listType and the lists, so every change to them needs a notify
 * call, which updateAudiences, setListType and appendAudiences make themselves. Audience rows
 * report clicks through OnAudienceClickListener, and the footer shows a tip built from a list size
 * or onlineTopLimit.
 */
package com.bralefen.live.audience.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.view.FansGroupLevelLabel;
import com.bralefen.live.audience.view.AudienceView;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.TitleCardView;
import com.bralefen.views.UserLevelView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiveAudienceAdapter extends RecyclerView.Adapter {

    public static final String TAG = "LiveAudienceAdapter";
    private static final int VIEW_TYPE_AUDIENCE = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    /**
     * updateAudiences swaps these lists out by reference, while appendAudiences grows nobleList in
     * place.
     */
    private List<AuchorBean> nobleList = new ArrayList<>();
    private List<AuchorBean> audienceList = new ArrayList<>();

    /**
     * nobleHidden is written by appendAudiences and read by the footer to hide its tip outside
     * default mode.
     */
    public boolean nobleHidden = false;
    public boolean footerHidden = false;
    /**
     * In default mode, this is the row count at which a footer row is added, and it is the number
     * shown in that footer's tip; setOnlineTopLimit changes it without notifying.
     */
    private int onlineTopLimit = 40;
    private int defaultLimit = 200;

    private String listType;
    private OnAudienceClickListener clickListener;

    public LiveAudienceAdapter() {
    }

    @Override
    @SuppressLint("InflateParams")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LivingLog.e(TAG, "onCreateViewHolder:viewType:" + viewType);
        switch (viewType) {
            case VIEW_TYPE_AUDIENCE: {
                // Audience holders are marked non-recyclable, so RecyclerView does not reuse them
                // for other positions.
                AudienceViewHolder holder = new AudienceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_sidebar_audience_item, parent, false));
                holder.setIsRecyclable(false);
                return holder;
            }
            case VIEW_TYPE_FOOTER: {
                // The view is inflated with a null parent, so the root layout params from the
                // footer layout file are not applied.
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_audience_footertip, null));
            }
        }
        // getItemViewType only produces the two types above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        LivingLog.e(TAG, "onBindViewHolder:viewType:" + viewType);
        switch (viewType) {
            case VIEW_TYPE_AUDIENCE:
                // getItemAt returns null when the active list is empty or the position is outside
                // it, and such a row is left unbound.
                AuchorBean item = getItemAt(position);
                LivingLog.e(TAG, "onBindViewHolder:item:" + item);
                if (item == null) {
                    return;
                }
                AudienceViewHolder audienceViewHolder = (AudienceViewHolder) holder;
                audienceViewHolder.bindAudience(item);
                break;
            case VIEW_TYPE_FOOTER:
                FooterViewHolder viewHolder = (FooterViewHolder) holder;
                viewHolder.updateTip();
                break;
        }
    }

    /**
     * The passed list itself is stored, not a copy. It becomes audienceList when listType is
     * "default" and nobleList for any other value, including null, and then all rows are redrawn.
     */
    public void updateAudiences(List<AuchorBean> audiences, boolean isZadaArmy, String listType) {
        this.listType = listType;
        if ("default".equals(this.listType)) {
            this.audienceList = audiences;
        } else {
            this.nobleList = audiences;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int realItemCount = getAudienceCount();
        LivingLog.e(TAG, "getItemCount:realItemCount:" + realItemCount);
        // A footer row is appended once the count reaches onlineTopLimit, or always in
        // "noble_online" mode. For example, with a limit of 40, a default list of 40 gives 41 rows
        // with the footer at position 40, while 39 gives 39 rows and no footer.
        if (realItemCount >= onlineTopLimit || "noble_online".equals(listType)) {
            return realItemCount + 1;
        }
        return realItemCount;
    }

    public int getAudienceCount() {
        // audienceList is counted only for "default"; every other listType value, including null,
        // counts nobleList.
        return Utils.size("default".equals(listType) ? audienceList : nobleList);
    }

    public void setListType(String listType) {
        this.listType = listType;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the end of the active list is typed as the footer, which covers
        // the extra row added by getItemCount; a null list makes every row a footer.
        if ("noble_online".equals(listType)) {
            if (nobleList == null) return VIEW_TYPE_FOOTER;
            if (position < nobleList.size()) {
                return VIEW_TYPE_AUDIENCE;
            } else {
                return VIEW_TYPE_FOOTER;
            }
        } else {
            if (audienceList == null) return VIEW_TYPE_FOOTER;
            if (position < audienceList.size()) {
                return VIEW_TYPE_AUDIENCE;
            } else {
                return VIEW_TYPE_FOOTER;
            }
        }
    }

    /**
     * This is a bounds-checked lookup in the list chosen by listType, returning null instead of
     * throwing for an empty list or an out-of-range position.
     */
    private AuchorBean getItemAt(int position) {
        if ("noble_online".equals(listType)) {
            if (Utils.isEmpty(nobleList)) {
                return null;
            }
            if (position >= 0 && position < nobleList.size()) {
                return nobleList.get(position);
            }
            return null;
        } else {
            if (Utils.isEmpty(audienceList)) {
                return null;
            }
            if (position >= 0 && position < audienceList.size()) {
                return audienceList.get(position);
            }
            return null;
        }
    }

    public void setFooterHidden(boolean hidden) {
        this.footerHidden = hidden;
    }

    /**
     * Items already in nobleList (found with contains, so by AuchorBean's equals) are removed from
     * the passed list through its iterator, which edits the caller's list. The rest are appended
     * to nobleList and the rows redrawn. A null audiences changes nothing.
     */
    public void appendAudiences(List<AuchorBean> audiences, int notiAssId) {
        if (audiences == null) {
            return;
        }
        // This is set before the nobleList null check, so notiAssId is recorded even when nothing
        // is appended.
        nobleHidden = notiAssId == 1;
        if (nobleList == null) {
            return;
        }
        Iterator<AuchorBean> it = audiences.iterator();
        while (it.hasNext()) {
            AuchorBean recent = it.next();
            if (nobleList.contains(recent)) {
                it.remove();
            }
        }
        nobleList.addAll(audiences);
        notifyDataSetChanged();
    }

    public void setOnlineTopLimit(int limit) {
        this.onlineTopLimit = limit;
    }

    /**
     * Holds the views of one audience row and the AuchorBean last bound to it; taps on the whole
     * row and on the border icon both go to onClick.
     */
    class AudienceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AudienceView audienceView;
        private GoldBorderRoundedView borderIcon;
        private TextViewWithFont nameView;
        private UserLevelView levelView;
        private FansGroupLevelLabel fansLabel;
        private TitleCardView titleCard;
        private RoundedImageView majiaIcon;

        private AuchorBean audience;

        AudienceViewHolder(View itemView) {
            super(itemView);
            audienceView = (AudienceView) itemView.findViewById(R.id.layout_name);
            borderIcon = (GoldBorderRoundedView) itemView.findViewById(R.id.img_icon);
            levelView = (UserLevelView) itemView.findViewById(R.id.user_level_view);
            nameView = (TextViewWithFont) itemView.findViewById(R.id.txt_username);
            fansLabel = (FansGroupLevelLabel) itemView.findViewById(R.id.fans_group_level_label);
            titleCard = (TitleCardView) itemView.findViewById(R.id.audience_title_card);
            majiaIcon = (RoundedImageView) itemView.findViewById(R.id.majia_icon);
            itemView.setOnClickListener(this);
            borderIcon.setOnClickListener(this);
        }

        /**
         * The level view, fans label and title card are always hidden, and the matching
         * AudienceView flags are cleared so its width estimate leaves them out. The majia icon is
         * loaded and shown only when role_icon is non-empty.
         */
        public void bindAudience(AuchorBean audience) {
            if (audience == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            this.audience = audience;
            borderIcon.loadData(audience, null, 0, 0);
            levelView.setVisibility(View.GONE);
            String name = audience.getVerifiedName();
            nameView.setText(name);

            fansLabel.setVisibility(View.GONE);
            audienceView.setFansGroupLevel(false);

            titleCard.setVisibility(View.GONE);
            audienceView.setTitleCard(false);

            if (audience != null && !TextUtils.isEmpty(audience.role_icon)) {
                majiaIcon.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(majiaIcon, audience.role_icon);
                audienceView.setMajiaIcon(true);
            } else {
                majiaIcon.setVisibility(View.GONE);
                audienceView.setMajiaIcon(false);
            }
        }

        /**
         * The adapter's clickListener is read at click time, so a listener set after binding still
         * gets clicks. Nothing fires before a bean is bound.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null && audience != null) {
                clickListener.onAudienceClick(audience);
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView tipText;

        FooterViewHolder(View itemView) {
            super(itemView);
            tipText = (TextView) itemView.findViewById(R.id.txt_tip);
        }

        /**
         * Returns early, leaving visibility unchanged, when the list checked for the mode is null.
         * In default mode the tip shows only once audienceList reaches onlineTopLimit (e.g. 40 of
         * 40) and is hidden below that. Otherwise the text carries nobleList's size and is visible
         * unless nobleHidden is set or nobleList is empty.
         */
        public void updateTip() {
            if ("noble_online".equals(listType)) {
                if (nobleList == null) {
                    return;
                }
            } else {
                if (audienceList == null) {
                    return;
                }
            }
            itemView.setVisibility(View.VISIBLE);
            if (listType.equals("default")) {
                if (audienceList.size() >= onlineTopLimit) {
                    tipText.setText(StringUtils.getString(R.string.live_only_show_online_top_users, onlineTopLimit));
                } else {
                    tipText.setText("");
                    itemView.setVisibility(View.GONE);
                }
            } else {
                if (!nobleHidden) {
                    itemView.setVisibility(View.VISIBLE);
                    tipText.setText(StringUtils.getString(R.string.live_show_online_top_noble_users, nobleList.size()));
                } else {
                    itemView.setVisibility(View.GONE);
                    tipText.setText(StringUtils.getString(R.string.live_show_online_top_noble_users, nobleList.size()));
                }
                if (nobleList.isEmpty()) {
                    itemView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setOnAudienceClickListener(OnAudienceClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnAudienceClickListener {
        void onAudienceClick(AuchorBean audience);
    }

}
