/*
 * Fills a list with a singer's songs and turns a tap on a row's add button into a song choice.
 * Songs only grow, through addSongs, and getView binds each recycled row through a holder and a
 * click listener that are both stored as tags on the row view. In compere mode a tap goes straight
 * to the FragmentListener. Otherwise the shared ChooseSongDialog is shown, and its confirm or
 * cancel passes the song on with true or false. Each bind reads the parent fragment's backIndex
 * and, when the grandparent is a LiveFragment, its current music id to mark the playing song.
 */
package com.bralefen.music.chooseasong.singer.songs;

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
import com.bralefen.kmusic.bean.search.Song;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.AudienceBaseDialogFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.music.chooseasong.ChooseSongDialog;
import com.bralefen.music.chooseasong.bean.JsonSongBean;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SingerSongsAdapter extends BaseAdapter {
	
	/** 歌手歌曲佈局的歌曲集 */
	private ArrayList<JsonSongBean> songs = new ArrayList<JsonSongBean>();
	private SingerSongsFragment fragment;
	private ChooseSongAdapterOnclickListener listener;
	/**
	 * A single dialog serves every row, and each tap replaces its dismiss listener, so only the
	 * latest tapped position gets the callback.
	 */
	private ChooseSongDialog dialog;
	/**
	 * Overwritten on every getView call, so it only describes the row being bound at that moment.
	 */
	private SingerSongHolder holder;
	/**
	 * Fixed at construction; it sets the button label and decides whether a tap skips the dialog.
	 */
	private boolean compere = false;

	private FragmentListener fragmentListener = null;

	public static class SingerSongHolder {
		public SimpleDraweeView coverImage;
		public TextView songNameText;
		public TextView singerNameText;
		public TextView extraText;
		public TextView chooseButton;
		public ImageView playingIcon;
		public View addButton;
	}

	/**
	 * The fragment must already be attached, because getActivity() is needed to build the dialog.
	 */
	public SingerSongsAdapter(SingerSongsFragment fragment, boolean compere) {
		super();
		this.fragment = fragment;
		this.compere = compere;
		dialog = new ChooseSongDialog(this.fragment.getActivity());
	}

	public void setFragmentListener(FragmentListener listener) {
		this.fragmentListener = listener;
	}

	/**
	 * Appends to the end of the list, so pages of 20 and then 20 give a count of 40. Null or empty
	 * input returns without a redraw.
	 */
	public void addSongs(List<JsonSongBean> topSongs) {
		if (topSongs == null || topSongs.size() == 0) {
			return;
		}
		if (this.songs == null) {
			this.songs = new ArrayList<JsonSongBean>();
		}
		this.songs.addAll(topSongs);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return songs == null ? 0 : songs.size();
	}

	/**
	 * Returns the boxed position and not the song bean; the song is read from songs by index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Casts the parent fragment to AudienceBaseDialogFragment, so the parent is expected to be
		// of that type.
		int backIndex = ((AudienceBaseDialogFragment)fragment.getParentFragment()).getBackIndex();
		// A new row inflates its layout, looks up its views and gets its own listener. The
		// listener is tagged under the button id next to the holder, so it is recycled together
		// with the row.
		if (view == null) {
			holder = new SingerSongHolder();
			view = LinearLayout.inflate(fragment.getActivity(),
					R.layout.singersongs_listview_item, null);
			holder.chooseButton = (TextView) view
					.findViewById(R.id.choosesong_listview_item_button_choose);
			holder.coverImage = (SimpleDraweeView) view
					.findViewById(R.id.choosesong_listview_item_image);
			holder.songNameText = (TextView) view
					.findViewById(R.id.choosesong_listview_item_text_song_name);
			holder.singerNameText = (TextView) view
					.findViewById(R.id.choosesong_listview_item_text_singer_name);
			listener = new ChooseSongAdapterOnclickListener();
			holder.playingIcon = (ImageView) view.findViewById(R.id.compere_tips);
			holder.addButton = view.findViewById(R.id.item_music_search_add);
			view.setTag(R.id.choosesong_listview_item_button_choose, listener);
			view.setTag(holder);
		} else {
			holder = (SingerSongHolder) view.getTag();
			listener = (ChooseSongAdapterOnclickListener) view
					.getTag(R.id.choosesong_listview_item_button_choose);
		}
		// The listener is pointed at the current position on every bind, so a recycled row reports
		// its new song and not the one it showed before.
		if (listener != null) {
			listener.setPosition(position);
			holder.addButton.setOnClickListener(listener);
		}
		// When song is null the row's views are left as the recycled view had them.
		final Song song = songs.get(position).song;
		if (song != null) {
			Fragment grandParent = fragment.getParentFragment().getParentFragment();
			// The playing marker is only managed under a LiveFragment: it shows and animates when
			// that fragment's music menu text equals this song's musicid, and is hidden and
			// stopped otherwise. The drawable must be an AnimationDrawable.
			if (grandParent instanceof LiveFragment) {
				if (((LiveFragment)grandParent).getMusicMenuText().equals(song.musicid)) {
					holder.playingIcon.setVisibility(View.VISIBLE);
					((AnimationDrawable)holder.playingIcon.getDrawable()).start();
				} else {
					holder.playingIcon.setVisibility(View.GONE);
					((AnimationDrawable)holder.playingIcon.getDrawable()).stop();
				}
			}
			// An empty cover URL falls back to the bundled default cover image.
			if (TextUtils.isEmpty(song.cover)) {
				FrescoImageLoader.getInstance().loadResource(holder.coverImage, Integer.valueOf(R.drawable.defaultcover3x));
			} else {
				FrescoImageLoader.getInstance().loadImage(holder.coverImage, song.cover);
			}
			holder.songNameText.setText(song.songname);
			holder.singerNameText.setText(song.album + "");
			if (compere) {
				holder.chooseButton
						.setText(StringUtils.getString(R.string.kmusic_music_compere_select));
			} else {
				holder.chooseButton
						.setText(StringUtils.getString(R.string.kmusic_music_audi_select));
			}
			// Chosen songs get a trailing icon, one drawable when backIndex is 0 and another for
			// any other value. Unchosen songs clear it, so a recycled row never keeps an old icon.
			if (song.chosen) {
				if(backIndex == 0){
					holder.songNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.justsang3x, 0); 
				} else {
					holder.songNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sung3x, 0); 
				}
			} else {
				holder.songNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); 
			}
		}
		return view;
	}

	/**
	 * One instance belongs to each row view; getView resets its position before every use.
	 */
	class ChooseSongAdapterOnclickListener implements View.OnClickListener {
		private int position = 0;

		private ChooseSongAdapterOnclickListener() {
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only the add button has this listener attached, and the id check ignores any other
			// view.
			if (v.getId() == R.id.item_music_search_add) {
				// The song is wrapped in a fresh Songs object, because that is the type the
				// callback takes.
				final Songs songs = new Songs();
				songs.song = SingerSongsAdapter.this.songs.get(position).song;
				// Compere mode reports the song right away with the last flag false.
				if (compere) {
					if (fragmentListener != null) {
						fragmentListener.onSongClicked(songs, position, 0, false);
					}
				} else {
					// Both outcomes dismiss the dialog first. Confirm reports with true and cancel
					// with false, while onDismissed does nothing.
					dialog.setDismissListener(new CustomBottomDialog.DismissListener() {
						@Override
						public void onConfirm() { // 直接飙歌
							dialog.dismiss();
							if (fragmentListener != null) {
								fragmentListener.onSongClicked(songs, position, 0, true);
							}
						}

						@Override
						public void onDismissed(Object obj) {

						}

						@Override
						public void onCancel() {// 加入唱单
							dialog.dismiss();
							if (fragmentListener != null) {
								fragmentListener.onSongClicked(songs, position, 0, false);
							}
						}

					});
					dialog.show();
				}
			}
		}
	}
}
