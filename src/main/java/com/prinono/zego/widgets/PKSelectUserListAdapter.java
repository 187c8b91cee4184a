/*
 * A horizontal list adapter that lets the user pick up to maxSelect linked users, with an optional
 * invite entry at position 0. items and selectStates are parallel lists of the same length, and
 * selectedPositions records selected indexes oldest first. Clicking a row toggles it, drops the
 * oldest selection when the limit is exceeded, rebinds everything and reports the new count to
 * PKUsersClickListener. Clicking the invite entry only calls onInviteClick. Positions count the
 * placeholder, so real data starts at index 1 when showInvite is set.
 */
package com.prinono.zego.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PKSelectUserListAdapter extends RecyclerView.Adapter {
    /**
     * Includes the invite placeholder at index 0 when showInvite is true.
     */
    private List<SlaveLink> items = new ArrayList<>();
    /**
     * One flag per entry in items, indexed the same way. bind reads it by position, so the two
     * lists must grow and shrink together.
     */
    private List<Boolean> selectStates = new ArrayList<>();
    private boolean showInvite = false;
    /**
     * Selection order matters: the head is the oldest pick and is the one dropped when maxSelect
     * is exceeded.
     */
    private LinkedList<Integer> selectedPositions = new LinkedList<>();
    private int maxSelect = 1;

    /**
     * onSelectionChanged receives the number of selected rows after a toggle; the invite entry is
     * never counted.
     */
    public interface PKUsersClickListener {
        void onInviteClick();
        void onSelectionChanged(int count);
    }

    public class InviteViewHolder extends RecyclerView.ViewHolder {
        public PKSelectUserItem item;

        public InviteViewHolder(PKSelectUserItem itemView) {
            super(itemView);
            item = itemView;
        }

        /**
         * The invite entry gets a negative count (blank text), a fixed name and icon, and no
         * select marker. Other rows show the author's name, avatar and formatted watching count. A
         * null link outside position 0 leaves the recycled view as it was.
         */
        public void bind(SlaveLink slaveLink, int position) {
            if (showInvite && position == 0) {
                item.setNum(-1);
                item.setName(R.string.gift_pk_invite_wx);
                item.setImageIcon(R.drawable.ic_pk_invite_wx);
                item.setSelectShow(false);
            } else if (slaveLink != null) {
                item.setSelectShow(true);
                boolean select = selectStates.get(position);
                item.setSelect(select);
                AuchorBean auchorBean = slaveLink.getAuthor();
                if (auchorBean != null) {
                    item.setName(auchorBean.getVerifiedName());
                    item.setImageIcon(auchorBean.avatar);
                }
                item.setNum(StringUtils.getString(R.string.lvv_peopel_count,
                        new Object[]{NumberUtils.formatNumber((long) slaveLink.watching)}));
            }
        }
    }

    public PKSelectUserListAdapter(boolean showInvite, int maxSelect) {
        super();
        this.showInvite = showInvite;
        this.maxSelect = maxSelect;
    }

    private PKUsersClickListener clickListener;
    public void setClickListener(PKUsersClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Replaces all rows and clears every selection. Null input is ignored and leaves the current
     * rows and selections intact. The placeholder is added back first so the invite entry stays at
     * position 0.
     */
    public void setData(List<SlaveLink> datas) {
        if (datas == null) {
            return;
        }
        items.clear();
        selectStates.clear();
        selectedPositions.clear();
        if (showInvite) {
            // placeholder entry for the invite item at position 0
            SlaveLink slaveLink = new SlaveLink();
            items.add(slaveLink);
            selectStates.add(false);
        }

        items.addAll(datas);

        if (datas != null && datas.size() > 0) {
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                selectStates.add(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows with unselected flags and keeps the current selections.
     * Their positions stay valid because nothing is inserted before them.
     */
    public void addData(List<SlaveLink> datas) {
        if (datas != null && datas.size() > 0) {
            items.addAll(datas);

            if (datas != null && datas.size() > 0) {
                int size = datas.size();
                for (int i = 0; i < size; i++) {
                    selectStates.add(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy, or null when it is empty. With showInvite the
     * placeholder alone makes it non-empty.
     */
    public List<SlaveLink> getItems() {
        if (items != null && items.size() > 0) {
            return items;
        }
        return null;
    }

    public void clearData() {
        if (items != null) {
            items.clear();
        }
        if (selectStates != null) {
            selectStates.clear();
        }
        if (selectedPositions != null) {
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Unselects each recorded position and empties the queue, while keeping the rows.
     */
    public void clearSelection() {
        while (selectedPositions != null && selectedPositions.size() > 0) {
            int position = selectedPositions.get(0);
            if (selectStates != null) {
                selectStates.set(position, false);
            }
            selectedPositions.remove(0);
        }
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return items.size();
    }

    /**
     * Builds a new list in selection order, oldest first.
     */
    public List<SlaveLink> getSelectedItems() {
        List<SlaveLink> links = new ArrayList<>();
        if (items != null && items.size() > 0 && selectedPositions != null && selectedPositions.size() > 0) {
            for (int i = 0; i < selectedPositions.size(); i++) {
                links.add(items.get(selectedPositions.get(i)));
            }
        }
        return links;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row, including the invite entry, uses the same
        // PKSelectUserItem holder.
        return createInviteViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindInviteViewHolder((InviteViewHolder) holder, position);
    }

    public InviteViewHolder createInviteViewHolder(ViewGroup parent, int viewType) {
        final PKSelectUserItem item = new PKSelectUserItem(parent.getContext());
        return new InviteViewHolder(item);
    }

    public void bindInviteViewHolder(final InviteViewHolder holder, final int position) {
        if (holder == null) return;

        holder.bind(items.get(position), position);
        // The click handler captures the position at bind time. It stays correct because
        // notifyDataSetChanged rebinds every row after any change.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showInvite && position == 0) {
                    if (clickListener != null) {
                        clickListener.onInviteClick();
                    }
                } else {
                    int cPosition = -1;
                    if (selectedPositions.size() > 0) {
                        // Searches for the clicked position. If it is found it is removed and then
                        // unselected; otherwise it is appended as the newest selection.
                        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                            int value = selectedPositions.get(i);
                            if (value == position) {
                                cPosition = position;
                                selectedPositions.remove(i);
                                break;
                            }
                        }
                    }
                    if (cPosition >= 0) {
                        selectStates.set(cPosition, false);
                    } else {
                        selectedPositions.add(position);
                        selectStates.set(position, true);
                    }

                    // over the limit: drop the oldest selection
                    int selectedSize = selectedPositions.size();
                    // Example with maxSelect 1: selecting 2 gives [2]. Clicking 5 gives [2, 5],
                    // which exceeds the limit, so 2 is unselected and the list becomes [5].
                    if (selectedSize > maxSelect) {
                        int first = selectedPositions.getFirst();
                        selectStates.set(first, false);
                        selectedPositions.remove(0);
                    }

                    notifyDataSetChanged();

                    if (clickListener != null) {
                        int count = selectedPositions.size();
                        clickListener.onSelectionChanged(count);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
