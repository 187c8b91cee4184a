/*
 * Shows one user's profile details: age with a gender icon, a constellation name worked out from
 * the birthday, location, signature, two tag lists, a horizontal gift wall with a received/total
 * count, a guard panel, two constellation badges and a wish-gift panel. initView finds the views,
 * builds the gift wall list and the wish manager, and wires the click handlers. setData stores the
 * AuchorBean and GiftWallBean and fills whichever views already exist. setData may run before
 * initView, so most view writes are null-checked, and initView replays setData with the stored
 * beans. Gift wall taps open an in-app web page at the gift wall url, while guard taps and wish
 * updates go to the UserInfoClickListener the host sets; onDestroy releases the wish manager.
 */
package com.bralefen.yuewan.user;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentNew;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ConstellationBean;
import com.bralefen.bean.GiftWallBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.yuewan.Utils.DateUtils;
import com.bralefen.yuewan.widget.ScrollableHelper;
import com.pelmevio.guard.view.GuardDataView;
import com.pelmevio.xinyuan.WishGiftManager;
import com.pelmevio.xinyuan.WishUserDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.samlss.broccoli.Broccoli;

/**
 * As a ScrollableContainer it hands rootView to the scrolling helper through getScrollableView.
 */
public class UserInfoFragment extends BaseFragmentNew implements ScrollableHelper.ScrollableContainer {
    private TextView xingZuoNameView2;
    private SimpleDraweeView xingZuoIconView2;
    private SimpleDraweeView xingZuoIconView1;
    private LinearLayout ageLayout;
    private TextView ageView;
    private LinearLayout xingZuoView1;
    private LinearLayout xingZuoView2;
    private RelativeLayout xingZuoLayout;
    private SimpleDraweeView xingZuoCardView;
    private RelativeLayout xingZuoIconBgView1;
    private ImageView xingZuoBaffleView1;
    private TextView xingZuoNameView1;
    private RelativeLayout xingZuoIconBgView2;
    private ImageView xingZuoBaffleView2;
    private TextView mGiftWallShow;
    private ConstraintLayout mContent;
    private LinearLayout mGiftWallNoData;
    private RecyclerView mGiftWallLl;
    private TextView mGiftNum;
    private TextView weizhiView;
    private TextView qianmineView;
    private TagContainerLayout tagView;
    private TagContainerLayout targetTagView;
    private TextView mineGiftMore;
    private TextView xzView;
    private GuardDataView mGuardDataView;
    /**
     * Placeholder helper: initView registers the gift wall title and count views on it and shows
     * it, and setData calls it again when data arrives.
     */
    Broccoli broccoli = new Broccoli();
    private GiftShowAdapter giftWallAdapter;
    /**
     * Last gift wall data passed to setData. The click handlers read this field when tapped, so
     * they use the newest url, and initView replays it.
     */
    private GiftWallBean giftWallBean;
    /**
     * Last user passed to setData. It is non-null only after setData, which is how initView tells
     * whether data came first.
     */
    private AuchorBean auchorBean;

    /**
     * Scrolling view returned by getScrollableView; it stays null until initView runs.
     */
    View rootView;
    /**
     * Host callback for guard taps and wish updates; each use is null-checked, so leaving it unset
     * just drops those events.
     */
    private UserInfoClickListener mUserInfoClickListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.en;
    }

    @Override
    public void initView(View view) {
        // The wish detail view is attached to a new manager, and tapping it asks the manager for a
        // wish. setData later fills it through fillDetailView.
        wishUserDetailView = (WishUserDetailView) view.findViewById(R.id.Yo);
        wishGIftManager = new WishGiftManager(getContext());
        wishGIftManager.attachDetailView(wishUserDetailView);
        wishUserDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wishGIftManager.askWish();
            }
        });

        // Only onUpdateWishGift is passed on to the host listener; the wish-status callback has an
        // empty body.
        wishGIftManager.setListener(new WishGiftManager.OnWishGiftManagerListener() {
            @Override
            public void onUpdateWishGift() {
                if(mUserInfoClickListener!=null){
                    mUserInfoClickListener.onUpdateWishGift();
                }
            }

            @Override
            public void onUpdateGiftWishstatus(int i) {

            }
        });

        xzView = view.findViewById(R.id.YN);
        ageView = view.findViewById(R.id.bu);
        ageLayout = view.findViewById(R.id.bt);
        weizhiView = view.findViewById(R.id.Yd);
        qianmineView = view.findViewById(R.id.IZ);
        tagView = view.findViewById(R.id.QU);
        targetTagView = view.findViewById(R.id.QV);
        mineGiftMore = view.findViewById(R.id.yW);

        xingZuoView1 = view.findViewById(R.id.YK);
        xingZuoView2 = view.findViewById(R.id.YL);
        xingZuoLayout = view.findViewById(R.id.YG);
        xingZuoCardView = view.findViewById(R.id.YM);
        xingZuoIconView1 = view.findViewById(R.id.rF);
        xingZuoBaffleView1 = view.findViewById(R.id.YC);
        xingZuoNameView1 = view.findViewById(R.id.YH);
        xingZuoIconView2 = view.findViewById(R.id.rG);
        xingZuoBaffleView2 = view.findViewById(R.id.YD);
        xingZuoNameView2 = view.findViewById(R.id.YI);
        xingZuoIconBgView1 = view.findViewById(R.id.YE);
        xingZuoIconBgView2 = view.findViewById(R.id.YF);

        mGiftWallShow = view.findViewById(R.id.zH);
        mContent = view.findViewById(R.id.Wj);
        // Tapping the content area opens the gift wall page only when giftWallBean is set and its
        // url is non-empty. It reads the field at tap time, so a later setData changes the target.
        mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftWallBean != null && !TextUtils.isEmpty(giftWallBean.url)) {
                    JumpUtils.H5Inner.open(giftWallBean.url)
                            .setShare(false)
                            .setHideTopbar(true)
                            .setTranslate(true)
                            .setHideBack(true)
                            .launch();
                }
            }
        });
        mGiftWallNoData = view.findViewById(R.id.Wk);
        mGiftNum = view.findViewById(R.id.zF);
        rootView = view.findViewById(R.id.Wg);
        mGiftWallLl = view.findViewById(R.id.zG);
        // Gift wall items scroll sideways in one row.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGiftWallLl.setLayoutManager(manager);
        giftWallAdapter = new GiftShowAdapter();
        // Each item tap logs an event with the current user's id, plus the shown user's id when
        // auchorBean is set. It then opens the same page as a tap on the content area.
        giftWallAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HashMap<String, String> map = new HashMap<>();
                map.put("mineID", UserUtils.getUserId());
                if (auchorBean != null) {
                    map.put("otherID", auchorBean.uid);
                }
                EventAgentWrapper.onEvent(getContext(), "huazhinew_profile_giftwall", map);
                if (giftWallBean != null && !TextUtils.isEmpty(giftWallBean.url)) {
                    JumpUtils.H5Inner.open(giftWallBean.url)
                            .setShare(false)
                            .setHideTopbar(true)
                            .setTranslate(true)
                            .setHideBack(true)
                            .launch();
                }
            }
        });
        mGiftWallLl.setAdapter(giftWallAdapter);
        mGuardDataView = view.findViewById(R.id.pT);
        // Placeholders on the gift wall title and count until data arrives
        broccoli.addPlaceholders(getActivity(), R.id.zH, R.id.zF);
        broccoli.show();
        // The pager makes this view on its next layout, after setData may have run, so the data
        // given is applied to it.
        if (auchorBean != null) {
            setData(auchorBean, giftWallBean);
        }
    }

    /**
     * Fills the views initView found; called before them, it keeps the data for initView. Both
     * arguments are dereferenced before any null check (auchorBean.gender, giftWallBean.enable),
     * so neither may be null.
     */
    public void setData(AuchorBean auchorBean, GiftWallBean giftWallBean) {
        // Both beans are stored before any view is touched. If the views do not exist yet,
        // initView can replay this call, and the click handlers see the new data.
        this.giftWallBean = giftWallBean;
        this.auchorBean = auchorBean;
        // The guard panel is bound only when initView has already found it; otherwise the replay
        // from initView binds it.
        if (mGuardDataView != null) {
            mGuardDataView.bindAnchor(auchorBean);
        }
        broccoli.a();
        // This only hides mContent when the gift wall is disabled; nothing in setData makes it
        // visible again.
        if (!giftWallBean.enable && mContent != null) {
            mContent.setVisibility(View.INVISIBLE);
        }

        // The age row is shown in every case, including when it only holds the fallback text.
        if (ageLayout != null) {
            ageLayout.setVisibility(View.VISIBLE);
        }
        // The fallback text with no icon appears only when gender is empty and age is 0 or less.
        // For example, gender "" with age 20 takes the else branch: no icon and text "20".
        if (TextUtils.isEmpty(auchorBean.gender) && auchorBean.age <= 0) {
            if (ageView != null) {
                ageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                ageView.setText("未知年华");
            }
        } else if (ageView != null) {
            if (TextUtils.isEmpty(auchorBean.gender)) {
                ageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (TextUtils.equals(auchorBean.gender, "F")) {
                ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qB, 0, 0, 0);
            } else {
                ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qA, 0, 0, 0);
            }
            // Ages under 18 show empty text but keep the gender icon: "F" with 16 shows only qB,
            // while "F" with 25 shows qB and "25".
            if (auchorBean.age >= 18) {
                ageView.setText(auchorBean.age + "");
            } else {
                ageView.setText("");
            }
        }
        if (xzView != null) {
            // An empty birthday, or one already equal to the fallback text, shows the fallback.
            // Any other value is turned into a constellation name by DateUtils.getConstellation.
            if (TextUtils.isEmpty(auchorBean.birthday) || TextUtils.equals(auchorBean.birthday, "无名星座")) {
                xzView.setText("无名星座");
            } else {
                String constellation = DateUtils.getConstellation(auchorBean.birthday);
                xzView.setText(constellation);
            }
        }

        // The location is written only when it is non-empty, so an empty value leaves whatever
        // text the view already had.
        if (weizhiView != null && !TextUtils.isEmpty(auchorBean.location)) {
            weizhiView.setText(auchorBean.location);
        }
        if (qianmineView != null) {
            qianmineView.setText(auchorBean.signature);
        }
        // Tags are replaced only for a non-empty label list; an empty or missing list keeps the
        // previous tags. The target list below follows the same rule.
        if (tagView != null && auchorBean != null && auchorBean.labels != null && auchorBean.labels.label != null && auchorBean.labels.label.size() > 0) {
            List<String> tags = new ArrayList<String>();
            for (AuchorBean.LabelsBean.LabelBean bean : auchorBean.labels.label) {
                tags.add(bean.name);
            }
            tagView.setTags(tags);
        }

        if (targetTagView != null && auchorBean != null && auchorBean.labels != null && auchorBean.labels.target != null && auchorBean.labels.target.size() > 0) {
            List<String> tags = new ArrayList<String>();
            for (AuchorBean.LabelsBean.LabelBean bean : auchorBean.labels.target) {
                tags.add(bean.name);
            }
            targetTagView.setTags(tags);
        }

        if (mGiftNum != null) {
            // The count string resource is formatted with received and total as strings; for
            // example, 3 of 20 passes "3" and "20".
            mGiftNum.setText(getActivity().getString(R.string.rT, "" + giftWallBean.received, "" + giftWallBean.total));
        }
        if (mineGiftMore != null) {
            // The listener reads giftWallBean at tap time and always opens its url, without the
            // empty check the other gift wall handlers use.
            mineGiftMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtils.H5Inner.open(giftWallBean.url)
                            .setShare(false)
                            .setHideTopbar(true)
                            .setTranslate(true)
                            .setHideBack(true)
                            .launch();
                }
            });
        }
        // With no gift items, the list is made INVISIBLE (it keeps its space) and the empty-state
        // view is shown; otherwise the two swap.
        if (giftWallBean == null || giftWallBean.list == null
                || giftWallBean.list.size() <= 0) {
            if (mGiftWallLl != null) {
                mGiftWallLl.setVisibility(View.INVISIBLE);
            }
            if (mGiftWallNoData != null) {
                mGiftWallNoData.setVisibility(View.VISIBLE);
            }
        } else {
            if (giftWallAdapter != null) {
                // setNewData hands the item list to the adapter, and the adapter redraws through
                // convert.
                giftWallAdapter.setNewData(giftWallBean.list);
                giftWallAdapter.notifyDataSetChanged();
            }
            if (mGiftWallLl != null) {
                mGiftWallLl.setVisibility(View.VISIBLE);
            }
            if (mGiftWallNoData != null) {
                mGiftWallNoData.setVisibility(View.INVISIBLE);
            }
        }

        if(mGuardDataView != null){
            // A guard tap sends the guard view's current isGuardable value to the host listener.
            mGuardDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mUserInfoClickListener != null){
                        mUserInfoClickListener.onClickGuard(mGuardDataView.isGuardable());
                    }
                }
            });
        }

        // The constellation block is hidden first, so a user without constellation data leaves it
        // hidden after earlier data.
        if (xingZuoLayout != null) xingZuoLayout.setVisibility(View.GONE);
        if (auchorBean != null && auchorBean.constellation != null) {
            if (xingZuoLayout != null) xingZuoLayout.setVisibility(View.VISIBLE);
            if (xingZuoCardView != null) FrescoImageLoader.getInstance().loadImage(xingZuoCardView, auchorBean.constellation.card_url);
            // Badge 1 uses list item 0 and badge 2 uses item 1. A one-item list shows badge 1 and
            // makes badge 2 INVISIBLE; an empty list makes both INVISIBLE.
            if (auchorBean.constellation.list != null && auchorBean.constellation.list.size() > 0) {
                if (xingZuoView1 != null) xingZuoView1.setVisibility(View.VISIBLE);
                if (xingZuoNameView1 != null) {
                    ConstellationBean.ListBean listBean = auchorBean.constellation.list.get(0);
                    FrescoImageLoader.getInstance().loadImage(xingZuoIconView1, listBean.picture);
                    xingZuoNameView1.setText(listBean.name);
                    // has == 1 means the badge is earned: full-color name, cover image hidden,
                    // background gf.
                    if (listBean.has == 1) {
                        xingZuoNameView1.setTextColor(Color.parseColor("#5A3AA5"));
                        xingZuoBaffleView1.setVisibility(View.GONE);
                        xingZuoIconBgView1.setBackgroundResource(R.drawable.gf);
                    } else {
                        // Unearned badges use the same purple with 0x80 alpha (about half
                        // opacity), show the cover image and clear the background.
                        xingZuoNameView1.setTextColor(Color.parseColor("#805A3AA5"));
                        xingZuoBaffleView1.setVisibility(View.VISIBLE);
                        xingZuoIconBgView1.setBackground(null);
                    }
                }
            } else {
                if (xingZuoView1 != null) xingZuoView1.setVisibility(View.INVISIBLE);
            }
            if (auchorBean.constellation.list != null && auchorBean.constellation.list.size() > 1) {
                if (xingZuoView2 != null) xingZuoView2.setVisibility(View.VISIBLE);
                ConstellationBean.ListBean listBean = auchorBean.constellation.list.get(1);
                if (xingZuoIconView2 != null)
                FrescoImageLoader.getInstance().loadImage(xingZuoIconView2, listBean.picture);
                if (xingZuoNameView2 != null)xingZuoNameView2.setText(listBean.name);
                if (listBean.has == 1) {
                    if (xingZuoNameView2 != null) xingZuoNameView2.setTextColor(Color.parseColor("#5A3AA5"));
                    if (xingZuoBaffleView2 != null) xingZuoBaffleView2.setVisibility(View.GONE);
                    if (xingZuoIconBgView2 != null) xingZuoIconBgView2.setBackgroundResource(R.drawable.gf);
                } else {
                    if (xingZuoNameView2 != null) xingZuoNameView2.setTextColor(Color.parseColor("#805A3AA5"));
                    if (xingZuoBaffleView2 != null) xingZuoBaffleView2.setVisibility(View.VISIBLE);
                    if (xingZuoIconBgView2 != null) xingZuoIconBgView2.setBackground(null);
                }
            } else {
                if (xingZuoView2 != null) xingZuoView2.setVisibility(View.INVISIBLE);
            }
        }
        // The wish panel is given the user's uid as receiver, the avatar as background and the
        // gift_wish data to show.
        if(wishGIftManager!=null&&auchorBean!=null){
            wishGIftManager.setReceiverUid(auchorBean.uid);
            wishGIftManager.setBackgroundUrl(auchorBean.avatar);
            wishGIftManager.fillDetailView(auchorBean.gift_wish);
        }
    }


    @Override
    public void initData() {


    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }


    @Override
    public View getScrollableView() {
        // Before initView runs, this is null.
        return rootView;
    }

    /**
     * Set this before the user taps the guard panel or a wish update arrives, or those events are
     * dropped.
     */
    public void setOnUserInfoClickListener(UserInfoClickListener userInfoClickListener){
        mUserInfoClickListener = userInfoClickListener;
    }

    /**
     * Host callbacks: onClickGuard receives the guard view's isGuardable flag, and
     * onUpdateWishGift passes on the wish manager's update.
     */
    public interface UserInfoClickListener{
        void onClickGuard(boolean isGuardable);
        void  onUpdateWishGift();
    }

    private WishGiftManager wishGIftManager;
    private WishUserDetailView wishUserDetailView;
    @Override
    public void onDestroy() {
        // The wish manager is released when the fragment is destroyed; it is null-checked because
        // initView may never have run.
        super.onDestroy();
        if(wishGIftManager!=null){
            wishGIftManager.release();
        }
    }

    /**
     * Binds each gift wall picture to the R.layout.bz item layout.
     */
    class GiftShowAdapter extends BaseQuickAdapter<GiftWallBean.GiftWallPic, BaseViewHolder> {
        public GiftShowAdapter() {
            super(R.layout.bz);
        }

        @Override
        protected void convert(BaseViewHolder helper, GiftWallBean.GiftWallPic item) {
            // Items with a picture load it into the bp image and hide bq; items without one show
            // bq and hide bp.
            if(!TextUtils.isEmpty(item.picture)){
                FrescoImageLoader.getInstance().loadImage((SimpleDraweeView)helper.getView(R.id.bp), item.picture);
                helper.setVisible(R.id.bq,false);
                helper.setVisible(R.id.bp,true);
            }else{
                helper.setVisible(R.id.bq,true);
                helper.setVisible(R.id.bp,false);
            }
        }
    }

}
