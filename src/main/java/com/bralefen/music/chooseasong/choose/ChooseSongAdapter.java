/*
 * Backs the song chooser's list. addSongs appends pages of Songs, and getView binds each row
 * through a view holder, looking up the parent fragment to choose the chosen marker and the
 * grandparent fragment to drive the playing indicator. Each row's add button opens one shared
 * ChooseSongDialog. Confirm or cancel dismisses the dialog and passes the row's song to the
 * FragmentListener with isCut true or false.
 */
package com.bralefen.music.chooseasong.choose;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.AudienceBaseDialogFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.music.chooseasong.ChooseSongDialog;
import com.bralefen.music.listener.FragmentListener;

import java.util.ArrayList;
import java.util.List;

public class ChooseSongAdapter extends BaseAdapter {

    /**
     * Grows only through addSongs; nothing here removes entries.
     */
    private ArrayList<Songs> songs = new ArrayList<>();
    private FragmentListener listener = null;
    /**
     * Holds whichever row was bound last; getView reassigns it on every call.
     */
    private ChooseHolder holder;
    private ChooseSongAdapterOnclickListener clickListener;
    /**
     * Its parent fragment must be an AudienceBaseDialogFragment, because getView casts it to read
     * the back index.
     */
    private ChooseSongFragment fragment;

    public ChooseSongAdapter(ChooseSongFragment fragment) {
        this.fragment = fragment;
        // Built once from the fragment's activity, so the fragment must be attached when the
        // adapter is created; every row shares this dialog.
        songDialog = new ChooseSongDialog(this.fragment.getActivity());
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }


    public void addSongs(List<Songs> list) {
        // A null or empty page leaves the list untouched and skips the change notification.
        if (list == null || list.size() == 0) {
            return;
        }
        if (songs == null) {
            songs = new ArrayList<>();
        }
        songs.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index, not the Songs entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private ChooseSongDialog songDialog;

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AudienceBaseDialogFragment parentFragment = (AudienceBaseDialogFragment) fragment
                .getParentFragment();
        // Read on every bind, so the chosen marker follows the parent dialog's current back index.
        int fragmentBackIndex = parentFragment.getBackIndex();
        // A new row stores its holder under the default tag and its click listener under the cover
        // image id used as a tag key, so a recycled row hands back both.
        if (view == null) {
            holder = new ChooseHolder();
            view = LinearLayout.inflate(fragment.getActivity(), R.layout.choosesong_listview_item,
                    null);
            holder.chooseButton = (TextView) view
                    .findViewById(R.id.choosesong_listview_item_button_choose);
            holder.cover = (SimpleDraweeView) view
                    .findViewById(R.id.choosesong_listview_item_image);
            holder.songName = (TextView) view
                    .findViewById(R.id.choosesong_listview_item_text_song_name);
            holder.singerName = (TextView) view
                    .findViewById(R.id.choosesong_listview_item_text_singer_name);
            holder.playingTips = (ImageView) view.findViewById(R.id.compere_tips);
            holder.addButton = view.findViewById(R.id.item_music_search_add);
            clickListener = new ChooseSongAdapterOnclickListener();
            view.setTag(R.id.choosesong_listview_item_image,
                    clickListener);
            view.setTag(holder);
        } else {
            holder = (ChooseHolder) view.getTag();
            clickListener = (ChooseSongAdapterOnclickListener) view
                    .getTag(R.id.choosesong_listview_item_image);
        }
        // The listener belongs to the recycled row, so its position is updated on each bind and a
        // click always uses the position last bound to that row.
        if (clickListener != null) {
            clickListener.setPosition(position);
            holder.addButton.setOnClickListener(clickListener);
        }
        Songs song = songs.get(position);
        if (song != null) {
            if (song.song != null) {
                // Chosen songs get a trailing icon, one kind when the back index is 0 and another
                // otherwise; unchosen rows clear it, because a recycled row would otherwise keep
                // the previous drawable.
                if (song.song.chosen) {
                    if (fragmentBackIndex == 0) {
                        // 现在是点歌
                        holder.songName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.justsang3x, 0);
                    } else {
                        holder.songName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.sung3x, 0);
                    }
                } else {
                    holder.songName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                Fragment parentParentFragment = fragment.getParentFragment()
                        .getParentFragment();
                // The playing indicator is only touched when the grandparent is a LiveFragment: it
                // shows and animates when the live menu text equals this song's music id and is
                // hidden and stopped otherwise, which requires the image's drawable to be an
                // AnimationDrawable.
                if (parentParentFragment instanceof LiveFragment) {
                    LiveFragment fragment = (LiveFragment) parentParentFragment;
                    String musicMenuText = fragment.getMusicMenuText();
                    String id = song.song.musicid;
                    if (musicMenuText.equals(id)) {
                        holder.playingTips.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) holder.playingTips.getDrawable()).start();
                    } else {
                        holder.playingTips.setVisibility(View.GONE);
                        ((AnimationDrawable) holder.playingTips.getDrawable()).stop();
                    }
                }

                // An empty cover URL loads the bundled default cover instead.
                if (TextUtils.isEmpty(song.song.cover)) {
                    FrescoImageLoader.getInstance().loadResourceId(holder.cover, Integer.valueOf(R.drawable.defaultcover3x));
                } else {
                    FrescoImageLoader.getInstance().loadImage(holder.cover, song.song.cover);
                }
                holder.songName.setText(song.song.songname);
            }
            // Only the first singer is shown; when there is none, the label is set to empty so a
            // recycled row does not keep a previous name.
            if (song.singer != null && song.singer.size() > 0
                    && song.singer.get(0) != null) {
                holder.singerName.setText("" + song.singer.get(0).name);
            } else {
                holder.singerName.setText("");
            }

        }
        return view;

    }

    public static class ChooseHolder {
        public SimpleDraweeView cover;
        public TextView songName;
        public TextView singerName;
        public TextView descText;
        public TextView chooseButton;
        public ImageView playingTips;
        public View addButton;
    }

    public class ChooseSongAdapterOnclickListener implements View.OnClickListener {

        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.item_music_search_add:
                    // The dismiss listener is replaced on every click, so it always refers to the
                    // row clicked last.
                    songDialog
                            .setDismissListener(new CustomBottomDialog.DismissListener() {

                                @Override
                                public void onConfirm() {
                                    songDialog.dismiss();
                                    if (listener != null) {
                                        // Confirm passes isCut as true and cancel passes false;
                                        // both pass 0 as the title value and read the song at the
                                        // moment of the tap.
                                        listener.onSongClicked(
                                                songs.get(position), position,
                                                0, true);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    songDialog.dismiss();
                                    if (listener != null) {
                                        listener.onSongClicked(
                                                songs.get(position), position,
                                                0, false);
                                    }
                                }

                                @Override
                                public void onDismissed(Object object) {

                                }
                            });
                    songDialog.show();
                    break;

            }

        }
    }
}
