/*
 * Top bar for the personal center with an avatar, a name and a publish button, whose center part
 * fades in as the page scrolls. The host feeds a fraction through setScrollAlpha, binds the author
 * with bindAuthor and hears publish clicks through Listener. In the layout editor init returns
 * before inflating, so no child views exist there.
 */
package com.bralefen.profile.me;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.views.GoldBorderRoundedView;

/**
 * 个人中心，带滑动透明的topbar
 */
public class MeTopBarView extends RelativeLayout implements View.OnClickListener {
    private GoldBorderRoundedView avatarView;
    private TextView nameView;
    /**
     * Last value given to setScrollAlpha, starting at 0.
     */
    private float scrollAlpha = 0f;
    private LayoutInflater inflater;
    private View personalCenterLayout;
    public ImageView publishButton;

    private Listener listener;

    public interface Listener {
        void onPublishClick(View view);
    }

    public MeTopBarView(Context context) {
        super(context);
        init(context);
    }

    public MeTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeTopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.me_tobar, this);
        avatarView = (GoldBorderRoundedView) findViewById(R.id.top_auchor_iv);
        nameView = (TextView) findViewById(R.id.top_bar_center_tv);
        publishButton = (ImageView) findViewById(R.id.topbar_publish_iv);
        publishButton.setOnClickListener(this);
        personalCenterLayout = findViewById(R.id.personal_center_layout);

        setBackgroundColor(Color.WHITE);
        // The white background gets alpha scrollAlpha times 255 once, here 0, so it starts fully
        // transparent; setScrollAlpha does not change it later.
        getBackground().setAlpha((int) (scrollAlpha * 0xff));
        updateCenterAlpha();
    }

    public void bindAuthor(AuchorBean author) {
        // A null author leaves the previous name and avatar in place.
        if (author != null) {
            nameView.setText(author.getVerifiedName());
            avatarView.loadData(author, null, 0, 0);
        }
    }

    public void setScrollAlpha(float alpha) {
        scrollAlpha = alpha;
        updateCenterAlpha();
    }

    private void updateCenterAlpha() {
        // Values under 0.3 hide the center, values from 0.3 up to 1 are used as they are, and 1 or
        // more clamp to 1; for example 0.2 gives 0, 0.6 gives 0.6 and 1.4 gives 1.
        if (scrollAlpha < .3) {
            personalCenterLayout.setAlpha(0f);
        } else if (scrollAlpha < 1) {
            personalCenterLayout.setAlpha(scrollAlpha);
        } else {
            personalCenterLayout.setAlpha(1f);
        }
    }

    public void setEmpty(boolean empty) {
        // Empty hides both the center and the publish button; non-empty only shows the button
        // again and leaves the center alpha as scrolling set it.
        if (empty) {
            personalCenterLayout.setAlpha(0f);
            if (publishButton != null) {
                publishButton.setVisibility(INVISIBLE);
            }
        } else {
            if (publishButton != null) {
                publishButton.setVisibility(VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.topbar_publish_iv) {
            if (listener != null) {
                listener.onPublishClick(view);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
