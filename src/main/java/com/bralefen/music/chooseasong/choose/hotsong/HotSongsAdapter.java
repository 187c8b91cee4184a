/*
 * Binds a list of songs to rows of the hot-song list and turns a tap on a row's add control into a
 * bottom confirm/cancel dialog whose outcome goes to a FragmentListener. Songs are only appended,
 * through addSongs. getView recycles rows with a holder and a per-row click listener, both kept as
 * view tags, and updates that listener's position on every bind. Each row's badge depends on the
 * parent fragment's back index, and its singing animation on the grandparent LiveFragment's
 * current music id, so the owning fragment must be attached inside that hierarchy.
 */
package com.bralefen.music.chooseasong.choose.hotsong;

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

/**
 * 热歌列表的adapter
 *
 */
public class HotSongsAdapter extends BaseAdapter {

    /**
     * Holds the listener of the row being bound in the current getView call; each row keeps its
     * own copy in a view tag.
     */
    private HotSongsAdapterOnclickListener onClickListener;//item的点击事件
    private ArrayList<Songs> songs = new ArrayList<Songs>();
    /**
     * Like onClickListener, this only carries the row's holder through one getView call.
     */
    private HotSongsHolder holder;
    private FragmentListener listener = null;
    private HotSongsFragment fragment;//热歌实例
    /**
     * A single dialog is shared by all rows, and each tap replaces its dismiss listener, so the
     * confirm or cancel result always refers to the row tapped last.
     */
    private ChooseSongDialog chooseSongDialog;

    public HotSongsAdapter(HotSongsFragment fm) {
        this.fragment = fm;
        // Needs the fragment's activity at construction; the fragment creates the adapter in
        // initViews, after its view exists.
        chooseSongDialog = new ChooseSongDialog(this.fragment.getActivity());
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    public static class HotSongsHolder {
        public SimpleDraweeView cover;//封面
        public TextView songNameText;//歌名
        public TextView singerNameText;//歌手名字
        public TextView subtitleText;//副标题
        public TextView chooseButton;//选歌button
        public ImageView compereTips;//歌曲正在被当前主播演唱提示
        public View addButton;//添加歌曲的button
    }

    /**
     * item 点击事件回调
     */
    public class HotSongsAdapterOnclickListener implements android.view.View.OnClickListener {
        /**
         * Starts at 0 and is overwritten on every bind, so after a row is recycled it points at
         * the row's current item.
         */
        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Only the add control gets this listener, so this is the only id that reaches here.
            if (i == R.id.item_music_search_add) {

                //跳出dialog
                chooseSongDialog.setDismissListener(new CustomBottomDialog.DismissListener() {
                    @Override
                    public void onConfirm() {//确定
                        chooseSongDialog.dismiss();
                        if (listener != null) {
                            // Confirm reports true and cancel reports false; both close the dialog
                            // first and always pass 0 as the third argument.
                            listener.onSongClicked(songs.get(position), position, 0, true);
                        }
                    }

                    @Override
                    public void onCancel() {
                        chooseSongDialog.dismiss();
                        if (listener != null) {//取消
                            listener.onSongClicked(songs.get(position), position, 0, false);
                        }
                    }

                    @Override
                    public void onDismissed(Object o) {
                    }
                });
                chooseSongDialog.show();
            }
        }
    }

    /**
     * 添加歌曲
     *
     * @param songsBean
     */
    public void addSongs(List<Songs> songsBean) {
        // Null or empty input returns early without notifying the list.
        if (null == songsBean || songsBean.size() == 0)
            return;
        if (null == songs) {
            songs = new ArrayList<>();
        }
        // Appends to the end without removing duplicates; earlier pages stay in place.
        songs.addAll(songsBean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Songs object, so callers must index the list to get
        // the song.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Requires the parent fragment to be an AudienceBaseDialogFragment. A back index of 0
        // selects the "just sang" badge, and any other value selects the "sung" badge.
        int fragmentBackIndex = ((AudienceBaseDialogFragment) fragment.getParentFragment()).getBackIndex();

        if (convertView == null) {
            holder = new HotSongsHolder();
            convertView = LinearLayout.inflate(fragment.getActivity(), R.layout.choosesong_listview_item, null);
            holder.chooseButton = (TextView) convertView.findViewById(R.id.choosesong_listview_item_button_choose);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.choosesong_listview_item_image);
            holder.songNameText = (TextView) convertView.findViewById(R.id.choosesong_listview_item_text_song_name);
            holder.singerNameText = (TextView) convertView.findViewById(R.id.choosesong_listview_item_text_singer_name);
            holder.compereTips = (ImageView) convertView.findViewById(R.id.compere_tips);
            holder.addButton = convertView.findViewById(R.id.item_music_search_add);
            //给item注册点击事件
            onClickListener = new HotSongsAdapterOnclickListener();
            // Keyed by a resource id, so the listener sits beside the holder, which uses the
            // untyped tag.
            convertView.setTag(R.id.choosesong_listview_item_image, onClickListener);
            convertView.setTag(holder);
        } else {
            holder = (HotSongsHolder) convertView.getTag();
            onClickListener = (HotSongsAdapterOnclickListener) convertView.getTag(R.id.choosesong_listview_item_image);
        }

        // 绑定添加按钮的点击事件
        if (onClickListener != null) {
            // Rebinding the position here is what keeps a recycled row's click tied to its new
            // item.
            onClickListener.setPosition(position);
            holder.addButton.setOnClickListener(onClickListener);
        }

        // 将歌曲信息显示至控件上
        Songs songBean = songs.get(position);
        if (songBean != null) {
            if (songBean.song != null) {
                if (songBean.song.chosen) {
                    // 已点
                    if (fragmentBackIndex == 0) {
                        holder.songNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.justsang3x, 0);
                    } else {
                        holder.songNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sung3x, 0);
                    }
                } else {
                    holder.songNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                Fragment fragmentC = fragment.getParentFragment().getParentFragment();
                if (fragmentC instanceof LiveFragment) {
                    // Shows and starts the animation when the live fragment's current music id
                    // equals this song's id, and otherwise hides and stops it. The image's
                    // drawable must be an AnimationDrawable.
                    if (((LiveFragment) fragmentC).getMusicMenuText().equals(songBean.song.musicid)) {
                        //主播正在演唱当前歌曲显示该动画
                        holder.compereTips.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) holder.compereTips.getDrawable()).start();
                    } else {
                        holder.compereTips.setVisibility(View.GONE);
                        ((AnimationDrawable) holder.compereTips.getDrawable()).stop();
                    }
                }

                // A null or empty cover URL falls back to the bundled default cover.
                if (TextUtils.isEmpty(songBean.song.cover)) {
                    FrescoImageLoader.getInstance().loadResourceId(holder.cover, Integer.valueOf(R.drawable.defaultcover3x));
                } else {
                    FrescoImageLoader.getInstance().loadImage(holder.cover, songBean.song.cover);
                }

                holder.songNameText.setText(songBean.song.songname);
            }
            // Only the first singer is shown.
            if (songBean.singer != null && songBean.singer.size() > 0 && songBean.singer.get(0) != null) {
                holder.singerNameText.setText("" + songBean.singer.get(0).name);
            } else {
                // Cleared so that a recycled row does not keep the previous song's singer.
                holder.singerNameText.setText("");
            }
        }
        return convertView;
    }


}
