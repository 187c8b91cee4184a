/*
 * Lists the user's stored MVs inside a MyMusicMVActivity, each with a local cover image, title,
 * creation time and type icon. In MODE_NORMAL a row tap opens the player, and the add button sends
 * the MV's paths, ids, length and the current user to VideoUploadShareActivity. A long press
 * switches to MODE_SELECT, where taps toggle each item's isSelected flag. selectedCount tracks
 * those flags step by step and is sent to the KMVonSelectListener after each change; setMvList or
 * appendMvList supply the list that the bulk methods then select, clear or remove from.
 */
package com.bralefen.kmusic.adapter;

import android.content.res.Resources;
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
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.kmusic.bean.mvdb.MVAdapterBean;
import com.bralefen.kmusic.callback.KMVonSelectListener;
import com.bralefen.kmusic.fragment.MvPlayerActivity;
import com.bralefen.kmusic.fragment.MyMusicMVActivity;
import com.bralefen.screenrecorder.BundleData;
import com.bralefen.screenrecorder.VideoUploadShareActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MusicMVAdapter extends BaseAdapter {
    /**
     * Values for mode; getView tests for MODE_NORMAL and treats every other value as select mode.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT = 1;
    private MyMusicMVActivity activity;
    private List<MVAdapterBean> mvList = null;
    /**
     * setMode redraws when the value changes; a direct write to this public field does not.
     */
    public int mode = MODE_NORMAL;
    /**
     * Kept in step with the isSelected flags by each toggle and bulk method rather than recounted.
     */
    private int selectedCount = 0;
    private KMVonSelectListener selectListener;

    public MusicMVAdapter(MyMusicMVActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        if (mvList == null)
            return 0;
        return mvList.size();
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
     * Rebinds the click and long-press listeners on every call to match the current mode, because
     * a recycled row may have been bound in the other mode. The finals item and holderRef tie each
     * listener to the MV this row showed when it was last bound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.kmy_music_mv_item, null);
            holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.music_search_item);
            holder.coverView = (SimpleDraweeView) convertView.findViewById(R.id.mv_music_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_mv_music_title);
            holder.singerView = (TextView) convertView.findViewById(R.id.item_mv_music_singer);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.item_mv_music_type);
            holder.addButton = (TextView) convertView.findViewById(R.id.item_music_mv_music_add);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
            // Fixes the row at 90dp, e.g. 270px at density 3.0.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = dpToPx(90);
            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder holderRef = holder;
        final MVAdapterBean item = mvList.get(position);
        if (mode == MODE_NORMAL) {
            holder.selectIcon.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MvPlayerActivity.launch(activity, item);
                }
            });

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds eight markers spaced at one ninth of mvLength, starting at 0; e.g.
                    // mvLength 9000 gives avg 1000 and times 0, 1000 up to 7000. A length from 1
                    // to 8 makes avg 0 and, like a length of 0 or less, leaves the list empty.
                    ArrayList<LocalVideoInfo> videos = new ArrayList<LocalVideoInfo>();
                    if(item.mvLength > 0){
                        int avg = (int) (item.mvLength / 9);
                        if(avg > 0) {
                            for (int i = 0; i < 8; i++) {
                                LocalVideoInfo info = new LocalVideoInfo();
                                info.type = 50;
                                info.time = avg * i;
                                videos.add(info);
                            }
                        }
                    }


                    // Packs the MV into a mode-three BundleData whose setters carry other values:
                    // the sd card path as name, musicId as watermark, liveid as output path, the
                    // icon path as tag, and the user's id and name as preview and audio path.
                    // Width receives mvLength divided by 1000, e.g. 9000 becomes 9.
                    VideoUploadShareActivity.start(activity ,  BundleData.createModeThree().setName(item.sdCardPath)
                            .setContent(StringUtils.getString(R.string.music_sing_for_u,item.musicName))
                        .setMusicPath(item.musicName)
                            .setWatermark(item.musicId)
                            .setOutputPath(item.liveid)
                        .setTag(item.mvIconPath)
                        .setVideos(videos)
                        .setMuted(true)
                            // Slots as extractVideoMeta fills them: height holds the video width, bitrate its height.
                            .setHeight(LocalVideoManager.getVideoWidth())
                            .setWidth((int) (item.mvLength / 1000))
                            .setBitrate(LocalVideoManager.getVideoHeight())
                            .setPreviewPath(UserUtils.getUserId())
                            .setAudioPath(UserUtils.getUserName())
                    .setOrientation(2));
                }
            });

            // A long press switches to MODE_SELECT, which refreshes all rows, and selects this
            // item. Returning true consumes the press.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    setMode(MODE_SELECT);
                    item.isSelected = true;
                    activity.enterEditMode();
                    // The count is raised after setMode, so the listener receives the new total,
                    // e.g. 1 for the first item picked.
                    selectedCount++;
                    holderRef.selectIcon.setImageResource(R.drawable.checkbox40_f3x);
                    if (selectListener != null) {
                        selectListener.onSelectCountChanged(selectedCount);
                    }
                    return true;
                }
            });
        } else {
            // Select mode hides the add button and draws the checkbox from the stored flag, so
            // selections survive redraws.
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            if (item.isSelected) {
                holder.selectIcon.setImageResource(R.drawable.checkbox40_f3x);
            } else {
                holder.selectIcon.setImageResource(R.drawable.checkbox40_e3x);
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the flag and moves the count by one, updating only this row's icon;
                    // e.g. 2 selected and a tap on an unchecked row makes 3.
                    if (item.isSelected) {
                        item.isSelected = false;
                        selectedCount--;
                        holderRef.selectIcon.setImageResource(R.drawable.checkbox40_e3x);
                    } else {
                        item.isSelected = true;
                        selectedCount++;
                        holderRef.selectIcon.setImageResource(R.drawable.checkbox40_f3x);
                    }
                    if (selectListener != null) {
                        selectListener.onSelectCountChanged(selectedCount);
                    }
                }
            });
        }

        String coverUrl = item.mvIconPath;
        if (TextUtils.isEmpty(coverUrl)) {
            FrescoImageLoader.getInstance().displayImage(holder.coverView, R.drawable.defaultcover3x);
        } else {
            FrescoImageLoader.getInstance().displayImage(holder.coverView, "file://" + coverUrl);
        }

        holder.titleView.setText(item.musicName);
        // Shows the creation time as year-month-day hour:minute, in the default locale and time
        // zone, in the singer text view.
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.singerView.setText(myFormatter.format(item.createTime));
        // Only mvType 0 hides the type icon; any other value shows it.
        if (item.mvType == 0) {
            holder.typeIcon.setVisibility(View.GONE);
        } else {
            holder.typeIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout itemContainer;
        public SimpleDraweeView coverView;
        public TextView titleView;
        public TextView singerView;
        public TextView addButton;
        public ImageView typeIcon;
        public ImageView selectIcon;
    }

    /**
     * Keeps the caller's list itself, so later appends and removals change that same list.
     */
    public void setMvList(List<MVAdapterBean> mvList) {
        this.mvList = mvList;
        notifyDataSetChanged();
    }

    /**
     * The first batch becomes the stored list and later batches are added to it in order;
     * selectedCount is left unchanged.
     */
    public void appendMvList(List<MVAdapterBean> list) {
        if (mvList == null) {
            this.mvList = list;
        }else {
            this.mvList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears all flags, reports 0 and redraws, staying in the current mode.
     */
    public void deselectAll() {
        if (mvList == null)
            return;

        for(MVAdapterBean item : mvList) {
            item.isSelected = false;
        }
        selectedCount = 0;
        if (selectListener != null) {
            selectListener.onSelectCountChanged(selectedCount);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears flags and count and reports 0, then returns to MODE_NORMAL, which redraws only if the
     * mode was different. With no list loaded nothing changes, not even the mode.
     */
    public void exitSelectMode(){
        if (mvList == null)
            return;
        for(MVAdapterBean item : mvList) {
            item.isSelected = false;
        }
        selectedCount = 0;
        if (selectListener != null) {
            selectListener.onSelectCountChanged(selectedCount);
        }

        setMode(MusicMVAdapter.MODE_NORMAL);
    }

    /**
     * Returns null when no list is loaded, otherwise a new list of the flagged items in display
     * order.
     */
    public List<MVAdapterBean> getSelectedMvs() {
        if (mvList == null)
            return null;
        List<MVAdapterBean> mvs = new ArrayList<MVAdapterBean>();
        for(MVAdapterBean item : mvList) {
            if(item.isSelected)
                mvs.add(item);
        }
        return mvs;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Only an actual change redraws; unlike the song adapter's setMode, this one leaves selections
     * untouched.
     */
    public void setMode(int mode) {
        if(mode == this.mode)
            return;
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Drops the list and count but keeps the current mode.
     */
    public void clear() {
        selectedCount = 0;
        mvList = null;
        notifyDataSetChanged();
    }

    private int dpToPx(int dp) {
        Resources resources = BaseApplication.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Gathers the flagged items first and then calls removeAll, so the list is not modified while
     * it is iterated; selectedCount and the listener are not updated here.
     */
    public void removeSelectedMvs() {
        if (mvList == null)
            return;

        List<MVAdapterBean> selectedMvs = new ArrayList<MVAdapterBean>();
        for(MVAdapterBean item : mvList) {
            if(item.isSelected)
                selectedMvs.add(item);
        }
        mvList.removeAll(selectedMvs);
        notifyDataSetChanged();
    }

    public void setSelectListener(KMVonSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Flags every item and sets the count to the list size, e.g. 12 items gives 12, before telling
     * the listener and redrawing.
     */
    public void selectAll() {
        if(mvList == null)
            return;
        for(MVAdapterBean item : mvList){
            item.isSelected = true;
        }
        selectedCount = mvList.size();
        if (selectListener != null) {
            selectListener.onSelectCountChanged(selectedCount);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, or null when none is loaded.
     */
    public List<MVAdapterBean> getMvList() {
        if(mvList == null)
            return null;
        return mvList;
    }
}
