/*
 * Shows a growing list of songs with a cover, a title, the first singer, a marker drawable beside
 * songs flagged chosen, and an animated indicator on the track that the LiveFragment two levels up
 * reports as playing. Rows are recycled with a ChooseHolder tag plus a per-row click listener
 * stored under a second tag key. Each bind points that listener at the current position, and a tap
 * on the choose button forwards the song to the FragmentListener set through setListener. Songs
 * only accumulate, through addSongs.
 */
package com.bralefen.kmusic.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.KMusicMainFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MainKMusicAdapter extends BaseAdapter {
	private KMusicMainFragment fragment;
	/**
	 * Starts empty, so getCount is 0 until addSongs supplies data.
	 */
	private ArrayList<Songs> songs = new ArrayList<Songs>();

	private FragmentListener listener = null;
	public void setListener(FragmentListener listener) {
		this.listener = listener;
	};

	public MainKMusicAdapter(KMusicMainFragment fragment) {
		this.fragment = fragment;
		Bitmap softkeyBitmap = BitmapFactory.decodeResource(this.fragment.getResources(), R.drawable.sung3x);
		int width = softkeyBitmap.getWidth();
	}


	/**
	 * Null or empty input is ignored with no redraw; otherwise the songs are appended in order and
	 * the list is refreshed.
	 */
	public void addSongs(List<Songs> songList) {
		if (songList == null || songList.size() == 0) {
			return;
		}
		if (songs == null) {
			this.songs = new ArrayList<Songs>();
		}
		songs.addAll(songList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return songs == null ? 0 : songs.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates the row and creates its click listener only once per row view; recycled rows fetch
	 * both back from their tags. The listener's position is overwritten on every bind, so a reused
	 * row reports the song it now shows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChooseSongAdapterOnclickListener onclickListener = null;

		ChooseHolder holder = null;
		if (convertView == null) {
			holder = new ChooseHolder();
			convertView = LinearLayout.inflate(fragment.getActivity(), R.layout.main_song_listview_item, null);
			holder.coverView = (SimpleDraweeView) convertView.findViewById(R.id.main_song_listview_item_image);
			holder.songNameView = (TextView) convertView.findViewById(R.id.main_song_listview_item_text_song_name);
			holder.singerNameView = (TextView) convertView.findViewById(R.id.main_song_listview_item_text_singer_name);
			onclickListener = new ChooseSongAdapterOnclickListener();
			// Stored under a resource-id key so it can sit alongside the holder kept in the
			// default tag.
			convertView.setTag(R.id.choosesong_listview_item_image, onclickListener);
			convertView.setTag(holder);
			holder.tipsIcon = (ImageView)convertView.findViewById(R.id.compere_tips);
			holder.chooseButton = convertView.findViewById(R.id.main_song_listview_item_button_choose);
			holder.chooseTextView = (TextView) convertView.findViewById(R.id.main_song_listview_item_button_choose_txt);
		} else {
			holder = (ChooseHolder) convertView.getTag();
			onclickListener = (ChooseSongAdapterOnclickListener)convertView.getTag(R.id.choosesong_listview_item_image);
		}
		if (onclickListener != null) {
			onclickListener.setPosition(position);
			holder.chooseButton.setOnClickListener(onclickListener);
		}

		final Songs song = songs.get(position);
		if (song != null) {
			if (song.song != null) {
				// Looks two fragment levels up. Only for a LiveFragment grandparent is the marker
				// shown and animated on the matching musicid, and hidden and stopped for other
				// songs; the tips drawable must be an AnimationDrawable for the cast.
				Fragment vgp = fragment.getParentFragment().getParentFragment();
				if( vgp instanceof LiveFragment) {
					String id = ((LiveFragment)vgp).getPlayingMusicId();
					if(id.equals(song.song.musicid)) {
						holder.tipsIcon.setVisibility(View.VISIBLE);
						AnimationDrawable anim = (AnimationDrawable)holder.tipsIcon.getDrawable();
						anim.start();
					}
					else {
						holder.tipsIcon
								.setVisibility(View.GONE);
						AnimationDrawable anim = (AnimationDrawable)holder.tipsIcon.getDrawable();
						anim.stop();
					}
				}

				// A chosen song gets the sung drawable at the right end of its title. The else
				// branch clears it because the row may have been recycled from a chosen song.
				if(song.song.chosen) {
					holder.songNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sung3x, 0);
				}else {
					holder.songNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

				String coverUrl = song.song.cover;
				coverUrl = StringUtils.withMobileParam(coverUrl);
				if (TextUtils.isEmpty(coverUrl)) {
					FrescoImageLoader.getInstance().displayImage(holder.coverView, R.drawable.defaultcover3x);
				} else {
					FrescoImageLoader.getInstance().displayImage(holder.coverView, coverUrl);
				}

				holder.songNameView.setText(song.song.songname);
			}
			// Only the first singer is shown; otherwise the text is cleared so a recycled row
			// drops the old name.
			if (song.singer != null && song.singer.size() > 0 && song.singer.get(0) != null) {
				holder.singerNameView.setText("" + song.singer.get(0).name);
			} else {
				holder.singerNameView.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Views found once at inflation and cached as the row's default tag.
	 */
	public static class ChooseHolder {
		public SimpleDraweeView coverView;
		public TextView songNameView;
		public TextView singerNameView;
		public TextView extraView;
		public TextView chooseTextView;
		public ImageView tipsIcon;
		public View chooseButton;

		public ChooseHolder() {
		}
	}

	/**
	 * One instance per row view, reused across binds. The song is read from the list at click time
	 * using the last position set, so it follows the row's current contents. Only the choose
	 * button's id is handled, and with no listener set the tap is dropped.
	 */
	public class ChooseSongAdapterOnclickListener implements View.OnClickListener {
		private int position = 0;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_song_listview_item_button_choose:
				if (listener != null)
					listener.onSongClicked(songs.get(this.position), this.position, 5, false);
				break;
			}
		}
	}
}
