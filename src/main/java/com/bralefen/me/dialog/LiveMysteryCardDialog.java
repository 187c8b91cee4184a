/*
 * Shows a bottom-anchored card with an avatar, a title, a description and an id line for an anchor
 * whose noble entry can hide their identity. onCreate picks the portrait or landscape layout and
 * window width, then initViews finds the views and sizes the back layout to a fixed aspect ratio.
 * bindAnchor fills the text and can start a user-info request whose reply rewrites the id line.
 * The views stay null until onCreate runs, so bindAnchor only fills them after the dialog has been
 * created. The stored context is treated as an Activity and checked for finishing before a late
 * reply updates the view or a profile opens.
 */
package com.bralefen.me.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.imchatview.CutImageView;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;

public class LiveMysteryCardDialog extends Dialog implements View.OnClickListener {
	
	private Context context;
	private GoldBorderRoundedView avatarView;
	private TextView titleView;
	private TextView contentView;
	private TextView idView;
	private RelativeLayout resendDialogLayout;
	private RelativeLayout backLayout;
	private CutImageView cutImageView;
	/**
	 * Selects the id line in bindAnchor: true shows a placeholder and fetches the mystery id,
	 * false formats the uid passed in.
	 */
	private boolean showUid = false;
	private AuchorBean anchor;

	public LiveMysteryCardDialog(Context context) {
		super(context, R.style.dialog_livefollow);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.dialog_livemysterycard);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.width = LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(lp);
		} else {
			setContentView(R.layout.dialog_livemysterycard_ho);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Half the screen width minus a 20dp margin; for example, on a 1920px-wide screen
			// where 20dp is 60px, the width is 960 - 60 = 900px.
			int screenwidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels / 2 - ImChatUitl.dip2px(BaseApplication.getContext(), 20.0F);
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.width = screenwidth;
			getWindow().setAttributes(lp);
		}
		getWindow().setGravity(Gravity.BOTTOM);
		initViews(context);
	}

	private void initViews(Context context) {
		avatarView = (GoldBorderRoundedView)findViewById(R.id.chat_avatar);
		titleView = (TextView)findViewById(R.id.tv_title);
		contentView = (TextView)findViewById(R.id.tv_content);
		resendDialogLayout = (RelativeLayout)findViewById(R.id.resenddialog_layout);
		backLayout = (RelativeLayout)findViewById(R.id.back_layout);
		idView = (TextView)findViewById(R.id.tv_id);
		avatarView.setOnClickListener(this);
		
		DisplayMetrics displayMetrics = BaseApplication.getContext().getResources().getDisplayMetrics();
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Height follows the card width at a 1.775 ratio; for example, 1080px wide with 20dp =
			// 60px gives 1020 / 1.775 = 574.6, which truncates to 574px.
			int height = (int) ((displayMetrics.widthPixels - ImChatUitl.dip2px(BaseApplication.getContext(), 20.0F)) / 1.775);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
			layoutParams.height = height;
			backLayout.setLayoutParams(layoutParams);
		} else {
			// Uses the same half-width as the landscape window in onCreate, so the back layout
			// keeps the same ratio to the narrower card.
			int height = (int) ((displayMetrics.widthPixels / 2 - ImChatUitl.dip2px(BaseApplication.getContext(), 20.0F)) / 1.775);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
			layoutParams.height = height;
			backLayout.setLayoutParams(layoutParams);
		}
		setCancelable(true);
		setCanceledOnTouchOutside(true);		
	}
	
	public void bindAnchor(AuchorBean bean, String uid) {
		// Stored even when null, so a later avatar click does nothing after a null bind.
		this.anchor = bean;
		if (bean != null) {
			if (avatarView != null) {
				avatarView.loadData(bean, null, 0, 0);
			}
			if(bean.noble != null){
				String str = NobilityManager.getInstance().getMysteryManText2(bean.noble.id);
				if (!TextUtils.isEmpty(str)) {
					// The noble text is read as "title|content"; the pipe is escaped because split
					// takes a regex. An empty part falls back to the default string, so "|Hidden"
					// gives the default title. A trailing empty part is dropped by split, so
					// "Title|" has length 1 and sets nothing.
					String[] list = str.split("\\|");
					if (list != null && list.length > 1) {
						if (titleView != null && contentView != null) {
							titleView.setText(TextUtils.isEmpty(list[0]) ? StringUtils.getString(R.string.me_mystery_title) : list[0]);
							contentView.setText(TextUtils.isEmpty(list[1]) ? StringUtils.getString(R.string.me_mystery_content) : list[1]);
						}
					}
				}
			}
			if (showUid) {
				if (idView != null) {
					idView.setText(StringUtils.getString(R.string.me_mystery_man_id));
				}				
				requestAnchor(bean.getUid());
			} else {
				if (idView != null) {
					idView.setText(StringUtils.getString(R.string.me_mystery_man_with_id, uid));
				}
			}
		}
	}
	
	private void requestAnchor(String uid) {
		// Only onResponse acts on the result; on failure the id line keeps the placeholder set in
		// bindAnchor.
		UserHttpManager.getInstance().requestUserInfo(uid, new ModelRequestListener<AuchorBean>() {

			@Override
			public void onAsyncResponse(final AuchorBean bean) {
				
			}

			@Override
			public void onFailure(HttpError error, int errno, String 
					errmsg, AuchorBean t) {
				
			}

			@Override
			public void onResponse(AuchorBean bean) {
				showMysteryId(bean);
			}
			
			public void showMysteryId(final AuchorBean bean) {
				// The reply can arrive after the activity has started finishing, so no view is
				// touched then.
				if(isActivityInvalid() ){
					return ;
				}
				// The id line is replaced only when the fetched user's noble entry is
				// mystery_online; it is filled with that entry's mystery_id.
				if (bean != null && bean != null && bean.noble != null && bean.noble.mystery_online && idView != null) {
					idView.setText(StringUtils.getString(R.string.me_mystery_man_with_id, bean.noble.mystery_id));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chat_avatar: {
				// The profile opens only when the bound anchor is the signed-in user.
				if (anchor != null && UserUtils.getUserId().equals(anchor.getUid())) {
					openProfile(anchor.getUid());
				}
				break;
			}
		}
	}

	private void openProfile(String uid) {
		if(isActivityInvalid() ){
			return ;
		}
		PersonalActivity.start(context, uid, "", 0);
	}

	private boolean isActivityInvalid(){
		// The cast requires the dialog to be constructed with an Activity context.
		return context==null  || ((Activity)context).isFinishing();
	}

	/**
	 * Calls show only when the dialog is not already showing, and dismissDialog below likewise
	 * calls dismiss only while it is showing.
	 */
	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}
	
	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}

	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

}
