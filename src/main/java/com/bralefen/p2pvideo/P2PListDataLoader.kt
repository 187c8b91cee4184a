/*
 * Supplies page data to a RecyclerListViewWrapper list. A refresh fetches the first page with no
 * offset, and each load-more fetches from the offset saved by the previous successful response. On
 * refresh, any banner in the response is wrapped as a single BeanList item and inserted into the
 * list, so the banner and the rows share one list. Results and the has-more flag go back through
 * the head or foot callback, and failures report null, false and no more.
 */
package com.bralefen.p2pvideo

import android.app.Activity
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.p2pvideo.bean.BeanList
import com.bralefen.p2pvideo.bean.GetListBean

class P2PListDataLoader(val activity: Activity) :
        RecyclerListViewWrapper.RefreshListener<GetListBean, GetListBean> {
    var anchorUid: String? = null
    var clubId: String? = null
    /**
     * Paging cursor, overwritten by every successful refresh or load-more; until the first success
     * it is null, so a load-more then sends the same null offset as a refresh.
     */
    var offset: String? = null

    var httpManager: P2PVideoHTTPManager? = null

    init {
        httpManager = P2PVideoHTTPManager()
    }

    override fun requestRefresh(callback: RecyclerListViewWrapper.RefreshCallback<GetListBean, GetListBean>,
                                isPullRefresh: Boolean) {
        httpManager?.getList(null, object : P2PVideoHTTPManager.P2PRequestCallBack<GetListBean>() {
            override fun onFailure(errmsg: String?, errno: Int) {
                callback.onHeadResult(null,false, false)
            }

            override fun onSuccess(result: GetListBean) {
                offset = result.offset
                //将banner转换为list中item类型
                if (result.banner != null && result.banner.size > 0) {
                    if (result.list == null) {
                        // A response with banners but no rows still shows the banner, as the only
                        // item at index 0.
                        result.list = arrayListOf()
                        result.banner_position = 0
                    } else if (result.list.size < result.banner_position) {
                        result.banner_position = result.list.size
                    }
                    val item = BeanList()
                    item.setBannerData(result.banner)
                    result.list?.add(result.banner_position, item)
                }
                callback.onHeadResult(result, true, result.more)
            }
        })
    }

    override fun requestLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<GetListBean, GetListBean>) {
        httpManager?.getList(offset, object : P2PVideoHTTPManager.P2PRequestCallBack<GetListBean>() {
            override fun onFailure(errmsg: String?, errno: Int) {
                callback.onFootResult(null,false, false)
            }

            override fun onSuccess(result: GetListBean) {
                // Load-more pages are passed through as received, with no banner insertion.
                offset = result.offset
                callback.onFootResult(result, true, result.more)
            }
        })
    }

    fun setAnchorUidAndClubId(anchorUid: String, clubId: String) {
        this.anchorUid = anchorUid
        this.clubId = clubId
    }
}
