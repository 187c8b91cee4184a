/*
 * Supplies the selected-songs list for SungMusicFragment as a SungMusicManager over
 * SelectedSongBean. requestData calls KMusicManager.getSelectedSongs with the selected id and
 * offset, moves the result onto the UI thread, reports it to the fragment, then replaces the
 * adapter data for a first-page offset (null, empty or "0") or appends it. toSongBean hands the
 * response on unchanged, and the text getters and onResume feed the fragment's title, empty view
 * and jump button.
 */
package com.bralefen.kmusic.fragment;

import android.text.TextUtils;
import android.widget.ListAdapter;

import com.bralefen.R;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.UserSelectedUserMusicAdapter;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.SelectedSongBean;
import com.bralefen.kmusic.callback.KSelectedSongMusicCallBack;
import com.bralefen.kmusic.helper.SungMusicManager;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;

public class UserSelectedUserMusicImpl extends SungMusicManager<SelectedSongBean> {
	UserSelectedUserMusicAdapter adapter = null;
	/**
	 * Only the selected id is stored; requestData sends nothing else.
	 */
	public UserSelectedUserMusicImpl(SungMusicFragment fragment,String selectedId){
		this.selectedId= selectedId;
		this.fragment=fragment;
		this.adapter=new UserSelectedUserMusicAdapter(fragment);
	}
	
	@Override
	protected void requestData(final String offset, final RequestDataCallBack callback) {
		KMusicManager.getInstance().getSelectedSongs(this.selectedId, offset, new KSelectedSongMusicCallBack() {			
			@Override
			public void onSuccess(final SelectedSongBean data) {
				ThreadUtils.runOnUiThread(
					new Runnable() {
						public void run() {
							final BaseSongBean baseBean = toSongBean(data);
							// A null result reaches neither the fragment callback nor the adapter.
							if(baseBean != null){
								callback.onSuccess(toSongBean(data));
								if(TextUtils.isEmpty(offset) || offset.equals("0")){
									adapter.setData(baseBean);
								}else{
									adapter.appendData(baseBean);
								}
							}
							
						}
					}
				);
			}
			
			@Override
			public void onFailure(final int errno) {
				ThreadUtils.runOnUiThread(
						new Runnable() {
							public void run() {
								// Failures reach only the fragment; the adapter keeps its current
								// rows.
								callback.onError(errno);
							}
						}
					);
				
			}
		});
	}
	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public String getEmptyText() {
		return StringUtils.getString(R.string.music_audience_wants,
				new Object[] {});
	}

	@Override
	public String getListUrl() {
		return StringUtils.getString(R.string.music_to_be_number_one,
				new Object[] {});
	}

	@Override
	public String getSubtitle() {
		return StringUtils.getString(R.string.music_choose_a_song,
				new Object[] {});
	}
	
	@Override
	public void onResume() {
		((FragmentListener)this.fragment.getParentFragment()).showFragment(6);
	}

	@Override
	protected BaseSongBean toSongBean(SelectedSongBean bean) {
		// Returned as is, so the fragment and the adapter receive the same object for each
		// response.
		return bean;
	}

}
