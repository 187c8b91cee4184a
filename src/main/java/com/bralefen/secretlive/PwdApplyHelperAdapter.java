/*
 * Backs the list inside the password-helper popup with one row per contact. Each row shows avatar,
 * name, snippet and level, plus a button that sends the live room's password to that contact as a
 * chat text. The contact list is held by reference, so the owner fills or updates it and then
 * calls notifyDataSetChanged. Rows are rebuilt from that list on each getView and recycled through
 * a Holder kept in the view tag.
 */
package com.bralefen.secretlive;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.UserLevelView;

import java.util.ArrayList;
import java.util.List;

public class PwdApplyHelperAdapter extends BaseAdapter {
    private Activity activity = null;
    /**
     * This is the same list object the caller passed in, and this class never copies or replaces
     * it, so changes the owner makes show on the next refresh.
     */
    private List<ContactBean> contacts = null;
    private LayoutInflater inflater = null;
    /**
     * Supplies the password put into each sent message. It is read when the button is clicked, not
     * when the row is bound, so a later change to its password field is what gets sent.
     */
    private SecretLiveBean secretLive = null;

    public PwdApplyHelperAdapter(Activity activity, List<ContactBean> contacts, SecretLiveBean secretLive) {
        this.activity = activity;
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(activity);
        this.secretLive = secretLive;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    public ContactBean getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        Holder holder;
        // On first use of a row view, the layout is inflated and the child lookups are cached in a
        // Holder on the tag. Recycled views reuse that Holder, so findViewById runs once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_pwd_apply_message_bingbing, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ContactBean contact = getContact(position);


        FrescoImageLoader.getInstance().loadImage(holder.avatarView, contact.getAvatar());
        holder.nameView.setText(contact.getVerifiedName());
        holder.snippetView.setText(contact.getSnippet());
        holder.levelView.setLevel(contact.getLevel(), contact.isOfficial());


        // status 5: the password has already been sent to this contact
        if (contact.getLatestStatus() == 5) {
            holder.sendView.setText(StringUtils.getString(R.string.sent));
            // Disabling stops taps on a row already sent to. Any other status, including the
            // initial one, leaves the button enabled.
            holder.sendView.setEnabled(false);
        } else {
            holder.sendView.setText(StringUtils.getString(R.string.send));
            holder.sendView.setEnabled(true);
        }

        // A new listener is set on every bind and replaces the one left from the view's previous
        // position, so a recycled button sends to the contact now shown.
        holder.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LivingLog.e("ywl", "发送密码");
                // The list has one element, so the loop sends exactly one message, to this row's
                // contact.
                List<String> uids = new ArrayList<>();
                uids.add(contact.getUserid());
                for (String uid : uids) {
                    // The message is a formatted string resource with the password filled in. The
                    // button does not change here; it shows as sent only after the manager marks
                    // the contact with status 5 and refreshes.
                    ImApi.getInstance().sendTextMessage(uid,
                            StringUtils.getString(R.string.secretlive_baby_psw, secretLive.password));
                }
            }
        });
        return convertView;
    }

    class Holder {
        View itemView;
        RoundedImageView avatarView;
        TextView nameView;
        TextView snippetView;
        UserLevelView levelView;
        ImageView verifyIcon;
        TextViewWithFont sendView;

        public Holder(View convertView) {
            itemView = convertView.findViewById(R.id.root_layout);
            avatarView = (RoundedImageView) convertView.findViewById(R.id.auchor_iv);
            nameView = (TextView) convertView.findViewById(R.id.content_tv);
            snippetView = (TextView) convertView.findViewById(R.id.tv_content);
            levelView = (UserLevelView) convertView.findViewById(R.id.user_level_view);
            verifyIcon = (ImageView) convertView.findViewById(R.id.img_verify);
            sendView = (TextViewWithFont) convertView.findViewById(R.id.tv_send);
        }
    }
}
