/*
 * Shows paged search results of users who can be picked for a PK fight inside a pull-to-refresh
 * list provided by RecyclerListViewWrapper. search stores the keyword, resets the offset and the
 * shared authors list, then asks the wrapper to reload the head page. refreshListener sends
 * requests through requestAuthors and passes each reply to the RefreshCallback, while the inner
 * adapter draws its rows straight from authors. Each request captures the keyword it was made for
 * and drops its reply if keyword has changed since. Each row's fight button carries its
 * FightAuthorBean as the view tag, for the listener set through setFigthClickListener.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.FightAuthorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.lianmaipk.bean.SearchPKUserBean;

import java.util.ArrayList;
import java.util.List;

public class PKFightResultView extends RecyclerListViewWrapper {
    /**
     * Number of users asked for per page; it is sent as the count argument of every search
     * request.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Paging cursor sent with the next request. search resets it to 0, and it takes the
     * server-supplied response.offset only when a page contains users. Example: the first request
     * sends "0", and if the reply holds offset 10 the next load-more sends "10".
     */
    private int offset = 0;
    private PKFightResultAdapter adapter;
    private String keyword = null;
    /**
     * Rows shown by the adapter. search clears it and only the adapter's append methods grow it,
     * so it holds every page received since the last search.
     */
    private List<FightAuthorBean> authors = new ArrayList<>();
    /**
     * Read at bind time, so rows bound before it is set keep whatever listener they had until they
     * are rebound.
     */
    private View.OnClickListener fightClickListener;

    public PKFightResultView(Context context) {
        super(context);
        initView(context);
    }

    public PKFightResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PKFightResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Configures the wrapper with no header, with this view as the adapter's loading listener and
     * refreshListener as the source of pages. It then makes the swipe layout and empty view
     * transparent (color 0 is fully transparent ARGB) and hides the empty icon so only the
     * empty-state text shows.
     */
    private void initView(Context ctx) {
        setNoHeaderView();
        adapter = new PKFightResultAdapter(this, ctx);

        setupList(new LinearLayoutManager(ctx), adapter, refreshListener, null);

        getSwipeToLoadLayout().setBackgroundColor(0);
        emptyView.setEmptyBackgroundColor(0);
        emptyView.setIconVisibility(View.GONE);
        emptyView.setEmptyText("该用户不存在");
        emptyView.setBackgroundColor(0x00000000);
    }

    /**
     * Must run on the view's thread because it changes authors, which the adapter reads while
     * binding. Clearing authors before reloading keeps a new search from appending to the previous
     * results.
     */
    public void search(String name) {
        offset = 0;
        keyword = name;
        if (authors != null) {
            authors.clear();
        }

        RecyclerView rv = getRecyclerView();
        if (rv != null) {
            // Without this the list could stay scrolled to a position from the previous result
            // set.
            rv.scrollToPosition(0);
        }

        showLoadingView();
        reloadHead();
    }

    /**
     * Connects the wrapper's refresh and load-more requests to the search endpoint. Both paths
     * share requestAuthors and the offset field but report to different callback methods.
     */
    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void requestRefresh(final RefreshCallback refreshCallback, boolean auto) {
            // Captured so the reply can be matched against the keyword that is current when it
            // arrives.
            final String requestKeyword = keyword;
            // With no keyword, an empty successful head result with no more pages is reported and
            // nothing is requested.
            if (TextUtils.isEmpty(requestKeyword)) {
                refreshCallback.onHeadResult(null, true, false);
                return;
            }

            requestAuthors(new ModelRequestListener<SearchPKUserBean>() {
                @Override
                public void onAsyncResponse(SearchPKUserBean response) {

                }

                @Override
                public void onResponse(SearchPKUserBean response) {
                    handleResponse(response);
                }

                public void handleResponse(SearchPKUserBean response) {
                    // ignore results of an outdated search
                    if (!requestKeyword.equals(keyword)) {
                        return;
                    }
                    // A null response reports nothing to refreshCallback.
                    if (response != null) {
                        // A nonzero errno is a server-side error: its message is toasted and the
                        // head result is reported as failed with no more pages.
                        if (response.errno != 0) {
                            ToastUtils.showToast(AppEnvLite.getContext(),response.errmsg);
                            refreshCallback.onHeadResult(response, false, false);
                        } else {
                            // Both branches report success with the server's more flag; the only
                            // difference is that an empty page leaves offset unchanged.
                            if (response.users != null && response.users.size() > 0) {
                                offset = response.offset;
                                refreshCallback.onHeadResult(response, true, response.more);
                            } else {
                                refreshCallback.onHeadResult(response, true, response.more);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpError error, int errorno,
                                      String errmsg, SearchPKUserBean response) {
                    handleFailure(error, errorno, errmsg, response);
                }

                public void handleFailure(HttpError error, int errorno,
                                          String errmsg, SearchPKUserBean response) {
                    // A failure for a superseded keyword is dropped, so it cannot put the current
                    // search into the error state.
                    if (!requestKeyword.equals(keyword)) {
                        return;
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(),errmsg);
                    // error state
                    setViewStatus(4);
                    refreshCallback.onHeadResult(response, false, false);
                }
            });
        }

        @Override
        public void requestLoadMore(final RefreshCallback refreshCallback) {
            // Unlike refresh, this path does not check for an empty keyword. requestAuthors then
            // returns without sending anything, so this listener is never called.
            final String requestKeyword = keyword;

            requestAuthors(new ModelRequestListener<SearchPKUserBean>() {
                @Override
                public void onAsyncResponse(SearchPKUserBean response) {

                }

                @Override
                public void onResponse(SearchPKUserBean response) {
                    handleResponse(response);
                }

                // Mirrors the refresh handler, including the stale-keyword check, but reports
                // through onFootResult.
                public void handleResponse(SearchPKUserBean response) {
                    // ignore results of an outdated search
                    if (!requestKeyword.equals(keyword)) {
                        return;
                    }
                    if (response != null) {
                        if (response.errno != 0) {
                            ToastUtils.showToast(AppEnvLite.getContext(),response.errmsg);
                            refreshCallback.onFootResult(response, false, false);
                        } else {
                            if (response.users != null && response.users.size() > 0) {
                                offset = response.offset;
                                refreshCallback.onFootResult(response, true, response.more);
                            } else {
                                refreshCallback.onFootResult(response, true, response.more);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpError error, int errorno,
                                      String errmsg, SearchPKUserBean response) {
                    handleFailure(error, errorno, errmsg, response);
                }

                // A load-more failure shows no toast and leaves the view status as it is; only the
                // foot result is reported as failed.
                public void handleFailure(HttpError error, int errorno,
                                          String errmsg, SearchPKUserBean response) {
                    if (!requestKeyword.equals(keyword)) {
                        return;
                    }
                    refreshCallback.onFootResult(response, false, false);
                }
            });

        }
    };

    /**
     * Sends keyword, PAGE_SIZE and offset as strings. The field values are read at call time, so
     * offset must already hold the cursor for the page wanted.
     */
    private void requestAuthors(ModelRequestListener<SearchPKUserBean> listener) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        LinkNetUtils.searchPkUser(keyword, String.valueOf(PAGE_SIZE),
                String.valueOf(offset), listener);
    }

    /**
     * The listener receives the fight view, whose tag is the row's FightAuthorBean.
     */
    public void setFigthClickListener(View.OnClickListener l) {
        this.fightClickListener = l;
    }

    /**
     * Adapter over the outer authors list. Rows arrive through onHeadData and onFootData, and
     * both append.
     */
    class PKFightResultAdapter extends RefreshAdapter {
        /**
         * The listener argument is the enclosing view, which handles the loading row's callbacks.
         */
        public PKFightResultAdapter(AdapterLoadingView.Listener listener, Context ctx) {
            super(listener, ctx);
        }

        @Override
        protected FeedViewHolder createDataViewHolder(ViewGroup parent, int dataViewType) {
            View view = LayoutInflater.from(PKFightResultView.this.getContext()).inflate(
                    R.layout.pk_fight_result_item_view, parent, false);
            PKFightResultViewHolder holder = new PKFightResultViewHolder(view);
            holder.icon = (SimpleDraweeView) view.findViewById(R.id.pk_fight_result_icon);
            holder.nameView = (TextView) view.findViewById(R.id.pk_fight_result_name);
            holder.descView = (TextView) view.findViewById(R.id.pk_fight_result_desc);
            holder.disableView = (TextView) view.findViewById(R.id.pk_fight_result_disable);
            holder.fightView = (TextView) view.findViewById(R.id.pk_fight_result_fight);
            holder.personView = (RelativeLayout) view.findViewById(R.id.rel_person);
            // Opens the profile for the uid stored as the view tag in bind, passing an empty
            // string and 0 as the remaining arguments.
            holder.personView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uid = (String) v.getTag();
                    PersonalActivity.start(v.getContext(), uid, "", 0);
                }
            });
            return holder;
        }

        @Override
        protected void bindDataViewHolder(FeedViewHolder holder, int position) {
            // position indexes authors directly, so it must be below getDataCount. A null holder
            // or null author skips binding, and the recycled row keeps its old content.
            if (null == holder) return;
            FightAuthorBean author = authors.get(position);
            if (author == null) return;
            ((PKFightResultViewHolder) holder).bind(author);
        }


        /**
         * All data rows share one layout, so a single type is returned.
         */
        @Override
        public int getDataViewType(int position) {
            return 0;
        }

        @Override
        public int getDataCount() {
            return authors.size();
        }

        @Override
        protected void attachLayoutParams(ViewGroup parent, AdapterLoadingView loading) {
            super.attachLayoutParams(parent, loading);
            // Keeps the loading row transparent like the rest of the list.
            loading.setBackgroundColor(0);
        }

        @Override
        public void onHeadData(Object data) {
            appendUsers((SearchPKUserBean) data);
        }

        @Override
        public void onFootData(Object data) {
            appendMoreUsers((SearchPKUserBean) data);
        }

        /**
         * Appends rather than replaces. search empties the list beforehand, which is why a head
         * page does not duplicate rows. A null bean or null user list leaves the rows unchanged.
         */
        protected void appendUsers(SearchPKUserBean searchPKUserBean) {
            if (searchPKUserBean == null || searchPKUserBean.users == null) {
                return;
            }

            authors.addAll(searchPKUserBean.users);
            notifyDataSetChanged();
        }

        /**
         * Same as appendUsers: a load-more page is added after the rows already shown.
         */
        protected void appendMoreUsers(SearchPKUserBean searchPKUserBean) {
            if (searchPKUserBean == null || searchPKUserBean.users == null) {
                return;
            }

            authors.addAll(searchPKUserBean.users);
            notifyDataSetChanged();
        }
    }


    class PKFightResultViewHolder extends FeedViewHolder {
        private SimpleDraweeView icon;
        private TextView nameView;
        private TextView descView;
        private TextView disableView;
        private TextView fightView;
        private FightAuthorBean author;
        private RelativeLayout personView;
        //粉丝量和赞量   status： 0 允许PK；1 未开播；其他 不支持PK
        public PKFightResultViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Tags and texts are rewritten on every bind because holders are recycled across authors.
         * descView shows followers then praises, e.g. 120 followers and 5 praises give "粉丝 120   赞
         * 5".
         */
        public void bind(FightAuthorBean author) {
            this.author = author;
            fightView.setTag(author);
            personView.setTag(author.getUid());
            FrescoImageLoader.getInstance().displayImage(icon, author.avatar);
            nameView.setText(author.getVerifiedName());
            descView.setText("粉丝 " + author.followers + "   赞 " + author.praises);
            // Only status 0 shows the fight button and attaches the click listener. Every other
            // status hides the button and shows disableView with a status text, and status 1 has
            // its own text.
            switch (author.status) {
                case 0:
                    fightView.setVisibility(View.VISIBLE);
                    disableView.setVisibility(View.GONE);
                    fightView.setOnClickListener(fightClickListener);
                    break;
                case 1:
                    fightView.setVisibility(View.GONE);
                    disableView.setVisibility(View.VISIBLE);
                    disableView.setText("暂未开播");
                    break;
                default:
                    fightView.setVisibility(View.GONE);
                    disableView.setVisibility(View.VISIBLE);
                    disableView.setText("不支持PK");
                    break;
            }
        }
    }
}
