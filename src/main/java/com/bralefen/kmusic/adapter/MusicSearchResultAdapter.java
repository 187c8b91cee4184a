/*
 * Lists song search results and colours the first match of the search keyword red in each title
 * and singer line. setSearchResult replaces the results and the keyword, appendSearchResult merges
 * a further page into the current results, and clearResults empties the list. Row labels and the
 * sung marker depend on the back index of the parent AudienceBaseDialogFragment. A playing
 * animation shows on the song whose musicid matches the menu text of the LiveFragment two levels
 * up. Tapping a row either reports the song at once or first asks through a shared
 * ChooseSongDialog.
 */
package com.bralefen.kmusic.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.kmusic.bean.search.SearchBean;
import com.bralefen.kmusic.bean.search.Singer;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.AudienceBaseDialogFragment;
import com.bralefen.kmusic.fragment.SearchFragment;
import com.bralefen.kmusic.helper.HistoryDataController;
import com.bralefen.live.LiveFragment;
import com.bralefen.music.chooseasong.ChooseSongDialog;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;

public class MusicSearchResultAdapter extends BaseAdapter {

	private SearchBean searchBean = null;
	private SearchFragment fragment;
	private String keyword;
	/**
	 * Created once with the activity and reused for every row tap; each tap installs a new dismiss
	 * listener bound to the song that was tapped.
	 */
	private ChooseSongDialog chooseDialog;

	public MusicSearchResultAdapter(ListView musicListView, SearchFragment fragment) {
		this.fragment = fragment;
		chooseDialog = new ChooseSongDialog(fragment.getActivity());
	}

	@Override
	public int getCount() {
		if (searchBean == null) {
			return 0;
		} else {
			return searchBean.songs.size();
		}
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

		// Read on every bind, so the parent fragment must be an AudienceBaseDialogFragment. A
		// value of 0 selects the audience texts and icons, and any other value selects the compere
		// ones.
		int backPageIndex = ((AudienceBaseDialogFragment) fragment.getParentFragment()).getBackIndex();
		final Songs songItem = searchBean.songs.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.kitem_music_search_list, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_music_search_title);
			holder.singerView = (TextView) convertView.findViewById(R.id.item_music_search_singer);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.music_search_item);
			holder.coverView = (SimpleDraweeView) convertView.findViewById(R.id.music_icon);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			params.height = dpToPx(70);
			holder.itemLayout.setLayoutParams(params);
			holder.addButton = (TextView) convertView.findViewById(R.id.item_music_search_add);
			holder.tipsView = (ImageView) convertView.findViewById(R.id.compere_tips);

			holder.chooseView = convertView.findViewById(R.id.main_song_listview_item_button_choose);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (songItem != null) {
			Fragment fragmentParent = fragment.getParentFragment().getParentFragment();
			// The indicator is only updated under a LiveFragment. The animation is stopped as well
			// as hidden so a recycled row does not keep playing it.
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
		}

		if (backPageIndex == 0) {
			holder.addButton.setText(fragment.getResources().getString(R.string.kmusic_music_audi_select));
		} else {
			holder.addButton.setText(fragment.getResources().getString(R.string.kmusic_music_compere_select));
		}
		if (songItem.song.chosen) {
			if (backPageIndex == 0) {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.justsang3x, 0);
			} else {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sung3x, 0);
			}
		} else {
			holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		String icon = StringUtils.withMobileParam(songItem.song.cover);
		// An empty URL after withMobileParam falls back to the bundled default cover.
		if (TextUtils.isEmpty(icon)) {
			FrescoImageLoader.getInstance().loadImageResource(holder.coverView, R.drawable.defaultcover3x);
		} else {
			FrescoImageLoader.getInstance().loadImage(holder.coverView, icon);
		}

		String title = "";
		if (songItem.song.songname != null) {
			title = songItem.song.songname;
		}
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(R.color.color_red));
		SpannableStringBuilder style = new SpannableStringBuilder(title);
		// Only the first occurrence is coloured: title "Hello World" with keyword "World" gives
		// index 6 and a span from 6 to 11.
		int index = title.indexOf(keyword);
		if (index != -1) {
			style.setSpan(foregroundColorSpan, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.titleView.setText(style);
		} else {
			holder.titleView.setText(title);
		}

		String singer = "";
		if (songItem.singer != null) {
			if (songItem.singer.size() > 0) {
				for (Singer item : songItem.singer) {
					if (item != null) {
						// Each non-null singer's name is followed by a space, so singers A and B
						// give "A B ", and the keyword is searched across that joined text.
						singer += item.name + " ";
					}
				}
			}
		}
		SpannableStringBuilder style1 = new SpannableStringBuilder(singer);
		int index1 = singer.indexOf(keyword);
		if (index1 != -1) {
			style1.setSpan(foregroundColorSpan, index1, index1 + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.singerView.setText(style1);
		} else {
			holder.singerView.setText(singer);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final FragmentListener listener = (FragmentListener) fragment.getParentFragment();
				// When isLoading is true, the tap records the song name in history, hides the
				// keyboard and reports the song with false. Otherwise the dialog decides: confirm
				// reports true, cancel reports false, and a plain dismiss reports nothing.
				if (listener.isLoading()) {
					if (listener != null) {
						HistoryDataController.addHistory(songItem.song.songname);
						fragment.hideKeyboard();
						listener.onSongClicked(songItem, position, 4, false);
					}
				} else {
					chooseDialog.setDismissListener(new CustomBottomDialog.DismissListener() {
						@Override
						public void onConfirm() {
							chooseDialog.dismiss();
							if (listener != null) {
								listener.onSongClicked(songItem, position, 4, true);
							}
						}

						@Override
						public void onDismissed(Object args) {
						}

						@Override
						public void onCancel() {
							chooseDialog.dismiss();
							if (listener != null) {
								listener.onSongClicked(songItem, position, 4, false);
							}
						}
					});
					chooseDialog.show();
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView addButton;
		TextView titleView;
		TextView singerView;
		RelativeLayout itemLayout;
		SimpleDraweeView coverView;
		public ImageView tipsView;
		public View chooseView;
	}

	/**
	 * The keyword is kept for highlighting in getView and is replaced with each new result set.
	 */
	public void setSearchResult(SearchBean searchBean, String keyword) {
		this.keyword = keyword;
		this.searchBean = searchBean;
		notifyDataSetChanged();
	}

	/**
	 * Needs a prior setSearchResult, because the new page's songs are added to the current bean
	 * and its more and offset replace the current ones.
	 */
	public void appendSearchResult(SearchBean item) {
		searchBean.more = item.more;
		searchBean.offset = item.offset;
		searchBean.songs.addAll(item.songs);
		notifyDataSetChanged();
	}

	/**
	 * Dropping the bean makes getCount return 0.
	 */
	public void clearResults() {
		searchBean = null;
		notifyDataSetChanged();
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.getContext().getResources().getDisplayMetrics());
	}
}
