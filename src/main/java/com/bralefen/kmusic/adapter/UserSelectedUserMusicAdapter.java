/*
 * Adapts a list of songs held in one BaseSongBean for display in a SungMusicFragment list. The
 * songBean reference is the only list state: setData replaces it, appendData merges a further page
 * into it, clear drops it, and getCount reports zero while it is null. getView binds one Songs
 * entry per row and shows an animated tip on the row whose music id matches the enclosing
 * LiveFragment's menu text. The choose button opens one shared ChooseSongDialog, whose confirm or
 * cancel reports the song and position to the fragment's parent, which is cast to
 * FragmentListener. getSelectedSongs filters the loaded songs by their isSelected flag.
 */
package com.bralefen.kmusic.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.SungMusicFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.music.chooseasong.ChooseSongDialog;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserSelectedUserMusicAdapter extends BaseAdapter {
    private SungMusicFragment fragment;
    private BaseSongBean songBean = null;
    /**
     * Created once from the fragment's activity and reused for every row; each click sets a new
     * dismiss listener on it before showing it.
     */
    private ChooseSongDialog chooseSongDialog;

    /**
     * The fragment must already be attached to an activity here, because the dialog is built from
     * getActivity().
     */
    public UserSelectedUserMusicAdapter(SungMusicFragment fragment) {
        this.fragment = fragment;
        chooseSongDialog = new ChooseSongDialog(this.fragment.getActivity());
    }

    @Override
    public int getCount() {
        if (songBean == null) {
            return 0;
        }
        return songBean.songs.size();
    }

    /**
     * Returns the boxed position, not the Songs entry at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView addButton;
        TextView titleText;
        TextView singerText;
        RelativeLayout itemLayout;
        SimpleDraweeView coverImage;
        TextView wantListenerText;
        public ImageView compereTips;
        public View chooseButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The entry is read before any null check on songBean, so getView relies on the list
        // calling it only while getCount is above zero, which means songBean is set.
        final Songs songs = songBean.songs.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.kitem_music_sung_list, null);
            viewHolder.addButton = (TextView) convertView.findViewById(R.id.item_music_search_add);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.item_music_search_title);
            viewHolder.singerText = (TextView) convertView.findViewById(R.id.item_music_search_singer);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.music_search_item);
            viewHolder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.music_icon);
            viewHolder.wantListenerText = (TextView) convertView.findViewById(R.id.item_want_listener);
            // Replaces the item layout's params so every row is 70 dp tall; for example, at a
            // display density of 3.0 this is 210 px.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            lp.height = dpToPx(70);
            viewHolder.itemLayout.setLayoutParams(lp);
            viewHolder.compereTips = (ImageView) convertView.findViewById(R.id.compere_tips);
            viewHolder.chooseButton = convertView.findViewById(R.id.main_song_listview_item_button_choose);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        // A null entry returns the view without rebinding, so a recycled view keeps the previous
        // row's content.
        if (songs == null) {
            return convertView;
        }

        //add the compere tips
        if (songs.song != null) {
            // Reaches two levels up the fragment tree, so the fragment must be nested inside a
            // parent fragment for this call to succeed.
            Fragment parentFragment = fragment.getParentFragment().getParentFragment();
            if (parentFragment instanceof LiveFragment) {
                String curMenuId = ((LiveFragment) parentFragment).getMusicMenuText();
                // getMusicMenuText must return a non-null value, because equals is called on it.
                if (curMenuId.equals(songs.song.musicid)) {
                    viewHolder.compereTips.setVisibility(View.VISIBLE);
                    // The tips image must hold an AnimationDrawable. The animation is started when
                    // the tip is shown and stopped when it is hidden, so a recycled row does not
                    // keep animating.
                    final AnimationDrawable animation = (AnimationDrawable) viewHolder.compereTips.getDrawable();
                    animation.start();
                } else {
                    viewHolder.compereTips.setVisibility(View.GONE);
                    final AnimationDrawable animation = (AnimationDrawable) viewHolder.compereTips.getDrawable();
                    animation.stop();
                }
            }
            // Adds the mobile parameter to the cover URL. An empty result falls back to the
            // bundled default cover.
            String str = StringUtils.withMobileParam(songs.song.cover);
            if (TextUtils.isEmpty(str)) {
                FrescoImageLoader.getInstance().displayImage(viewHolder.coverImage, R.drawable.defaultcover3x);
            } else {
                FrescoImageLoader.getInstance().loadImage(viewHolder.coverImage, str);
            }
        } else {
            FrescoImageLoader.getInstance().displayImage(viewHolder.coverImage, R.drawable.defaultcover3x);
        }

        viewHolder.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent fragment is read when the button is clicked, not when the row is
                // bound. The parent must implement FragmentListener or this cast throws.
                final FragmentListener listener = (FragmentListener) fragment.getParentFragment();
                chooseSongDialog.setDismissListener(new CustomBottomDialog.DismissListener() {
                    @Override
                    public void onConfirm() {
                        chooseSongDialog.dismiss();
                        if (listener != null)
                            listener.onSongClicked(songs, position, 0, true);
                    }

                    @Override
                    public void onCancel() {
                        chooseSongDialog.dismiss();
                        if (listener != null)
                            listener.onSongClicked(songs, position, 0, false);
                    }

                    @Override
                    public void onDismissed(Object o) {
                    }
                });
                chooseSongDialog.show();
            }
        });

        //set data to show
        if (songs.song != null) {
            viewHolder.titleText.setText(songs.song.songname);
        } else {
            viewHolder.titleText.setText("");
        }
        // Only the first singer is shown. For a list [A, B], the row shows A's name.
        if (songs.singer != null && songs.singer.size() > 0 && songs.singer.get(0) != null) {
            viewHolder.singerText.setText(songs.singer.get(0).name);
        } else {
            viewHolder.singerText.setText("");
        }
        if (songs.song != null && !TextUtils.isEmpty(songs.song.selects)) {
            // The selects value fills the want-listener string resource's format argument.
            viewHolder.wantListenerText.setText(fragment.getResources().getString(R.string.kmusic_music_want_listener, songs.song.selects));
        } else {
            viewHolder.wantListenerText.setText("");
        }

        //set data to show
        if (songs.song != null && songs.song.chosen) {
            // Chosen songs get a right-hand icon on the title. The else branch clears it, because
            // views are recycled.
            viewHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.justsang3x, 0);
        } else {
            viewHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView;
    }

    public void setData(BaseSongBean bean) {
        songBean = bean;
        notifyDataSetChanged();
    }

    /**
     * The first page is adopted as is. Later pages add their songs and take that page's more and
     * offset values, so the next request continues from them. bean.songs must be non-null.
     */
    public void appendData(BaseSongBean bean) {
        if (songBean == null) {
            songBean = bean;
        } else {
            songBean.songs.addAll(bean.songs);
            songBean.more = bean.more;
            songBean.offset = bean.offset;
        }
        notifyDataSetChanged();
    }

    /**
     * Dropping the bean makes getCount return zero, so the list shows no rows.
     */
    public void clear() {
        songBean = null;
        notifyDataSetChanged();
    }

    /**
     * The result is truncated to an int; for example, 70 dp at density 1.5 gives 105 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Call only after data has been set, because songBean is read without a null check. Returns a
     * new list, which is empty when no song is selected.
     */
    public List<Songs> getSelectedSongs() {
        List<Songs> songsList = new ArrayList<>();
        for (Songs songs : songBean.songs) {
            if (songs.song != null && songs.song.isSelected) {
                songsList.add(songs);
            }
        }
        return songsList;
    }
}
