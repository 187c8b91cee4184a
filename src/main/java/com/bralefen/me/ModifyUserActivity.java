/*
 * Shows and edits the current user's profile: avatar, nickname, signature, gender, birthday,
 * location, several verification rows and the occupation and makings tags. onCreate registers for
 * event-bus events and fills every view from values cached in UserUtils, then asks the server for
 * fresh self info, whose response is saved and used to redraw the status rows. Birthday and
 * location edits are collected in pendingChanges and sent as one JSON object; the other fields are
 * edited in child activities, and onActivityResult redraws the matching row when they return. A
 * picked avatar file that is still empty is polled through the weak handler, at most 50 times
 * every 300 ms, before it is uploaded with UploadS3Manager and the first returned value is stored
 * and sent as the new avatar.
 */
package com.bralefen.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.dialog.DialogSelectedBirthdayFragment;
import com.bralefen.me.dialog.DialogSelectedFragment;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.SetMakingsTagsActivity;
import com.bralefen.tagging.SetOccupationTagActivity;
import com.bralefen.tagging.bean.ChangeMakingsTag;
import com.bralefen.tagging.bean.ChangeOccupationTag;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LowMemoryBitmapUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TopBarView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so messages posted on the handler field are delivered to
 * handleMessage, which drives the avatar file polling.
 */
public class ModifyUserActivity extends BaseFragmentActivity implements View.OnClickListener,
        WeakHandler.IHandler {

    private TopBarView topBar;
    private View usernameLayout;
    private View sexLayout;
    private TextView sexText;
    private TextView birthdayText;
    private TextView addressText;
    private TextView nicknameText;
    private TextView signText;
    private RelativeLayout iconLayout;
    private View signLayout;
    private RoundedImageView iconImage;
    private View verifiedLayout;
    private TextView verifiedStateText;
    private View talentVerifiedLayout;
    private TextView talentVerifiedStateText;
    private View studentVerifiedLayout;
    private TextView studentVerifiedStateText;
    private View realnameLayout;
    private TextView realnameStateText;

    private View identitySourceLayout;
    private TextView identitySourceStateText;

    /**
     * The file to upload as the avatar. onActivityResult sets it from the picked path and may
     * replace it with a re-encoded temp copy; uploadAvatar and handleMessage read it.
     */
    File avatarFile;
    /**
     * Holds only the keys "birthday" and "location", each mapped to a value that differs, ignoring
     * case, from the cached one. setBirthday and setLocation add or remove the entry, and
     * uploadPendingChanges sends every entry at once.
     */
    private Map<String, String> pendingChanges = new HashMap<String, String>();
    /**
     * Only message what 1 is posted on this handler; it is the avatar file length check run by
     * handleMessage.
     */
    private Handler handler = new WeakHandler(this);

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The H5
     * certification code is shared by the verified, talent and student pages, and each of them
     * triggers a full refetch of the user info.
     */
    private static final int REQUEST_CODE_AVATAR = 1001;
    private static final int REQUEST_CODE_VERIFIED = 1002;
    private static final int REQUEST_CODE_NICKNAME = 1004;
    private static final int REQUEST_CODE_SIGN = 1005;
    private static final int REQUEST_CODE_H5_CERT = 1006;
    private static final int REQUEST_CODE_STUDENT_SETTING = 1007;
    private static final int REQUEST_CODE_STUDENT_CERT = 1008;
    private static final int REQUEST_CODE_IDENTITY_SOURCE = 1009;

    private static final int REQUEST_CODE_GENDER = 1010;

    /**
     * Intent extra key, set to true when the real-name page is opened from this screen.
     */
    public static final String FROM_MODIFY_USER_ACTIVITY = "from_modify_user_activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_userinfo_view);
        // The isRegistered check keeps a second register call from running, since EventBus rejects
        // a subscriber that is already registered.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // The result is set to OK before any edit, so the caller sees RESULT_OK however the user
        // leaves this screen.
        setResult(Activity.RESULT_OK);
        // initViews must run first: requestUserInfo's response calls the refresh methods, which
        // write to the view fields bound there.
        initViews();
        requestUserInfo();
    }

    /**
     * Fetches the user's own info from the server. A usable response is stored through both
     * UserHttpManager and UserUtils, and the status rows are then redrawn from the stored values.
     */
    private void requestUserInfo() {
        ModelRequestListener<AuchorMeBean> listener = new ModelRequestListener<AuchorMeBean>() {

            // Nothing is done on the async thread or on failure, so after a failed request the
            // screen keeps showing the cached values.
            @Override
            public void onAsyncResponse(AuchorMeBean bean) {
            }

            @Override
            public void onFailure(HttpError error, int status, String message, AuchorMeBean bean) {

            }

            @Override
            public void onResponse(AuchorMeBean bean) {
                handleUserInfo(bean);
            }

            public void handleUserInfo(AuchorMeBean bean) {
                // The response can arrive after the user has left; returning here stops it from
                // touching views of a finishing activity.
                if (isFinishing()) {
                    return;
                }
                // A null bean skips the save, but the rows below are still redrawn from whatever
                // the cache already holds.
                if (bean != null) {
                    UserHttpManager.saveUser(bean);
                    UserUtils.saveUserInfo(bean);
                }

                // Only the status rows and the gender arrow are redrawn here. Nickname, signature,
                // birthday, location, avatar and tags keep what initViews set.
                refreshVerifiedStatus();
                refreshTalentVerifiedStatus();
                refreshStudentVerifiedStatus();
                refreshRealnameStatus();
                refreshIdentitySourceStatus();
                refreshSexArrow();
            }
        };

        UserHttpManager.getInstance().getSelfInfo(listener);
    }

    /**
     * Binds every view, attaches this activity as click listener and renders all values from the
     * local UserUtils cache. It makes no network calls.
     */
    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
        topBar.leftButton.setVisibility(View.VISIBLE);
        topBar.titleView.setText(StringUtils.getString(R.string.me_profile));
        topBar.rightButton.setVisibility(View.GONE);

        usernameLayout = findViewById(R.id.edit_userinfo_username_layout);
        signLayout = findViewById(R.id.edit_userinfo_sign_layout);
        nicknameText = (TextView) findViewById(R.id.nickname_value_text);
        signText = (TextView) findViewById(R.id.sign_value_text);

        // Caps the signature width at the screen width minus 118 dp. For example, on a 1080 px
        // screen at density 3 the cap is 1080 - 354 = 726 px.
        int maxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(118f);
        signText.setMaxWidth(maxWidth);

        sexLayout = findViewById(R.id.edit_userinfo_sex_layout);
        sexText = (TextView) findViewById(R.id.edit_userinfo_sex_contents_text);
        birthdayText = (TextView) findViewById(R.id.edit_userinfo_brithday_contents_text);
        addressText = (TextView) findViewById(R.id.edit_userinfo_address_contents_text);

        String nickName = UserUtils.getNickname();
        // The signature row shows the credentials first and falls back to the plain signature only
        // when the credentials are empty.
        String sign = UserUtils.getCredentials();
        String sex = UserUtils.getGender();
        String address = UserUtils.getLocation();

        String birthday = UserUtils.getBirthday();

        nicknameText.setText(nickName);

        if (TextUtils.isEmpty(sign)) {
            sign = UserUtils.getSignature();
        }
        signText.setText(sign);

        usernameLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);

        // For verified users this overrides the texts set above. The nickname row shows the real
        // name and the sign row shows the credentials, each followed by the pink verified label
        // from buildVerifiedNameSpan.
        if (UserUtils.isVerified()) {
            nicknameText.setText(buildVerifiedNameSpan(UserUtils.getRealName()));
            signText.setText(buildVerifiedNameSpan(UserUtils.getCredentials()));
        }

        // These setters also update pendingChanges. Because the values come from the same cache
        // they are compared with, setBirthday and setLocation remove their keys, so the map starts
        // empty.
        setSex(sex);
        setLocation(address);
        setBirthday(birthday);

        iconLayout = (RelativeLayout) findViewById(R.id.edit_userinfo_icon_layout);
        iconLayout.setOnClickListener(this);
        iconImage = (RoundedImageView) findViewById(R.id.edit_userinfo_icon_image);

        FrescoImageLoader.getInstance().loadImage(iconImage, UserUtils.getAvatar());

        // Draws the verification and medal badges on the avatar from the cached flags.
        iconImage.setVerified(UserUtils.getVerifiedType(), UserUtils.getTuhaoMedal(), UserUtils.isVsVerified());

        verifiedLayout = findViewById(R.id.edit_userinfo_verified_layout);
        verifiedLayout.setOnClickListener(this);
        verifiedStateText = (TextView) findViewById(R.id.edit_userinfo_verified_num);
        // Each refresh call follows right after its state view is found, because it writes to that
        // view field.
        refreshVerifiedStatus();

        talentVerifiedLayout = findViewById(R.id.edit_userinfo_talent_verified_layout);
        talentVerifiedLayout.setOnClickListener(this);
        talentVerifiedStateText = (TextView) findViewById(R.id.edit_userinfo_talent_verified_state);
        refreshTalentVerifiedStatus();

        studentVerifiedLayout = findViewById(R.id.edit_userinfo_student_verified_layout);
        studentVerifiedLayout.setOnClickListener(this);
        studentVerifiedStateText = (TextView) findViewById(R.id.edit_userinfo_student_verified_state);
        refreshStudentVerifiedStatus();

        realnameLayout = findViewById(R.id.edit_userinfo_realname_layout);
        realnameLayout.setOnClickListener(this);
        realnameStateText = (TextView) findViewById(R.id.edit_userinfo_realname_state_tv);
        refreshRealnameStatus();

        identitySourceLayout = findViewById(R.id.edit_userinfo_iden_source_verified_layout);
        identitySourceLayout.setOnClickListener(this);
        identitySourceStateText = (TextView) findViewById(R.id.edit_userinfo_iden_source_verified_state);
        refreshIdentitySourceStatus();

        occupationTagsLayout = findViewById(R.id.occupation_tags_layout);
        occupationTagText = (TextView) findViewById(R.id.occupation_tag_btn);
        addOccupationTagButton = (TextView) findViewById(R.id.add_occupation_tag_btn);
        occupationTagText.setOnClickListener(this);
        addOccupationTagButton.setOnClickListener(this);
        occupationTagsLayout.setOnClickListener(this);

        makingsTagsLayout = findViewById(R.id.makings_tags_layout);
        tagScrollView = (HorizontalScrollView) findViewById(R.id.tag_scroll_view);
        makingsFirstTagButton = (TextView) findViewById(R.id.makings_first_tag_btn);
        makingsSecondTagButton = (TextView) findViewById(R.id.makings_second_tag_btn);
        makingsThirdTagButton = (TextView) findViewById(R.id.makings_third_tag_btn);
        addMakingsTagButton = (TextView) findViewById(R.id.add_makings_tag_btn);
        makingsFirstTagButton.setOnClickListener(this);
        makingsSecondTagButton.setOnClickListener(this);
        makingsThirdTagButton.setOnClickListener(this);
        addMakingsTagButton.setOnClickListener(this);
        makingsTagsLayout.setOnClickListener(this);

        // Must come last, after every tag view field below has been bound.
        refreshTags();
    }

    /**
     * The tag view fields are declared after initViews but are assigned inside it; they are null
     * until initViews has run.
     */
    public View occupationTagsLayout;
    public TextView occupationTagText;
    public TextView addOccupationTagButton;
    public View makingsTagsLayout;
    public HorizontalScrollView tagScrollView;
    public TextView makingsFirstTagButton;
    public TextView makingsSecondTagButton;
    public TextView makingsThirdTagButton;
    public TextView addMakingsTagButton;

    private void refreshTags() {
        refreshOccupationTag();
        refreshMakingsTags();
    }

    /**
     * Shows the occupation tag when one is cached and hides the add button. With no occupation,
     * the tag text stays hidden and the add button is shown.
     */
    private void refreshOccupationTag() {
        occupationTagText.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(UserUtils.getOccupation())) {
            occupationTagText.setText(UserUtils.getOccupation());
            occupationTagText.setVisibility(View.VISIBLE);
            addOccupationTagButton.setVisibility(View.GONE);
        } else {
            addOccupationTagButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows up to three makings tags in fixed slots, hiding all three slots first so that removed
     * tags disappear. The add button's visibility is not changed here.
     */
    private void refreshMakingsTags() {
        makingsFirstTagButton.setVisibility(View.GONE);
        makingsSecondTagButton.setVisibility(View.GONE);
        makingsThirdTagButton.setVisibility(View.GONE);

        List<String> myList = UserUtils.getMakingsTags();
        if (!myList.isEmpty()) {
            int size = myList.size();
            // The loop stops at three items or at the list size. For example, 5 tags fill the
            // three slots and the last two are ignored; 2 tags leave the third slot hidden.
            for (int i = 0; i < 3 && i < size; i++) {
                String tagString = myList.get(i);
                if (i == 0) {
                    makingsFirstTagButton.setVisibility(View.VISIBLE);
                    makingsFirstTagButton.setText(tagString);
                } else if (i == 1) {
                    makingsSecondTagButton.setVisibility(View.VISIBLE);
                    makingsSecondTagButton.setText(tagString);
                } else if (i == 2) {
                    makingsThirdTagButton.setVisibility(View.VISIBLE);
                    makingsThirdTagButton.setText(tagString);
                }
            }
        }
        // The scroll is delayed 200 ms so it runs after the new tag texts are laid out, and it
        // scrolls to the right end. The isDestroy check skips it if the activity was destroyed in
        // the meantime.
        tagScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tagScrollView != null && !isDestroy) {
                    tagScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        }, 200);
    }

    /**
     * When UserUtils says the gender can no longer be changed, the arrow icon is removed and the
     * row is disabled, so it stops taking clicks.
     */
    private void refreshSexArrow() {
        if (!UserUtils.isModifyGender()) {
            sexText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sexLayout.setEnabled(false);
        } else {
            sexText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
            sexLayout.setEnabled(true);
        }
    }

    /**
     * Maps "F" and "M" to their labels; any other value, null included, shows the keep-secret
     * label. It also refreshes the arrow, because the change permission may differ after a change.
     */
    public void setSex(String sex) {
        if ("F".equals(sex)) {
            sexText.setText(StringUtils.getString(R.string.woman));
        } else if ("M".equals(sex)) {
            sexText.setText(StringUtils.getString(R.string.man));
        } else {
            sexText.setText(StringUtils.getString(R.string.keep_secret));
        }

        refreshSexArrow();
    }

    /**
     * An empty value shows the select-birthday hint. The value is then compared with the cached
     * one, ignoring case: for example, with "1990-01-01" cached, passing "1990-01-01" drops the
     * key and passing "1991-02-03" stores it.
     */
    public void setBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            birthdayText.setText(StringUtils.getString(R.string.me_select_birthday));
        } else {
            birthdayText.setText(birthday);
        }

        if (UserUtils.getBirthday().toUpperCase().equals(birthday.toUpperCase())) {
            pendingChanges.remove("birthday");
        } else {
            pendingChanges.put("birthday", birthday);
        }
    }

    /**
     * Works like setBirthday: an empty value shows a placeholder, and the "location" key is kept
     * only while the value differs from the cached location, ignoring case.
     */
    public void setLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            addressText.setText(StringUtils.getString(R.string.live_activity_string2));
        } else {
            addressText.setText(location);
        }

        if (UserUtils.getLocation().toUpperCase().equals(location.toUpperCase())) {
            pendingChanges.remove("location");
        } else {
            pendingChanges.put("location", location);
        }
    }

    /**
     * None of the onClick*Listener methods below is attached in initViews; each takes the clicked
     * View, and this one simply closes the screen.
     */
    public void onClickTopLeftListener(View v) {
        finish();
    }

    /**
     * The gender page saves the choice itself; on RESULT_OK, onActivityResult re-reads the gender
     * from UserUtils.
     */
    public void onClickGenderListener(View v) {
        startActivityForResult(new Intent(this, ModifyUserGenderActivity.class),
                REQUEST_CODE_GENDER);
    }

    public void onClickAddressListener(View v) {
        // Removing any dialog left under the same tag in this transaction keeps a single city
        // picker on screen.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final Fragment prev = getSupportFragmentManager().findFragmentByTag("selected_address");
        if (prev != null) {
            ft.remove(prev);
        }

        final DialogSelectedFragment addressDialog = DialogSelectedFragment
                .newInstance(StringUtils.getString(R.string.me_choose_city));
        addressDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setLocation runs before the upload so pendingChanges already holds the new city
                // when it is sent.
                String address = addressDialog.getCurrentCity();
                setLocation(address);
                uploadPendingChanges();
                addressDialog.dismiss();
            }
        });
        addressDialog.show(ft, "selected_address");
    }

    /**
     * Opens the date picker preset to the cached birthday. Confirm rejects any date later than now
     * with a toast and leaves the dialog open.
     */
    public void onClickBirthdayListener(View v) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final Fragment prev = getSupportFragmentManager().findFragmentByTag("selected_birthday");
        if (prev != null) {
            ft.remove(prev);
        }

        final DialogSelectedBirthdayFragment birthdayDialog = DialogSelectedBirthdayFragment.newInstance(
                StringUtils.getString(R.string.me_choose_date), UserUtils.getBirthday());
        birthdayDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = birthdayDialog.getBirthday();
                // The chosen date string is parsed with the yyyy-MM-dd pattern and compared with
                // the current time in milliseconds.
                long inputT = TimeUtils.parseDateWithPattern(date, "yyyy-MM-dd");
                long current = System.currentTimeMillis();
                if (inputT > current) {
                    ToastUtils.showToast(ModifyUserActivity.this,
                            StringUtils.getString(R.string.me_error_birthday));
                    return;
                }
                // Same order as the address dialog: update pendingChanges and the label first,
                // then upload, then close the dialog.
                setBirthday(date);
                uploadPendingChanges();
                birthdayDialog.dismiss();
            }
        });
        birthdayDialog.show(ft, "selected_birthday");
    }

    /**
     * Runs on the main thread. Events that come while the activity is finishing are dropped, and
     * type values not listed below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        if (isFinishing()) {
            return;
        }
        switch (event.type) {
            case 36:
                // errno 0 reloads the avatar image from the cache with the default head as
                // placeholder; a positive errno shows the failure toast; a negative errno does
                // nothing.
                if (event.errno == 0) {
                    FrescoImageLoader.getInstance().displayImage(iconImage, UserUtils.getAvatar(),
                            R.drawable.head_default);
                    LogManager.getInstance().e("modify avator sync userinfo success");
                } else if (event.errno > 0) {
                    ToastUtils.showToast(this,
                            StringUtils.getString(R.string.main_modify_avator_failed));
                }
                break;
            case 6:
                // The server message is shown only when the screen is visible and the message is
                // not empty, so background updates stay silent.
                if (isActivityVisible()) {
                    if (!TextUtils.isEmpty(event.errmsg)) {
                        ToastUtils.showToast(this, event.errmsg);
                    }
                }
                break;
            case 40:
                // Real-name state is also redrawn in onStart; this covers changes announced while
                // the screen stays open.
                refreshRealnameStatus();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unregister call mirrors the guarded register in onCreate.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Maps the verification result code to a label and color. Codes not listed, such as 4, leave
     * the previous text and color in place.
     */
    private void refreshVerifiedStatus() {
        switch (UserUtils.getVerifiedResultStatus()) {
            case 0://未认证
                verifiedStateText.setText(StringUtils.getString(R.string.me_certification_immediately));
                verifiedStateText.setTextColor(getThemeColor());
                break;
            case 1:// 认证中
                verifiedStateText.setText(StringUtils.getString(R.string.me_in_review));
                verifiedStateText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 2:// 认证失败
                verifiedStateText.setText(StringUtils.getString(R.string.me_not_through));
                verifiedStateText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 3:
                verifiedStateText.setText(StringUtils.getString(R.string.me_modify_authentication_info));
                verifiedStateText.setTextColor(getVerifiedColor());
                break;
            case 5:// 正在审核修改资料
                verifiedStateText.setText(StringUtils.getString(R.string.me_review_modify_data));
                verifiedStateText.setTextColor(Color.parseColor("#ff1744"));
                break;
            default:
                break;
        }
    }

    /**
     * A null display string leaves the talent row text unchanged; any other string is shown in the
     * theme color.
     */
    private void refreshTalentVerifiedStatus() {
        String s = UserUtils.getTalentVerifiedDisplay();
        if (s != null) {
            talentVerifiedStateText.setText(s);
            talentVerifiedStateText.setTextColor(getThemeColor());
        }
    }

    /**
     * Maps the student status, where negative values are failure or cancel states, to a label and
     * color. Unknown values leave the row unchanged.
     */
    private void refreshStudentVerifiedStatus() {
        switch (UserUtils.getVsStatus()) {
            case 0:
                studentVerifiedStateText.setText(StringUtils.getString(R.string.me_certification_immediately));
                studentVerifiedStateText.setTextColor(getThemeColor());
                break;
            case -1:
                studentVerifiedStateText.setText(StringUtils.getString(R.string.me_not_through));
                studentVerifiedStateText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 1:
                studentVerifiedStateText.setText(StringUtils.getString(R.string.me_in_review));
                studentVerifiedStateText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 2:
                studentVerifiedStateText.setText(StringUtils.getString(R.string.me_verified));
                studentVerifiedStateText.setTextColor(getVerifiedColor());

                // For status 2, isOptionStudent decides between showing verified with the row
                // disabled, or the not-displayed label with the row still clickable.
                if (UserUtils.isOptionStudent()) {
                    studentVerifiedLayout.setEnabled(false);
                } else {
                    studentVerifiedStateText.setText(StringUtils.getString(R.string.me_not_displayed));
                    studentVerifiedStateText.setTextColor(getThemeColor());
                }
                break;
            case -2:
                studentVerifiedStateText.setText(StringUtils.getString(R.string.me_audit_cancel));
                studentVerifiedStateText.setTextColor(Color.parseColor("#ff1744"));
                break;
            default:
                break;
        }
    }

    ;

    @Override
    protected void onStart() {
        super.onStart();
        // The real-name page is started without a result code, so this redraw when the screen
        // becomes visible again is what picks up its outcome.
        refreshRealnameStatus();
    }

    /**
     * Verified users see the verified label and a disabled row; everyone else gets the certify-now
     * label and a clickable row.
     */
    private void refreshRealnameStatus() {
        if (UserUtils.isRealNameVerified()) {
            realnameStateText.setText(StringUtils.getString(R.string.me_verified));
            realnameStateText.setTextColor(getVerifiedColor());
            realnameLayout.setEnabled(false);
        } else {
            realnameStateText.setText(StringUtils.getString(R.string.me_certification_immediately));
            realnameStateText.setTextColor(getThemeColor());
            realnameLayout.setEnabled(true);
        }
    }

    /**
     * A non-empty identity source is shown as is in the verified color; an empty one shows the
     * certify-now prompt.
     */
    private void refreshIdentitySourceStatus() {
        String s = UserUtils.getIdenSource();
        if (!TextUtils.isEmpty(s)) {
            identitySourceStateText.setText(s);
            identitySourceStateText.setTextColor(getVerifiedColor());
        } else {
            identitySourceStateText.setText(StringUtils.getString(R.string.me_certification_immediately));
            identitySourceStateText.setTextColor(getThemeColor());
        }
    }

    ;

    /**
     * Theme accent color, used for "act now" states across the status rows.
     */
    private int getThemeColor() {
        return getResources().getColor(R.color.hl_theme);
    }

    private int getVerifiedColor() {
        // Fixed opaque dark gray in ARGB form, used for completed or verified states.
        return 0xFF4A4A4A;
    }

    /**
     * Builds "name", two spaces, one more space, then the verified label, with only the last space
     * and the label colored. For example, "Ann" becomes "Ann  " (length 5), and the span runs from
     * 5 to 5 + label length + 1, covering the extra space and the label.
     */
    private SpannableStringBuilder buildVerifiedNameSpan(String name) {
        name += "  ";
        String verifiedString = StringUtils.getString(R.string.me_verified_with_blank);
        SpannableStringBuilder nameSp = new SpannableStringBuilder();
        nameSp.append(name).append(" ").append(verifiedString);
        nameSp.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_pink_bingbing)),
                name.length(),
                name.length() + verifiedString.length() + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return nameSp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Avatar result: the picker returns a file path in the "file" extra. A missing intent,
        // empty path or nonexistent file shows the upload-failure toast.
        if (REQUEST_CODE_AVATAR == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String filePath = data.getStringExtra("file");
                    if (!TextUtils.isEmpty(filePath)) {
                        LogManager.getInstance().e("modify avator filePath =" + filePath);
                        avatarFile = new File(filePath);
                        if (avatarFile != null && avatarFile.exists()) {
                            // The bitmap is decoded at sample factor 1 up front; it is only used
                            // if the file turns out to be empty and has to be re-encoded.
                            Bitmap ava = LowMemoryBitmapUtils.decodeFileSampled(filePath,
                                    1);
                            LogManager.getInstance().e(
                                    "modify avator file length = " + avatarFile.length());
                            long length = avatarFile.length();
                            // An empty file is re-encoded from the decoded bitmap into a temp JPEG
                            // at quality 100. If that temp file has data it replaces avatarFile
                            // and is uploaded at once, skipping the polling.
                            if (length == 0) {
                                File tempF = new File(FileUtils.getTempFilePath(BaseApplication
                                        .getContext()));
                                if (BitmapUtils.saveBitmap(ava,
                                        tempF, 100, false, Bitmap.CompressFormat.JPEG)) {
                                    LivingLog.d("tester", "tempFile--length==" + tempF.length());
                                    LogManager.getInstance().e(
                                            "modify avator tempFile---length=" + tempF.length());
                                }
                                ;
                                if (tempF.length() > 0) {
                                    avatarFile = tempF;
                                    uploadAvatar();
                                    LogManager.getInstance().e("modify avator tempFile---uploading");
                                    LivingLog.d("tester", "tempFile--uploading");
                                    return;
                                }
                            }

                            // Otherwise polling starts. Removing pending what-1 messages first
                            // keeps only one polling chain running, even if the user picks again
                            // quickly.
                            handler.removeMessages(1);
                            handler.sendEmptyMessage(1);
                        } else {
                            LogManager.getInstance().e("modify avator file is not exist");
                            ToastUtils.showToast(this,
                                    StringUtils.getString(R.string.avator_upload_fail));
                        }

                    } else {
                        LogManager.getInstance().e("modify avator filePath is null");
                        ToastUtils.showToast(this,
                                StringUtils.getString(R.string.avator_upload_fail));
                    }
                } else {
                    LogManager.getInstance().e("modify avator data is null");
                    ToastUtils.showToast(this, StringUtils.getString(R.string.avator_upload_fail));
                }
            }
        } else if (requestCode == REQUEST_CODE_VERIFIED) {
            // RESULT_OK from either verified page only redraws the status from the cache; no
            // network request is made here.
            if (resultCode == Activity.RESULT_OK) {
                refreshVerifiedStatus();
            }
        } else if (requestCode == REQUEST_CODE_NICKNAME) {
            if (resultCode == Activity.RESULT_OK) {
                nicknameText.setText(UserUtils.getNickname());
            }
        } else if (requestCode == REQUEST_CODE_SIGN) {
            if (resultCode == Activity.RESULT_OK) {
                signText.setText(UserUtils.getSignature());
            }
        } else if (requestCode == REQUEST_CODE_H5_CERT) {
            // The H5 certification pages, the student certification and the identity source page
            // change server-side state, so these results refetch the whole user info.
            if (resultCode == Activity.RESULT_OK) {
                requestUserInfo();
            }
        } else if (requestCode == REQUEST_CODE_STUDENT_SETTING) {
            if (resultCode == Activity.RESULT_OK) {
                refreshStudentVerifiedStatus();
            }
        } else if (requestCode == REQUEST_CODE_STUDENT_CERT) {
            if (resultCode == Activity.RESULT_OK) {
                requestUserInfo();
            }
        } else if (requestCode == REQUEST_CODE_IDENTITY_SOURCE) {
            if (resultCode == Activity.RESULT_OK) {
                requestUserInfo();
            }
        } else if (requestCode == REQUEST_CODE_GENDER) {
            if (resultCode == Activity.RESULT_OK) {
                // setSex also refreshes the arrow, so the row can become disabled if the gender
                // can no longer be changed.
                setSex(UserUtils.getGender());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_userinfo_icon_layout:
                // The "crop" extra is passed as true to the photo picker; its returned file path
                // is handled in the REQUEST_CODE_AVATAR branch.
                Intent intent = new Intent(this, ActivityPhotoSourceChoose.class);
                intent.putExtra("crop", true);
                startActivityForResult(intent, REQUEST_CODE_AVATAR);
                break;
            case R.id.edit_userinfo_verified_layout:
                // Verified users open the toggle page. Others go to the verification page address
                // from UserUtils, and nothing opens when that address is empty.
                if (UserUtils.isVerified()) {
                    startActivityForResult(new Intent(this, ModifyVerifiedToggleActivity.class),
                            REQUEST_CODE_VERIFIED);
                } else {
                    String url = UserUtils.getVerifiedResultUrl();
                    if (!TextUtils.isEmpty(url)) {
                        JumpUtils.H5Inner.create(url).setShowShare(false).launchForResult(this, REQUEST_CODE_H5_CERT);
                    }
                }
                break;
            case R.id.edit_userinfo_talent_verified_layout: {
                String talentCert = UserUtils.getTalentVerifiedUrl();
                if (!TextUtils.isEmpty(talentCert)) {
                    JumpUtils.H5Inner.create(talentCert).setShowShare(false).launchForResult(this, REQUEST_CODE_H5_CERT);
                }
                break;
            }
            case R.id.edit_userinfo_student_verified_layout:
                // Student-verified users open student settings. Statuses 0, -1 and -2 open the
                // fixed certification page, status 1 only shows an in-review toast, and any other
                // status does nothing.
                if (UserUtils.isVsVerified()) {
                    startActivityForResult(new Intent(this, StudentSettingActivity.class),
                            REQUEST_CODE_STUDENT_SETTING);
                } else if (UserUtils.getVsStatus() == 0
                        || UserUtils.getVsStatus() == -1
                        || UserUtils.getVsStatus() == -2) {
                    String url = "https://h5.example/static/html/student/studentCertInfo.html";
                    JumpUtils.H5Inner.create(url).setShowShare(false).launchForResult(this, REQUEST_CODE_H5_CERT);
                } else if (UserUtils.getVsStatus() == 1) {
                    ToastUtils.showToast(this,
                            StringUtils.getString(R.string.me_reviewing));
                }
                break;
            case R.id.edit_userinfo_realname_layout: {
                // Started without a result code; onStart and event type 40 bring the row up to
                // date afterwards.
                Intent in = new Intent(this, UnApplyRealNameActivity.class);
                in.putExtra(FROM_MODIFY_USER_ACTIVITY, true);
                startActivity(in);
            }
            break;
            case R.id.edit_userinfo_iden_source_verified_layout: {
                String url = "https://portal.example/wapanchor/anchorsource";
                JumpUtils.H5Inner.create(url).setShowShare(false).launchForResult(this, REQUEST_CODE_IDENTITY_SOURCE);
            }
            break;
            case R.id.edit_userinfo_username_layout:
                // For verified users, the nickname and sign rows both open the verified-info
                // editor with the REQUEST_CODE_VERIFIED code, not the plain editors.
                if (UserUtils.isVerified()) {
                    startActivityForResult(new Intent(this, ModifyVerifiedActivity.class),
                            REQUEST_CODE_VERIFIED);
                } else {
                    startActivityForResult(new Intent(this, ModifyUserNickNameActivity.class),
                            REQUEST_CODE_NICKNAME);
                }
                break;
            case R.id.edit_userinfo_sign_layout:
                if (UserUtils.isVerified()) {
                    startActivityForResult(new Intent(this, ModifyVerifiedActivity.class),
                            REQUEST_CODE_VERIFIED);
                } else {
                    startActivityForResult(new Intent(this, ModifyUserSignActivity.class),
                            REQUEST_CODE_SIGN);
                }
                break;
            // All three occupation views open the same page. The change comes back through the
            // ChangeOccupationTag event, not through onActivityResult.
            case R.id.occupation_tag_btn:
            case R.id.add_occupation_tag_btn:
            case R.id.occupation_tags_layout:
                SetOccupationTagActivity.start(this);
                break;
            case R.id.makings_first_tag_btn:
            case R.id.makings_second_tag_btn:
            case R.id.makings_third_tag_btn:
            case R.id.add_makings_tag_btn:
            case R.id.makings_tags_layout:
                // Logs the add-tag event before opening the makings tag page for the current user
                // id; the update returns through the ChangeMakingsTag event.
                EventAgentWrapper.onEvent(this, "my_profile_add_tag");
                SetMakingsTagsActivity.start(this, UserUtils.getUserId());
                break;
            default:
                break;
        }
    }

    /**
     * Sends every pending entry as one JSON object such as {"birthday":"1991-02-03"}. The null
     * listener means the outcome is not handled here, and the map is not cleared after sending.
     */
    private void uploadPendingChanges() {
        if (pendingChanges == null || pendingChanges.isEmpty()) {
            return;
        }
        JSONObject jsonChanges = new JSONObject();
        for (Map.Entry<String, String> entry : pendingChanges.entrySet()) {
            try {
                jsonChanges.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UserNetHelper.modifyUserInfo(jsonChanges.toString(), null);
    }

    /**
     * Uses a new UploadS3Manager for each call. The first response value is stored as the avatar
     * in UserUtils and sent to the server under the "avatar" key; the avatar image itself is
     * redrawn by the UserBean event handler when errno is 0.
     */
    private void uploadAvatar() {
        if (avatarFile == null) {
            return;
        }

        UploadS3Manager uploadS3Manager = new UploadS3Manager();
        uploadS3Manager.upload(avatarFile, new UploadS3Manager.UploadS3Listener() {

            @Override
            public void onProgress(long now, long total) {
            }

            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                LivingLog.e("UploadS3Manager", String.format(
                        "UploadS3Manager.UploadS3Task response.size:"
                                + task.getResponses().size()));

                if (task != null) {
                    try {
                        if (task.getResponses() != null && task.getResponses().size() > 0) {
                            // Only the first response is used; more responses are ignored, and an
                            // empty list leaves the avatar unchanged with no toast.
                            UserUtils.setAvatar(task.getResponses().get(0));
                            LogManager.getInstance().e("modify avator upload success");
                            JSONObject avatarJson = new JSONObject();
                            avatarJson.put("avatar", task.getResponses().get(0));
                            UserNetHelper.modifyAvatar(avatarJson.toString(), null);
                        }
                    } catch (JSONException e) {
                        LivingLog.d("ModifyUserActivity", e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {
                // Any error code gives the same failure toast; the code itself is not shown to the
                // user.
                LivingLog.e("UploadS3Manager", "onFailed");
                ToastUtils.showToast(ModifyUserActivity.this,
                        StringUtils.getString(R.string.avator_upload_fail));
            }
        });
    }

    /**
     * Polling budget for an avatar file that is still empty: 50 checks, 300 ms apart, is about 15
     * seconds. pollCount is reset to 0 after each upload.
     */
    int maxPollCount = 50;
    int pollCount = 0;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Once the budget is used up, the upload runs anyway even if the file is still
                // empty, and the counter resets for the next pick.
                if (pollCount >= maxPollCount) {// 15s 回调还没有好
                    LogManager.getInstance().e(
                            "ModifyUserActivity modify avator length==0 count=" + maxPollCount);
                    handler.removeMessages(1);
                    uploadAvatar();
                    pollCount = 0;
                    return;
                }
                handler.removeMessages(1);
                // An empty file counts one poll and schedules another check in 300 ms; a non-empty
                // file is uploaded and the counter is reset. A null avatarFile matches neither
                // branch, so polling stops.
                if (avatarFile != null && avatarFile.length() == 0) {
                    pollCount++;
                    LivingLog.d("tester", "curCount==" + pollCount);
                    LogManager.getInstance().e(
                            "ModifyUserActivity modify avator length=0 count=" + pollCount);
                    handler.sendEmptyMessageDelayed(1, 300);
                } else if (avatarFile != null && avatarFile.length() > 0) {
                    LivingLog.d("tester", "ModifyUserActivity modify avator length=" + avatarFile
                            .length() + " count=" + pollCount);
                    LogManager.getInstance().e("ModifyUserActivity modify avator length=" +
                            avatarFile.length() + " count=" + pollCount);
                    uploadAvatar();
                    pollCount = 0;
                }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeOccupationTag event) {
        // Only events of type TYPE_ME redraw the occupation tag; others are ignored.
        if (event.type == ChangeMakingsTag.TYPE_ME) {
            refreshOccupationTag();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeMakingsTag event) {
        // Only makings-tag changes of type TYPE_ME are applied to this screen.
        if (event.type == ChangeMakingsTag.TYPE_ME) {
            refreshMakingsTags();
        }
    }
}
