/*
 * Static factories build a ModelAdapterRequest for each feed endpoint. Each one picks an
 * HttpConstant endpoint, optionally attaches the caller's parser, and adds query parameters such
 * as num, name and offset. Optional parameters are left out when they are empty or null, when
 * gender is 0, or when streamCount is negative. Several short builders fill in fixed defaults and
 * delegate to a fuller one. The focus builders read Location.getDistrict() when the request is
 * built, not when it is sent.
 */
package com.bralefen.main.requests;

import android.text.TextUtils;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.location.Location;
import com.bralefen.main.exploretag.video.discovery.VideoDiscoveryTopicData;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.main.focus.ExploreFocusDataLoader;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.pk.square.PKSquareData;
import com.bralefen.topic.model.category.CategoryBean;

public class RequestUtils {
	/**
	 * Fixed name that getFocusRequestWithGender sends in place of a caller-supplied name.
	 */
	private static String unknownPlanetName = "local_\u672a\u77e5\u661f\u7403";
	/**
	 * Sends only the position parameter and attaches no parser, unlike getHomeRequestWithParser,
	 * which targets the same endpoint.
	 */
	public static ModelAdapterRequest<CardBean> getHomeRequest(String line){
		ModelAdapterRequest<CardBean> request = new ModelAdapterRequest<CardBean>(HttpConstant.HOME.CARDS);
		request.addParam("position",line);
		return request;
	}
	public static ModelAdapterRequest<CardBean> getHomeRequestWithParser(IParser<CardBean> parser,String line){
		ModelAdapterRequest<CardBean> request = new ModelAdapterRequest<CardBean>(HttpConstant.HOME.CARDS);
		request.addParam("position",line);
		request.setParser(parser);
		return request;
	}

	/**
	 * The planet id travels as the offset parameter and only when non-empty. A gender of 0 omits
	 * the gender parameter. District and privacy are always added.
	 */
	public static ModelAdapterRequest<FocusData> getFocusRequest(IParser<FocusData> parser ,int num,String name,String planetId,int gender,String privacy){
		ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(HttpConstant.FEED.FOCUS_FEEDS);
		request.setParser(parser);
		request.addParam("num",String.valueOf(num));
		request.addParam("name",name);
		if(!TextUtils.isEmpty(planetId)){
			request.addParam("offset",planetId);
		}
		if(gender!=0){
			request.addParam("gender",String.valueOf(gender));
		}
		request.addParam("district", Location.getDistrict());
		request.addParam("privacy",privacy);
		return request;
	}

	public static ModelAdapterRequest<FocusData> getFocusRequestDefault(FocusData.FocusDataParser parser ,int num,String name,String planetId){
		// Passing gender 0 keeps gender out of the request, and privacy is fixed to "Y".
		return getFocusRequest(parser,num,name,planetId,0,"Y");
	}
	public static ModelAdapterRequest<CategoryBean> getCategoryRequest(IParser<CategoryBean> parser ,String name,String offset,int num){
		// Passes withCategory false, so isCategory is never sent from this path.
		return getCategoryRequestWithCategoryFlag(parser,name,offset,num,false);
	}

	public static ModelAdapterRequest<CategoryBean> getCategoryRequestWithCategoryFlag(IParser<CategoryBean> parser ,String name,String offset,int num,boolean withCategory){
		ModelAdapterRequest<CategoryBean> request = new ModelAdapterRequest<CategoryBean>(HttpConstant.FEED.CATEGORY_FEEDS);
		request.addParam("num",String.valueOf(num));
		request.addParam("name",name);
		if(!TextUtils.isEmpty(offset)){
			request.addParam("offset",offset);
		}
		// isCategory is sent as "1" only when requested; otherwise the parameter is absent rather
		// than "0".
		if (withCategory) {
			request.addParam("isCategory", "1");
		}
		request.setParser(parser);
		return request;
	}

	public static ModelAdapterRequest<VideoFeedData> getVideoFeedRequest(IParser<VideoFeedData> parser ,String name,String offset,int num){
		// The three nulls fail the isEmpty checks below, so only num, name and offset are sent.
		return getVideoFeedRequestFiltered(parser,name,offset,num,null,null,null);
	}

	/**
	 * Each filter (offset, shuffle, district, privacy) is added only when non-empty, so callers
	 * can pass null to skip any of them.
	 */
	public static ModelAdapterRequest<VideoFeedData> getVideoFeedRequestFiltered(IParser<VideoFeedData> parser ,String name,String offset,int num,String shuffle,String district,String privacy){
		ModelAdapterRequest<VideoFeedData> request = new ModelAdapterRequest<VideoFeedData>(HttpConstant.TOPIC.VIDEO_FEEDS);
		request.setParser(parser);
		request.addParam("num",String.valueOf(num));
		request.addParam("name",name);
		if(!TextUtils.isEmpty(offset)){
			request.addParam("offset",offset);
		}
		if(!TextUtils.isEmpty(shuffle)){
			request.addParam("shuffle",shuffle);
		}
		if(!TextUtils.isEmpty(district)){
			request.addParam("district",district);
		}
		if(!TextUtils.isEmpty(privacy)){
			request.addParam("privacy",privacy);
		}
		return request;
	}

	/**
	 * Coordinates go out as String.valueOf(double), for example 30.5 becomes "30.5". Unlike the
	 * focus builders, gender is always sent here, even when it is 0.
	 */
	public static ModelAdapterRequest<FocusData> getNearbyFocusRequest(IParser<FocusData> parser ,double lat,double lng,int gender,int num,String offset,boolean onlyfromlocal){
		ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(HttpConstant.MAP.NEARBY_FEEDS);
		request.setParser(parser);
		request.addParam("lat",String.valueOf(lat));
		request.addParam("lng",String.valueOf(lng));
		request.addParam("gender",String.valueOf(gender));
		request.addParam("num",String.valueOf(num));
		if(!TextUtils.isEmpty(offset)){
			request.addParam("offset",offset);
		}
		// Forwarded as-is; the same flag is set by getFocusRequestWithGender and
		// getExploreFeedRequest.
		request.setOnlyFromLocal(onlyfromlocal);
		return request;
	}

	public static ModelAdapterRequest<FocusData> getFocusRequestWithGender(IParser<FocusData> parser ,int num,int gender,String name,String offset,boolean onlyfromlocal){
		ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(HttpConstant.FEED.FOCUS_FEEDS);
		request.setParser(parser);
		request.addParam("num",String.valueOf(num));
		// The name sent is always unknownPlanetName, whatever the caller passes.
		request.addParam("name",unknownPlanetName);
		if(gender!=0){
			request.addParam("gender",String.valueOf(gender));
		}
		if(!TextUtils.isEmpty(offset)){
			request.addParam("offset",offset);
		}
		request.addParam("district", Location.getDistrict());
		// Privacy is fixed to "Y" here, whereas getFocusRequest takes it from the caller.
		request.addParam("privacy","Y");
		request.setOnlyFromLocal(onlyfromlocal);
		return request;
	}

	/**
	 * No parser is set. Only num and an optional offset are sent.
	 */
	public static ModelAdapterRequest<VideoDiscoveryTopicData> getVideoDiscoveryTopicRequest(String offset, int num) {
		ModelAdapterRequest<VideoDiscoveryTopicData> request = new ModelAdapterRequest<VideoDiscoveryTopicData>(HttpConstant.VIDEO.DISCOVERY_TOPICS);
		if (!TextUtils.isEmpty(offset)) {
			request.addParam("offset", offset);
		}
		request.addParam("num", String.valueOf(num));
		return request;
	}
	public static ModelAdapterRequest<PKSquareData> getPKSquareRequest(String offset, int num) {
		ModelAdapterRequest<PKSquareData> request = new ModelAdapterRequest<PKSquareData>(HttpConstant.PKSquare.SQUARE_FEEDS);
		if (!TextUtils.isEmpty(offset)) {
			request.addParam("offset", offset);
		}
		request.addParam("num", String.valueOf(num));
		return request;
	}
	public static ModelAdapterRequest<FocusData> getHotCardRequest(FocusData.FocusDataParser parser, String name, String offset, int num, int streamCount) {
		ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(HttpConstant.HotCard.HOT_FEEDS);
		request.setParser(parser);
		request.addParam("num",String.valueOf(num));
		request.addParam("name",name);
		if(!TextUtils.isEmpty(offset)){
			request.addParam("offset",offset);
		}
		// A negative streamCount omits real_feeds; for example -1 sends nothing, while 0 sends
		// "0".
		if (streamCount >= 0) {
			request.addParam("real_feeds", String.valueOf(streamCount));
		}
		return request;
	}
	/**
	 * Privacy, num, except_his and type are always added; offset and uid are added only when
	 * non-empty.
	 */
	public static ModelAdapterRequest<FocusData> getExploreFeedRequest(IParser<FocusData> parser ,String privacy,int num,String offset,String uid,String exceptHis,int type,boolean onlyfromlocal){
		ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(HttpConstant.FEED.EXPLORE_FEEDS);
		request.setParser(parser);
		request.addParam("privacy",privacy);
		request.addParam("num",String.valueOf(num));//长度
		if(!TextUtils.isEmpty(offset)){
			request.addParam("offset",offset);
		}
		if(!TextUtils.isEmpty(uid)){
			request.addParam("uid",uid);
		}
		request.addParam("except_his",exceptHis);
		request.addParam("type", String.valueOf(type));

		request.setOnlyFromLocal(onlyfromlocal);
		return request;
	}
	/**
	 * Only num and an optional offset are sent, with the caller's parser attached.
	 */
	public static ModelAdapterRequest<ExploreFocusDataLoader.ExploreFocusAndRecommend> getExploreFocusRequest(IParser<ExploreFocusDataLoader.ExploreFocusAndRecommend> parser , int num, String offset){
		ModelAdapterRequest<ExploreFocusDataLoader.ExploreFocusAndRecommend> request = new ModelAdapterRequest<ExploreFocusDataLoader.ExploreFocusAndRecommend>(HttpConstant.FEED.EXPLORE_FOCUS);
		request.setParser(parser);
		request.addParam("num",String.valueOf(num));
		if(!TextUtils.isEmpty(offset)){
			request.addParam("offset",offset);
		}
		return request;
	}
}
