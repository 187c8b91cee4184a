/*
 * Lets the signed-in user edit their profile: avatar, photo wall, verification video, nickname,
 * gender, birthday, location, signature, voice entry and two sets of tags. Every media change
 * updates a local field and calls refreshUploadItems(section), which uploads the first still-local
 * item through excuteUploadItem; that method calls back into refreshUploadItems until nothing
 * local is left, then saves only the given section to the server. Nickname, gender and signature
 * are edited in child activities and read back from UserUtils in onActivityResult. Birthday and
 * location go through dialog fragments and updateModifyUserInfo, and a UserBean event closes the
 * dialogs and re-fetches the profile. Each tag dialog reloads its tag list from the server every
 * time it opens, marks the tags already on the profile, and stamps newly chosen tags with a
 * running priority counter so the ids are sent in the order the user picked them.
 */
package com.bralefen.yuewan.user.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.MediaBean;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.newVersion.provider.ChatInfoProvider;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.gallery.MediaPrepareActivity;
import com.bralefen.main.square.publish.UplloadMediaListener;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.ModifyUserGenderActivity;
import com.bralefen.me.ModifyUserNickNameActivity;
import com.bralefen.me.ModifyUserSignActivity;
import com.bralefen.me.dialog.DialogSelectedBirthdayFragment;
import com.bralefen.me.dialog.DialogSelectedFragment;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.yuewan.Utils.DateUtils;
import com.bralefen.yuewan.bean.MineUserInfoBean;
import com.bralefen.yuewan.minepage.MineFragment;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.widget.AddImageHolder;
import com.bralefen.yuewan.widget.BottomWhiteDialog;
import com.pelmevio.newmine.LabelListBean;
import com.pelmevio.newmine.MineEditTagAdapter;
import com.pelmevio.newmine.ModifyTagDialog;
import com.pelmevio.newmine.ModifyXZTagDialog;
import com.pelmevio.newmine.TagLabelBean;
import com.pelmevio.shengjian.manager.ShengjianConfigManager;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditActivity extends BaseFragmentActivity {

	/**
	 * Profile being edited, read from the "param2" extra. onCreate reads its avatar with no null
	 * check, so callers must pass a non-null bean. Tag submissions replace its label lists, and
	 * child-activity results overwrite its text fields.
	 */
	private AuchorBean auchorBean;

	/**
	 * Photo wall grid. The anonymous subclass built in onCreate opens the gallery for new photos
	 * and shows a replace/delete menu for existing ones.
	 */
	private AddImageHolder addImageHolder;

	/**
	 * Loading overlay. Its visibility also serves as the busy flag: onBackPressed ignores back
	 * while it is shown, and showLoading/dismissLoading only switch it between VISIBLE and GONE.
	 */
	private View viewLoading;

	/**
	 * Hidden in onCreate, yet refreshViewState still switches its enabled state and text color
	 * from needSave.
	 */
	private TextView save_btn;

	private SimpleDraweeView avator_ic;

	/**
	 * Avatar item with cate "avatar". Its path is a local file after picking and becomes the
	 * uploaded URL once excuteUploadItem succeeds. It stays null when the profile has no avatar.
	 */
	private LocalMediaData avatorData;


	private SimpleDraweeView video_verify_ic;

	private ImageView video_delete_btn;

	/**
	 * Photo wall items with cate "photo". The list is null until the first photo arrives, so every
	 * reader checks it before use.
	 */
	private List<LocalMediaData> photoWallDatas;

	/**
	 * Verification video with cate "auth". Its thumb is uploaded separately from its file, so both
	 * fields can be local or remote on their own.
	 */
	private LocalMediaData videoVerifyData;

	private View video_play_btn;


	private ViewGroup username_layout;

	private TextView nickname_value_text;

	private ViewGroup sex_layout;

	private ViewGroup constellation_layout;

	private ViewGroup location_layout;

	private ViewGroup sign_layout;


	private TextView address_contents_text;

	private TextView sign_value_text;

	private TextView sex_contents_text;

	private TextView constellation_contents_text;


	/**
	 * The request codes below tell onActivityResult which picker or child screen returned.
	 * RESULT_PHOTO_WALL is also handed to the photo wall holder as its own request code.
	 */
	private static final int RESULT_PHOTO_WALL = 1001;

	private static final int RESULT_AVATOR = 1002;

	private static final int RESULT_VIDEO_VERIFY = 1003;

	private static final int RESULT_NICKNAME = 1004;

	private static final int RESULT_SIGNTURE = 1005;

	private static final int RESULT_SEX = 1006;

	private static final int RESULT_PHOTO_WALL_REPLACE = 1007;

	/**
	 * Index in photoWallDatas of the item whose menu was opened last. indexOf gives -1 when the
	 * item is not found, and both delete and replace skip a negative index.
	 */
	private int photowallReplaceItem = -1;

	public static String TAG = UserEditActivity.class.getSimpleName();

	/**
	 * One uploader, created in the constructor and reused for every media upload on this screen.
	 */
	private UploadS3Manager mUploadS3Manager = null;

	private TextView syText;

	private RelativeLayout syLayout;

	private RelativeLayout targetTagLayout;

	private RecyclerView targetTagView;

	private RelativeLayout labelTagLayout;

	private RecyclerView labelTagView;

	/**
	 * Created on the first showTagDialog call and reused after that; its listeners are attached
	 * only once.
	 */
	private ModifyTagDialog tagDialog;

	private ModifyXZTagDialog xzTagDialog;

	/**
	 * Last type "1" tag list from the server, with describe and interest sections. The isSelected
	 * and priority values on its beans are the working selection until it is submitted.
	 */
	private LabelListBean serverTaglist;

	/**
	 * Last type "2" tag list. Like serverTaglist, it is replaced each time its dialog opens and
	 * the response arrives.
	 */
	private List<TagLabelBean> serverXzTaglist;

	private MineEditTagAdapter targetTagAdapter;

	private MineEditTagAdapter labelTagAdapter;

	/**
	 * Counter stamped onto each tag as it is selected, so sorting by priority gives the order of
	 * selection. For example, three profile labels get 0, 1 and 2, and the next tag chosen in the
	 * dialog gets 3.
	 */
	private int tagPriority = 0;

	private int xzTagPriority = 0;

	/**
	 * Posted on the default event bus after any section is saved.
	 */
	public static final String REFRESH_USER_DETAIL_DATA = "refresh_user_detail_data";

	/**
	 * Sends users without a token to login. Otherwise it stashes the bean in ChatInfoProvider,
	 * where onCreate consumes it to read its medias, and also passes it as the "param2" parcelable
	 * extra.
	 */
	public static void start(Activity activity, String userId, AuchorBean authorBean) {
		if (!UserUtils.hasToken()) {
			ActivityJumpUtils.jumpLoginActivity(activity);
			return;
		}
		ChatInfoProvider.getInstance().setAnchor(authorBean);
		Intent intent = new Intent(activity, UserEditActivity.class);
		intent.putExtra("param1", userId);
		intent.putExtra("param2", (Parcelable) authorBean);
		activity.startActivity(intent);
	}

	public UserEditActivity() {
		mUploadS3Manager = new UploadS3Manager();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.onTrace("com.bralefen.yuewan.user.edit.UserEditActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
		// EventBus rejects registering the same subscriber twice, so registration is checked
		// first; registration is what delivers onEventMainThread.
		if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
			EventBusManager.getInstance().getDefaultBus().register(this);
		}
		setContentView(R.layout.kV);

		// Every later access to auchorBean in onCreate depends on this extra being present.
		auchorBean = getIntent().getParcelableExtra("param2");
		findViewById(R.id.uX).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		addImageHolder = new AddImageHolder() {
			@Override
			public void openGallery() {
				new BottomWhiteDialog.Builder()
						.setFirstItem("相册/拍一张", new BottomWhiteDialog.MyClickListener() {
							@Override
							public void onMyClickListener(View v) {
								// needSave is set before the picker opens, even if the user later
								// cancels it.
								needSave = true;
								// 进入相册
								MediaPrepareActivity.builder().setMediaType(1).setMaxCount(1).setShowCamera(true).setSelectMode(2).startForResult(UserEditActivity.this, RESULT_PHOTO_WALL);
							}
						}).build(UserEditActivity.this);
			}

			@Override
			protected boolean showDeleteIc() {
				return true;
			}

			@Override
			public void onMediaItemClick(int pos, LocalMediaData data) {
				if (photoWallDatas == null) {
					photoWallDatas = new ArrayList<>();
				}
				// indexOf relies on LocalMediaData equality. If the clicked item is not in the
				// list, the result is -1 and the menu's actions change nothing.
				photowallReplaceItem = photoWallDatas.indexOf(data);
				new BottomWhiteDialog.Builder()
						.setFirstItem("重新上传", new BottomWhiteDialog.MyClickListener() {
							@Override
							public void onMyClickListener(View v) {
								needSave = true;
								MediaPrepareActivity.builder().setMediaType(1).setMaxCount(1).setShowCamera(true).setSelectMode(2).startForResult(UserEditActivity.this, RESULT_PHOTO_WALL_REPLACE);
							}
						}).setSecondItem("删除", new BottomWhiteDialog.MyClickListener() {
					@Override
					public void onMyClickListener(View v) {
						needSave = true;
						if (photowallReplaceItem >= 0) {
							// After removal, section 3 re-saves the whole remaining list, which
							// also uploads any local media still pending.
							photoWallDatas.remove(photowallReplaceItem);
							refreshImageView();
							refreshViewState();
							refreshUploadItems(3);
						}
					}
				}).build(UserEditActivity.this);
			}
		};
		// The holder is bound to its view first, then given RESULT_PHOTO_WALL so that its own
		// picks come back through the RESULT_PHOTO_WALL branch of onActivityResult.
		addImageHolder.bindView(findViewById(R.id.bj));
		addImageHolder.onCreate(0);
		addImageHolder.setRequestCode(RESULT_PHOTO_WALL);
		addImageHolder.setStateChangeListener(new AddImageHolder.StateChangeListener() {
			@Override
			public void imageChanged() {
				needSave = true;
				// Takes the holder's current list as the photo wall before saving section 3.
				photoWallDatas = addImageHolder.getDatas();
				refreshViewState();
				refreshUploadItems(3);
			}
		});

		save_btn = findViewById(R.id.LG);
		// With the button hidden, every edit is sent as soon as it is made instead of waiting for
		// a save tap.
		save_btn.setVisibility(View.GONE);

		viewLoading = findViewById(R.id.VW);

		avator_ic = findViewById(R.id.df);
		avator_ic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new BottomWhiteDialog.Builder()
						.setFirstItem("重新上传", new BottomWhiteDialog.MyClickListener() {
							@Override
							public void onMyClickListener(View v) {
								// The avatar picker turns on cropping and allows one image; its
								// result arrives under RESULT_AVATOR.
								needSave = true;
								// 头像进入相册
								MediaPrepareActivity.builder().setMediaType(1).setCrop(true).setMaxCount(1).setShowCamera(true).startForResult(UserEditActivity.this, RESULT_AVATOR);
							}
						}).build(UserEditActivity.this);
			}
		});

		video_verify_ic = findViewById(R.id.Xc);
		video_delete_btn = findViewById(R.id.WY);
		video_delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				needSave = true;
				// Clearing the video and saving section 2 sends an empty medias value, because
				// refreshUploadItems uses "" when videoVerifyData is null.
				videoVerifyData = null;
				refreshImageView();
				refreshViewState();
				refreshUploadItems(2);
			}
		});
		video_play_btn = findViewById(R.id.Xb);
		video_verify_ic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String SpName = "上传视频";
				// The first menu label depends on whether a video already exists, and the delete
				// entry is added only in that case.
				if (videoVerifyData != null) {
					SpName = "重新上传";
				}
				BottomWhiteDialog.Builder builder = new BottomWhiteDialog.Builder().setFirstItem(SpName, new BottomWhiteDialog.MyClickListener() {
					@Override
					public void onMyClickListener(View v) {
						needSave = true;
						// Picks one video within the builder's minimum and maximum duration
						// limits; the result arrives under RESULT_VIDEO_VERIFY.
						MediaPrepareActivity.builder().setMediaType(2).setMaxCount(1).setMinDuration(3000).setMaxDuration(15999).startForResult(UserEditActivity.this, RESULT_VIDEO_VERIFY);
					}
				});
				if (videoVerifyData != null) {
					builder.setSecondItem("删除", new BottomWhiteDialog.MyClickListener() {
						@Override
						public void onMyClickListener(View v) {
							needSave = true;
							videoVerifyData = null;
							refreshImageView();
							refreshViewState();
							refreshUploadItems(2);
						}
					});
				}
				builder.build(UserEditActivity.this);
			}
		});
		username_layout = findViewById(R.id.WP);
		username_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserEditActivity.this, ModifyUserNickNameActivity.class);
				// The current nickname is passed so the edit screen can start from it. The new
				// value is read back from UserUtils in onActivityResult.
				intent.putExtra("nameParam", auchorBean.nickname);
				startActivityForResult(intent, RESULT_NICKNAME);
			}
		});

		nickname_value_text = findViewById(R.id.AR);


		sex_layout = findViewById(R.id.NQ);
		sex_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserEditActivity.this, ModifyUserGenderActivity.class);
				startActivityForResult(intent, RESULT_SEX);
			}
		});

		sex_contents_text = findViewById(R.id.NP);

		constellation_layout = findViewById(R.id.jj);
		constellation_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction birthTransaction = getSupportFragmentManager().beginTransaction();
				// Any open location or birthday dialog is dismissed and cleared before a new
				// birthday dialog is created.
				closeDialog();
				birthdayDialog = DialogSelectedBirthdayFragment.newInstance(StringUtils.getFormattedString(R.string.hD), UserUtils.getBirthday());
				birthdayDialog.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String birthday = birthdayDialog.getBirthday();
						// The date is parsed as GMT in yyyy-MM-dd format. A date after now shows a
						// toast and returns, leaving the dialog open.
						long result = TimeUtils.parseDateGmt(birthday, "yyyy-MM-dd");
						if (result > System.currentTimeMillis()) {
							ToastUtils.showToastText(UserEditActivity.this, StringUtils.getFormattedString(R.string.hN));
							return;
						}
						// The comparison ignores case. An unchanged value only closes the dialog.
						// A changed value is sent to the server and written into auchorBean right
						// away; the dialog closes later, in onEventMainThread.
						if (UserUtils.getBirthday().toUpperCase().equals(birthday.toUpperCase())) {
							closeDialog();
						} else {
							Map<String, String> partMap = new HashMap<>();
							partMap.put("birthday", birthday);
							updateModifyUserInfo(partMap);
							if (auchorBean != null) {
								auchorBean.birthday = birthday;
							}
							refreshUserInfoView();
						}
					}
				});
				birthdayDialog.show(birthTransaction, "selected_birthday");
			}
		});

		constellation_contents_text = findViewById(R.id.ji);

		location_layout = findViewById(R.id.xB);
		location_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction addressTransaction = getSupportFragmentManager().beginTransaction();
				// A leftover fragment with the same tag is removed in the same transaction that
				// shows the new one.
				Fragment prev = getSupportFragmentManager().findFragmentByTag("selected_address");
				if (prev != null) {
					addressTransaction.remove(prev);
				}
				closeDialog();
				locationDialog = DialogSelectedFragment.newInstance(StringUtils.getFormattedString(R.string.hC));
				locationDialog.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String currentCity = locationDialog.getCurrentCity();
						// Same flow as birthday: an unchanged city closes the dialog, and a
						// changed one is sent to the server and shown locally at once.
						if (UserUtils.getLocation().toUpperCase().equals(currentCity.toUpperCase())) {
							closeDialog();
						} else {
							Map<String, String> partMap = new HashMap<>();
							partMap.put("location", currentCity);
							updateModifyUserInfo(partMap);
							if (auchorBean != null) {
								auchorBean.location = currentCity;
							}
							refreshUserInfoView();
						}
					}
				});
				locationDialog.show(addressTransaction, "selected_address");
			}
		});
		address_contents_text = findViewById(R.id.bn);

		sign_layout = findViewById(R.id.OE);
		sign_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//自我介绍统计
				EventAgentWrapper.onEvent(AppEnv.getAppContext(), "huazhinew_self_introduction", "from", "edit");
				Intent intent = new Intent(UserEditActivity.this, ModifyUserSignActivity.class);
				startActivityForResult(intent, RESULT_SIGNTURE);
			}
		});
		sign_value_text = findViewById(R.id.OF);

		// Seeds the avatar from the bean's remote URL, so refreshUploadItems treats it as already
		// uploaded.
		String avator = auchorBean.avatar;
		if (!TextUtils.isEmpty(avator)) {
			avatorData = new LocalMediaData();
			avatorData.path = avator;
			avatorData.cate = "avatar";
		}

		// Consumes the bean stashed by start() and sorts its medias by cate: "photo" goes to the
		// wall, "auth" becomes the video, and anything else becomes the avatar with its path
		// replaced by the bean's avatar URL.
		AuchorBean authorBean = ChatInfoProvider.getInstance().consumeAnchor();
		if (authorBean != null && authorBean.medias != null && authorBean.medias.size() > 0) {
			for (MediaBean mediaBean : authorBean.medias) {
				LocalMediaData data = LocalMediaData.fromNet(mediaBean);
				if ("photo".equals(data.cate)) {
					if (photoWallDatas == null) {
						photoWallDatas = new ArrayList<LocalMediaData>();
					}
					photoWallDatas.add(data);
				} else if ("auth".equals(data.cate)) {
					videoVerifyData = data;
				} else {// avator
					avatorData = data;
					avatorData.path = auchorBean.avatar;
				}
			}
		}

		syLayout = findViewById(R.id.Qz);
		syLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMineVoice();
			}
		});

		syText = findViewById(R.id.QA);

		targetTagLayout = findViewById(R.id.QF);
		targetTagLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventAgentWrapper.onEvent(AppEnv.getAppContext(),"huazhinew_wanna_find", "from", "edit");
				showXzTagDialog();
			}
		});
		labelTagLayout = findViewById(R.id.QI);
		labelTagLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventAgentWrapper.onEvent(AppEnv.getAppContext(),"huazhinew_lable", "from", "edit");
				showTagDialog();
			}
		});
		targetTagView = findViewById(R.id.QH);
		LinearLayoutManager targetLayoutManager = new LinearLayoutManager(this);
		targetLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		targetTagView.setLayoutManager(targetLayoutManager);
		labelTagView = findViewById(R.id.QK);
		LinearLayoutManager labelLayoutManager = new LinearLayoutManager(this);
		labelLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		labelTagView.setLayoutManager(labelLayoutManager);

		targetTagAdapter = new MineEditTagAdapter();
		targetTagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				showXzTagDialog();
			}
		});

		labelTagAdapter = new MineEditTagAdapter();
		labelTagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				showTagDialog();
			}
		});

		targetTagView.setAdapter(targetTagAdapter);
		labelTagView.setAdapter(labelTagAdapter);
		// The counters restart at zero each time the screen is created, and the loops below stamp
		// the shown profile tags from zero upward.
		tagPriority = 0;
		xzTagPriority = 0;

		if (auchorBean != null) {
			// Shows the main voice name when there is one. Otherwise it shows fixed text with a
			// leading icon, and tapping the row opens the voice page either way.
			if (auchorBean.audio != null && auchorBean.audio.main_timbre != null &&
					!TextUtils.isEmpty(auchorBean.audio.main_timbre.name)) {
				syText.setText(auchorBean.audio.main_timbre.name);
				syText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				syText.setText("鉴定");
				syText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qK, 0, 0, 0);
			}
			//最多显示3个
			if (auchorBean.labels != null && auchorBean.labels.label != null) {
				List<String> list = new ArrayList<>();
				// Takes min(size, 3). With five labels, only the first three get priorities 0 to
				// 2, and tagPriority ends at 3.
				int size = auchorBean.labels.label.size() > 3 ? 3 : auchorBean.labels.label.size();
				for (int i = 0; i < size; i++) {
					AuchorBean.LabelsBean.LabelBean labelBean = auchorBean.labels.label.get(i);
					labelBean.priority = tagPriority;
					tagPriority++;
					list.add(labelBean.name);
				}
				labelTagAdapter.setNewData(list);
			}
			// Same as above for the target list, stamped from xzTagPriority.
			if (auchorBean.labels != null && auchorBean.labels.target != null) {
				List<String> list = new ArrayList<>();
				int size = auchorBean.labels.target.size() > 3 ? 3 : auchorBean.labels.target.size();
				for (int i = 0; i < size; i++) {
					AuchorBean.LabelsBean.LabelBean labelBean = auchorBean.labels.target.get(i);
					labelBean.priority = xzTagPriority;
					xzTagPriority++;
					list.add(labelBean.name);
				}
				targetTagAdapter.setNewData(list);
			}
		}

		// Both refreshes run once the media fields and views are in place.
		refreshImageView();
		refreshUserInfoView();
		ActivityAgent.onTrace("com.bralefen.yuewan.user.edit.UserEditActivity", "onCreate", false);
	}

	private void goToMineVoice() {
		// Opens the in-app web page for the user's voice, with sharing turned off.
		JumpUtils.H5Inner.open(HttpConstant.ShengJianKa.myVoiceUrl).setShare(false).launch();
	}

	private void goToMineRecord() {
		// Logs an entry event that includes the configured gender, then opens the voice recording
		// page with sharing off.
		EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_voice_entrance_click", "type", "test", "gender", ShengjianConfigManager.getUserGender());
		JumpUtils.H5Inner.open(HttpConstant.ShengJianKa.voiceRecordUrl).setShare(false).launch();
	}

	/**
	 * Counts selected type "2" tags; the click handler compares this with the limit of 3.
	 */
	private int selectXzTagCount() {
		int count = 0;
		for (int i = 0; i < serverXzTaglist.size(); i++) {
			if (serverXzTaglist.get(i).isSelected) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts selected tags across both the describe and interest sections, so the limit of 10
	 * applies to the two together.
	 */
	private int selectTagCount() {
		int count = 0;
		for (int i = 0; i < serverTaglist.interest.size(); i++) {
			if (serverTaglist.interest.get(i).isSelected) {
				count++;
			}
		}
		for (int i = 0; i < serverTaglist.describe.size(); i++) {
			if (serverTaglist.describe.get(i).isSelected) {
				count++;
			}
		}
		return count;
	}

	private void showXzTagDialog() {
		// Built and wired only once. Each call shows the dialog and then requests the list again,
		// and initXzTagSelect resets the selection from auchorBean, so toggles that were never
		// submitted are dropped on reopen.
		if (xzTagDialog == null) {
			xzTagDialog = new ModifyXZTagDialog(this);
			xzTagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
			xzTagDialog.titleBar.mRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Submits the selection first and then dismisses; the request still completes
					// after the dialog is gone.
					requestXzLabelUpdate();
					xzTagDialog.dismiss();
				}
			});
			xzTagDialog.tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
				@Override
				public void onTagClick(int position, String text) {
					if (serverXzTaglist != null) {
						// position is an index into serverXzTaglist, because tags are put into the
						// container in list order. The limit is checked only when a tag is being
						// added, so deselecting is allowed at 3.
						TagLabelBean tagLabelBean = serverXzTaglist.get(position);
						if (tagLabelBean != null && !tagLabelBean.isSelected) {
							if (selectXzTagCount() >= 3) {
								ToastUtils.showToastText(UserEditActivity.this, "选择数量已达上限了哦～");
								return;
							}
						}
					}
					updataXzTagSelect(position);
				}

				@Override
				public void onTagLongClick(int position, String text) {

				}

				@Override
				public void onTagCrossClick(int position) {

				}
			});
		}
		xzTagDialog.show();
		// The dialog appears before the list arrives and shows whatever tags it held until the
		// response replaces them.
		requestXzLabelList();
	}

	private void updataXzTagSelect(int postion) {
		// Any toggle enables the confirm button.
		xzTagDialog.titleBar.mRight.setEnabled(true);
		TagLabelBean tagLabelBean = serverXzTaglist.get(postion);
		if (tagLabelBean.isSelected) {
			tagLabelBean.colors[0] = Color.parseColor("#FFF6F7F8");
			tagLabelBean.colors[1] = Color.parseColor("#4DB6BECA");
			tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
			tagLabelBean.isSelected = false;
		} else {
			tagLabelBean.colors[0] = Color.parseColor("#fffff134");
			tagLabelBean.colors[1] = Color.parseColor("#fffff134");
			tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
			tagLabelBean.isSelected = true;

			// Only selection stamps a new priority; deselecting leaves the old value. A tag that
			// is deselected and then selected again gets the newest number and moves to the end of
			// the order.
			tagLabelBean.priority = xzTagPriority;
			xzTagPriority++;
		}

		// The whole container is rebuilt from the list, with each tag's color array.
		List<String> list = new ArrayList<>();
		ArrayList<int[]> colors = new ArrayList<>();
		for (int i = 0; i < serverXzTaglist.size(); i++) {
			TagLabelBean tag = serverXzTaglist.get(i);
			list.add(tag.name);
			colors.add(tag.colors);
		}
		if (xzTagDialog != null) {
			xzTagDialog.tagContainer.removeAllTags();
			xzTagDialog.tagContainer.setTags(list, colors);
		}
	}

	private void initXzTagSelect() {
		List<String> list = new ArrayList<>();
		ArrayList<int[]> colors = new ArrayList<>();

		for (int i = 0; i < serverXzTaglist.size(); i++) {
			TagLabelBean tagLabelBean = serverXzTaglist.get(i);
			// A fresh color array is made for each bean, because tags from a new response have
			// none yet.
			tagLabelBean.colors = new int[3];
			// Selected when the tag's id appears in the profile's target list; isExistXzLabel also
			// copies that label's priority onto the bean.
			if (isExistXzLabel(tagLabelBean)) {
				tagLabelBean.colors[0] = Color.parseColor("#fffff134");
				tagLabelBean.colors[1] = Color.parseColor("#fffff134");
				tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
				tagLabelBean.isSelected = true;
			} else {
				tagLabelBean.colors[0] = Color.parseColor("#FFF6F7F8");
				tagLabelBean.colors[1] = Color.parseColor("#FFF6F7F8");
				tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
				tagLabelBean.isSelected = false;
			}

			colors.add(tagLabelBean.colors);
			list.add(tagLabelBean.name);
		}

		if (xzTagDialog != null) {
			xzTagDialog.tagContainer.removeAllTags();
			xzTagDialog.tagContainer.setTags(list, colors);
		}
	}

	private void requestXzLabelList() {
		ModelRequest request = new ModelRequest(0, HttpConstant.Play.userLabelListUrl, new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean recommendedBean) {

			}

			@Override
			public void onResponse(BaseBean response) {
				Gson gson = new Gson();
				TypeToken<List<TagLabelBean>> typeToken = new TypeToken<List<TagLabelBean>>() {
				};
				// response.data is parsed with Gson into a tag list, replacing the previous list.
				// A failure is ignored, and the dialog keeps its earlier tags.
				serverXzTaglist = gson.fromJson(response.data, typeToken.getType());
				initXzTagSelect();
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, BaseBean errorData) {
			}
		});
		// Type "2" selects the target tag list; requestLabelList uses "1" for the same endpoint.
		request.addGetParameter("type", "2");
		HttpClient.enqueue(request);
	}


	private void showTagDialog() {
		// Same lazy one-time setup as the target dialog, with two containers. describeTagContainer
		// goes through updataTagSelect with 1, and interestTagContainer with 2.
		if (tagDialog == null) {
			tagDialog = new ModifyTagDialog(this);
			tagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
			tagDialog.titleBar.mRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestLabelUpdate();
					tagDialog.dismiss();
				}
			});
			tagDialog.describeTagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
				@Override
				public void onTagClick(int position, String text) {
					TagLabelBean tagLabelBean = null;
					if (serverTaglist != null && serverTaglist.describe != null) {
						// A tag is looked up only when its section is present; a null lookup skips
						// the limit check.
						tagLabelBean = serverTaglist.describe.get(position);
					}
					if (tagLabelBean != null && !tagLabelBean.isSelected) {
						if (selectTagCount() >= 10) {
							ToastUtils.showToastText(UserEditActivity.this, "选择数量已达上限了哦～");
							return;
						}
					}
					updataTagSelect(position, 1);
				}

				@Override
				public void onTagLongClick(int position, String text) {

				}

				@Override
				public void onTagCrossClick(int position) {

				}
			});
			tagDialog.interestTagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
				@Override
				public void onTagClick(int position, String text) {
					TagLabelBean tagLabelBean = null;
					if (serverTaglist != null && serverTaglist.interest != null) {
						tagLabelBean = serverTaglist.interest.get(position);
					}
					if (tagLabelBean != null && !tagLabelBean.isSelected) {
						if (selectTagCount() >= 10) {
							ToastUtils.showToastText(UserEditActivity.this, "选择数量已达上限了哦～");
							return;
						}
					}
					updataTagSelect(position, 2);
				}

				@Override
				public void onTagLongClick(int position, String text) {

				}

				@Override
				public void onTagCrossClick(int position) {

				}
			});
		}
		tagDialog.show();
		// Reloading on every show resets the selection from auchorBean.labels.label.
		requestLabelList();
	}

	private void updateDescripSelect(int postion) {
		TagLabelBean tagLabelBean = serverTaglist.describe.get(postion);
		if (tagLabelBean != null) {
			if (tagLabelBean.isSelected) {
				tagLabelBean.colors[0] = Color.parseColor("#FFF6F7F8");
				tagLabelBean.colors[1] = Color.parseColor("#FFF6F7F8");
				tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
				tagLabelBean.isSelected = false;
			} else {
				tagLabelBean.colors[0] = Color.parseColor("#fffff134");
				tagLabelBean.colors[1] = Color.parseColor("#fffff134");
				tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
				tagLabelBean.isSelected = true;
				// Both sections share tagPriority, so the submitted order reflects the order of
				// selection across describe and interest.
				tagLabelBean.priority = tagPriority;
				tagPriority++;
			}
			List<String> list = new ArrayList<>();
			ArrayList<int[]> colors = new ArrayList<>();
			for (int i = 0; i < serverTaglist.describe.size(); i++) {
				TagLabelBean tag = serverTaglist.describe.get(i);
				list.add(tag.name);
				colors.add(tag.colors);
			}
			if (tagDialog != null) {
				tagDialog.describeTagContainer.removeAllTags();
				tagDialog.describeTagContainer.setTags(list, colors);
			}
		}
	}

	private void updateInterestSelect(int postion) {
		TagLabelBean tagLabelBean = serverTaglist.interest.get(postion);
		if (tagLabelBean != null) {
			if (tagLabelBean.isSelected) {
				tagLabelBean.colors[0] = Color.parseColor("#FFF6F7F8");
				tagLabelBean.colors[1] = Color.parseColor("#FFF6F7F8");
				tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
				tagLabelBean.isSelected = false;
			} else {
				tagLabelBean.colors[0] = Color.parseColor("#fffff134");
				tagLabelBean.colors[1] = Color.parseColor("#fffff134");
				tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
				tagLabelBean.isSelected = true;
				tagLabelBean.priority = tagPriority;
				tagPriority++;
			}

			List<String> list = new ArrayList<>();
			ArrayList<int[]> colors = new ArrayList<>();
			for (int i = 0; i < serverTaglist.interest.size(); i++) {
				TagLabelBean tag = serverTaglist.interest.get(i);
				list.add(tag.name);
				colors.add(tag.colors);
			}
			if (tagDialog != null) {
				tagDialog.interestTagContainer.removeAllTags();
				tagDialog.interestTagContainer.setTags(list, colors);
			}
		}
	}

	private void updataTagSelect(int postion, int tag) {
		// Enables confirm, then sends 1 to the describe section and 2 to the interest section; any
		// other value only enables confirm.
		tagDialog.titleBar.mRight.setEnabled(true);
		switch (tag) {
			case 1: {
				updateDescripSelect(postion);
			}
			break;
			case 2: {
				updateInterestSelect(postion);
			}
			break;
		}
	}

	private void initTagSelect() {
		// Each section is rebuilt only when it is present, and each bean is marked from the
		// profile's label list, with its priority copied over by isExistLabel.
		if (serverTaglist != null && serverTaglist.describe != null) {
			List<String> list = new ArrayList<>();
			ArrayList<int[]> colors = new ArrayList<>();

			for (int i = 0; i < serverTaglist.describe.size(); i++) {
				TagLabelBean tagLabelBean = serverTaglist.describe.get(i);
				tagLabelBean.colors = new int[3];
				if (isExistLabel(tagLabelBean)) {
					tagLabelBean.colors[0] = Color.parseColor("#fffff134");
					tagLabelBean.colors[1] = Color.parseColor("#fffff134");
					tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
					tagLabelBean.isSelected = true;
				} else {
					tagLabelBean.colors[0] = Color.parseColor("#FFF6F7F8");
					tagLabelBean.colors[1] = Color.parseColor("#FFF6F7F8");
					tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
					tagLabelBean.isSelected = false;
				}

				colors.add(tagLabelBean.colors);
				list.add(tagLabelBean.name);
			}

			if (tagDialog != null) {
				tagDialog.describeTagContainer.removeAllTags();
				tagDialog.describeTagContainer.setTags(list, colors);
			}
		}

		if (serverTaglist != null && serverTaglist.interest != null) {
			List<String> list = new ArrayList<>();
			ArrayList<int[]> colors = new ArrayList<>();

			for (int i = 0; i < serverTaglist.interest.size(); i++) {
				TagLabelBean tagLabelBean = serverTaglist.interest.get(i);
				tagLabelBean.colors = new int[3];
				if (isExistLabel(tagLabelBean)) {
					tagLabelBean.colors[0] = Color.parseColor("#fffff134");
					tagLabelBean.colors[1] = Color.parseColor("#fffff134");
					tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
					tagLabelBean.isSelected = true;
				} else {
					tagLabelBean.colors[0] = Color.parseColor("#FFF6F7F8");
					tagLabelBean.colors[1] = Color.parseColor("#FFF6F7F8");
					tagLabelBean.colors[2] = Color.parseColor("#FF151F24");
					tagLabelBean.isSelected = false;
				}

				colors.add(tagLabelBean.colors);
				list.add(tagLabelBean.name);
			}

			if (tagDialog != null) {
				tagDialog.interestTagContainer.removeAllTags();
				tagDialog.interestTagContainer.setTags(list, colors);
			}
		}
	}


	private void requestLabelList() {
		ModelRequest request = new ModelRequest(0, HttpConstant.Play.userLabelListUrl, new ModelRequestListener<LabelListBean>() {
			@Override
			public void onAsyncResponse(LabelListBean recommendedBean) {

			}

			@Override
			public void onResponse(LabelListBean response) {
				// The whole response is used as the tag list; failures are only logged.
				serverTaglist = response;
				initTagSelect();
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, LabelListBean errorData) {
				Log.i("zsn", "----onFailure:" + errno);
			}
		});
		request.addGetParameter("type", "1");
		HttpClient.enqueue(request);
	}

	private boolean isExistXzLabel(TagLabelBean labelBean) {
		// Returns false when the profile has no target list. Ids are compared with
		// TextUtils.equals, so two null ids count as a match.
		if (auchorBean == null || auchorBean.labels == null || auchorBean.labels.target == null) {
			return false;
		}

		boolean isExist = false;
		for (AuchorBean.LabelsBean.LabelBean label : auchorBean.labels.target) {
			if (TextUtils.equals(label.id, labelBean.id)) {
				isExist = true;
				// Copying the profile's priority keeps the existing order for tags that stay
				// selected when the selection is submitted again.
				labelBean.priority = label.priority;
				break;
			}
		}
		return isExist;
	}


	/**
	 * Same as isExistXzLabel, against the profile's label list.
	 */
	private boolean isExistLabel(TagLabelBean labelBean) {
		if (auchorBean == null || auchorBean.labels == null || auchorBean.labels.label == null) {
			return false;
		}

		boolean isExist = false;
		for (AuchorBean.LabelsBean.LabelBean label : auchorBean.labels.label) {
			if (TextUtils.equals(label.id, labelBean.id)) {
				isExist = true;
				labelBean.priority = label.priority;
				break;
			}
		}
		return isExist;
	}

	private void requestXzLabelUpdate() {
		// The overlay appears before the request and is hidden by both callbacks.
		showLoading();
		final ArrayList<TagLabelBean> selectLabelList = new ArrayList<>();
		for (int i = 0; i < serverXzTaglist.size(); i++) {
			if (serverXzTaglist.get(i).isSelected) {
				selectLabelList.add(serverXzTaglist.get(i));
			}
		}

		//根据优先级优先级排序
		Collections.sort(selectLabelList, new Comparator<TagLabelBean>() {
			@Override
			public int compare(TagLabelBean tag1, TagLabelBean tag2) {
				// Orders by priority, lowest first. Equal priorities compare as 0, and because
				// Collections.sort is stable, ties keep the order in which they were collected.
				int ret = 0;
				if (tag1.priority > tag2.priority) {
					ret = 1;
				} else if (tag1.priority < tag2.priority) {
					ret = -1;
				} else {
					ret = tag1.priority - tag2.priority;
				}

				return ret;
			}
		});

		// Joins the ids with commas and trims the trailing one. Ids b (priority 1) and a (priority
		// 4) give "b,a"; no selection gives "".
		String labelIds = "";
		for (int i = 0; i < selectLabelList.size(); i++) {
			labelIds += selectLabelList.get(i).id + ",";
		}
		if (labelIds.length() > 0) {
			labelIds = labelIds.substring(0, labelIds.length() - 1);
		}
		final String finalLabels = labelIds;

		ModelRequest request = new ModelRequest(1, HttpConstant.Play.userLabelUpdateUrl, new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean recommendedBean) {

			}

			@Override
			public void onResponse(BaseBean response) {
				List<AuchorBean.LabelsBean.LabelBean> newList = new ArrayList<>();
				List<String> nameList = new ArrayList<>();
				// After an empty submission, the target list is rebuilt from the tags in the
				// response data. Otherwise the locally sorted selection becomes the new list.
				if (TextUtils.isEmpty(finalLabels)) {
					if (response != null && !TextUtils.isEmpty(response.data)) {
						Gson gson = new Gson();
						TypeToken<ArrayList<TagLabelBean>> typeToken = new TypeToken<ArrayList<TagLabelBean>>() {
						};
						List<TagLabelBean> list = gson.fromJson(response.data, typeToken.getType());
						for (TagLabelBean tag : list) {
							AuchorBean.LabelsBean.LabelBean label = new AuchorBean.LabelsBean.LabelBean();
							label.id = tag.id;
							label.name = tag.name;
							label.priority = tag.priority;
							newList.add(label);
							nameList.add(tag.name);
						}

					}
				} else {
					for (TagLabelBean tag : selectLabelList) {
						AuchorBean.LabelsBean.LabelBean label = new AuchorBean.LabelsBean.LabelBean();
						label.id = tag.id;
						label.name = tag.name;
						label.priority = tag.priority;
						newList.add(label);
						nameList.add(tag.name);
					}
				}

				//替换老数据
				if (auchorBean.labels == null) {
					auchorBean.labels = new AuchorBean.LabelsBean();
				}
				// Replaces the profile's target list and shows at most the first three names.
				auchorBean.labels.target = newList;
				List<String> datas = new ArrayList<>();
				int count = auchorBean.labels.target.size() > 3 ? 3 : auchorBean.labels.target.size();
				for (int i = 0; i < count; i++) {
					datas.add(auchorBean.labels.target.get(i).name);
				}
				targetTagAdapter.setNewData(datas);
				dismissLoading();
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, BaseBean errorData) {
				dismissLoading();
			}
		});
		request.addPostParameter("labels", labelIds);
		request.addPostParameter("type", "2");

		HttpClient.enqueue(request);
	}

	private void requestLabelUpdate() {
		showLoading();
		final List<TagLabelBean> selectLabelList = new ArrayList<>();
		// Describe tags are collected before interest tags, so describe tags come first among
		// equal priorities.
		for (int i = 0; i < serverTaglist.describe.size(); i++) {
			if (serverTaglist.describe.get(i).isSelected) {
				selectLabelList.add(serverTaglist.describe.get(i));
			}
		}

		for (int i = 0; i < serverTaglist.interest.size(); i++) {
			if (serverTaglist.interest.get(i).isSelected) {
				selectLabelList.add(serverTaglist.interest.get(i));
			}
		}

		//根据优先级优先级排序
		Collections.sort(selectLabelList, new Comparator<TagLabelBean>() {
			@Override
			public int compare(TagLabelBean tag1, TagLabelBean tag2) {
				int ret = 0;
				if (tag1.priority > tag2.priority) {
					ret = 1;
				} else if (tag1.priority < tag2.priority) {
					ret = -1;
				} else {
					ret = tag1.priority - tag2.priority;
				}

				return ret;
			}
		});


		String labelIds = "";
		for (int i = 0; i < selectLabelList.size(); i++) {
			labelIds += selectLabelList.get(i).id + ",";
		}
		if (labelIds.length() > 0) {
			labelIds = labelIds.substring(0, labelIds.length() - 1);
		}
		final String finalLabels = labelIds;

		ModelRequest request = new ModelRequest(1, HttpConstant.Play.userLabelUpdateUrl, new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean recommendedBean) {

			}

			@Override
			public void onResponse(BaseBean response) {
				List<AuchorBean.LabelsBean.LabelBean> newList = new ArrayList<>();
				List<String> nameList = new ArrayList<>();
				if (TextUtils.isEmpty(finalLabels)) {
					if (response != null && !TextUtils.isEmpty(response.data)) {
						Gson gson = new Gson();
						TypeToken<ArrayList<TagLabelBean>> typeToken = new TypeToken<ArrayList<TagLabelBean>>() {
						};
						List<TagLabelBean> list = gson.fromJson(response.data, typeToken.getType());
						for (TagLabelBean tag : list) {
							AuchorBean.LabelsBean.LabelBean label = new AuchorBean.LabelsBean.LabelBean();
							label.id = tag.id;
							label.name = tag.name;
							label.priority = tag.priority;
							newList.add(label);
							nameList.add(tag.name);
						}

					}
				} else {
					for (TagLabelBean tag : selectLabelList) {
						AuchorBean.LabelsBean.LabelBean label = new AuchorBean.LabelsBean.LabelBean();
						label.id = tag.id;
						label.name = tag.name;
						label.priority = tag.priority;
						newList.add(label);
						nameList.add(tag.name);
					}
				}

				//替换老数据
				if (auchorBean.labels == null) {
					auchorBean.labels = new AuchorBean.LabelsBean();
				}
				auchorBean.labels.label = newList;
				List<String> datas = new ArrayList<>();
				int count = auchorBean.labels.label.size() > 3 ? 3 : auchorBean.labels.label.size();
				for (int i = 0; i < count; i++) {
					datas.add(auchorBean.labels.label.get(i).name);
				}
				labelTagAdapter.setNewData(datas);
				dismissLoading();
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, BaseBean errorData) {
				dismissLoading();
			}
		});

		// Type "1" updates the label list, matching the type used to load it.
		request.addPostParameter("labels", labelIds);
		request.addPostParameter("type", "1");
		HttpClient.enqueue(request);

	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the overlay is visible; otherwise the screen finishes.
		if (viewLoading.getVisibility() == View.VISIBLE) {
			return;
		}
		finish();

	}

	@Override
	protected void onResume() {
		ActivityAgent.onTrace("com.bralefen.yuewan.user.edit.UserEditActivity", "onResume", true);
		super.onResume();
		// The save button state is refreshed each time the screen resumes.
		refreshViewState();
		ActivityAgent.onTrace("com.bralefen.yuewan.user.edit.UserEditActivity", "onResume", false);
	}

	/**
	 * Only ever set to true in this class, by media actions, and read by refreshViewState.
	 */
	private boolean needSave;

	private void refreshViewState() {
		if (needSave) {
			save_btn.setEnabled(true);
			save_btn.setTextColor(Color.parseColor("#743BEE"));
		} else {
			save_btn.setEnabled(false);
			save_btn.setTextColor(Color.parseColor("#bfbfbf"));
		}
	}

	private void refreshImageView() {
		refreshImageView(false);
	}

	/**
	 * online is passed to the photo wall holder's setDatas; it is true only after a new photo wall
	 * pick. A missing avatar or video clears the image, and the video's play and delete controls
	 * are hidden.
	 */
	private void refreshImageView(boolean online) {
		if (avatorData != null) {
			FrescoImageLoader.getInstance().loadRoundedImage(avator_ic, FrescoImageLoader.addFileScheme(avatorData.getPath()));
		} else {
			FrescoImageLoader.getInstance().loadImage(avator_ic, "");
		}

		if (videoVerifyData != null) {
			FrescoImageLoader.getInstance().loadImage(video_verify_ic, FrescoImageLoader.addFileScheme(videoVerifyData.thumb));
			ViewUtils.showView(video_play_btn);
			video_delete_btn.setVisibility(View.VISIBLE);
		} else {
			video_verify_ic.setImageURI("");
			ViewUtils.hideView(video_play_btn);
			video_delete_btn.setVisibility(View.GONE);
		}
		addImageHolder.setDatas(photoWallDatas, online);
	}


	private void refreshUserInfoView() {
		nickname_value_text.setText(auchorBean.nickname);

		// "F" and "M" map to their own strings, an empty value shows nothing, and any other value
		// shows a third string.
		if ("F".equals(auchorBean.gender)) {
			sex_contents_text.setText(StringUtils.getFormattedString(R.string.tJ));
		} else if ("M".equals(auchorBean.gender)) {
			sex_contents_text.setText(StringUtils.getFormattedString(R.string.hh));
		} else if (TextUtils.isEmpty(auchorBean.gender)) {
			sex_contents_text.setText("");
		} else {
			sex_contents_text.setText(StringUtils.getFormattedString(R.string.fH));
		}

		if (auchorBean != null && !TextUtils.isEmpty(auchorBean.signature)) {
			sign_value_text.setText(auchorBean.signature);
		} else {
			sign_value_text.setText("这家伙什么也没说");
		}

		address_contents_text.setText(auchorBean.location);

		// The constellation comes from the birthday unless the birthday is empty or already equals
		// the fallback text shown in the else branch.
		if (auchorBean != null && !TextUtils.isEmpty(auchorBean.birthday) && !TextUtils.equals(auchorBean.birthday, "无名星座")) {
			constellation_contents_text.setText(DateUtils.getConstellation(auchorBean.birthday));
		} else {
			constellation_contents_text.setText("无名星座");
		}
	}

	private DialogSelectedFragment locationDialog;

	private DialogSelectedBirthdayFragment birthdayDialog;

	/**
	 * Dismisses and clears both fragments, so the next dialog is always created fresh.
	 */
	private void closeDialog() {
		if (locationDialog != null) {
			locationDialog.dismiss();
			locationDialog = null;
		}
		if (birthdayDialog != null) {
			birthdayDialog.dismiss();
			birthdayDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results change nothing, including the text fields below.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (data != null) {
			if (RESULT_AVATOR == requestCode) {
				// Only the first picked item is used; it becomes the avatar and saves section 1.
				List<LocalMediaData> list = data.getParcelableArrayListExtra("param1");
				if (list != null && list.size() > 0) {
					avatorData = list.get(0);
					avatorData.cate = "avatar";
				}
				if (avatorData != null) {
					HLog.log("UserEditActivity", "onActivityResult avatorData path: " + avatorData.getPath());
				}
				refreshImageView();
				if (list != null && list.size() > 0) {
					refreshUploadItems(1);
				}
			} else if (RESULT_PHOTO_WALL_REPLACE == requestCode) {
				List<LocalMediaData> list = data.getParcelableArrayListExtra("param1");
				if (list != null && list.size() > 0) {
					list.get(0).cate = "photo";
					// Replaces the item whose menu was opened, then saves section 3 when something
					// was picked.
					if (photowallReplaceItem >= 0) {
						photoWallDatas.set(photowallReplaceItem, list.get(0));
					}
				}
				refreshImageView();

				if (list != null && list.size() > 0) {
					refreshUploadItems(3);
				}

			} else if (RESULT_VIDEO_VERIFY == requestCode) {
				List<LocalMediaData> list = data.getParcelableArrayListExtra("param1");
				if (list != null && list.size() > 0) {
					// The picked video replaces any previous one as the "auth" item, and section 2
					// is saved.
					videoVerifyData = list.get(0);
					ViewUtils.showView(video_play_btn);
					videoVerifyData.cate = "auth";
				}
				refreshImageView();
				if (list != null && list.size() > 0) {
					refreshUploadItems(2);
				}
			} else if (RESULT_PHOTO_WALL == requestCode) {
				List<LocalMediaData> list = data.getParcelableArrayListExtra("param1");
				if (list != null && list.size() > 0) {
					if (photoWallDatas == null) {
						photoWallDatas = new ArrayList<LocalMediaData>();
					}
					// New picks are appended and marked "photo". The holder refresh passes online
					// as true, and section 3 is saved.
					photoWallDatas.addAll(list);
					for (LocalMediaData mediaData : list) {
						mediaData.cate = "photo";
					}
				}
				refreshImageView(true);
				if (list != null && list.size() > 0) {
					refreshUploadItems(3);
				}
			}
		}
		// For every successful result, nickname, signature and gender are reloaded from UserUtils,
		// where the child edit screens leave their values.
		if (auchorBean != null) {
			auchorBean.nickname = UserUtils.getNickname();
			auchorBean.signature = UserUtils.getSignature();
			auchorBean.gender = UserUtils.getGender();
		}
		refreshUserInfoView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters to match the guarded register in onCreate.
		if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
			EventBusManager.getInstance().getDefaultBus().unregister(this);
		}
	}

	private void updateModifyUserInfo(Map<String, String> partMap) {
		if (partMap == null || partMap.isEmpty()) {
			return;
		}
		// Builds one JSON object from the map and sends it as a string with no listener; this
		// screen reacts to the outcome only through onEventMainThread.
		JSONObject jo = new JSONObject();
		for (Map.Entry<String, String> entry : partMap.entrySet()) {
			try {
				jo.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		UserNetHelper.modifyUserInfo(jo.toString(), null);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean bean) {
		if (bean != null) {
			// Errno 0 refreshes the mine page. In every case, the dialogs close and the profile is
			// fetched again.
			if (bean.errno == 0) {
				MineFragment.updateUserInfo();
			}
		}
		closeDialog();
		requestGetMeInfo();
	}

	private void requestGetMeInfo() {
		HttpNetHelper.getMeInfo(new ModelRequestListener<MineUserInfoBean>() {
			@Override
			public void onAsyncResponse(MineUserInfoBean response) {

			}

			@Override
			public void onResponse(MineUserInfoBean response) {
				// Both callbacks hide the overlay. Only avatar and nickname are copied from the
				// response, and only when errno is 0.
				dismissLoading();
				if (response.errno == 0) {
					auchorBean.avatar = response.getAvatar();
					auchorBean.nickname = response.getNickname();
					refreshUserInfoView();
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, MineUserInfoBean errorData) {
				dismissLoading();
			}
		});
	}

	/**
	 * Uploads one item and hands back to refreshUploadItems with the same section. An item that is
	 * already on http, with a thumb that is on http or empty, skips the upload and goes straight
	 * back. On failure, loading is hidden and the chain stops; the item keeps its local path, so
	 * the next refresh tries it again.
	 */
	private void excuteUploadItem(final LocalMediaData localMediaData, final int section) {
		if (localMediaData.isHttpUrl() && (localMediaData.isThumbHttpUrl() || TextUtils.isEmpty(localMediaData.thumb))) {
			refreshUploadItems(section);
			return;
		}
		showLoading();
		// A video whose thumb is not yet remote uploads the thumb first. For a video with a local
		// file and a local thumb, pass one uploads the thumb, pass two sees a remote thumb and
		// uploads the file, and pass three finds nothing pending and saves.
		if (localMediaData.isVideo() && !localMediaData.isThumbHttpUrl()) {
			File file = new File(localMediaData.thumb);
			mUploadS3Manager.upload(file, new UplloadMediaListener<LocalMediaData>(localMediaData) {
				@Override
				public void onSuccess(UploadS3Manager.UploadS3Task task) {
					LivingLog.writeLog("UploadS3Manager", String.format("UploadS3Manager.UploadS3Task response.size:" + task.getResponse().size()));

					if (task != null && task.getResponse() != null && task.getResponse().size() > 0) {
						String urlPath = task.getResponse().get(0);
						LocalMediaData localMediaData = getMediaData();
						// Only the thumb is replaced here, so the file upload comes on the next
						// pass.
						localMediaData.thumb = urlPath;
						refreshUploadItems(section);
					} else {
						dismissLoading();
					}
				}

				@Override
				public void onFailed(int errno) {
					LivingLog.writeLog("UploadS3Manager", "onFailed");
					dismissLoading();
					ToastUtils.showToastText(BaseApplication.getContext(), "保存失败");
				}

				@Override
				public void onProgress(long totalSize, long currSize) {
				}
			});
		} else {
			mUploadS3Manager.upload(new File(localMediaData.path), new UplloadMediaListener<LocalMediaData>(localMediaData) {
				@Override
				public void onSuccess(UploadS3Manager.UploadS3Task task) {
					LivingLog.writeLog("UploadS3Manager", String.format("UploadS3Manager.UploadS3Task response.size:" + task.getResponse().size()));
					if (task != null && task.getResponse() != null && task.getResponse().size() > 0) {
						String urlPath = task.getResponse().get(0);
						LocalMediaData localMediaData = getMediaData();
						// Replacing path with the URL is what lets isHttpUrl pass on the next
						// check, so refreshUploadItems moves on.
						localMediaData.path = urlPath;
						refreshUploadItems(section);
					} else {
						dismissLoading();
					}
				}

				@Override
				public void onFailed(int errno) {
					HLog.log("UploadS3Manager", "UploadS3Manager.UploadS3Task error: " + errno);
					dismissLoading();
				}

				@Override
				public void onProgress(long totalSize, long currSize) {

				}
			});
		}
	}

	private void refreshUploadItems(final int section) {
		// Checks run in a fixed order: avatar, then video, then photo wall items in list order.
		// Each call starts at most one upload and returns. Pending media of any kind is uploaded
		// before saving, but only the requested section is saved.
		if (avatorData != null && !avatorData.isHttpUrl()) {
			excuteUploadItem(avatorData, section);
			return;
		} else if (videoVerifyData != null && (!videoVerifyData.isHttpUrl() || (!videoVerifyData.isThumbHttpUrl() && !TextUtils.isEmpty(videoVerifyData.thumb)))) {
			excuteUploadItem(videoVerifyData, section);
			return;
		} else if (photoWallDatas != null) {
			for (LocalMediaData localMediaData : photoWallDatas) {
				if (!localMediaData.isHttpUrl()) {
					excuteUploadItem(localMediaData, section);
					return;
				}
			}
		}
		// Reached only when nothing local remains.
		showLoading();
		try {
			ModelRequestListener requestListener = new ModelRequestListener<BaseBean>() {
				@Override
				public void onAsyncResponse(BaseBean response) {

				}

				@Override
				public void onResponse(BaseBean response) {
					// On any successful save, the current avatar path is stored in UserUtils,
					// whichever section was saved.
					if (avatorData != null) {
						UserUtils.setAvatar(avatorData.path);
					}
					EventBusManager.getInstance().getDefaultBus().post(REFRESH_USER_DETAIL_DATA);
					dismissLoading();
					// Non-empty response data is parsed as a MediaBean array and posted in a
					// UserEditEvent, and the mine page is refreshed.
					if (response != null && !TextUtils.isEmpty(response.data)) {
						UserEditEvent userEditEvent = new UserEditEvent();
						userEditEvent.refreshImages = JSONUtils.fromJsonArray(MediaBean[].class, response.data);
						EventBusManager.getInstance().getDefaultBus().post(userEditEvent);
						MineFragment.updateUserInfo();
					}
					ToastUtils.showToastText(BaseApplication.getContext(), "保存成功");
					refreshUserInfoView();
					refreshImageView();
				}

				@Override
				public void onFailure(HttpError error, int errno, String msg, BaseBean errorData) {
					dismissLoading();
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showToastText(BaseApplication.getContext(), msg);
					} else {
						ToastUtils.showToastText(BaseApplication.getContext(), "保存失败");
					}
				}
			};
			// Section 1 saves the avatar only when one exists. Section 2 sends the video as JSON,
			// or "" to clear it. Section 3 sends the photo list as JSON, or "" when it is empty.
			// Any other value sends nothing.
			switch (section) {
				case 1:
					if (avatorData != null) {
						HLog.log(TAG, String.format("modify user avatar jsonUser:%s", avatorData.path));
					}
					if (avatorData != null) {
						saveAvatar(avatorData.path, requestListener);
					}
					break;
				case 2:
					if (videoVerifyData != null) {
						saveMedias(LocalMediaData.toJson(videoVerifyData), requestListener);
					} else {
						saveMedias("", requestListener);
					}
					break;
				case 3:
					if (photoWallDatas != null && photoWallDatas.size() > 0) {
						saveImages(LocalMediaData.toJson(photoWallDatas), requestListener);
					} else {
						saveImages("", requestListener);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception while building the request hides the overlay.
			dismissLoading();
		}
	}

	private void saveAvatar(String avatar, ModelRequestListener listener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.Login.profileSyncUrl, listener);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("avatar", avatar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The avatar goes through the profile sync call as a JSON profiles string, with source
		// "1".
		request.addPostParameter("source", "1");
		request.addPostParameter("profiles", jsonObject.toString());
		HttpClient.enqueue(request);
	}


	private void saveImages(String images, ModelRequestListener listener) {
		// The images string replaces the saved photo wall, and an empty string is sent when the
		// list is empty.
		ModelRequest request = new ModelRequest(1, HttpConstant.Login.saveImagesUrl, listener);
		request.addPostParameter("images", images);
		HttpClient.enqueue(request);
	}


	private void saveMedias(String medias, ModelRequestListener listener) {
		// The medias string holds the verification video JSON, or is empty after deletion.
		ModelRequest request = new ModelRequest(1, HttpConstant.Login.saveMediasUrl, listener);
		request.addPostParameter("medias", medias);
		HttpClient.enqueue(request);
	}

	public void showLoading() {
		// Nothing is changed once the activity is finishing, and the overlay is only switched from
		// GONE.
		if (isFinishing()) {
			return;
		}
		if (viewLoading.getVisibility() == View.GONE) {
			viewLoading.setVisibility(View.VISIBLE);
		}
	}

	public void dismissLoading() {
		if (isFinishing()) {
			return;
		}
		// runOnUiThread runs at once on the UI thread and posts otherwise. The finishing check is
		// repeated inside because the activity may start finishing before a posted run happens.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (viewLoading.getVisibility() == View.VISIBLE) {
					viewLoading.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onRestart() {
		// Trace calls before and after super mark the start and end of this lifecycle step.
		ActivityAgent.onTrace("com.bralefen.yuewan.user.edit.UserEditActivity", "onRestart", true);
		super.onRestart();
		ActivityAgent.onTrace("com.bralefen.yuewan.user.edit.UserEditActivity", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.bralefen.yuewan.user.edit.UserEditActivity", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.bralefen.yuewan.user.edit.UserEditActivity", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.onTrace("com.bralefen.yuewan.user.edit.UserEditActivity", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
