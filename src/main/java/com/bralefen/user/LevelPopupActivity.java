/*
 * Shows a level popup whose icon and texts depend on a numeric type in the launching intent; types
 * 1 and 2 each fill the texts their own way. start packs type, level, rank, privilege and url into
 * extras. onCreate inflates the views and then calls bindIntent to fill them, and onNewIntent
 * calls bindIntent again for a newly delivered intent. bindIntent stores type, url and privilege,
 * and onClick reads them later: a tap on the bottom area opens url as an in-app web page, and
 * every handled click closes the popup.
 */
package com.bralefen.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;

public class LevelPopupActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LevelPopupActivity";
    private ImageView iconImage;
    private TextView topText;
    private TextView midText;
    private TextView bottomText;
    private TextView levelText;
    private ImageView closeImage;
    private RelativeLayout bottomLayout = null;
    /**
     * type, level and rank hold the last values bound from an intent; type decides both how the
     * texts are filled and whether onClick passes privilege as the page description.
     */
    private int type = 0;
    private int level = 0;
    private int rank = 0;
    private String url = null;
    private String privilege = null;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context such as the
     * application; a null privilege or url reads back as null in bindIntent.
     */
    public static void start(Context context, int type, int level, int rank, String privilege, String url) {
        Intent intent = new Intent(context, LevelPopupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("level", level);
        intent.putExtra("rank", rank);
        intent.putExtra("privilege", privilege);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        // initViews must run first, because bindIntent writes into the view fields that initViews
        // assigns.
        initViews();
        bindIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bindIntent(intent);
    }

    /**
     * Missing extras fall back to type 2, level 1 and rank 0; any type other than 1 or 2 stores
     * the values but leaves the views as the layout shows them.
     */
    private void bindIntent(Intent intent){
        if(intent!=null) {
            try {
                type = intent.getIntExtra("type", 2);
                level = intent.getIntExtra("level", 1);
                rank = intent.getIntExtra("rank", 0);
                privilege = intent.getStringExtra("privilege");
                url = intent.getStringExtra("url");
                if (type == 1) {
                    iconImage.setImageResource(R.drawable.icon_level);
                    bottomText.setText(StringUtils.getString(R.string.user_watch_privilege_detail));
                    // The "" + level concatenation makes setText take a string; passing the int
                    // directly would be treated as a string resource id.
                    levelText.setText("" + level);
                    topText.setText(StringUtils.getString(R.string.user_beat_percent_users, String.valueOf(rank)));
                    // For type 1 the bottom text is always the privilege-detail line; only the
                    // middle text switches between the given privilege and the formatted upgrade
                    // message.
                    if (!TextUtils.isEmpty(privilege)) {
                        midText.setText(privilege);
                    } else {
                        midText.setText(StringUtils.getString(R.string.user_your_hj_level_upgrade_num, String.valueOf(level)));
                    }
                } else if (type == 2) {
                    iconImage.setImageResource(R.drawable.hostlevel_icon_badge);
                    levelText.setText("" + level);
                    topText.setText(StringUtils.getString(R.string.user_beat_percent_users, String.valueOf(rank)));
                    // For type 2 a non-empty privilege changes both texts; otherwise the bottom
                    // and middle texts use the user_watch_my_auchor_level and
                    // user_auchor_level_upgrade_num strings.
                    if (!TextUtils.isEmpty(privilege)) {
                        bottomText.setText(StringUtils.getString(R.string.user_watch_privilege_detail));
                        midText.setText(privilege);
                    } else {
                        bottomText.setText(StringUtils.getString(R.string.user_watch_my_auchor_level));
                        midText.setText(StringUtils.getString(R.string.user_auchor_level_upgrade_num, String.valueOf(level)));
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void initViews(){
        setContentView(R.layout.activity_level_popup);
        bottomLayout = (RelativeLayout) findViewById(R.id.rel_bottom);
        bottomLayout.setOnClickListener(this);
        levelText = (TextView)findViewById(R.id.text_level);
        topText = (TextView)findViewById(R.id.text_top);
        midText = (TextView)findViewById(R.id.text_mid);
        bottomText = (TextView)findViewById(R.id.text_bottom);
        iconImage = (ImageView) findViewById(R.id.image_icon);
        closeImage = (ImageView) findViewById(R.id.image_close);
        closeImage.setOnClickListener(this);
    }

    /**
     * The public setters skip the update while the view is still null, that is, before initViews
     * has run in onCreate.
     */
    public void setTopText(String topText) {
        if(this.topText!=null){
            this.topText.setText(topText);
        }
    }

    public void setMidText(String midText) {
        if(this.midText !=null){
            this.midText.setText(midText);
        }
    }

    public void setBottomText(String bottomText) {
        if(this.bottomText!=null){
            this.bottomText.setText(bottomText);
        }
    }

    public void setIconResource(int resId) {
        if(iconImage!=null){
            iconImage.setImageResource(resId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_close:
                finish();
                break;
            case R.id.rel_bottom:
                if(!TextUtils.isEmpty(url)){
                    try {
                        // Sharing is turned off for the opened page; for type 2 the privilege text
                        // is also passed as its description.
                        JumpUtils.H5Inner h5Inner = JumpUtils.H5Inner.open(url).setShare(false);
                        if (type == 2) {
                            h5Inner.description(privilege);
                        }
                        h5Inner.launch();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The popup closes whether url is empty, the page opened, or opening it threw.
                finish();
                break;
        }
    }
}
