/*
 * Supplies the sung-songs list for SungMusicFragment as a SungMusicManager over SungBean.
 * requestData calls KMusicManager.getSungMusic with the compere id, selected id and offset, moves
 * each result onto the UI thread, reports it to the fragment's callback and then fills the
 * adapter. A first-page offset (null, empty or "0") replaces the adapter data; any other offset
 * appends. The text getters give the fragment its title, empty message and jump button label, and
 * onResume is what that button calls.
 */
package com.bralefen.kmusic.fragment;

import android.text.TextUtils;
import android.widget.ListAdapter;

import com.bralefen.R;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.UserCompereSungMusicAdapter;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.SungBean;
import com.bralefen.kmusic.callback.KSungMusicCallBack;
import com.bralefen.kmusic.helper.SungMusicManager;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;

public class UserCompereSungMusicImpl extends SungMusicManager<SungBean>{
	UserCompereSungMusicAdapter adapter = null;
	/**
	 * selectedId comes before compereId in the parameters; both are stored in the base class
	 * fields that requestData sends.
	 */
	public UserCompereSungMusicImpl(SungMusicFragment fragment,String selectedId,String compereId){
		this.compereId=compereId;
		this.selectedId=selectedId;
		this.fragment=fragment;
		this.adapter=new UserCompereSungMusicAdapter(fragment);
	}
	
	@Override
	protected void requestData(final String offset, final RequestDataCallBack callback) {
		KMusicManager.getInstance().getSungMusic(this.compereId, this.selectedId, offset, new KSungMusicCallBack() {			
			@Override
			public void onSuccess(final SungBean data) {
				ThreadUtils.runOnUiThread(
					new Runnable() {
						public void run() {
							// toSongBean runs twice, so the fragment and the adapter get separate
							// BaseSongBean objects that share one songs list.
							final BaseSongBean baseBean = toSongBean(data);
							callback.onSuccess(toSongBean(data));
							if(TextUtils.isEmpty(offset) || offset.equals("0")){
								adapter.setSongData(baseBean);
							}else{
								adapter.appendSongData(baseBean);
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
	protected BaseSongBean toSongBean(SungBean bean) {
		// Copies paging flag, cursor and song list into a fresh BaseSongBean; the list is shared,
		// not copied.
		BaseSongBean baseBean = new BaseSongBean();
		baseBean.more = bean.more;
		baseBean.offset = bean.offset;
		baseBean.songs = bean.songs;
		return baseBean;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public String getEmptyText() {
		return StringUtils.getString(R.string.music_aunchor_sung,
				new Object[] {});
	}

	@Override
	public String getListUrl() {
		return StringUtils.getString(R.string.music_aunchor_not_sung,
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

}
