/*
 * Shows a list of songs from a BaseSongBean with title, first singer and cover, and each row has
 * an add button. The button reports the song and its position to the parent fragment as a
 * FragmentListener. setSongData replaces the data, appendSongData merges a further page into it
 * and clearSongs empties it, and each one then refreshes the list.
 */
package com.bralefen.kmusic.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;

public class UserCompereSungMusicAdapter extends BaseAdapter {

	private BaseSongBean songData = null;
	private BaseFragment fragment;

	public UserCompereSungMusicAdapter(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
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

		// getCount bounds the position by the list size, but the entry itself may be null and is
		// checked below.
		final Songs songItem = songData.songs.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops list layout params, so the 70 dp height is
			// applied below as AbsListView params on the item layout.
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.kitem_user_music_sung_list, null);
			holder.addButton = (Button) convertView.findViewById(R.id.item_music_search_add);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_music_search_title);
			holder.singerView = (TextView) convertView.findViewById(R.id.item_music_search_singer);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.music_search_item);
			holder.coverView = (SimpleDraweeView) convertView.findViewById(R.id.music_icon);
			holder.wantListenerView = (TextView) convertView.findViewById(R.id.item_want_listener);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			params.height = dpToPx(70);
			holder.itemLayout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry returns the row without binding it or attaching a click listener.
		if (songItem == null) {
			return convertView;
		}
		// Set on every bind so a recycled row reports its current song, with the fixed value 6 and
		// false.
		holder.addButton.setOnClickListener(new View.OnClickListener() {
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

		// Only the first singer is shown. A null list, an empty list or a null first entry blanks
		// the text, so recycled rows do not keep an old name.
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

		// Without song details, or with an empty cover URL, the default cover is loaded instead.
		if (songItem.song != null) {
			String icon = StringUtils.withMobileParam(songItem.song.cover);
			if (TextUtils.isEmpty(icon)) {
				FrescoImageLoader.getInstance().loadImageResource(holder.coverView, R.drawable.defaultcover3x);
			} else {
				FrescoImageLoader.getInstance().loadImage(holder.coverView, icon);
			}
		} else {
			FrescoImageLoader.getInstance().loadImageResource(holder.coverView, R.drawable.defaultcover3x);
		}

		return convertView;
	}

	public class ViewHolder {
		Button addButton;
		TextView titleView;
		TextView singerView;
		TextView wantListenerView;
		RelativeLayout itemLayout;
		SimpleDraweeView coverView;
	}

	public void setSongData(BaseSongBean songData) {
		this.songData = songData;
		notifyDataSetChanged();
	}

	/**
	 * With nothing loaded, the given bean is adopted as it is. Otherwise its songs are appended
	 * and its more and offset replace the current ones.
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

	/**
	 * Dropping the data makes getCount return 0.
	 */
	public void clearSongs() {
		songData = null;
		notifyDataSetChanged();
	}

	/**
	 * Uses the app's display density and truncates the result, e.g. 70 dp at density 1.5 is 105
	 * px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.getContext().getResources().getDisplayMetrics());
	}
}
