/*
 * Builds and fills list rows for the contacts list. createView inflates the layout for a contact
 * row or a search-result row and stores its widgets in the caller's ConstactsHolder. bindView
 * later writes a ContactsEntry's name, avatar and header state into that holder. Both steps choose
 * by the ConstactConstant type, and the holder given to bindView must come from createView with
 * the same type, since each layout fills a different set of holder fields.
 */
package com.bralefen.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.contacts.adapter.ConstactsAdapter.ConstactsHolder;
import com.bralefen.contacts.helper.ConstactConstant;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.im.R;
import com.bralefen.views.RoundedImageView;

public class ConstactAdapterHelp {
	private Context context = null;

	public ConstactAdapterHelp(Context context) {
		this.context = context;
	}

	public View createView(int parent, int type, ConstactsHolder holder, ConstactsAdapter.ChatAdapterOnclickListener onclickListener) {
		if (type == ConstactConstant.TYPE_CONTACT) {
			return createContactItemView(parent, holder, onclickListener);
		} else if (type == ConstactConstant.TYPE_SEARCH) {
			return createSearchItemView(parent, holder, onclickListener);
		}
		// Types other than contact and search get no view.
		return null;
	}

	@SuppressWarnings("deprecation")
	private View createContactItemView(int parent, ConstactsHolder holder, ConstactsAdapter.ChatAdapterOnclickListener onclickListener) {

		// Inflated without a parent; the click listener goes on the inner click layout, not on the
		// row itself.
		View rlr = LinearLayout.inflate(context, R.layout.fanbingbing_view_contact_listitem, null);
		holder.line = rlr.findViewById(R.id.contact_listitem_line);
		holder.pinyinText = (TextView) rlr.findViewById(R.id.contact_listitem_textpy);
		holder.nameText = (TextView) rlr.findViewById(R.id.contact_listitem_textname);
		holder.avatar = (RoundedImageView) rlr.findViewById(R.id.contact_listitem_imagepic);
		holder.clickLayout = (RelativeLayout) rlr.findViewById(R.id.contact_listitem_onclicklayout);
		if (onclickListener != null)
			holder.clickLayout.setOnClickListener(onclickListener);
		return rlr;
	}

	@SuppressWarnings("deprecation")
	private View createSearchItemView(int parent, ConstactsHolder holder, ConstactsAdapter.ChatAdapterOnclickListener onclickListener) {

		// The search layout has no pinyin header, so holder.pinyinText stays unset for search
		// rows.
		View rlr = LinearLayout.inflate(context, R.layout.fanbingbing_view_serachcontact_listitem, null);
		holder.line = rlr.findViewById(R.id.serachcontact_listitem_line);
		holder.nameText = (TextView) rlr.findViewById(R.id.serachcontact_listitem_textname);
		holder.avatar = (RoundedImageView) rlr.findViewById(R.id.serachcontact_listitem_imagepic);
		holder.clickLayout = (RelativeLayout) rlr.findViewById(R.id.serachcontact_listitem_onclicklayout);
		if (onclickListener != null)
			holder.clickLayout.setOnClickListener(onclickListener);
		return rlr;
	}

	public void bindView(ConstactsHolder holder, ContactsEntry entry) {
		// A null holder or entry leaves the row showing whatever it was bound to last.
		if (holder == null||entry == null)
			return;
		if (entry.type == ConstactConstant.TYPE_CONTACT) {
			bindContactEntry(holder, entry);
		} else if (entry.type == ConstactConstant.TYPE_SEARCH) {
			bindSearchEntry(holder, entry);
		}
	}

	private void bindContactEntry(ConstactsHolder holder, ContactsEntry entry) {
		if (!TextUtils.isEmpty(entry.contact.getFirstchar())) {
			holder.pinyinText.setText(entry.contact.getFirstchar());
		} else {
			holder.pinyinText.setText("");
		}
		if (!TextUtils.isEmpty(entry.contact.getVerifiedName())) {
			holder.nameText.setText(entry.contact.getVerifiedName());
		} else {
			holder.nameText.setText("");
		}
		FrescoImageLoader.getInstance().loadImage(holder.avatar, entry.contact.getAvatar());
		// Header rows show the letter and hide the divider; other rows hide the letter and show
		// the divider, so the two never appear together.
		if (entry.showHeader) {
			holder.pinyinText.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.GONE);
			holder.pinyinText.setText(entry.contact.getFirstchar());
		} else {
			holder.pinyinText.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
		}
	}

	private void bindSearchEntry(ConstactsHolder holder, ContactsEntry entry) {
		if (!TextUtils.isEmpty(entry.contact.getVerifiedName())) {
			// The highlighted name is used only when the plain verified name is non-empty; an
			// entry with a highlight but no verified name shows an empty name.
			if (!TextUtils.isEmpty(entry.highlightName)) {
				holder.nameText.setText(entry.highlightName);
			} else {
				holder.nameText.setText(entry.contact.getVerifiedName());
			}
		} else {
			holder.nameText.setText("");
		}
		FrescoImageLoader.getInstance().loadImage(holder.avatar, entry.contact.getAvatar());
		if (entry.showHeader) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

	}

}
