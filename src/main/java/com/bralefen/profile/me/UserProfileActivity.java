/*
 * Shows a user's profile screen. start() puts a helper-built copy of the author into the intent,
 * and onCreate reads it back. When that extra is missing, fails to unparcel, or has an empty uid,
 * the activity finishes at once, so initViews only runs with a non-null author. isSelf is set in
 * onCreate by comparing the author's uid with the signed-in user id, and initViews uses it to pick
 * the top bar title before hosting a UserProfileFragment.
 */
package com.bralefen.profile.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.profile.fragments.UserProfileFragment;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

public class UserProfileActivity extends BaseFragmentActivity {

    private static final String EXTRA_AUTHOR = "profile_extra_author";

    private AuchorBean author;

    private boolean isSelf;

    /**
     * A null author starts nothing. The bean is not put into the intent as given;
     * CreateAuthorBeanHelper rebuilds it, and the result is cast to Parcelable.
     */
    public static void start(Context context, AuchorBean author) {
        if (author == null) {
            return;
        }
        Intent i = new Intent(context, UserProfileActivity.class);
        i.putExtra(EXTRA_AUTHOR, (android.os.Parcelable) CreateAuthorBeanHelper.buildAuchorBeanForUserProfile(author));
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        Intent intent = getIntent();
        if (intent != null) {
            // Any exception while unparcelling is swallowed. author then stays null, so the check
            // below closes the screen.
            try {
                AuchorBean extraAuthor = intent.getParcelableExtra(EXTRA_AUTHOR);
                if (extraAuthor != null && TextUtils.isEmpty(extraAuthor.getUid()) == false) {
                    author = extraAuthor;
                    isSelf = TextUtils.equals(author.getUid(), UserUtils.getUserId());
                }
            } catch (Exception e) {
            }
        }

        if (author == null) {
            finish();
            return;
        }

        initViews();
    }

    private void initViews() {
        TopBarView topbar = (TopBarView) findViewById(R.id.topbar_view);
        topbar.setBackgroundColor(getResources().getColor(R.color.white));
        // Own profile takes the "my" string. Otherwise a gender of "F" in any letter case picks
        // "her", and every other value, null included, picks "his".
        if (isSelf) {
            topbar.titleView.setText(StringUtils.getString(R.string.profile_my, new Object[0]));
        } else {
            if("F".equalsIgnoreCase(author.gender)) {
                topbar.titleView.setText(StringUtils.getString(R.string.profile_her, new Object[0]));
            } else {
                topbar.titleView.setText(StringUtils.getString(R.string.profile_his, new Object[0]));
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        UserProfileFragment fragment = (UserProfileFragment) fm.findFragmentById(R.id.profile_fragment_container);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty; this avoids a duplicate.
        if (fragment == null) {
            fragment = UserProfileFragment.newInstance(author);
            fm.beginTransaction().add(R.id.profile_fragment_container, fragment).commit();
        }
    }
}
