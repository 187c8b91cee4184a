/*
 * Wraps each karaoke server endpoint in one method that builds a ModelRequest, attaches the
 * caller's parameter map and queues it on HttpClient. All the methods share one listener shape:
 * success reaches the caller from onAsyncResponse through notifySuccess, while onResponse only
 * calls an empty handleResponse. A failure is forwarded as callBack.onError(httpError, msg,
 * errno), which swaps the listener's errno and msg order to match the callback interfaces declared
 * at the bottom. No state is kept between calls.
 */
package com.bralefen.kmusic.helper;

import com.bralefen.kmusic.bean.control.KSetting;
import com.bralefen.kmusic.bean.search.SearchBean;
import com.bralefen.kmusic.bean.search.SelectedSongBean;
import com.bralefen.kmusic.bean.search.SungBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.HashMap;

public class KMusicHTTPController {
    //搜索音乐
    public void searchMusic(final HashMap<String, String> map,final KSearchMusicCallBack callBack){
        // Search request on HttpConstant.MUSIC.SEARCH parsed as SearchBean; callBack must be
        // non-null, because both the success and failure paths call it without a check.
        ModelRequest request = new ModelRequest(HttpConstant.MUSIC.SEARCH, new ModelRequestListener<SearchBean>() {
            @Override
            public void onAsyncResponse(SearchBean searchBean) {

                notifySuccess(searchBean);
            }

            @Override
            public void onResponse(SearchBean searchBean) {
                handleResponse(searchBean);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, SearchBean searchBean) {
                handleFailure(httpError, errno, msg, searchBean);
            }

            // Reorders the arguments into (exception, message, errno), the order every callback
            // interface here uses; the partly parsed bean is discarded.
            public void handleFailure(HttpError httpError, int errno, String msg, SearchBean searchBean) {
                callBack.onError(httpError,msg,errno);
            }


            public void handleResponse(SearchBean searchBean) {
            }

            public void notifySuccess(SearchBean searchBean) {
                callBack.onSuccess(searchBean);
            }
        });
        // The map becomes the request parameters before the request is queued.
        request.setParams(map);
        HttpClient.addRequest(request);
    }

    //查询唱过的歌曲
    public void getSungMusic(final HashMap<String, String> map,final KSungMusicCallBack callBack){
        // Fetches the sung-songs list from SUNG_LIST as a SungBean; the flow matches searchMusic,
        // and callBack must be non-null.
        ModelRequest request = new ModelRequest(HttpConstant.MUSIC.SUNG_LIST, new ModelRequestListener<SungBean>() {
            @Override
            public void onAsyncResponse(SungBean sungBean) {
                notifySuccess(sungBean);
            }

            @Override
            public void onResponse(SungBean sungBean) {
                handleResponse(sungBean);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, SungBean sungBean) {
                handleFailure(httpError, errno, msg, sungBean);
            }

            public void handleFailure(HttpError httpError, int errno, String msg, SungBean sungBean) {
                callBack.onError(httpError,msg,errno);
            }

            public void handleResponse(SungBean sungBean) {
            }

            public void notifySuccess(SungBean sungBean) {
                callBack.onSuccess(sungBean);
            }
        });
        request.setParams(map);
        HttpClient.addRequest(request);
    }

    /**
     * Requests HttpConstant.MUSIC.SETTING and delivers the parsed KSetting; callBack must be
     * non-null.
     */
    public void getSetting(final HashMap<String, String> map,final KSettingCallBack callBack){
        ModelRequest request = new ModelRequest(HttpConstant.MUSIC.SETTING, new ModelRequestListener<KSetting>() {
            @Override
            public void onAsyncResponse(KSetting setting) {
                notifySuccess(setting);
            }

            @Override
            public void onResponse(KSetting setting) {
                handleResponse(setting);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, KSetting setting) {
                handleFailure(httpError, errno, msg, setting);
            }

            public void handleFailure(HttpError httpError, int errno, String msg, KSetting setting) {
                callBack.onError(httpError,msg,errno);
            }

            public void handleResponse(KSetting setting) {
            }

            public void notifySuccess(KSetting setting) {
                callBack.onSuccess(setting);
            }
        });
        request.setParams(map);
        HttpClient.addRequest(request);
    }

    //获取配置
    public void fetchSetting(final HashMap<String, String> map,final KSettingCallBack callBack){
        // Sends the same SETTING request with the same callback flow as getSetting, so the two are
        // interchangeable for callers.
        ModelRequest request = new ModelRequest(HttpConstant.MUSIC.SETTING, new ModelRequestListener<KSetting>() {
            @Override
            public void onAsyncResponse(KSetting setting) {
                notifySuccess(setting);
            }

            @Override
            public void onResponse(KSetting setting) {
                handleResponse(setting);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, KSetting setting) {
                handleFailure(httpError, errno, msg, setting);
            }

            public void handleFailure(HttpError httpError, int errno, String msg, KSetting setting) {
                callBack.onError(httpError,msg,errno);
            }

            public void handleResponse(KSetting setting) {
            }

            public void notifySuccess(KSetting setting) {
                callBack.onSuccess(setting);
            }
        });
        request.setParams(map);
        HttpClient.addRequest(request);
    }

    //获取已点歌曲
    public void getSelectedSongs(HashMap<String, String> map,final KSelectSongMusicCallBack callBack){

        // Fetches the selected-songs list from SELECTED_LIST and passes the parsed
        // SelectedSongBean to callBack, which must be non-null.
        ModelRequest request = new ModelRequest(HttpConstant.MUSIC.SELECTED_LIST, new ModelRequestListener<SelectedSongBean>() {
            @Override
            public void onAsyncResponse(SelectedSongBean searchBean) {

                notifySuccess(searchBean);
            }

            @Override
            public void onResponse(SelectedSongBean searchBean) {
                handleResponse(searchBean);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, SelectedSongBean searchBean) {
                handleFailure(httpError, errno, msg, searchBean);
            }

            public void handleFailure(HttpError httpError, int errno, String msg, SelectedSongBean searchBean) {
                callBack.onError(httpError,msg,errno);
            }


            public void handleResponse(SelectedSongBean searchBean) {
            }

            public void notifySuccess(SelectedSongBean searchBean) {
                callBack.onSuccess(searchBean);
            }
        });
        request.setParams(map);
        HttpClient.addRequest(request);
    }

    //点歌
    public void audienceSelectSong(HashMap<String, String> map,final KAudienceSelectedSong callBack){

        // Sends a song selection to SELECT_SONG; the response is parsed as SelectedSongBean but
        // dropped, and the caller only gets an argument-less onSuccess.
        ModelRequest request = new ModelRequest(HttpConstant.MUSIC.SELECT_SONG, new ModelRequestListener<SelectedSongBean>() {
            @Override
            public void onAsyncResponse(SelectedSongBean searchBean) {

                notifySuccess(searchBean);
            }

            @Override
            public void onResponse(SelectedSongBean searchBean) {
                handleResponse(searchBean);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, SelectedSongBean searchBean) {
                handleFailure(httpError, errno, msg, searchBean);
            }

            public void handleFailure(HttpError httpError, int errno, String msg, SelectedSongBean searchBean) {
                callBack.onError(httpError,msg,errno);
            }


            public void handleResponse(SelectedSongBean searchBean) {
            }

            public void notifySuccess(SelectedSongBean searchBean) {
                callBack.onSuccess();
            }
        });
        request.setParams(map);
        HttpClient.addRequest(request);
    }

    //主播删除歌曲
    public void compereDeleteSong(HashMap<String, String> map,final KCompereDeleteSong callBack){

        // Sends a delete to DELETE_SONG; like audienceSelectSong, the parsed body is dropped and
        // success carries no data.
        ModelRequest request = new ModelRequest(HttpConstant.MUSIC.DELETE_SONG, new ModelRequestListener<SelectedSongBean>() {
            @Override
            public void onAsyncResponse(SelectedSongBean searchBean) {

                notifySuccess(searchBean);
            }

            @Override
            public void onResponse(SelectedSongBean searchBean) {
                handleResponse(searchBean);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, SelectedSongBean searchBean) {
                handleFailure(httpError, errno, msg, searchBean);
            }

            public void handleFailure(HttpError httpError, int errno, String msg, SelectedSongBean searchBean) {
                callBack.onError(httpError,msg,errno);
            }


            public void handleResponse(SelectedSongBean searchBean) {
            }

            public void notifySuccess(SelectedSongBean searchBean) {
                callBack.onSuccess();
            }
        });
        request.setParams(map);
        HttpClient.addRequest(request);
    }

    /**
     * Posts a lyric report to LYRIC_REPORT; unlike the other methods, callBack may be null here,
     * since both paths check it before calling.
     */
    public void reportLyric(HashMap<String, String> map, final KMusicLycReport callBack) {
        ModelRequest request = new ModelRequest(HttpConstant.MUSIC.LYRIC_REPORT, new ModelRequestListener<SelectedSongBean>() {
            @Override
            public void onAsyncResponse(SelectedSongBean searchBean) {
                notifySuccess(searchBean);
            }

            @Override
            public void onResponse(SelectedSongBean searchBean) {
                handleResponse(searchBean);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, SelectedSongBean searchBean) {
                handleFailure(httpError, errno, msg, searchBean);
            }

            public void handleFailure(HttpError httpError, int errno, String msg, SelectedSongBean searchBean) {
                if (callBack != null) {
                    callBack.onError(httpError, msg, errno);
                }
            }

            public void handleResponse(SelectedSongBean searchBean) {
            }

            public void notifySuccess(SelectedSongBean searchBean) {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
        request.setParams(map);
        HttpClient.addRequest(request);
    }



    /**
     * Callback for getSungMusic; onError receives the HttpError as its Exception argument, the
     * server message and the error number.
     */
    public interface KSungMusicCallBack{
        void onSuccess(SungBean sungBean);
        void onError(Exception e, String error, int errno);
    }

    /**
     * Callback for searchMusic, with the same onError shape as every other callback here.
     */
    public interface KSearchMusicCallBack{
        void onSuccess(SearchBean searchBean);
        void onError(Exception e, String error, int errno);
    }
    /**
     * Shared by getSetting and fetchSetting.
     */
    public interface KSettingCallBack{
        void onSuccess(KSetting setting);
        void onError(Exception e, String error, int errno);
    }

    /**
     * Callback for getSelectedSongs, the only list request that passes its SelectedSongBean
     * through.
     */
    public interface KSelectSongMusicCallBack{
        void onSuccess(SelectedSongBean selectedSongBean);
        void onError(Exception e, String error, int errno);
    }

    /**
     * Success carries no data because audienceSelectSong discards the response body.
     */
    public interface KAudienceSelectedSong{
        void onSuccess();
        void onError(Exception e, String error, int errno);
    }

    /**
     * Same argument-less success as KAudienceSelectedSong, used by compereDeleteSong.
     */
    public interface KCompereDeleteSong{
        void onSuccess();
        void onError(Exception e, String error, int errno);
    }

    public interface KMusicLycReport {
        void onSuccess();

        void onError(Exception e, String error, int errno);
    }
}
