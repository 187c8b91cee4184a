/*
 * Shows a list of songs from a BaseSongBean with cover, title, first singer, a line built from the
 * song's selects text, a playing indicator and a sung marker. The back index is taken once from
 * the parent AudienceBaseDialogFragment at construction, so that fragment must already be attached
 * then. setSongData replaces the data, appendSongData merges a further page and clearSongs empties
 * it, and getSelectedSongs returns the songs flagged as selected. Only the choose view reacts to
 * taps; it passes the song and its position to the parent fragment as a FragmentListener.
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
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.AudienceBaseDialogFragment;
import com.bralefen.kmusic.fragment.SungMusicFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SpectatorSelectedMusicAdapter extends BaseAdapter {

	private BaseSongBean songData = null;
	private SungMusicFragment fragment;
	/**
	 * Fixed after construction; 0 selects the justsang marker and any other value selects the sung
	 * one.
	 */
	private int backPageIndex = 0;

	public SpectatorSelectedMusicAdapter(SungMusicFragment fragment) {
		this.fragment = fragment;
		backPageIndex = ((AudienceBaseDialogFragment) fragment.getParentFragment()).getBackIndex();
	}

	@Override
	public int getCount() {
		// Without data the list is empty; otherwise there is one row per entry, null entries
		// included.
		if (songData == null) {
			return 0;
		}

		return songData.songs.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		final Songs songItem = songData.songs.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.kitem_music_sung_list, null);
			holder.addButton = (TextView) convertView.findViewById(R.id.item_music_search_add);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_music_search_title);
			holder.singerView = (TextView) convertView.findViewById(R.id.item_music_search_singer);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.music_search_item);
			holder.coverView = (SimpleDraweeView) convertView.findViewById(R.id.music_icon);
			holder.wantListenerView = (TextView) convertView.findViewById(R.id.item_want_listener);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			params.height = dpToPx(70);
			holder.itemLayout.setLayoutParams(params);

			holder.tipsView = (ImageView) convertView.findViewById(R.id.compere_tips);
			holder.chooseView = convertView.findViewById(R.id.main_song_listview_item_button_choose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry gets no binding, so the view is returned as it was inflated or recycled.
		if (songItem == null) {
			return convertView;
		}
		if (songItem.song != null) {
			// The indicator is only touched when the fragment two levels up is a LiveFragment.
			// Stopping the animation as well as hiding it keeps a recycled row from animating.
			Fragment fragmentParent = fragment.getParentFragment().getParentFragment();
			if(fragmentParent instanceof LiveFragment) {
				String song = ((LiveFragment) fragmentParent).getMusicMenuText();
				if(song.equals(songItem.song.musicid)) {
					holder.tipsView.setVisibility(View.VISIBLE);
					((AnimationDrawable)holder.tipsView.getDrawable()).start();
				} else {
					holder.tipsView.setVisibility(View.GONE);
					((AnimationDrawable)holder.tipsView.getDrawable()).stop();
				}
			}
			String icon = StringUtils.withMobileParam(songItem.song.cover);
			if (TextUtils.isEmpty(icon)) {
				FrescoImageLoader.getInstance().loadImageResource(holder.coverView, R.drawable.defaultcover3x);
			} else {
				FrescoImageLoader.getInstance().loadImage(holder.coverView, icon);
			}
		} else {
			// With no song details the default cover is shown, so a recycled row drops its
			// previous image.
			FrescoImageLoader.getInstance().loadImageResource(holder.coverView, R.drawable.defaultcover3x);
		}

		holder.addButton.setText(StringUtils.getString(R.string.kmusic_music_compere_select));
		// Reattached on every bind so the tap reports this row's song and position, with the fixed
		// value 6 and false.
		holder.chooseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final FragmentListener listener = (FragmentListener) fragment.getParentFragment();
				listener.onSongClicked(songItem, position, 6, false);
			}
		});

		if (songItem.song != null) {
			holder.titleView.setText(songItem.song.songname);
		} else {
			holder.titleView.setText("");
		}

		// Only the first singer is shown; a null list, an empty list or a null first entry all
		// blank the text.
		if (songItem.singer != null) {
			if (songItem.singer.size() > 0) {
				if (songItem.singer.get(0) != null) {
					holder.singerView.setText(songItem.singer.get(0).name);
				} else {
					holder.singerView.setText("");
				}
			} else {
				holder.singerView.setText("");
			}
		} else {
			holder.singerView.setText("");
		}

		String selects=songItem.song != null ? songItem.song.selects : null;
		// Set when selects is non-empty and cleared otherwise, so a recycled row does not keep the
		// previous song's text. The raw selects text fills the format string.
		if(!TextUtils.isEmpty(selects)){
			holder.wantListenerView.setText(fragment.getResources().getString(R.string.kmusic_music_want_listener, songItem.song.selects));
		} else {
			holder.wantListenerView.setText("");
		}

		// A missing song counts as not chosen. Clearing the drawable keeps a recycled row from
		// showing an earlier marker.
		if (songItem.song != null && songItem.song.chosen) {
			if (backPageIndex == 0) {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.justsang3x, 0);
			} else {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sung3x, 0);
			}
		} else {
			holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		return convertView;
	}

	public class ViewHolder {
		TextView addButton;
		TextView titleView;
		TextView singerView;
		RelativeLayout itemLayout;
		SimpleDraweeView coverView;
		TextView wantListenerView;
		public ImageView tipsView;
		public View chooseView;
	}

	public void setSongData(BaseSongBean songData) {
		this.songData = songData;
		notifyDataSetChanged();
	}

	/**
	 * With nothing loaded, the given bean is adopted as it is. Otherwise its songs are appended
	 * and its more and offset replace the current values.
	 */
	public void appendSongData(BaseSongBean songData) {
		if (this.songData == null) {
			this.songData = songData;
		} else {
			this.songData.songs.addAll(songData.songs);
			this.songData.more = songData.more;
			this.songData.offset = songData.offset;
		}
		notifyDataSetChanged();
	}

	public void clearSongs() {
		songData = null;
		notifyDataSetChanged();
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.getContext().getResources().getDisplayMetrics());
	}

	/**
	 * Keeps list order. Requires loaded data and a non-null song on every entry, since both are
	 * dereferenced without checks.
	 */
	public List<Songs> getSelectedSongs() {
		List<Songs> result = new ArrayList<>();
		for (Songs songs : songData.songs) {
			if (songs.song.isSelected) {
				result.add(songs);
			}
		}
		return result;
	}
}
