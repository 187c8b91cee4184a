/*
 * Shows a full-screen dialog of contribution rankings for a PK, paged from
 * LinkNetUtils.getPkContributionList with an offset string. onViewCreated binds the views and
 * loads the first page; a header refresh resets the offset to "0" and reloads, while a footer
 * refresh asks for the next page using the offset from the last response. The fragment registers
 * on the app's EventBus in onCreate and unregisters in onDestroyView, and in between it flips the
 * followed state on rows when follow or unfollow results arrive as UserBean events.
 */
package com.bralefen.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.prinono.zego.bean.LinkPkContribution;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContributeFragment extends DialogFragment implements View.OnClickListener{

    public static final String TAG = "ContributeFragment";
    public View rootView;
    public RefreshListView listView;
    public ContributeListAdapter adapter;
    public TopBarView topBar;
    private View loadingView;
    private View errorView;
    private String roomId;
    private String anchorId;
    private String pkId;
    private List<LinkPkContribution.RankBean> rankList=new ArrayList<>();
    private ViewEmpty emptyView=null;
    /**
     * "0" marks the first page: a successful response to a request made with "0" clears the
     * existing rows before appending.
     */
    private String offset="0";

    /**
     * Values go both into fields and into arguments; the arguments survive recreation by the
     * framework and onCreateView reads them back into the fields.
     */
    public static ContributeFragment newInstance(String roomId, String anchorId, String pkId){
        ContributeFragment contributeFragment=new ContributeFragment();
        Bundle bundle = new Bundle();
        contributeFragment.roomId=roomId;
        contributeFragment.anchorId=anchorId;
        contributeFragment.pkId=pkId;
        bundle.putString("roomId", roomId);
        bundle.putString("anchorId", anchorId);
        bundle.putString("pkId", pkId);
        contributeFragment.setArguments(bundle);
        return contributeFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // greenrobot EventBus throws when an object registers twice, hence the check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL,R.style.Dialog_Fullscreen);
    }

    @Override
    public void onDestroyView() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        super.onDestroyView();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            roomId = args.getString("roomId");
            anchorId = args.getString("anchorId");
            pkId = args.getString("pkId");
        }
        // An already inflated root view is reused when onCreateView runs again.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.contribute_dialog_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews();
        loadRank();
    }

    private void loadRank(){
        showLoading();
        LinkNetUtils.getPkContributionList(offset, roomId, anchorId, pkId, new ModelRequestListener<LinkPkContribution>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, LinkPkContribution rankBeans) {
                // Failure stops both refresh indicators and shows the empty view, even when rows
                // from earlier pages are loaded.
                listView.setFooterRefreshFinish();
                listView.setHeaderRefreshFinish(true);
                showEmpty();
            }

            @Override
            public void onResponse(LinkPkContribution contribution) {
                // A null response, a null rank list and an empty page are all handled as no data.
                if (contribution == null || contribution.getRank()==null || contribution.getRank().size()==0) {
                    listView.setFooterRefreshFinish();
                    listView.setHeaderRefreshFinish(true);
                    showEmpty();
                } else {
                    showContent();
                    // The check reads the offset used for this request, before it is replaced
                    // below. Example: a header refresh sends "0", so the rows are cleared and
                    // refilled; a later footer refresh sends the returned offset and appends.
                    if(offset.equals("0")){
                        rankList.clear();
                    }
                    rankList.addAll(contribution.getRank());
                    // The adapter is handed the same list instance this fragment appends to.
                    adapter.setItems(rankList);
                    // Stored for the next footerRefresh request.
                    offset = contribution.getOffset();
                    listView.setHeaderRefreshFinish(true);
                    listView.setFooterRefreshFinish();
                    // isMore decides whether footer paging stays enabled or the list shows its
                    // no-more state.
                    if (contribution.isMore()) {
                        listView.setFooterRefreshEnable(true);
                        listView.setFooterRefreshNoMore(false);
                    } else {
                        listView.setFooterRefreshEnable(false);
                        listView.setFooterRefreshNoMore(true);
                    }
                }
            }

            @Override
            public void onAsyncResponse(LinkPkContribution response) {

            }
        });
    }

    private void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showContent() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void initViews(){
        listView=rootView.findViewById(R.id.contribute_listview);
        topBar=rootView.findViewById(R.id.contribute_topbar);
        errorView=rootView.findViewById(R.id.error_view);
        emptyView=rootView.findViewById(R.id.empty_view);
        loadingView=rootView.findViewById(R.id.loading_view);
        // Header tips are hidden and both pull directions are enabled before the first load.
        listView.setHeaderShowTips(false);
        listView.setHeaderRefreshEnable(true);
        listView.setFooterRefreshEnable(true);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {
                offset = "0";
                loadRank();
            }

            @Override
            public void footerRefresh() {
                loadRank();
            }
        });
        // The adapter shares rankList from the start, so later setItems calls pass it the same
        // list.
        adapter=new ContributeListAdapter(getActivity(),rankList, StringUtils.getString(R.string.piao));
        listView.setAdapter(adapter);
        topBar.titleView.setText(StringUtils.getString(R.string.live_pk_rank));
        topBar.leftButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's left button is handled, and it dismisses the dialog.
        switch(v.getId()){
            case R.id.top_bar_left_btn:
                dismiss();
                break;
        }
    }

    /**
     * Runs on the main thread and returns early once the host activity is gone or finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean info){
        if (getActivity()==null||getActivity().isFinishing()) {
            return;
        }
        switch(info.type){
            // A follow event updates rows only when errno is 0.
            case 3://关注
                if(info.errno==0){
                    updateFollowState(info.errno,info.mUserId,true,true);
                }else{
                    if(!TextUtils.isEmpty(info.errmsg)){
                    }
                }
                break;
            case 4://取消关注
                // An unfollow event passes errno through, and updateFollowState returns early when
                // it is non-zero.
                updateFollowState(info.errno,info.mUserId,false,true);
                break;
        }
    }

    /**
     * Matches rows by uid and sets their followed flag, refreshing the adapter only when a flag
     * actually changes; an empty or missing adapter list ends the method early.
     */
    private void updateFollowState(int errCode,String uid,boolean isFollow,boolean isShowMsg){
        if(errCode!=0){
            if(isShowMsg&& getActivity()!=null && !getActivity().isFinishing()){
            }
            return;
        }
        if(isShowMsg && getActivity()!=null && !getActivity().isFinishing()){
        }
        if(adapter==null || adapter.getItems()==null || adapter.getItems().isEmpty()){
            return;
        }
        ArrayList<LinkPkContribution.RankBean> subList= adapter.getItems();
        for(int index=0;index<subList.size();index++){
            LinkPkContribution.RankBean tmp=subList.get(index);
            // TextUtils.equals also treats two null uids as equal, and every matching row is
            // updated, not just the first.
            if(TextUtils.equals(tmp.getUid(),uid)){
                if(tmp.isIsFollowed()!=isFollow){
                    tmp.setIsFollowed(isFollow);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
