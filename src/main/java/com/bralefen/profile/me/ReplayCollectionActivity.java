/*
 * Screen listing one author's replay collection. start packs the author into the intent and
 * onCreate reads it back. initViews then fills the top bar and name and adds a
 * ReplayCollectionFragment for the author's uid.
 */
package com.bralefen.profile.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.TopBarView;

public class ReplayCollectionActivity extends BaseFragmentActivity {
    private AuchorBean author;
    private ReplayCollectionFragment fragment;

    public static void start(Context context, AuchorBean authorBean) {
        Intent intent = new Intent(context, ReplayCollectionActivity.class);
        // NEW_TASK lets callers start it from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("author", (android.os.Parcelable) CreateAuthorBeanHelper.buildAuchorBeanForReplayCollection(authorBean));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_collection);

        Intent intent = getIntent();
        if (intent != null) {
            // A failed read is swallowed and treated like a missing author, which closes the
            // screen.
            try {
                author = intent.getParcelableExtra("author");
            } catch (Exception e) {
            }
            if (author == null) {
                finish();
                return;
            }
        }

        initViews();
    }

    private void initViews() {
        TopBarView topBarView = (TopBarView) findViewById(R.id.topbar_view);
        topBarView.setBackgroundColor(getResources().getColor(R.color.white));
        // The title text is cleared, and the author's name goes into its own view below.
        topBarView.titleView.setText("");

        TextView autherNName = (TextView) findViewById(R.id.auther_name);
        // Caps the name width at the display width minus 180 dp; 1080 px at density 3 leaves 540
        // px.
        autherNName.setMaxWidth(DisplayUtils.getDisplayWidth() - DisplayUtils.dip2px(180));
        autherNName.setText(author.getVerifiedName());


        FragmentManager fragmentManager = this.getSupportFragmentManager();
        ReplayCollectionFragment currentFragment = (ReplayCollectionFragment) fragmentManager
                .findFragmentById(R.id.replay_fragment_container);
        // After recreation the fragment manager already holds the fragment in the container, so
        // none is added; the fragment field is assigned only when one is created here.
        if (currentFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", author.getUid());
            currentFragment = ReplayCollectionFragment.newInstance(bundle);

            fragmentManager.beginTransaction().add(R.id.replay_fragment_container, currentFragment).commit();
            fragment = currentFragment;
        }


    }


}
