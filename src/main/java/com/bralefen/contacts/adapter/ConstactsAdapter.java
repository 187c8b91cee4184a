/*
 * Adapts a list of ContactsEntry items to a list widget and opens a chat when a row is tapped.
 * setEntries copies the caller's list. getView recycles rows by keeping a ConstactsHolder and a
 * per-row click listener as view tags, and lets ConstactAdapterHelp create and bind them. The
 * listener reads the entry at its current position when clicked, and mode decides whether a tap
 * starts ImChatActivity or shows an ImChatDialog.
 */
package com.bralefen.contacts.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.contacts.helper.ConstactConstant;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.im.R;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.imchat.ui.ImChatDialog;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;

import java.util.ArrayList;

public class ConstactsAdapter extends BaseAdapter {

    /**
     * One listener per row view; getView updates its position on every bind, so a recycled row's
     * click reaches the entry it now shows, read from entries at click time.
     */
    public class ChatAdapterOnclickListener implements View.OnClickListener {
        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.contact_listitem_onclicklayout || id == R.id.serachcontact_listitem_onclicklayout) {
                ContactsEntry entryCurrent = entries.get(position);
                // Rows without a contact or a user id do nothing when tapped.
                if (entryCurrent != null && entryCurrent.contact != null && !TextUtils.isEmpty(entryCurrent.contact.getUserid())) {
                    // 0：打开聊天页面；1：弹出聊天对话框
                    if (mode == 0) {
                        Utils.prepareForChat(activity);
                        Intent intent = new Intent(activity, ImChatActivity.class);
                        intent.putExtra("showType", 3);
                        intent.putExtra("receiverUid", entryCurrent.contact.getUserid());
                        activity.startActivity(intent);

                    } else if (mode == 1) {
                        // The listener is told before the dialog is built and shown.
                        if (openChatListener != null) {
                            openChatListener.onOpenChat();
                        }
                        ImChatDialog imChatDialog = new ImChatDialog(activity, 4, entryCurrent.contact.getUserid(), chatType, dialogFlag, false);
                        imChatDialog.updateChat(5);
                        imChatDialog.show();
                    }
                }
            }

        }

    }

    public interface OpenChatViewListener {
        void onOpenChat();
    }

    private OpenChatViewListener openChatListener = null;

    public void setOpenChatViewListener(OpenChatViewListener openChatListener) {
        this.openChatListener = openChatListener;
    }

    private FragmentActivity activity = null;
    /**
     * Set from the constructor; any value other than 0 or 1 makes a tap do nothing.
     */
    private int mode = -1;
    /**
     * Holder type for created rows; it comes from the constructor's parent argument and is
     * compared with holder.type when a row is reused.
     */
    private int viewType = 0;
    private int chatType = 1;
    private ConstactAdapterHelp helper = null;
    private ArrayList<ContactsEntry> entries = new ArrayList<>();
    private ChatAdapterOnclickListener clickListener;
    private ImChatDialog chatDialog;
    public boolean dialogFlag = false;

    public void setEntries(ArrayList<ContactsEntry> entries) {
        // A null list is ignored and keeps the old rows; an empty list clears them.
        if (entries != null) {
            this.entries.clear();
            this.entries.addAll(entries);
            this.notifyDataSetChanged();
        }
    }

    public ConstactsAdapter(int parent, FragmentActivity activity, int mode, int chatType, boolean dialogFlag) {
        this.dialogFlag = dialogFlag;
        this.mode = mode;
        this.activity = activity;
        this.chatType = chatType;
        viewType = parent;
        helper = new ConstactAdapterHelp(activity.getApplicationContext());
    }

    public boolean isEntriesEmpty() {
        return (entries == null || entries.size() == 0);
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public synchronized int getItemViewType(int position) {
        int itemType = ConstactConstant.TYPE_CONTACT;
        // Positions past the end fall back to TYPE_CONTACT instead of throwing.
        if (entries.size() > position)
            itemType = entries.get(position).type;
        return itemType;
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts, TYPE_CONTACT (0) and TYPE_SEARCH (1); BaseAdapter needs every value
        // from getItemViewType to be below this count.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LivingLog.log("ConstactsAdapter", "getView---start");
        ContactsEntry entry = entries.get(position);
        if (entry != null) {
            // The first search row always counts as a header, which hides its divider line.
            if (entry.type == ConstactConstant.TYPE_SEARCH && position == 0) {
                entry.showHeader = true;
            }
            ConstactsHolder holder;
            View view;
            if (convertView == null) {
                holder = new ConstactsHolder(viewType);
                clickListener = new ChatAdapterOnclickListener();
                view = helper.createView(viewType, entry.type, holder, clickListener);
                if (view != null) {
                    view.setTag(holder);
                    // The listener is tagged under the click layout's own id so it can be found
                    // again on reuse, next to the holder in the plain tag.
                    view.setTag(holder.clickLayout.getId(), clickListener);
                }
            } else {
                view = convertView;
                holder = (ConstactsHolder) view.getTag();
                clickListener = (ChatAdapterOnclickListener) view.getTag(holder.clickLayout.getId());
                // A row is rebuilt only when the adapter's viewType differs from the holder's;
                // entry.type alone does not cause a new layout.
                if (holder.type != viewType) {
                    holder = new ConstactsHolder(viewType);
                    clickListener = new ChatAdapterOnclickListener();
                    view = helper.createView(viewType, entry.type, holder, clickListener);
                    if (view != null) {
                        view.setTag(holder);
                        view.setTag(holder.clickLayout.getId(), clickListener);
                    }
                }
            }
            if (clickListener != null)
                clickListener.setPosition(position);
            helper.bindView(holder, entry);
            // If the entry is null, the recycled convertView is returned unbound.
            convertView = view;
        }
        LivingLog.log("ConstactsAdapter", "getView---over");
        return convertView;
    }


    public static class ConstactsHolder {
        public int type;
        public View line;
        public TextView pinyinText;
        public TextView nameText;
        public RoundedImageView avatar;
        public RelativeLayout clickLayout;

        public ConstactsHolder(int type) {
            this.type = type;
        }

    }

}
