/*
 * Turns chat-message JSON into the app's bean objects: user profiles, gifts with their nested
 * property and Android property blocks, red packets, pk info, announcements and lotteries. Most
 * fields are read with org.json opt* calls, so a missing key becomes an empty string, 0 or false
 * rather than an error. The getJSONObject and getString calls throw JSONException instead, which
 * is why some parsers declare it. A gift parse flows from parseGiftBean into parseGiftProperty and
 * then parseGiftAndroidProperty. A static map shared by every caller keeps one host profile per
 * relateid between joinLiveCache and removeLiveCache.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.MedalBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.NobleBean;
import com.bralefen.bean.RedPacketInfo;
import com.bralefen.bean.VerifiedBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftInteractiveInfo;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.comment.GiftRepeatPag;
import com.bralefen.bean.comment.GiftRepeatStyleInfo;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.equipments.activity.ActivityBean;
import com.bralefen.bean.equipments.activity.ActivityItemBean;
import com.bralefen.bean.wallet.RedBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.focuslottery.bean.LotteryBean;
import com.bralefen.focuslottery.bean.LotteryGiftBean;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatJsonUtils {
	/**
	 * Keyed by relateid. An entry stays until removeLiveCache is called, and a second
	 * joinLiveCache for the same key replaces the earlier profile.
	 */
	private static Map<String,AuchorBean> stepLiveAuchorMap = new HashMap<String, AuchorBean>();
	
	/**
	 * Returns null only for null input. Otherwise it returns a bean whose absent keys are left as
	 * empty strings, 0 or false. Throws JSONException when an entry of the "medal" array is not an
	 * object, because that entry is read with getJSONObject.
	 */
	public static AuchorBean parseAuchorBean(JSONObject json) throws JSONException{
		if(json==null){
			return null;
		}
		AuchorBean author = new AuchorBean();
		author.uid=json.optString("userid");
		// optString yields "" for a missing key, so "uid" is consulted only when "userid" is
		// absent or empty.
		if(TextUtils.isEmpty(author.uid)){
			author.uid=json.optString("uid");
		}
		author.display_uid=json.optString("display_uid");
		author.nickname=json.optString("nickname");
		author.avatar=json.optString("avatar");
		author.exp=json.optLong("exp");
		author.level=json.optInt("level");
		author.newbiew=json.optBoolean("newbiew");
		author.distance=json.optString("distance");
		author.isNewNoble=json.optBoolean("is_new_noble",false);
		author.authorlevel=json.optInt("authorlevel");
		author.charmlevel=json.optInt("charmlevel");
		author.charmexp=json.optInt("charmexp");
		author.role_icon=json.optString("role_icon");
		author.designation_card=json.optString("designation_card");
		author.seat_box = json.optString("seat_box");
		author.dynamic_seat_box = json.optString("dynamic_seat_box");
		// A uid of 18 or more characters sets isYouke: an 18-character uid sets it, while a
		// 9-character one leaves it false. The null check never fails here, because optString does
		// not return null.
		if(author.uid != null && author.uid.length() >= 18) {
			author.isYouke = true;
		}
		author.verified=json.optBoolean("verified");
		JSONObject verifiedJson = json.optJSONObject("verifiedinfo");
		if (verifiedJson != null){
			author.verifiedinfo = new VerifiedBean();
			author.verifiedinfo.type = verifiedJson.optInt("type");
			author.verifiedinfo.realname = verifiedJson.optString("realname");
			author.verifiedinfo.credentials = verifiedJson.optString("credentials");
			author.verifiedinfo.official = verifiedJson.optBoolean("official");
		}
		JSONArray medalArray = json.optJSONArray("medal");
		// The list is created whenever the key holds an array, so an empty array gives an empty
		// list, while a missing key leaves medal unset.
		if(medalArray != null){
			author.medal = new ArrayList<MedalBean>();
			int count = medalArray.length();
			for(int n = 0; n < count; n++){
				JSONObject medalJson = medalArray.getJSONObject(n);
				if(medalJson != null){
					MedalBean medal = new MedalBean();
					medal.kind = medalJson.optString("kind");
					medal.medal = medalJson.optString("medal");
					author.medal.add(medal);
				}
			}
		}

		author.rank=json.optLong("rank");
		author.vehicle_enable=json.optBoolean("vehicle_enable");

		JSONObject noble = json.optJSONObject("noble");
		if(noble!=null){
			NobleBean nobleBean=new NobleBean();
			nobleBean.id=noble.optString("id");
			nobleBean.mystery_id=noble.optString("mystery_id");
			nobleBean.mystery_online=noble.optBoolean("mystery_online");
			author.noble=nobleBean;
		}

		// Here club is read as a nested object with three fields; ChatJoinSelf instead maps its
		// own club field from the string form of the same key.
		JSONObject club = json.optJSONObject("club");
		if(club!=null){
			ClubBean clubBean=new ClubBean();
			clubBean.club_id=club.optString("club_id");
			clubBean.club_name=club.optString("club_name");
			clubBean.member_level=club.optInt("member_level");
			author.club=clubBean;
		}

		// A non-empty "vehicle" value becomes the mounts id inside a freshly built EquipmentsBean,
		// ActivityBean and ActivityItemBean chain with an empty url. Without a vehicle, equipments
		// is explicitly set to null.
		EquipmentsBean bean=null;
		String mounts=json.optString("vehicle");
		if(!TextUtils.isEmpty(mounts)){
			bean=new EquipmentsBean();
			ActivityBean activityBean=new ActivityBean();
			ActivityItemBean itemBean=new ActivityItemBean();
			itemBean.id=mounts;
			itemBean.url="";
			activityBean.mounts=itemBean;
			bean.activity=activityBean;
		}
		author.equipments=bean;

		// The value is read as text, so a nested object reaches Gson as its JSON string and is
		// mapped from that.
		String json_noble = json.optString("new_noble");
		if(!TextUtils.isEmpty(json_noble)){
			Gson gson = new Gson();
			author.new_noble = gson.fromJson(json_noble,new TypeToken<NewNobleBean>(){}.getType());
		}
		return author;
	}
	
	public static void joinLiveCache(String relateid, AuchorBean auchor){
		stepLiveAuchorMap.put(relateid, auchor);
	}
	
	public static void removeLiveCache(String relateid){
		stepLiveAuchorMap.remove(relateid);
	}
	
	/**
	 * Returns false both when no host is cached for relateid and when the cached uid differs from
	 * userid. TextUtils.equals also counts two nulls as equal.
	 */
	public static boolean isLiveAuchor(String relateid, String userid){
		AuchorBean auchor = stepLiveAuchorMap.get(relateid);
		if(auchor == null){
			return false;
		}
		return TextUtils.equals(auchor.getUid(), userid)?true:false;
	}
	
	/**
	 * Returns "" instead of null when no profile is cached for relateid.
	 */
	public static String getLiveAuchorUid(String relateid){
		AuchorBean auchor = stepLiveAuchorMap.get(relateid);
		if(auchor != null){
			return auchor.getUid();
		}
		return "";
	}
	
	/**
	 * Gives null when relateid has no cached entry.
	 */
	public static AuchorBean getLiveAuchor(String relateid){
		return stepLiveAuchorMap.get(relateid);
	}
	
	/**
	 * 礼物信息解析
	 */
	public static GiftBean parseGiftBean(JSONObject o) throws JSONException {
		// Null input gives null. Otherwise a GiftBean is returned unless a nested getString or
		// getJSONObject call throws.
		if(o == null) {
			return null;
		}
		GiftBean item = new GiftBean();
		item.subtype = o.optInt("subtype");
		item.giftid = o.optString("giftid");
		item.giftname = o.optString("giftname");
		item.amount = o.optInt("amount");
		item.icon = o.optString("icon");
		item.pic = o.optString("pic");
		item.content = o.optString("content");

		JSONObject relativeInfo = o.optJSONObject("relativeInfo");
		if (relativeInfo != null) {
			item.relativeInfo = new GiftRelativeInfo();
			// Unlike the opt* calls around it, getString throws JSONException when repeat_style is
			// missing. So a relativeInfo block without it fails the whole parseGiftBean call.
			item.relativeInfo.repeat_style = JSONUtils.fromJsonArray(GiftRepeatStyleInfo[].class, relativeInfo.getString("repeat_style"));
			item.relativeInfo.repeatId = relativeInfo.optString("repeatId");
			item.relativeInfo.repeatNum = relativeInfo.optInt("repeatNum");
			item.relativeInfo.sendNum = relativeInfo.optInt("sendNum");
			item.relativeInfo.ktv = relativeInfo.optInt("ktv");
			item.relativeInfo.pointArray = relativeInfo.optString("pointArray");
			String screenratio= relativeInfo.optString("screenratio");
			// screenratio is read as text ("" when missing) and converted by NumberUtils, with
			// 1.0f supplied as the alternative value.
			item.relativeInfo.displayRatio = NumberUtils.parseFloatOr(screenratio,1.0f);
			// Display seconds follow the top-level amount (4 under 100 up to 11 from 10000), not any relativeInfo field.
			item.relativeInfo.displayTime = NumberUtils.levelForCount(item.amount);

			JSONObject propertyObject = relativeInfo.optJSONObject("property");
			if (propertyObject != null){
				item.relativeInfo.property = parseGiftProperty(propertyObject);
			}
			JSONObject customRepeatJson=relativeInfo.optJSONObject("customRepeat");
			if(customRepeatJson!=null){
                item.relativeInfo.customRepeat=new GiftCustomRepeatBean();
                item.relativeInfo.customRepeat.type=customRepeatJson.optString("type");
                item.relativeInfo.customRepeat.title=customRepeatJson.optString("title");
                item.relativeInfo.customRepeat.number=customRepeatJson.optInt("number");
                JSONArray effects=customRepeatJson.optJSONArray("effect");
                // The effect list is created only for a non-empty array, and entries that are not
                // objects are skipped; for example, [object, 3, object] yields two models.
                if(effects!=null&&effects.length()>0){
                    item.relativeInfo.customRepeat.effect=new ArrayList<GiftEffectModel>();
                    for(int i=0,n=effects.length(); i<n; i++){
                        JSONObject effect=effects.optJSONObject(i);
                        if(effect!=null){
                            GiftEffectModel model=parseEffectModel(effect);
                            item.relativeInfo.customRepeat.effect.add(model);
                        }
                    }
                }
            }
		}
		JSONObject interactive_info=o.optJSONObject("interactive_info");
		if(interactive_info!=null){
			item.interactive_info = new GiftInteractiveInfo();
			JSONArray prizes=interactive_info.optJSONArray("prizes");
			// Unlike the preview prizes in parseGiftAndroidProperty, an empty prizes array here
			// still yields an empty list. Non-numeric elements become 0 through optInt.
			if(prizes!=null) {
				item.interactive_info.prizes=new ArrayList<Integer>();
				for(int i=0; i<prizes.length(); i++){
					item.interactive_info.prizes.add(prizes.optInt(i));
				}
			}

			item.interactive_info.hit = interactive_info.optInt("hit");
			item.interactive_info.interactiveType = interactive_info.optInt("interactiveType");
			item.interactive_info.sn = interactive_info.optString("sn");
			item.interactive_info.ts_id = interactive_info.optString("ts_id");
		}
		return item;
	}

	/**
	 * 礼物属性解析
	 */
	private static GiftPropertyBean parseGiftProperty(JSONObject json) throws JSONException {
		GiftPropertyBean bean = new GiftPropertyBean();
		bean.repeatGift = json.optInt("repeatGift");
		bean.effectGift = json.optInt("effectGift");
		bean.smallGift = json.optInt("smallGift");
		bean.effectWebmGift = json.optInt("effectWebmGift");
		bean.effectGiftRepeat = json.optInt("effectGiftRepeat");
		bean.privilege = json.optInt("privilege");
		bean.effectPngGift = json.optInt("effectPngGift");
		bean.desctop=json.optString("desctop");
		bean.descexp=json.optString("descexp");
		bean.desc=json.optString("desc");
		bean.packname=json.optString("packname");
		bean.level=json.optInt("level");
		bean.level_icon=json.optString("level_icon");
		bean.buff_type=json.optString("buff_type");
		bean.buff_time=json.optInt("buff_time");
		// optDouble returns NaN for a missing or non-numeric buff_ratio, so after the float cast
		// buff_ratio is NaN rather than 0.
		bean.buff_ratio=(float) json.optDouble("buff_ratio");
		JSONObject effectJson=json.optJSONObject("buff_effect");
		// Copies ver, ext, url and md5, the same four fields parseEffectModel reads.
		if(effectJson!=null){
			bean.buff_effect = new GiftEffectModel();
			bean.buff_effect.ver = effectJson.optString("ver");
			bean.buff_effect.ext = effectJson.optString("ext");
			bean.buff_effect.url = effectJson.optString("url");
			bean.buff_effect.md5 = effectJson.optString("md5");
		}

		bean.business_id=json.optInt("business_id");
		bean.repeat_gift_num=json.optInt("repeat_gift_num");
		bean.repeat_gift_name=json.optString("repeat_gift_name");
		bean.skin_index=json.optInt("skin_index");
		// Logged at error level on every parse, not only when something goes wrong.
		LivingLog.e("ChatJsonUtils", "**parseGiftProperty**business_id=" + bean.business_id + ",giftPropertyBean.repeat_gift_num=" + bean.repeat_gift_num + ",giftPropertyBean.repeat_gift_name=" + bean.repeat_gift_name);

		JSONObject property_android = json.optJSONObject("property_android");
		if (property_android != null){
			bean.property_android = parseGiftAndroidProperty(property_android);
		}
		return bean;
	}
	/**
	 * Builds the Android-specific gift block from opt* reads only. preview and guard_preview are
	 * filled by two identical copies of the same steps, as are effect and effectWebm.
	 */
	private static GiftPropertyAndroid parseGiftAndroidProperty(JSONObject json){
		GiftPropertyAndroid android = new GiftPropertyAndroid();
		android.graffitiGift = json.optInt("graffitiGift");
		android.repeatGift = json.optInt("repeatGift");
		android.faceuGift = json.optInt("faceuGift");
		android.faceuRepeatNum = json.optString("faceuRepeatNum");
		android.effectGift = json.optInt("effectGift");
		android.interactiveGift = json.optInt("interactiveGift");
		android.business_id = json.optInt("business_id");
		android.repeat_gift_num = json.optInt("repeat_gift_num");
		android.repeat_gift_name = json.optString("repeat_gift_name");
		android.ugly_time = json.optInt("ugly_time");
		android.privilege = json.optInt("privilege");
		android.effectPngGift = json.optInt("effectPngGift");
		android.effectWebmGift = json.optInt("effectWebmGift");
		android.effect3DGift = json.optInt("effect3DGift");
		android.rand_pic = json.optString("rand_pic");
		android.isWorldGift = json.optInt("isWorldGift");
		android.worldDesc = json.optString("worldDesc");
		android.worldHeadIcon = json.optString("worldHeadIcon");
		android.worldBackground = json.optString("worldBackground");
		android.worldIcon = json.optString("worldIcon");
		android.worldTitle = json.optString("worldTitle");
		android.worldDuration = json.optString("worldDuration");
		android.screenshottime = json.optString("screenshottime");
		android.buff_type=json.optString("buff_type");
		// As in parseGiftProperty, a missing buff_ratio becomes NaN.
		android.buff_ratio=(float) json.optDouble("buff_ratio");
		android.buff_time=json.optInt("buff_time");

		JSONArray array = json.optJSONArray("rand_pics");
		// rand_pics stays unset for a missing or empty array. Elements go through optString, so
		// non-string values are stored as their text form.
		if(array != null && array.length() > 0){
			android.rand_pics = new ArrayList<String>();
			for (int i = 0, n = array.length(); i < n; i++){
				String value = array.optString(i);
				android.rand_pics.add(value);
			}
		}
		android.pic = json.optString("pic");
		android.desctop = json.optString("desctop");
		android.desc = json.optString("desc");
		android.level = json.optInt("level");
		android.tagImage = json.optString("tagImage");
		// A missing repeatPag key reaches fromJsonArray as "".
		android.repeatPag= JSONUtils.fromJsonArray(GiftRepeatPag[].class,json.optString("repeatPag"));
		android.click_toast = json.optString("click_toast");
		android.activity_gift = json.optString("activity_gift");
		android.activity_skip_toast = json.optString("activity_skip_toast");

		JSONObject preview = json.optJSONObject("preview");
		// The preview objects copy ver, ext and url but not md5, unlike effect and effectWebm
		// below.
		if(preview != null){
			android.preview = new GiftEffectModel();
			android.preview.ver = preview.optString("ver");
			android.preview.ext = preview.optString("ext");
			android.preview.url = preview.optString("url");
			JSONObject interactiveInfo = preview.optJSONObject("interactiveInfo");
			if(interactiveInfo != null){
				android.preview.interactiveInfo = new GiftInteractiveInfo();
				android.preview.interactiveInfo.sn = interactiveInfo.optString("sn");
				android.preview.interactiveInfo.ts_id = interactiveInfo.optString("ts_id");
				android.preview.interactiveInfo.hit = interactiveInfo.optInt("hit");
				android.preview.interactiveInfo.interactiveType = interactiveInfo.optInt("interactiveType");
				JSONArray array_prizes = interactiveInfo.optJSONArray("prizes");
				// The prizes list is created only for a non-empty array, so an empty array leaves
				// it unset.
				if(array_prizes != null && array_prizes.length() > 0){
					android.preview.interactiveInfo.prizes = new ArrayList<Integer>();
					for (int n = 0, count = array_prizes.length(); n < count; n++){
						int value = array_prizes.optInt(n);
						android.preview.interactiveInfo.prizes.add(value);
					}
				}
			}
		}
		android.is_guard = json.optInt("is_guard");
		android.guard_life = json.optInt("guard_life");

		JSONObject guard_preview = json.optJSONObject("guard_preview");
		if(guard_preview != null){
			android.guard_preview = new GiftEffectModel();
			android.guard_preview.ver = guard_preview.optString("ver");
			android.guard_preview.ext = guard_preview.optString("ext");
			android.guard_preview.url = guard_preview.optString("url");
			JSONObject interactiveInfo = guard_preview.optJSONObject("interactiveInfo");
			if(interactiveInfo != null){
				android.guard_preview.interactiveInfo = new GiftInteractiveInfo();
				android.guard_preview.interactiveInfo.sn = interactiveInfo.optString("sn");
				android.guard_preview.interactiveInfo.ts_id = interactiveInfo.optString("ts_id");
				android.guard_preview.interactiveInfo.hit = interactiveInfo.optInt("hit");
				android.guard_preview.interactiveInfo.interactiveType = interactiveInfo.optInt("interactiveType");
				JSONArray array_prizes = interactiveInfo.optJSONArray("prizes");
				if(array_prizes != null && array_prizes.length() > 0){
					android.guard_preview.interactiveInfo.prizes = new ArrayList<Integer>();
					for (int n = 0, count = array_prizes.length(); n < count; n++){
						int value = array_prizes.optInt(n);
						android.guard_preview.interactiveInfo.prizes.add(value);
					}
				}
			}
		}

		// effect and effectWebm use GiftPropertyEffect rather than GiftEffectModel, and also copy
		// md5.
		JSONObject effect = json.optJSONObject("effect");
		if(effect != null){
			android.effect = new GiftPropertyEffect();
			android.effect.ver = effect.optString("ver");
			android.effect.ext = effect.optString("ext");
			android.effect.url = effect.optString("url");
			android.effect.md5 = effect.optString("md5");
		}
		JSONObject effectWebm = json.optJSONObject("effectWebm");
		if(effectWebm != null){
			android.effectWebm = new GiftPropertyEffect();
			android.effectWebm.ver = effectWebm.optString("ver");
			android.effectWebm.ext = effectWebm.optString("ext");
			android.effectWebm.url = effectWebm.optString("url");
			android.effectWebm.md5 = effectWebm.optString("md5");
		}
		return android;
	}

	/**
	 * Used for each customRepeat effect entry in parseGiftBean; copies only ver, ext, url and md5.
	 */
	private static GiftEffectModel parseEffectModel(JSONObject effect){
		GiftEffectModel model = new GiftEffectModel();
		model.ver = effect.optString("ver");
		model.ext = effect.optString("ext");
		model.url = effect.optString("url");
		model.md5 = effect.optString("md5");
		return model;
	}

	/**
	 * json must be non-null. There is no null check, so null throws NullPointerException at the
	 * first optString.
	 */
	public static RedPacketInfo parseRedPacket(JSONObject json) {
		RedPacketInfo red = new RedPacketInfo();
		red.comment = json.optString("comment");
		red.shares = json.optInt("shares");
		red.amount = json.optInt("amount");
		red.feedid = json.optString("feedid");
		red.sender = json.optString("sender");
		red.ts_id = json.optString("ts_id");
		red.rp_limit_val = json.optInt("rp_limit_val");
		red.val = json.optInt("val");
		red.rp_status = json.optInt("rp_status");
		return red;
	}

	/**
	 * Same precondition as parseRedPacket: a null json throws NullPointerException.
	 */
	public static RedBean parseShareRedInfo(JSONObject json) {
		RedBean redBean = new RedBean();
		redBean.tsId = json.optString("ts_id");
		redBean.amount = json.optInt("amount");
		redBean.shares = json.optInt("shares");
		redBean.type = json.optInt("type");
		redBean.comment = json.optString("comment");
		return redBean;
	}

	/**
	 * The pk info of a pk chat (types 107 and 111), or null when it does not parse.
	 */
	public static LinkPkGetPkInfoBean parsePkInfo(JSONObject json) {
		// Converts the object back to text so that JSONUtils can map it onto the bean.
		return JSONUtils.fromJson(LinkPkGetPkInfoBean.class, json.toString());
	}

	/**
	 * json must be non-null; missing keys give empty strings or 0.
	 */
	public static LiveAnnouncement parseLiveAnnouncement(JSONObject json) {
		LiveAnnouncement notice = new LiveAnnouncement();
		notice.liveid = json.optString("liveid");
		notice.authorid = json.optString("authorid");
		notice.type = json.optInt("type");
		notice.notice = json.optString("notice");
		notice.version = json.optInt("version");
		return notice;
	}

	/**
	 * Returns null when there is no "info" object. Every lottery field is read from inside info,
	 * not from the top level.
	 */
	public static LotteryBean getLottery(JSONObject json) {
		LotteryBean itemBean = null;
		JSONObject jsonInfo = json.optJSONObject("info");
		if (jsonInfo != null) {
			itemBean = new LotteryBean();
			JSONArray jsonArray = jsonInfo.optJSONArray("conditions");
			// An empty conditions array gives an empty list, while a missing one leaves conditions
			// unset.
			if (jsonArray != null){
				itemBean.conditions = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					itemBean.conditions.add(jsonArray.optString(i));
				}


			}
			itemBean.id = jsonInfo.optString("id");
			itemBean.fans_price = jsonInfo.optLong("fans_price");
			itemBean.countdown = jsonInfo.optLong("countdown");
			itemBean.liveid = jsonInfo.optString("liveid");
			itemBean.name = jsonInfo.optString("name");
			itemBean.lottery_time = jsonInfo.optLong("lottery_time");
			itemBean.nper = jsonInfo.optLong("nper");
			itemBean.num = jsonInfo.optLong("num");
			itemBean.status = jsonInfo.optInt("status");
			itemBean.instruction = jsonInfo.optString("instruction");
			JSONObject jsongift = jsonInfo.optJSONObject("gift");
			// gift stays null when info has no gift object.
			if(jsongift != null) {
				itemBean.gift = new LotteryGiftBean();
				itemBean.gift.gift_id = jsongift.optString("gift_id");
				itemBean.gift.gift_name = jsongift.optString("gift_name");
				itemBean.gift.gift_price = jsongift.optInt("gift_price");
			}
		}
		return itemBean;
	}
}
