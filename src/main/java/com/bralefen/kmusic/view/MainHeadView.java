/*
 * Header for the song page: four tappable areas route to the fragment's song, category and tab
 * actions, an unread badge shows a count, and a text line shows whether the audience has requested
 * songs. Nothing is inflated until setData runs, so its views and fragment are null before that.
 * setData must come before any click, setAudienceState or updateWantsText.
 */
package com.bralefen.kmusic.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.kmusic.fragment.KMusicMainFragment;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;

public class MainHeadView extends RelativeLayout implements View.OnClickListener {

    public MainHeadView(Context context) {
        super(context);
    }

    public MainHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private LinearLayout singerLayout;// 唱歌者
    private LinearLayout categoryLayout;// 歌曲分类
    private LinearLayout sungLayout;// 已唱列表
    private TextView unreadText;// 未读
    public static final int STATE_NO_WANTS = 0;// 没点歌
    public static final int STATE_WANTS = 1;// 点歌了
    private String liveId;
    private String sourceTag;
    private int unreadCount;
    private TextView wantsText;
    private View rootView;
    private RelativeLayout adLayout;
    private KMusicMainFragment fragment = null;
    private int audienceState = 1;

    /**
     * Stores the fragment and the badge count, then inflates and binds the views; the fragment
     * given here receives every click.
     */
    public void setData(KMusicMainFragment fragment, int unreadCount, String liveId, String sourceTag) {
        this.fragment = fragment;
        this.unreadCount = unreadCount;
        this.liveId = liveId;
        this.sourceTag = sourceTag;

        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.main_headview_layout, this, true);

        singerLayout = (LinearLayout) rootView.findViewById(R.id.main_linear_singer);
        categoryLayout = (LinearLayout) rootView.findViewById(R.id.main_linear_songcatetory);
        sungLayout = (LinearLayout) rootView.findViewById(R.id.main_linear_sung);
        adLayout = (RelativeLayout)rootView.findViewById(R.id.main_linear_adu);
        wantsText = (TextView) rootView.findViewById(R.id.user_select_music_txt);

        unreadText = (TextView) rootView.findViewById(R.id.tv_unread_num99);

        singerLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        sungLayout.setOnClickListener(this);
        adLayout.setOnClickListener(this);
        // Counts above 99 are capped in the text, e.g. 150 shows "99+" while 42 shows "42".
        if (unreadCount > 99) {
            unreadText.setText("99+");
        } else {
            unreadText.setText(unreadCount + "");
        }

        // Zero or a negative count hides the badge with INVISIBLE, which keeps its space in the
        // layout.
        if (unreadCount > 0) {
            unreadText.setVisibility(VISIBLE);
        } else {
            unreadText.setVisibility(INVISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        // Switches on the id of the tapped area; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.main_linear_singer:// 唱歌者
                fragment.openLocalSongs();
                break;
            case R.id.main_linear_songcatetory:// 歌曲分类
                fragment.openSongList();
                break;
            case R.id.main_linear_sung:// 已唱
                fragment.switchToChooseTab();
                EventAgentWrapper.onEvent(getContext(), "k_singer_yichang");
                break;
            // Opening the request tab counts as reading: unreadCount is reset and the badge
            // hidden.
            case R.id.main_linear_adu:
                fragment.switchToLiveTab();
                EventAgentWrapper.onEvent(getContext(), "k_singer_diange");
                unreadCount = 0;
                unreadText.setVisibility(INVISIBLE);
                break;
        }

    }

    /**
     * Any state other than STATE_WANTS, unknown values included, shows the closed text.
     */
    public void setAudienceState(int state){
        if(state == STATE_WANTS){
            updateWantsText(true);
        }else{
            updateWantsText(false);
        }
    }

    /**
     * Both texts are HTML string resources rendered through Html.fromHtml, so their markup shows
     * as styling rather than as raw tags.
     */
    public void updateWantsText(boolean wants){
        if(wants){
            wantsText.setText(Html.fromHtml(StringUtils.getString(R.string.music_music_audience_wants_html)));
        }else{
            wantsText.setText(Html.fromHtml(StringUtils.getString(R.string.music_music_audience_wants_html_close)));
        }
    }

}
