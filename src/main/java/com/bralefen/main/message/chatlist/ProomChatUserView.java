/*
 * Shows a horizontal strip of user avatars and tracks one selected user. setData hands a list of
 * AuchorBean and the current selection to the adapter, which wraps each bean in a ProomChatUser
 * and sets its selected flag when its uid matches. A click moves that flag from the previous
 * selectedUser to the clicked item, redraws the list and passes the bean to the registered
 * listener. The view holder draws selected avatars enlarged with a foreground overlay shown.
 */
package com.bralefen.main.message.chatlist;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.recyclerview.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ProomChatUserView extends RecyclerView {

    private ProomChatUserAdapter adapter;

    public ProomChatUserView(Context context) {
        this(context, null);
    }

    public ProomChatUserView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProomChatUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The one- and two-argument constructors chain here, so initView runs once per instance
        // whichever constructor inflation uses.
        initView(context);
    }

    private void initView(Context context) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        // 4dp after each item, as SpaceItemDecoration gives a horizontal list; GridItemDecoration
        // is the support-library decoration this list can take.
        final GridItemDecoration decoration = new GridItemDecoration(0, DisplayUtils.dpToPx(4f), 0, 0);
        addItemDecoration(decoration);

        adapter = new ProomChatUserAdapter(context);
        setAdapter(adapter);
    }

    public void setSelectListener(ProomChatUserSelectListener listener) {
        if (adapter != null) {
            adapter.setSelectListener(listener);
        }
    }

    /**
     * A null or empty list is ignored by the adapter, so the previous avatars and selection stay
     * on screen.
     */
    public void setData(List<AuchorBean> users, AuchorBean selectedUser) {
        if (adapter != null) {
            adapter.updateUsers(users, selectedUser);
        }
    }

    public interface ProomChatUserSelectListener {
        void onUserSelected(AuchorBean selectedUser);
    }

    static class ProomChatUserAdapter extends RecyclerView.Adapter<ProomChatUserViewHolder> {
        private LayoutInflater inflater;
        private List<ProomChatUser> users = new ArrayList<>();
        private ProomChatUserSelectListener listener;
        private ProomChatUser selectedUser;
        private int avatarSize = DisplayUtils.dpToPx(36f);

        public ProomChatUserAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Uids are compared with TextUtils.equals, so a null uid matches a null uid. For uids "a",
         * "b", "c" with a selected uid of "b", only the second item is flagged and becomes
         * selectedUser; with no selected user, every item is unflagged.
         */
        public void updateUsers(List<AuchorBean> users, AuchorBean selectedUser) {
            if (users == null || users.size() == 0) {
                return;
            }

            this.users.clear();
            // This is cleared before the loop, so if the selected uid is absent from the new list,
            // nothing ends up selected.
            this.selectedUser = null;
            boolean hasSelected = selectedUser != null;
            for (AuchorBean auchor: users) {
                if (hasSelected) {
                    ProomChatUser user = new ProomChatUser(auchor);
                    if (TextUtils.equals(auchor.getUid(), selectedUser.getUid())) {
                        user.selected = true;
                        // If several beans share the selected uid, all of them are flagged, and
                        // the last one becomes selectedUser.
                        this.selectedUser = user;
                    } else {
                        user.selected = false;
                    }

                    this.users.add(user);
                } else {
                    this.users.add(new ProomChatUser(auchor, false));
                }
            }

            notifyDataSetChanged();
        }

        public void setSelectListener(ProomChatUserSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public ProomChatUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = inflater.inflate(R.layout.proom_chat_user_item, parent, false);
            return new ProomChatUserViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ProomChatUserViewHolder holder, int position) {
            if (position >= users.size()) {
                return;
            }

            ProomChatUser user = null;
            try {
                user = users.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (user == null || holder == null) {
                return;
            }

            // Each item is forced to a 36dp square, whatever size the item layout declares.
            ViewUtils.setViewSize(holder.itemView, avatarSize, avatarSize);
            holder.bindUser(user.bean, user.selected);

            // Holds a final copy for the anonymous listener. The listener is set again on every
            // bind because holders are recycled across positions.
            final ProomChatUser clicked = user;
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the item that is already selected does nothing. Because isSameUser
                    // is false for an empty uid, such an item fires the listener again on every
                    // click.
                    if (clicked == null || clicked.isSameUser(selectedUser)) {
                        return;
                    }

                    if (selectedUser != null) {
                        selectedUser.selected = false;
                    }

                    clicked.selected = true;
                    selectedUser = clicked;
                    // A full refresh is used because both the old item and the new one must redraw
                    // their scale and overlay.
                    notifyDataSetChanged();

                    if (listener != null) {
                        // The listener runs after the selection state has been updated, so it sees
                        // the new selectedUser.
                        listener.onUserSelected(selectedUser.bean);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    static class ProomChatUserViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatarView;

        private ImageView foregroundView;

        /**
         * With the 36dp item size, a selected avatar is drawn at about 43.2dp (36 × 1.2).
         */
        private float selectedScale = 1.2f;

        public ProomChatUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.chat_user_iv);
            foregroundView = (ImageView) itemView.findViewById(R.id.chat_user_foreground);
        }

        public void bindUser(final AuchorBean auchor, boolean isSelected) {
            // The placeholder is set on every bind, so a recycled holder shows the default head
            // while the new image loads.
            avatarView.getHierarchy().setPlaceholderImage(R.drawable.head_default);
            FrescoImageLoader.getInstance().loadImage(avatarView, auchor.avatar);

            if (isSelected) {
                avatarView.setScaleX(selectedScale);
                avatarView.setScaleY(selectedScale);
                foregroundView.setVisibility(View.VISIBLE);
            } else {
                // Scale and overlay are reset explicitly because holders are reused, and a
                // previously selected holder would otherwise stay enlarged.
                avatarView.setScaleX(1f);
                avatarView.setScaleY(1f);
                foregroundView.setVisibility(View.GONE);
            }
        }
    }

    static class ProomChatUser {
        public AuchorBean bean;
        public boolean selected;

        /**
         * Leaves selected at its default of false until updateUsers sets it.
         */
        public ProomChatUser(AuchorBean auchor) {
            this.bean = auchor;
        }

        public ProomChatUser(AuchorBean auchor, boolean isSelected) {
            this.bean = auchor;
            this.selected = isSelected;
        }

        /**
         * Returns false if either bean is null or this uid is empty; otherwise it compares the two
         * uids. For example, "" against "" gives false, and "7" against "7" gives true.
         */
        public boolean isSameUser(ProomChatUser user) {
            if (user == null || user.bean == null) {
                return false;
            }

            if (bean == null) {
                return false;
            }

            return !TextUtils.isEmpty(bean.getUid()) && TextUtils.equals(bean.getUid(), user.bean.getUid());
        }
    }
}
