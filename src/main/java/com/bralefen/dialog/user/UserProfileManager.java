/*
 * Shows a user's mini profile card in a full-screen Dialog and keeps it in step with later
 * changes. showProfile stores the target id and anonymous flag. showProfileDialog then dismisses
 * any earlier card, inflates and wires a fresh view tree in initView, shows the dialog and calls
 * fetchProfile. A matching response lands in anchorBean and bindProfile fills the views from it.
 * Follow-state changes arrive as UserBean events on the main thread. Guard-dialog and wish-gift
 * callbacks refetch the profile. release must be called once the card is no longer needed: it
 * unregisters from EventBus and drops the context.
 */
package com.bralefen.dialog.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ReportUserminiCardDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.level.UserLevelViewNew;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.fentavex.noble.MysteryCardView;
import com.pelmevio.guard.dialog.GuardDialogManager;
import com.pelmevio.guard.view.GiftWallMiniCardView;
import com.pelmevio.guard.view.GuardMiniCardView;
import com.pelmevio.xinyuan.WishGiftManager;
import com.pelmevio.xinyuan.WishUserMiniView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileManager {
	private Context context;
	
	/**
	 * Id of the user whose card is shown. It is compared with the signed-in user's id to hide
	 * self-only controls, and it is the key for follow, blacklist and report actions.
	 */
	private String userId;
	
	/**
	 * When true, bindProfile always shows mysteryCard instead of cardLayout, and sayHello passes a
	 * fixed name instead of the real nickname.
	 */
	private boolean isAnonymous;

	private View contentView;
	private RelativeLayout profileLayout;
	private RelativeLayout cardLayout;
	public MysteryCardView mysteryCard;
	
	private ImageView moreButton;
	private SimpleDraweeView miniFrame;
	private ImageView closeButton;
	private ImageView extraIcon;
	private SimpleDraweeView seatBoxView;
	
	private GoldBorderRoundedView avatarView;
	private TextView nicknameView;
	private ImageView genderView;
	private UserLevelViewNew levelView;
	private UserLevelViewNew audioLevelView;
	private SimpleDraweeView designationView;
	private SimpleDraweeView audioDesignationView;
	private TextView timbreView;
	private LinearLayout audioLayout;
	private WishUserMiniView wishMiniView;
	private WishGiftManager wishGiftManager;
	
	private SimpleDraweeView nobleIconView;
	private SimpleDraweeView audioNobleIconView;
	/**
	 * Chooses which of the paired views (audio or plain level, designation and noble icon) receive
	 * data. It is recomputed at the start of each bind, before the later sections read it.
	 */
	private boolean hasAudio = false;
	
	private TextView signatureView;
	
	public LinearLayout headerLayout;
	public LinearLayout buttonRow;
	private TextView followButton;
	private LinearLayout followLayout;
	private TextView idView;
	private ImageView idIcon;
	private View sayArea;
	private TextView moreLabel;
	private LinearLayout actionLayout;
	private TextView messageButton;
	public View optionsView;
	
	private UserProfileMoreDialog moreDialog = null;
	/**
	 * Mirrors BlackManager for userId. It is refreshed in bindProfile, changed by the more-dialog
	 * and block-confirm actions, and passed to the more dialog when it opens.
	 */
	private boolean isBlacklisted = false;
	
	private GuardMiniCardView guardCard = null;
	private GiftWallMiniCardView giftWallCard = null;
	
	private GuardDialogManager guardDialogManager = null;

	private String wishId;
	private String sourceTag;
	
	public Dialog dialog;
	private CustomDialogNew blockConfirmDialog;
	private ReportUserminiCardDialog reportDialog;
	/**
	 * Last profile returned for the current userId, or null until the first matching response.
	 * Most actions require it to be non-null.
	 */
	private AuchorBean anchorBean;
	
	private OnProfileCallbck profileCallback;
	
	public LinearLayout reportLayout = null;
	
	/**
	 * Public switch read by bindProfile. When set, a non-anonymous user whose privilege map has
	 * the "12" entry is shown on mysteryCard.
	 */
	public boolean hasNobleMystery = false;

	/**
	 * Registers for EventBus follow events at once, so instances must later be released. Both
	 * guard-dialog lifecycle callbacks refetch the profile so that guard data on the card stays
	 * current.
	 */
	public UserProfileManager(Context context, OnProfileCallbck callbck) {
		this.context = context;
		this.profileCallback = callbck;
		guardDialogManager = new GuardDialogManager(context);
		guardDialogManager.setListener(new GuardDialogManager.OnGuardDialogManagerListener() {
			@Override
			public void onDestroy() {
				fetchProfile();
			}
			
			@Override
			public void onCreate() {
				fetchProfile();
			}
		});
		
		// greenrobot EventBus throws if the same subscriber registers twice, so registration is
		// skipped when this instance is already registered.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		
	}

	/**
	 * May be called before or after the card is built. The stored values are applied again in
	 * initView and bindProfile, so a wish id set early is not lost.
	 */
	public void setWish(String sourceTag, String wishId) {
		this.sourceTag = sourceTag;
		this.wishId = wishId;
		if (wishGiftManager != null) {
			wishGiftManager.setWishId(wishId);
		}
	}
	
	/**
	 * Rebuilt on every showProfileDialog, so all view fields point at the newest inflated tree.
	 * Both the normal card and mysteryCard get the same close, more, follow, message and say
	 * handlers, so either layout behaves the same.
	 */
	private void initView(Context context) {
		contentView = LayoutInflater.from(context).inflate(R.layout.kZ, null);
		
		profileLayout = (RelativeLayout) contentView.findViewById(R.id.xz);
		profileLayout.setVisibility(View.VISIBLE);
		cardLayout = (RelativeLayout) contentView.findViewById(R.id.Ba);
		mysteryCard = (MysteryCardView) contentView.findViewById(R.id.AB);
		mysteryCard.setVisibility(View.GONE);
		cardLayout.setVisibility(View.GONE);
		
		moreButton = (ImageView) contentView.findViewById(R.id.zZ);
		
		// TextUtils.equals treats two nulls as equal. If both the signed-in id and userId are
		// null, the card is treated as the user's own.
		String myUid = UserUtils.getUserId();
		
		if (TextUtils.equals(myUid, userId)) {
			moreButton.setVisibility(View.INVISIBLE);
			mysteryCard.moreButton.setVisibility(View.INVISIBLE);
		}

		
		miniFrame = (SimpleDraweeView) contentView.findViewById(R.id.Ti);
		closeButton = (ImageView) contentView.findViewById(R.id.ki);
		extraIcon = (ImageView) contentView.findViewById(R.id.Wd);
		seatBoxView = (SimpleDraweeView) contentView.findViewById(R.id.GN);
		
		avatarView = (GoldBorderRoundedView) contentView.findViewById(R.id.We);
		nicknameView = (TextView) contentView.findViewById(R.id.WQ);
		genderView = (ImageView) contentView.findViewById(R.id.Wb);
		levelView = (UserLevelViewNew) contentView.findViewById(R.id.Wp);
		audioLevelView = (UserLevelViewNew) contentView.findViewById(R.id.Wq);
		designationView = (SimpleDraweeView) contentView.findViewById(R.id.kf);
		audioDesignationView = (SimpleDraweeView) contentView.findViewById(R.id.kg);
		timbreView = (TextView) contentView.findViewById(R.id.RQ);
		audioLayout = (LinearLayout) contentView.findViewById(R.id.vs);
		nobleIconView = (SimpleDraweeView) contentView.findViewById(R.id.zc);
		audioNobleIconView = (SimpleDraweeView) contentView.findViewById(R.id.zd);
		
		signatureView = (TextView) contentView.findViewById(R.id.OH);
		wishMiniView = (WishUserMiniView) contentView.findViewById(R.id.Yp);
		// A new WishGiftManager is created for each inflated tree and bound to its mini view. A
		// wish-gift update refetches the profile so the card shows the new gift state.
		wishGiftManager = new WishGiftManager(context);
		wishGiftManager.setWishId(wishId);
		wishGiftManager.attachMiniView(wishMiniView);
		wishMiniView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wishGiftManager.askWish();
				dismiss();
			}
		});
		wishGiftManager.setListener(new WishGiftManager.OnWishGiftManagerListener() {
			@Override
			public void onUpdateWishGift() {
				fetchProfile();
			}

			@Override
			public void onUpdateGiftWishstatus(int status) {
				
			}
		});
		
		headerLayout = (LinearLayout) contentView.findViewById(R.id.eD);
		buttonRow = (LinearLayout) contentView.findViewById(R.id.eB);

		followButton = (TextView) contentView.findViewById(R.id.Wa);
		followLayout = (LinearLayout) contentView.findViewById(R.id.uu);
		idView = (TextView) contentView.findViewById(R.id.Vp);
		idIcon = (ImageView) contentView.findViewById(R.id.yZ);
		sayArea = contentView.findViewById(R.id.uG);
		moreLabel = (TextView) contentView.findViewById(R.id.UY);
		actionLayout = (LinearLayout) contentView.findViewById(R.id.uA);
		messageButton = (TextView) contentView.findViewById(R.id.Uz);
		optionsView = contentView.findViewById(R.id.eC);
		reportLayout = (LinearLayout) contentView.findViewById(R.id.uw);
		guardCard = (GuardMiniCardView) contentView.findViewById(R.id.qe);  
		giftWallCard = (GiftWallMiniCardView) contentView.findViewById(R.id.pD);  
		
		// The header row is shown only on the user's own card. That branch also hides the action
		// row, options and report controls on both layouts, since they apply only to other users.
		headerLayout.setVisibility(View.INVISIBLE);		
		if (TextUtils.equals(userId, UserUtils.getUserId())) {
			headerLayout.setVisibility(View.VISIBLE);		
			buttonRow.setVisibility(View.INVISIBLE);
			mysteryCard.buttonLayout.setVisibility(View.INVISIBLE);
			mysteryCard.optionsView.setVisibility(View.GONE);
			optionsView.setVisibility(View.GONE);
			reportLayout.setVisibility(View.GONE);
			mysteryCard.reportLayout.setVisibility(View.GONE);
		} 

		guardCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until guardCard has a uid, which it gets from bindData in
				// bindProfile. The card's guardable state chooses between the open dialog and the
				// info dialog.
				if (guardDialogManager != null && guardCard != null && !TextUtils.isEmpty(guardCard.getUid())) { 
					EventAgentWrapper.onEvent(AppEnvLite.getContext(), "pelmevio_guard_entrance_click", "source", "mini");
					if (guardCard.isGuardable()) {
						guardDialogManager.showOpenDialog(guardCard.getUid(), guardCard.getAnchorName(), guardCard.getAvatarUrl(), false);
					} else {
						guardDialogManager.showInfoDialog(guardCard.getUid(), guardCard.getAnchorName(), guardCard.getAvatarUrl());
					}
				}
			}
		});		
		
		giftWallCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the gift wall's more-page in the in-app web container with sharing, top
				// bar and back button turned off. It does nothing when no url has been bound.
				if (giftWallCard != null && !TextUtils.isEmpty(giftWallCard.getMoreUrl())) {
					JumpUtils.H5Inner.create(giftWallCard.getMoreUrl())
							.setShare(false)
							.setHideTopbar(true)
							.setTranslate(true)
							.setHideBack(true)
							.launch();
				}
			}
		});		

		contentView.findViewById(R.id.Ln).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		followLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followUser();
			}
		});

		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMessage();
			}
		});

		sayArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sayHello();
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});

		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDetailActivity.start(context, userId, "");
			}
		});
		audioLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDetailActivity.start(context, userId, "");
			}
		});
		
		mysteryCard.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mysteryCard.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
		mysteryCard.followLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followUser();
			}
		});
		mysteryCard.messageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMessage();
			}
		});
		mysteryCard.sayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sayHello();
			}
		});
		
	}

	/**
	 * The callback fires only when a profile is loaded and has a non-empty mention name. The card
	 * is dismissed in every case, even when nothing is reported.
	 */
	private void sayHello() {
		if (profileCallback != null) {
			if (anchorBean != null && !TextUtils.isEmpty(anchorBean.getAtNickName())) {
				if (isAnonymous) {
					profileCallback.onClickToSay("神秘人");
				} else {
					profileCallback.onClickToSay(anchorBean.getAtNickName());
				}
			}
		}
		dismiss();
	}

	/**
	 * Precondition: context must be a FragmentActivity, because it is cast for the chat screen.
	 * The chat opens only once a profile is loaded, but the dialog closes either way.
	 */
	private void openMessage() {
		if (anchorBean != null) {
			MessageChatActivity.start((FragmentActivity) context, anchorBean.uid, anchorBean.nickname, anchorBean.avatar);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Builds a new more-dialog on each tap. Unblocking happens at once. Blocking goes through
	 * showBlockDialog, which asks for confirmation first. isBlacklisted is passed in after show(),
	 * so it reflects the latest state.
	 */
	private void showMoreDialog() {
		moreDialog = new UserProfileMoreDialog(context);
		moreDialog.setDialogClickListener(new UserProfileMoreDialog.DialogClickListener() {
			@Override
			public void onBlackClick() {
				if (BlackManager.getInstance().isBlack(userId)) {
					isBlacklisted = false;
					BlackManager.getInstance().removeBlack(userId);
				} else {
					showBlockDialog();
				}

				if ((moreDialog != null) && (moreDialog.isShowing())) {
					moreDialog.dismiss();
				}
			}

			@Override
			public void onReportClick() {
				reportDialog = new ReportUserminiCardDialog(context, userId);
				reportDialog.setSourceId("");
				reportDialog.show();
				if ((moreDialog != null) && (moreDialog.isShowing())) {
					moreDialog.dismiss();
				}
			}
		});
		moreDialog.show();
		moreDialog.setBlacklisted(isBlacklisted);

	}

	/**
	 * Releases the guard and wish managers, closes the sub-dialogs, then clears callback and
	 * context before leaving EventBus. Precondition: showProfile must not be called after this,
	 * because initView would inflate with a null context.
	 */
	public void release() {
		if (guardDialogManager != null) {
			guardDialogManager.release();
			guardDialogManager = null;
		}
		if (wishGiftManager != null) {
			wishGiftManager.release();
			wishGiftManager = null;
		}
		dismissDialogs();
		profileCallback = null;
		context = null;

		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}
	
	/**
	 * Closes only the block, report and more dialogs. The card dialog itself is closed by
	 * dismiss().
	 */
	public void dismissDialogs() {
		if ((blockConfirmDialog != null) && (blockConfirmDialog.isShowing())) {
			blockConfirmDialog.dismiss();
		}

		if ((reportDialog != null) && (reportDialog.isShowing())) {
			reportDialog.dismiss();
		}

		if ((moreDialog != null) && (moreDialog.isShowing())) {
			moreDialog.dismiss();
		}
	}
	
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Entry point. The id and flag are stored before the dialog is built, because initView and the
	 * fetch both read the fields.
	 */
	public void showProfile(String userId, boolean isAnonymous) {
		this.userId = userId;
		this.isAnonymous = isAnonymous;
		
		showDialogFor(userId);
	}

	/**
	 * Only sends the follow request. The button changes when a matching type-3 UserBean event
	 * reaches onEventMainThread. With no network, a toast is shown and nothing is sent. With no
	 * profile loaded yet, the tap is ignored.
	 */
	private void followUser() {
		if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
			ToastUtils.showToastText(BaseApplication.getContext(), (BaseApplication.getContext().getString(R.string.jO)));
			return;
		}

		if (anchorBean != null) {
			UserNetHelper.follow(userId, "");
			
		}
	}

	private void showDialogFor(String userId2) {
		
		showProfileDialog();
	
	}

	/**
	 * Dismissing first keeps only one card on screen. initView must run before setContentView,
	 * because contentView is replaced each time.
	 */
	private void showProfileDialog() {
		dismiss();
		initView(context);
		dialog = new Dialog(context, R.style.hf);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(contentView);
		dialog.show();
		if (dialog.getWindow() != null) {
			// -1 is MATCH_PARENT, so the window fills the screen in both directions. It is set
			// after show(), when the dialog's window is in place.
			dialog.getWindow().setLayout(-1, -1);
		}
		fetchProfile();
	}

	/**
	 * Called on first show and again on guard and wish updates. Each call sends a request. A
	 * response is applied only if userId has not changed since the request was made.
	 */
	private void fetchProfile() {
		// Captured so a late response for an earlier user is dropped. Example: showProfile("A")
		// then showProfile("B"); when A's response arrives, requestUserId is "A" but userId is
		// "B", so onResponse returns without binding.
		final String requestUserId = userId;
		ModelRequestListener listener = new ModelRequestListener<AuchorBean>() {
			@Override
			public void onAsyncResponse(AuchorBean arg0) {
				applyAsyncBean(arg0);
			}

			@Override
			public void onFailure(HttpError arg0, int arg1, String arg2, AuchorBean arg3) {
				applyFailure(arg0, arg1, arg2, arg3);
			}

			@Override
			public void onResponse(AuchorBean arg0) {
				if (!TextUtils.equals(requestUserId, userId)) {
					return;
				}
				applyBean(arg0);
			}
			public void applyBean(AuchorBean arg0) {
				anchorBean = arg0;
				bindProfile();
				// profileLayout stays visible from initView until the first matching response has
				// been bound.
				profileLayout.setVisibility(View.GONE);
				
			}
			public void applyFailure(HttpError arg0, int arg1, String arg2, AuchorBean arg3) {
			}
			public void applyAsyncBean(AuchorBean arg0) {
			}
		};

		UserHttpManager.getInstance().getUserInfo(userId, listener);
	}

	/**
	 * Fills the card from anchorBean with the placeholder avatar, an empty nickname, the default
	 * signature and the unfollowed state. It uses the same audio, noble, level, designation and
	 * seat-box rules as bindProfile.
	 */
	private void bindPreview() {
		if (anchorBean == null) {
			return ;
		}

		avatarView.loadData(null, FrescoImageLoader.getResourceUrl(R.drawable.kA), 0, 0);
		nicknameView.setText("");
		if (!TextUtils.isEmpty(anchorBean.gender)) {
			if (TextUtils.equals(anchorBean.gender, "F")) {
				genderView.setImageResource(R.drawable.sD);
				ViewUtils.showView(genderView);
			} else if (TextUtils.equals(anchorBean.gender, "M")) {
				genderView.setImageResource(R.drawable.sE);
				ViewUtils.showView(genderView);
			} else {
				ViewUtils.hideView(genderView);
			}
		} else {
			ViewUtils.hideView(genderView);
		}
		//若有声昵称，就显示声昵称
		if (anchorBean.audio != null
				&& !TextUtils.isEmpty(anchorBean.audio.audio_url)) {
			hasAudio = true;
			audioLayout.setVisibility(View.VISIBLE);

			if (anchorBean.audio.main_timbre != null
					&& !TextUtils.isEmpty(anchorBean.audio.main_timbre.name)) {
				timbreView.setText(anchorBean.audio.main_timbre.name);
			} else {
				timbreView.setText("");
			}

			levelView.setVisibility(View.GONE);
			designationView.setVisibility(View.GONE);
		} else {
			hasAudio = false;

			audioLayout.setVisibility(View.GONE);

			levelView.setVisibility(View.VISIBLE);
			designationView.setVisibility(View.VISIBLE);
		}
		
		NewNobleBean new_noble = anchorBean.new_noble;
		nobleIconView.setVisibility(View.GONE);
		audioNobleIconView.setVisibility(View.GONE);
		nicknameView.getPaint().setShader(null);
		if (isAnonymous) {
				mysteryCard.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.GONE);
		} else {
			if (new_noble != null && new_noble.my_privilege != null) {
				NewNobleBean.PrivilegeBean privilege = new_noble.my_privilege
						.get("1");
				NewNobleBean.PrivilegeBean privilegeMystery = new_noble.my_privilege
						.get("12");
				NewNobleBean.PrivilegeBean privilegeColor = new_noble.my_privilege
						.get("9");
				if (privilege != null && !TextUtils.isEmpty(privilege.icon)) {
					if (hasAudio) {
						FrescoImageLoader.getInstance().loadImage(audioNobleIconView, privilege.icon);
						audioNobleIconView.setVisibility(View.VISIBLE);
					} else {
						FrescoImageLoader.getInstance().loadImage(nobleIconView, privilege.icon);
						nobleIconView.setVisibility(View.VISIBLE);
					}
				}
				if (privilegeColor != null && privilegeMystery == null) {
					int[] colors = new int[3];
					colors[0] = Color.parseColor("#FFF6A70C");
					colors[1] = Color.parseColor("#FFFF7611");
					colors[2] = Color.parseColor("#FFFF4B4B");
					float[] positions = new float[3];
					positions[0] = 0.0f;
					positions[1] = 0.5f;
					positions[2] = 1.0f;
					LinearGradient mLinearGradient = new LinearGradient(
							0,
							0,
							nicknameView.getPaint().getTextSize() * (nicknameView.getText().length()),
							0, colors, positions, Shader.TileMode.CLAMP);
					nicknameView.getPaint().setShader(mLinearGradient);
				}
	
				if (hasNobleMystery) {
					if (privilegeMystery != null) {
							mysteryCard.setVisibility(View.VISIBLE);
							cardLayout.setVisibility(View.GONE);
					}
				} else {
					if (privilegeMystery != null && isAnonymous) {
						mysteryCard.setVisibility(View.VISIBLE);
						cardLayout.setVisibility(View.GONE);
					}
				}
				
			}
		}
		
		
		if (anchorBean != null && anchorBean.level > 0) {
			if (hasAudio) {
				audioLevelView.setLevel(anchorBean.level);
				ViewUtils.showView(audioLevelView);
			} else {
				levelView.setLevel(anchorBean.level);
				ViewUtils.showView(levelView);
			}
		} else {
			if (hasAudio) {
				ViewUtils.hideView(audioLevelView);
			} else {
				ViewUtils.showView(levelView);
			}
		}

		if (anchorBean != null && !TextUtils.isEmpty(anchorBean.designation_card)) {
			if (hasAudio) {
				AppResLocalMgr.getInstance().displayDesignationView(audioDesignationView, anchorBean.designation_card, anchorBean.designation_card_hash);
				ViewUtils.showView(audioDesignationView);
			} else {
				AppResLocalMgr.getInstance().displayDesignationView(designationView, anchorBean.designation_card, anchorBean.designation_card_hash);
				ViewUtils.showView(designationView);
			}
		} else {
			if (hasAudio) {
				ViewUtils.hideView(audioDesignationView);
			} else {
				ViewUtils.hideView(designationView);
			}
		} 
		
		if (!TextUtils.isEmpty(anchorBean.new_seat_box_url)) {
			ViewUtils.showView(seatBoxView);
			FrescoImageLoader.getInstance().loadImage(seatBoxView, anchorBean.new_seat_box_url);
		} else {
			ViewUtils.hideView(seatBoxView);
		}
		
		setSignature("");
		setFollowed(false);
	}
	
	/**
	 * Returns early when no profile is loaded. Otherwise it fills every part of the card from
	 * anchorBean. The steps run top to bottom because later ones read hasAudio and the nickname
	 * text set earlier.
	 */
	private void bindProfile() {
		if (anchorBean == null) {
			return ;
		}

		avatarView.loadData(anchorBean, FrescoImageLoader.getResourceUrl(R.drawable.kA), 0, 0);
		
		if (!TextUtils.isEmpty(anchorBean.nickname)) {
			nicknameView.setText(anchorBean.nickname);
		} else {
			nicknameView.setText("");
		}
		if (!TextUtils.isEmpty(anchorBean.gender)) {
			if (TextUtils.equals(anchorBean.gender, "F")) {
				genderView.setImageResource(R.drawable.sD);
				ViewUtils.showView(genderView);
			} else if (TextUtils.equals(anchorBean.gender, "M")) {
				genderView.setImageResource(R.drawable.sE);
				ViewUtils.showView(genderView);
			} else {
				ViewUtils.hideView(genderView);
			}
		} else {
			ViewUtils.hideView(genderView);
		}
		//若有声昵称，就显示声昵称
		if (anchorBean.audio != null
				&& !TextUtils.isEmpty(anchorBean.audio.audio_url)) {
			hasAudio = true;
			audioLayout.setVisibility(View.VISIBLE);

			if (anchorBean.audio.main_timbre != null
					&& !TextUtils.isEmpty(anchorBean.audio.main_timbre.name)) {
				timbreView.setText(anchorBean.audio.main_timbre.name);
			} else {
				timbreView.setText("");
			}

			levelView.setVisibility(View.GONE);
			designationView.setVisibility(View.GONE);
		} else {
			hasAudio = false;

			audioLayout.setVisibility(View.GONE);

			levelView.setVisibility(View.VISIBLE);
			designationView.setVisibility(View.VISIBLE);
		}
		
		//动态适配miniframe的位置
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) miniFrame.getLayoutParams();
		if (hasAudio) {  
			layoutParams.bottomMargin = DisplayUtils.dip2px(205);
		} else {
			layoutParams.bottomMargin = DisplayUtils.dip2px(190);
		}
		FrescoImageLoader.getInstance().loadImage(miniFrame, anchorBean.mini_frame); //头像框
		
		NewNobleBean new_noble = anchorBean.new_noble;
		nobleIconView.setVisibility(View.GONE);
		audioNobleIconView.setVisibility(View.GONE);
		nicknameView.getPaint().setShader(null);
		// The layout choice is reset to the normal card first, so a refetch after the anonymous or
		// privilege state changes does not keep the old mystery layout.
		mysteryCard.setVisibility(View.GONE);
		cardLayout.setVisibility(View.VISIBLE);
		
		if (isAnonymous) {
			mysteryCard.setVisibility(View.VISIBLE);
			cardLayout.setVisibility(View.GONE);
		} else {
			// The privilege map is read by the string keys "1", "12" and "9". Entry "1" supplies
			// the noble icon, shown next to the audio or plain row. Entry "9" enables the gradient
			// only when "12" is absent. Entry "12" can switch the card to mysteryCard.
			if (new_noble != null && new_noble.my_privilege != null) {
				NewNobleBean.PrivilegeBean privilege = new_noble.my_privilege
						.get("1");
				NewNobleBean.PrivilegeBean privilegeMystery = new_noble.my_privilege
						.get("12");
				NewNobleBean.PrivilegeBean privilegeColor = new_noble.my_privilege
						.get("9");
				if (privilege != null && !TextUtils.isEmpty(privilege.icon)) {
					if (hasAudio) {
						FrescoImageLoader.getInstance().loadImage(audioNobleIconView, privilege.icon);
						audioNobleIconView.setVisibility(View.VISIBLE);
					} else {
						FrescoImageLoader.getInstance().loadImage(nobleIconView, privilege.icon);
						nobleIconView.setVisibility(View.VISIBLE);
					}
				}
				if (privilegeColor != null && privilegeMystery == null) {
					int[] colors = new int[3];
					colors[0] = Color.parseColor("#FFF6A70C");
					colors[1] = Color.parseColor("#FFFF7611");
					colors[2] = Color.parseColor("#FFFF4B4B");
					float[] positions = new float[3];
					positions[0] = 0.0f;
					positions[1] = 0.5f;
					positions[2] = 1.0f;
					// The gradient runs horizontally across textSize × character count, using the
					// nickname set above. Example: 42 px text and a 5-character nickname give an
					// end of 210 px. CLAMP holds the last colour for any text beyond that.
					LinearGradient mLinearGradient = new LinearGradient(
							0,
							0,
							nicknameView.getPaint().getTextSize() * (nicknameView.getText().length()),
							0, colors, positions, Shader.TileMode.CLAMP);
					nicknameView.getPaint().setShader(mLinearGradient);
				}

				if (hasNobleMystery) {
					if (privilegeMystery != null) {
							mysteryCard.setVisibility(View.VISIBLE);
							cardLayout.setVisibility(View.GONE);
					}
				} else {
					if (privilegeMystery != null && isAnonymous) {
						mysteryCard.setVisibility(View.VISIBLE);
						cardLayout.setVisibility(View.GONE);
					}
				}
				
			}
		}
		
		// A level of zero or less hides whichever level view matches hasAudio. Otherwise the level
		// is set and that view is shown.
		if (anchorBean != null && anchorBean.level > 0) {
			if (hasAudio) {
				audioLevelView.setLevel(anchorBean.level);
				ViewUtils.showView(audioLevelView);
			} else {
				levelView.setLevel(anchorBean.level);
				ViewUtils.showView(levelView);
			}
		} else {
			if (hasAudio) {
				ViewUtils.hideView(audioLevelView);
			} else {
				ViewUtils.hideView(levelView);
			}
		}

		if (anchorBean != null && !TextUtils.isEmpty(anchorBean.designation_card)) {
			if (hasAudio) {
				AppResLocalMgr.getInstance().displayDesignationView(audioDesignationView, anchorBean.designation_card, anchorBean.designation_card_hash);
				ViewUtils.showView(audioDesignationView);
			} else {
				AppResLocalMgr.getInstance().displayDesignationView(designationView, anchorBean.designation_card, anchorBean.designation_card_hash);
				ViewUtils.showView(designationView);
			}
		} else {
			if (hasAudio) {
				ViewUtils.hideView(audioDesignationView);
			} else {
				ViewUtils.hideView(designationView);
			}
		} 
		
		if (!TextUtils.isEmpty(anchorBean.new_seat_box_url)) {
			ViewUtils.showView(seatBoxView);
			FrescoImageLoader.getInstance().loadImage(seatBoxView, anchorBean.new_seat_box_url);
		} else {
			ViewUtils.hideView(seatBoxView);
		}
		
		setSignature(anchorBean.getVerifiedDes());
		setFollowed(anchorBean.followed);
		// A beautiful_number of "0" counts as absent. Then the plain uid is shown in grey, normal
		// weight, with the icon hidden. Any other non-empty value is shown bold in the accent
		// colour with its icon.
		if (anchorBean != null && !TextUtils.isEmpty(anchorBean.beautiful_number) && !TextUtils.equals("0", anchorBean.beautiful_number)) {
			idView.setText(anchorBean.beautiful_number);
			idIcon.setVisibility(View.VISIBLE);
			idView.setTextColor(Color.parseColor("#FFFE481E"));
			idView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			idIcon.setVisibility(View.GONE);
			idView.setText("ID：" + anchorBean.uid);
			idView.setTextColor(Color.parseColor("#b0b0b0"));
			idView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
	
		if (BlackManager.getInstance().isBlack(userId)) {
			isBlacklisted = true;
		} else {
			isBlacklisted = false;
		}
		
		// The guard, gift-wall and wish views get the new profile here. guardCard needs this for
		// its click handler to act, since it checks for a uid first.
		if (guardCard != null) {
			guardCard.bindData(anchorBean, null); 
		}
		
		if (giftWallCard != null) {
			giftWallCard.bindAnchor(anchorBean);  
		} 
		
		if (wishGiftManager != null && anchorBean != null) {
			wishGiftManager.setReceiverUid(anchorBean.uid);
			wishGiftManager.setBackgroundUrl(anchorBean.avatar);
			wishGiftManager.setWishId(wishId);
			wishGiftManager.fillMiniView(anchorBean.gift_wish); 
		}
	}
	
	/**
	 * An empty signature falls back to the default text from PreferenceManager. Otherwise a fixed
	 * label prefix is added before it.
	 */
	private void setSignature(String sig) {
		if (TextUtils.isEmpty(sig)) {
			signatureView.setText(PreferenceManager.getDefaultSignature());
		} else {
			signatureView.setText("个性签名:" + sig);
		}
	}
	
	/**
	 * Updates both the normal card and mysteryCard, so either layout shows the same state. When
	 * followed, the follow controls are disabled, so there is no way to unfollow from this card.
	 */
	private void setFollowed(boolean isFollow) {
		if (isFollow) {
			followButton.setText(StringUtils.getFormattedString(R.string.co, new Object[0]));
			followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zq, 0, 0, 0);
			followButton.setEnabled(false);
			followButton.setTextColor(Color.parseColor("#4a4a4a"));
			followLayout.setEnabled(false);
			
			mysteryCard.followText.setText(StringUtils.getFormattedString(R.string.co, new Object[0]));
			mysteryCard.followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zq, 0, 0, 0);
			mysteryCard.followText.setEnabled(false);
			mysteryCard.followLayout.setEnabled(false);
		} else {
			followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.Gi, 0, 0, 0);
			followButton.setText(StringUtils.getFormattedString(R.string.cE, new Object[0]));
			followButton.setTextColor(BaseApplication.getContext().getResources().getColorStateList(R.color.al));
			followButton.setEnabled(true);
			followLayout.setEnabled(true);

			mysteryCard.followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.Gj, 0, 0, 0);
			mysteryCard.followText.setText(StringUtils.getFormattedString(R.string.cE, new Object[0]));
			mysteryCard.followText.setEnabled(true);
			mysteryCard.followLayout.setEnabled(true);
		}
	}

	/**
	 * Checks the network before showing anything. The confirm dialog is reused while the field
	 * holds it. Trigger clears the field, so the next call builds a fresh dialog. The blacklist
	 * entry is added only on OK.
	 */
	private void showBlockDialog() {
		if (!HttpUtils.isNetworkConnected(context)) {
			ToastUtils.showToastText(context, context.getString(R.string.jO));
			return;
		}

		if (blockConfirmDialog == null) {
			blockConfirmDialog = new CustomDialogNew(context);

			blockConfirmDialog.setMessageText(StringUtils.getFormattedString(R.string.cW, new Object[0]));
			blockConfirmDialog.setOkText(StringUtils.getFormattedString(R.string.cG, new Object[0]));
			blockConfirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
				@Override
				public void onCLickOk() {
					BlackManager.getInstance().addBlack(userId);
					isBlacklisted = true;
				}

				@Override
				public void Trigger(Object obj) {
					blockConfirmDialog = null;
				}

				@Override
				public void onClickCancel() {
				}
			});
		}
		blockConfirmDialog.show();
	}

	/**
	 * ThreadMode.MAIN delivers events on the UI thread, so views can be updated here directly.
	 * Every case compares the event's mUserId with the loaded profile, so events about other users
	 * leave the card unchanged.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean observable) {
		switch (observable.type) {
		case 3: {
			// Type 3 is reported as an error when errno is non-zero or no profile is loaded. The
			// server message is shown if present, otherwise a stock string. On success, the
			// profile and button are marked followed.
			if (observable.errno != 0 || anchorBean == null) {
				if (TextUtils.isEmpty(observable.errmsg)) {
					ToastUtils.showToastRes(BaseApplication.getContext(), R.string.rl);
				} else {
					ToastUtils.showToastText(BaseApplication.getContext(), (observable.errmsg));
				}
			} else if (TextUtils.equals(anchorBean.getUid(), observable.mUserId)) {
				anchorBean.followed = true;
				setFollowed(true);

			}
			break;
		}

		case 4: {
			// Type 4 shows only the stock error string. On success, the profile and button go back
			// to the unfollowed state.
			if (observable.errno != 0 || anchorBean == null) {
				ToastUtils.showToastRes(BaseApplication.getContext(), R.string.rl);
			} else if (TextUtils.equals(anchorBean.getUid(), observable.mUserId)) {
				anchorBean.followed = false;
				setFollowed(false);
			}
			break;
		}
		
		// Type 28 has no error check. It clears the followed state whenever the event's user
		// matches the loaded profile.
		case 28:  {
			if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), observable.mUserId)) {
				anchorBean.followed = false;
				setFollowed(false);
			}
			break;
		
		}
		
		default: {
			break;
		}
		}
	}
	
	/**
	 * Host-side hook that receives the name chosen in sayHello.
	 */
	public interface OnProfileCallbck {
		public void onClickToSay(String name);
	}
}
