/*
 * Backs a list of songs held in one BaseSongBean. Each row shows a cover, a title, the first
 * singer, and an animated marker on the track that the enclosing LiveFragment reports as playing.
 * The public mode field switches rows between an add button (mode 0) and a checkbox (any other
 * value). In mode 0 a long press moves the owning fragment into select mode; in the other mode,
 * taps toggle each song's isSelected flag. selectedCount mirrors those flags and is reported to
 * the KMVonSelectListener after each change, while setSongBean, appendSongBean, reset, setMode and
 * the select helpers all work on the same stored bean.
 */
package com.bralefen.kmusic.adapter;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.callback.KMVonSelectListener;
import com.bralefen.kmusic.fragment.SungMusicFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CompereSungAdapter extends BaseAdapter {
    private SungMusicFragment fragment;
    private BaseSongBean songBean = null;
    /**
     * Read directly by getView and its listeners: 0 shows the add button and long-press entry, and
     * any other value shows checkboxes. setMode also clears selections and redraws; a direct write
     * does neither.
     */
    public  int mode = 0;
    /**
     * Running count of songs whose isSelected is true. The click handlers and bulk select methods
     * keep it up to date step by step rather than recounting; clearSelection and reset set it to
     * zero.
     */
    private int selectedCount = 0;
    private KMVonSelectListener selectListener;

    public CompereSungAdapter(SungMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // With no bean the list is empty, so the ListView never asks getView for a row before data
        // arrives.
        if (songBean == null)
            return 0;
        return songBean.songs.size();
    }

    /**
     * Returns the position itself, not the Songs entry.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the ViewHolder stored as the row's tag, then rebinds listeners for the current mode
     * on every call, because a recycled row may have been bound in the other mode. The listeners
     * capture songs, position and holderRef as finals, so each click acts on the song this row
     * showed when it was last bound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null entry returns the row without binding, so a recycled row may still show other
        // data.
        final Songs songs = songBean.songs.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.kitem_music_compere_sung_list, null);
            holder.g = convertView.findViewById(R.id.item_music_search_add);
            holder.a = (TextView) convertView.findViewById(R.id.item_music_search_title);
            holder.b = (TextView) convertView.findViewById(R.id.item_music_search_singer);
            holder.c = (RelativeLayout) convertView.findViewById(R.id.music_search_item);
            holder.d = (SimpleDraweeView) convertView.findViewById(R.id.music_icon);
            holder.e = (ImageView) convertView.findViewById(R.id.select_icon);
            // Fixes the inner item container at 70dp, e.g. 140px on a density-2.0 screen.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = dpToPx(70);
            holder.c.setLayoutParams(params);
            holder.f = (ImageView) convertView.findViewById(R.id.compere_tips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (songs == null) {
            return convertView;
        }
        // Final copy so the anonymous listeners below can update this row's checkbox image.
        final ViewHolder holderRef = holder;
        if(mode==0) {
            holder.e.setVisibility(View.GONE);
            holder.g.setVisibility(View.VISIBLE);
            holder.g.setOnClickListener(new View.OnClickListener() {

                // Hands the song to the parent fragment, which must implement FragmentListener or
                // the cast throws; this list always passes 6 and true along with it.
                @Override
                public void onClick(View v) {
                    ((FragmentListener) fragment.getParentFragment()).onSongClicked(songs, position, 6, true);
                }
            });

            // A long press enters select mode and marks this song in one step. Returning true
            // consumes the press.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false lets the press fall through when the song has no detail or
                    // the adapter has already left mode 0.
                    if (songs.song == null || mode != 0)
                        return false;
                    fragment.showSelectMode();
                    songs.song.isSelected = true;
                    // The count is raised before the listener is told, so the listener sees the
                    // new total, e.g. 1 after the first long press.
                    selectedCount++;
                    holderRef.e.setImageResource(R.drawable.checkbox40_f3x);
                    if (selectListener != null) {
                        selectListener.onSelectCountChanged(selectedCount);
                    }
                    return true;
                }
            });
        }else {
            // In select mode the checkbox follows the stored isSelected flag; a song without
            // detail always shows unchecked.
            holder.e.setVisibility(View.VISIBLE);
            holder.g.setVisibility(View.GONE);
            if(songs.song != null){
                if(songs.song.isSelected){
                    holder.e.setImageResource(R.drawable.checkbox40_f3x);
                }else {
                    holder.e.setImageResource(R.drawable.checkbox40_e3x);
                }
            } else {
                holder.e.setImageResource(R.drawable.checkbox40_e3x);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard as the long press: without song detail, or once mode is back to
                    // 0, the tap does nothing.
                    if (songs.song == null || mode == 0)
                        return;
                    // Flips the flag and moves selectedCount by one in step with it, updating only
                    // this row's icon instead of redrawing the list; e.g. 3 selected and a tap on
                    // a checked song leaves 2.
                    if(songs.song.isSelected){
                        songs.song.isSelected = false;
                        selectedCount--;
                        holderRef.e.setImageResource(R.drawable.checkbox40_e3x);
                    }else {
                        songs.song.isSelected = true;
                        selectedCount++;
                        holderRef.e.setImageResource(R.drawable.checkbox40_f3x);
                    }
                    if (selectListener != null) {
                        selectListener.onSelectCountChanged(selectedCount);
                    }
                }
            });
        }
        if (songs.song != null) {
            String coverUrl = songs.song.cover;
            // The cover URL goes through StringUtils.withMobileParam before loading; if the result
            // is null or empty, the default cover drawable is shown instead.
            coverUrl = StringUtils.withMobileParam(coverUrl);
            if (TextUtils.isEmpty(coverUrl)) {
                FrescoImageLoader.getInstance().displayImage(holder.d, R.drawable.defaultcover3x);
            } else {
                FrescoImageLoader.getInstance().displayImage(holder.d, coverUrl);
            }



            // Looks two fragment levels up. Only when that grandparent is a LiveFragment is the
            // marker shown and its animation started for the matching musicid, and hidden and
            // stopped for every other song. The tips image's drawable must be an AnimationDrawable
            // or the cast throws.
            Fragment vgp = fragment.getParentFragment().getParentFragment();
            if( vgp instanceof LiveFragment) {
                String id = ((LiveFragment)vgp).getPlayingMusicId();
                if(id.equals(songs.song.musicid)) {
                    holder.f.setVisibility(View.VISIBLE);
                    AnimationDrawable anim = (AnimationDrawable)holder.f.getDrawable();
                    anim.start();
                }
                else {
                    holder.f.setVisibility(View.GONE);
                    AnimationDrawable anim = (AnimationDrawable)holder.f.getDrawable();
                    anim.stop();
                }
            }
        } else {
            FrescoImageLoader.getInstance().displayImage(holder.d, R.drawable.defaultcover3x);
        }

        if (songs.song != null) {
            holder.a.setText(songs.song.songname);
        } else {
            holder.a.setText("");
        }

        // Only the first singer is shown; a null list, an empty list or a null first entry sets an
        // empty string so a recycled row drops the old name.
        if (songs.singer != null && songs.singer.size() > 0 && songs.singer.get(0) != null) {
            holder.b.setText(songs.singer.get(0).name);
        } else {
            holder.b.setText("");
        }
        return convertView;
    }

    /**
     * Replaces the whole data set and redraws; unlike reset, it leaves selectedCount as it was.
     */
    public void setSongBean(BaseSongBean songBean) {
        this.songBean = songBean;
        notifyDataSetChanged();
    }

    /**
     * Merges another page. The first page is adopted as the stored bean itself; later pages have
     * their songs appended and their more and offset values copied over, so paging state follows
     * the newest page. E.g. 20 stored songs plus a page of 20 gives 40 rows with the second page's
     * offset.
     */
    public void appendSongBean(BaseSongBean songBean) {
        if (this.songBean == null) {
            this.songBean = songBean;
        } else {
            this.songBean.songs.addAll(songBean.songs);
            this.songBean.more = songBean.more;
            this.songBean.offset = songBean.offset;
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the data and zeroes the count, leaving mode unchanged.
     */
    public void reset() {
        selectedCount = 0;
        songBean = null;
        notifyDataSetChanged();
    }


    /**
     * Converts density-independent pixels using the application context's display metrics; the int
     * cast truncates, e.g. 70dp at density 1.5 gives 105px.
     */
    private int dpToPx(int dp) {
        Resources resources = BaseApplication.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Clears every song's flag and zeroes the count without redrawing or telling the listener;
     * setMode relies on this. Each entry's song detail is read without a null check, so it must be
     * present.
     */
    public void clearSelection(){
        if(songBean == null || songBean.songs == null)
            return;
        for (Songs song : songBean.songs){
            song.song.isSelected = false;
        }
        selectedCount = 0;
    }

    /**
     * Any mode other than 1 clears selections first, even when the mode is unchanged, and only an
     * actual change redraws. E.g. setMode(0) while already in 0 clears flags and count but returns
     * before notifyDataSetChanged, while setMode(1) from 0 keeps existing flags and redraws with
     * checkboxes.
     */
    public void setMode(int mode) {
        if(1 != mode)
            clearSelection();
        if(mode == this.mode)
            return;
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setSelectListener(KMVonSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Builds a new list in display order from the isSelected flags rather than from selectedCount;
     * songBean must be loaded.
     */
    public List<Songs> getSelectedSongs() {
        List<Songs> selectSong = new ArrayList<Songs>();
        for (Songs song : songBean.songs){
            if(song.song.isSelected) {
                selectSong.add(song);
            }
        }
        return selectSong;
    }

    /**
     * Marks every song and sets the count to the list size, e.g. 25 songs gives 25, then tells the
     * listener and redraws.
     */
    public void selectAll() {
        if(songBean == null || songBean.songs == null)
            return;
        for (Songs song : songBean.songs){
            song.song.isSelected = true;
        }
        selectedCount = songBean.songs.size();
        if (selectListener != null){
            selectListener.onSelectCountChanged(selectedCount);
        }
        notifyDataSetChanged();
    }

    /**
     * Counterpart of selectAll that reports 0 and redraws; it reads songBean without a null check,
     * so data must be loaded.
     */
    public void deselectAll() {
        for (Songs song : songBean.songs){
            song.song.isSelected = false;
        }
        selectedCount = 0;
        if (selectListener != null) {
            selectListener.onSelectCountChanged(selectedCount);
        }
        notifyDataSetChanged();
    }

    /**
     * Collects the flagged songs first and then calls removeAll, so the list is not changed while
     * it is being iterated. selectedCount, the listener and the view are left as they were.
     */
    public void removeSelectedSongs() {
        if(songBean == null || songBean.songs == null)
            return;
        List<Songs> selectedSongs = new ArrayList<>();
        for (Songs songs : songBean.songs) {
            if(songs.song.isSelected) {
                selectedSongs.add(songs);
            }
        }
        songBean.songs.removeAll(selectedSongs);
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter what the rows show; null
     * when nothing is loaded.
     */
    public List<Songs>  getSongs() {
        if(songBean == null || songBean.songs == null)
            return null;
        return songBean.songs;
    }


    /**
     * Cached as each row's tag by getView: a and b receive the song name and first singer, c the
     * fixed row height, d the cover, e the checkbox image, f the playing marker, and g the add
     * click.
     */
    public class ViewHolder {
        TextView a;
        TextView b;
        RelativeLayout c;
        SimpleDraweeView d;
        ImageView e;
        public ImageView f;
        public View g;

        public ViewHolder() {
        }
    }

}
