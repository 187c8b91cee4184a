/*
 * Lists the songs of one category, each row with a cover, song name, first singer and an add
 * control, inside CatetorySongsFragment. Songs arrive through addSongs, which appends them, and
 * getView binds each row using holder objects kept as view tags. Binding also reads the parent
 * fragment's back index and, when the grandparent is a LiveFragment, its music menu text, to mark
 * matching and chosen songs. Taps on the add control go straight to the FragmentListener in
 * compere mode; in the other mode they go through the reusable ChooseSongDialog first.
 */
package com.bralefen.music.chooseasong.catagory.songs;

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
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 点歌页面 分类歌曲列表Adapter
 * Adapter:歌列表
 *
 **/
public class CatetorySongAdapter extends BaseAdapter {
	
	private CatetorySongsFragment songsFragment;
	private ChooseHolder holder;
	private ArrayList<Songs> songs = new ArrayList<Songs>();
	private CategorySongAdapterOnclickListener clickListener;
	private FragmentListener fragmentListener = null;
	/**
	 * Fixed for the adapter's life. It picks the button label when a row is inflated and the path
	 * a tap takes in CategorySongAdapterOnclickListener.
	 */
	private boolean compereMode = false;
	private ChooseSongDialog chooseDialog;

	public CatetorySongAdapter(CatetorySongsFragment fragment, boolean compereMode) {
		this.songsFragment = fragment;
		this.compereMode = compereMode;

		// Built from the fragment's activity, so the fragment must already be attached. The same
		// dialog is reused for every row.
		this.chooseDialog = new ChooseSongDialog(songsFragment.getActivity());
	}
	
	public void setFragmentListener(FragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}
	
	public void addSongs(List<Songs> songs) {
		// Null or empty input is ignored and anything else is appended, so adding the same page
		// twice shows its songs twice.
		if (songs == null || songs.size() == 0) {
			return;
		}
		if( this.songs == null ) {
			this.songs = new ArrayList<Songs>();
		}
		this.songs.addAll(songs);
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

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {

		if (itemView == null) {
			holder = new ChooseHolder();
			itemView = LinearLayout.inflate(
					songsFragment.getActivity(),
					R.layout.catetorysong_listview_item, null);
			holder.chooseButton = (TextView) itemView
					.findViewById(R.id.choosesong_listview_item_button_choose);
			holder.cover = (SimpleDraweeView) itemView
					.findViewById(R.id.choosesong_listview_item_image);
			holder.songNameView = (TextView) itemView
					.findViewById(R.id.choosesong_listview_item_text_song_name);
			holder.singerNameView = (TextView) itemView
					.findViewById(R.id.choosesong_listview_item_text_singer_name);
			itemView.setTag(holder);

			// One listener per inflated row, kept as a tag keyed by the choose-button id and
			// pointed at the current position on every bind.
			clickListener = new CategorySongAdapterOnclickListener();
			itemView.setTag(R.id.choosesong_listview_item_button_choose,
					clickListener);
			
			holder.compereTips = (ImageView) itemView.findViewById(R.id.compere_tips);
			holder.addView = itemView.findViewById(R.id.item_music_search_add);

			if (compereMode) {
				holder.chooseButton.setText(StringUtils.getString(R.string.kmusic_music_compere_select, new Object[0]));
			}else{
				holder.chooseButton.setText(StringUtils.getString(R.string.kmusic_music_audi_select, new Object[0]));
			}
			

		} else {
			holder = (ChooseHolder) itemView.getTag();
			clickListener = (CategorySongAdapterOnclickListener) itemView
					.getTag(R.id.choosesong_listview_item_button_choose);
		}

		if (clickListener != null) {
			clickListener.setPosition(position);
			holder.addView.setOnClickListener(clickListener);
		}

		Songs item = songs.get(position);

		if( item != null ) {

			// The parent fragment must be an AudienceBaseDialogFragment. Its back index picks the
			// marker drawn beside a chosen song further down.
			int backIndex = ((AudienceBaseDialogFragment)songsFragment.getParentFragment()).getBackIndex(); 
			Fragment parentFragment = songsFragment.getParentFragment().getParentFragment();
			// The tip icon is only changed when the grandparent is a LiveFragment. Its drawable
			// must be an AnimationDrawable, which is started for the matching song and stopped
			// otherwise.
			if (parentFragment instanceof LiveFragment) {
				LiveFragment liveFragment = ((LiveFragment) parentFragment);
				
				// getMusicMenuText() must not return null here, since equals is called on it.
				if ( liveFragment.getMusicMenuText().equals(item.song.musicid)) {
					holder.compereTips.setVisibility(View.VISIBLE);
					
					AnimationDrawable mDrawable = (AnimationDrawable) holder.compereTips.getDrawable();
					mDrawable.start();
				} else {
					holder.compereTips.setVisibility(View.GONE);
					
					AnimationDrawable mDrawable = (AnimationDrawable) holder.compereTips.getDrawable();
					mDrawable.stop();
				}
			}
			
			if( item != null && item.song != null) {
				
				if( TextUtils.isEmpty(item.song.cover) ) {
					FrescoImageLoader.getInstance().loadResource(holder.cover, R.drawable.defaultcover3x);
				}else {
					FrescoImageLoader.getInstance().loadImage(holder.cover, item.song.cover);
				}
				

				holder.songNameView.setText(item.song.songname);
			}

			// Only the first singer's name is shown. With no usable singer, the row's singer
			// text is left empty.
			holder.singerNameView.setText("");
			if( item != null && item.singer != null) {
				if( item.singer != null && item.singer.size() > 0 && item.singer.get(0) != null) {
					holder.singerNameView.setText(""+item.singer.get(0).name);
				}
				
			}
			
			
			// Example: a chosen song gets justsang3x on its right when backIndex is 0, and sung3x
			// when backIndex is 2. A song that is not chosen has the drawable cleared, so a
			// recycled row loses an old marker.
			if (item != null && item.song != null && item.song.chosen) {
				if (backIndex == 0) {
					holder.songNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.justsang3x, 0);
				}else{
					holder.songNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sung3x, 0);
				}
				
			}else{
				holder.songNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}

		return itemView;
	}

	public static class ChooseHolder {
		public SimpleDraweeView cover;
		public TextView songNameView;
		public TextView singerNameView;
		public TextView extraText;
		public TextView chooseButton;
		public ImageView compereTips;
		public View addView;
	}

	class CategorySongAdapterOnclickListener implements View.OnClickListener {

		private int position = 0;

		private CategorySongAdapterOnclickListener() {}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item_music_search_add) {

				// Compere mode adds the song right away with the last argument false. The other
				// mode asks first and passes true on confirm, false on cancel.
				if( compereMode ) {
					if (fragmentListener != null) {
						fragmentListener.onSongClicked(songs.get(position), position, 0, false);
					}
				} else {
					// Each tap replaces the shared dialog's listener, so the dialog reports only
					// the row tapped last; both buttons dismiss the dialog before notifying.
					chooseDialog.setDismissListener(new CustomBottomDialog.DismissListener() {
						@Override
						public void onConfirm() {
							chooseDialog.dismiss();
							if (fragmentListener != null) {
								fragmentListener.onSongClicked(songs.get(position), position, 0, true);
							}
						}

						@Override
						public void onCancel() {
							chooseDialog.dismiss();
							if (fragmentListener != null) {
								fragmentListener.onSongClicked(songs.get(position), position, 0, false);
							}
						}

						@Override
						public void onDismissed(Object args) {

						}
					});
					chooseDialog.show();
				}
			}
		}
	}

}
