/*
 * Bottom-anchored dialog with two four-column grids. The top grid holds string tags ("set", "mic",
 * "check", "giftWish"), and a tap on each tag calls the matching OnClickMoreListener method. The
 * bottom grid lists mini games; a tap opens the game's jump data with the room and author ids
 * filled in. setData must run before the dialog is first shown, because onCreate builds both grids
 * from the permission, mode and game fields that setData stores. Later setData or
 * setGiftWishstatus calls update the adapters that onCreate created. mList holds the tags and is
 * the list handed to the manage adapter.
 */
package com.bralefen.yuewan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bralefen.R;
import com.bralefen.detail.refactor.dialog.LiveMiniGameBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.yuewan.adapter.RoomBottomGameAdapter;
import com.bralefen.yuewan.adapter.RoomBottomManageAdapter;

import java.util.ArrayList;
import java.util.List;

public class RoomBottomMoreDialog extends Dialog {
    /**
     * Same text as the "check" tag that initView adds to mList.
     */
    public static final String CHECK = "check";
    private RecyclerView micRv, mGameRv;
    private PRoomPermission pRoomPermission;
    /**
     * Tags for the management grid, in the order set, mic, check, giftWish; only the tags that
     * pass their checks are included.
     */
    private List<String> mList = new ArrayList<>();
    private RoomBottomManageAdapter mRoomBottomManageAdapter;
    private RoomBottomGameAdapter mRoomBottomGameAdapter;
    private OnClickMoreListener moreListener;
    private List<LiveMiniGameBean> mMiniGameBeans;
    /**
     * A value of 1 or more shows the giftWish tile; the default 0 hides it.
     */
    private int giftWishstatus;


    /**
     * Written into a game's jump data under "liveid" when a game is tapped.
     */
    private String mRelatedId;
    private String mAuthorId;
    private boolean mIsSingleLiveMode;

    /**
     * Sizes the window to full width and content height at the bottom of the screen, then builds
     * the grids, so the fields from setData must already be set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hf);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.cV;
        window.setAttributes(lp);
        // Keeps the soft keyboard hidden when the dialog opens and pans the window instead of
        // resizing it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView(getContext());
    }

    public RoomBottomMoreDialog(@NonNull Context context) {
        // Applies only the dialog theme; all content comes from setData and initView.
        super(context, R.style.da);
    }

    /**
     * Rebuilds mList from scratch. For example, with mic and check permission, multi-person mode
     * and giftWishstatus 2, the result is set, mic, check, giftWish.
     */
    private void initView(final Context context) {
        mList.clear();
        mList.add("set");
        // The mic tile is hidden in single live mode even when the mic permission is granted.
        if (PRoomPermission.hasMicPermission(pRoomPermission)&&!mIsSingleLiveMode) {
            mList.add("mic");
        }
        if (PRoomPermission.hasCheckPermission(pRoomPermission)) {
            mList.add("check");
        }
        if (giftWishstatus >= 1) {
            mList.add("giftWish");
        }
        micRv = (RecyclerView) findViewById(R.id.wu);
        mGameRv = (RecyclerView) findViewById(R.id.wt);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false);
        mGameRv.setLayoutManager(gridLayoutManager);
        micRv.setLayoutManager(new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false));
        mRoomBottomManageAdapter = new RoomBottomManageAdapter();
        mRoomBottomManageAdapter.setNewData(mList);
        mRoomBottomManageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tag is read from the adapter's current data at the tapped position, so taps
                // follow rebuilt lists. Unknown tags do nothing, and moreListener must be non-null
                // by the first tap.
                String tag = (String) adapter.getData().get(position);
                switch (tag) {
                    case "set":
                        moreListener.onClickSet();
                        break;
                    case "check":
                        moreListener.onClickCheck();
                        break;
                    case "mic":
                        moreListener.onClickMic();
                        break;
                    case "giftWish":
                        moreListener.onClickWishGift();
                        break;
                }
            }
        });
        micRv.setAdapter(mRoomBottomManageAdapter);
        mRoomBottomGameAdapter = new RoomBottomGameAdapter();
        mRoomBottomGameAdapter.setNewData(mMiniGameBeans);
        mRoomBottomGameAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LiveMiniGameBean item = (LiveMiniGameBean) adapter.getData().get(position);
                // Games with no jump data or no data map are ignored, and the dialog stays open.
                if (item.getJump_data() != null && item.getJump_data().data != null) {
                    // authorid is overwritten only when the map already has that key, while liveid
                    // is always written. Both changes go into the bean's own map, so they stay
                    // there after the tap.
                    if (item.getJump_data().data.containsKey("authorid")) {
                        item.getJump_data().data.put("authorid", mAuthorId);
                    }
                    item.getJump_data().data.put("liveid", mRelatedId);
                    CommonJumpUtils.getInstance().jump(context, item.getJump_data());
                    dismiss();
                }
            }
        });
        mGameRv.setAdapter(mRoomBottomGameAdapter);


    }

    /**
     * Before onCreate this only stores the values for initView. After onCreate the game adapter
     * exists, so it also gets the new games, and single live mode rebuilds the tags without mic.
     */
    public void setData(boolean isSingleLiveMode, PRoomPermission pRoomPermission, List<LiveMiniGameBean> miniGameBeans, String relatedId, String authorId, OnClickMoreListener o) {
        mRelatedId=relatedId;
        mAuthorId=authorId;
        this.pRoomPermission = pRoomPermission;
        this.mMiniGameBeans = miniGameBeans;
        this.moreListener = o;
        this.mIsSingleLiveMode = isSingleLiveMode;
        if (mRoomBottomGameAdapter != null) {
            mRoomBottomGameAdapter.setNewData(mMiniGameBeans);
            //单人直播间需要刷新一下麦克的显示
            if(mIsSingleLiveMode&&mList!=null){
                mList.clear();
                mList.add("set");
                if(PRoomPermission.hasCheckPermission(pRoomPermission)){
                    mList.add("check");
                }
                if(giftWishstatus >= 1){
                    mList.add("giftWish");
                }
                if(mList!=null&&mList.size()>0){
                    mRoomBottomManageAdapter.setNewData(mList);
                }
            }
        }
    }


    /**
     * A status of 1 or more appends giftWish once and refreshes the grid. A lower status is only
     * stored and takes effect when initView or setData next rebuilds mList.
     */
    public void setGiftWishstatus(int status) {
        this.giftWishstatus = status;
        boolean hasGiftWish = false;
        if(giftWishstatus >= 1) {
            // The scan stops a repeated call from adding a second giftWish tile.
            for (String item : mList) {
               if(TextUtils.equals(item,"giftWish")){
                   hasGiftWish = true;
               }
            }
            if(!hasGiftWish){
              mList.add("giftWish");
            }
            // Before onCreate the adapter is null; initView later clears mList and rebuilds it
            // from the stored status.
            if (mRoomBottomManageAdapter != null) {
                mRoomBottomManageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One callback for each management tag except giftWish, which maps to onClickWishGift.
     */
    public interface OnClickMoreListener {
        void onClickSet();

        void onClickMic();

        void onClickCheck();

        void onClickWishGift();
    }

}
