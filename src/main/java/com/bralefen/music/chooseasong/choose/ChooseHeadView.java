/*
 * Builds the header row of the song chooser from an inflated layout and turns taps on its four
 * buttons into FragmentListener.onPageLoaded calls, each button passing its own page code.
 * setAnchorMode switches the two header labels and the hot image between two arrangements. Callers
 * add getRootView() to their own layout and must call setListener before taps have any effect.
 */
package com.bralefen.music.chooseasong.choose;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;

public class ChooseHeadView implements View.OnClickListener {
    private View rootView;
    private LinearLayout singerButton;
    private LinearLayout songCategoryButton;
    private LinearLayout hotSongButton;
    private LinearLayout userSelectButton;

    private ImageView singerImage;
    private ImageView categoryImage;
    private ImageView hotImage;
    private TextView primaryText;
    private TextView secondaryText;

    private boolean anchorMode = false;

    private FragmentListener listener = null;

    private Context context = null;

    public View getRootView() {
        return rootView;
    }

    public ChooseHeadView(Context context) {
        this.context = context;
        // The views are inflated in the constructor, so setAnchorMode can be called at any time
        // after construction.
        initViews(context);
    }

    public void setAnchorMode(boolean anchorMode) {
        this.anchorMode = anchorMode;
        // Anchor mode puts the anchor-sung label first and the hot-song label second, with the
        // hot-song icon; the other mode swaps the two labels and uses the already-sung icon.
        if (anchorMode) {
            primaryText.setText(StringUtils.getString(
                    R.string.music_anchor_sung, new Object[0]));
            secondaryText.setText(StringUtils.getString(
                    R.string.music_hot_song, new Object[0]));
            hotImage.setImageResource(R.drawable.kmusic_hot_song);
        } else {
            primaryText.setText(StringUtils.getString(
                    R.string.music_hot_song, new Object[0]));
            secondaryText.setText(StringUtils.getString(
                    R.string.music_anchor_sung, new Object[0]));
            hotImage.setImageResource(R.drawable.kmusic_sung_hot_already);
        }
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        // Inflated with no parent, so the caller has to add the root view to a container for it to
        // appear.
        rootView = LinearLayout.inflate(context, R.layout.choosesongheadview_layout, null);
        singerButton = (LinearLayout) rootView.findViewById(R.id.choosesong_linear_singer);
        singerButton.setOnClickListener(this);

        songCategoryButton = (LinearLayout) rootView.findViewById(R.id.choosesong_linear_songcatetory);
        songCategoryButton.setOnClickListener(this);

        hotSongButton = (LinearLayout) rootView.findViewById(R.id.choosesong_linear_s);
        hotSongButton.setOnClickListener(this);

        userSelectButton = (LinearLayout) rootView.findViewById(R.id.userselect_linear_s);
        userSelectButton.setOnClickListener(this);

        singerImage = (ImageView) rootView.findViewById(R.id.choosesong_imgae_singer);
        categoryImage = (ImageView) rootView.findViewById(R.id.choosesong_image_songcatetory);
        hotImage = (ImageView) rootView.findViewById(R.id.choosesong_sh_image);
        primaryText = (TextView) rootView.findViewById(R.id.choosesong_sh_text);
        secondaryText = (TextView) rootView.findViewById(R.id.choosesong_text_h);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choosesong_linear_singer:
                // Each case does nothing when no listener has been set.
                if (listener != null) {
                    listener.onPageLoaded(10);
                }
                break;
            case R.id.choosesong_linear_songcatetory:
                if (listener != null) {
                    listener.onPageLoaded(11);
                }
                break;
            case R.id.choosesong_linear_s:
                if (listener != null) {
                    listener.onPageLoaded(15);
                }
                break;
            case R.id.userselect_linear_s:
                // Only this button also reports an analytics event, which is sent before the
                // listener check and whether or not a listener is set.
                EventAgentWrapper.onEvent(context, "k_listener_diange");
                if (listener != null) {
                    listener.onPageLoaded(16);
                }
                break;
        }

    }
}
