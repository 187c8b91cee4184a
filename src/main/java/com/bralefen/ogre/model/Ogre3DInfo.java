/*
 * Turns a gift resource directory into a config JSON string for the 3D renderer. create calls
 * load, which reads animate.json and branches on its type. Modify gifts parse the animation list,
 * render personalised images with ModifyRes and wait for them, while skin gifts pick a skin by the
 * gift's skin index. Both paths end in buildConfig, which merges the chosen material list,
 * animation index, particle, duration, position and color fade into config.json from the same
 * directory. The result, with animates, hasLoop, animateIndex and loopInterval, is read through
 * the public fields.
 */
package com.bralefen.ogre.model;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ogre3DInfo {
    /**
     * Type 0 and any unknown type make load return early, leaving configJson empty.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_SKIN = 1;
    private static final int TYPE_MODIFY = 2;

    private final String giftTag = "Ogre3DGift";
    public List<Ogre3DAnimate> animates;
    public boolean hasLoop;
    // Modify/Skin animate：当是skin类型时，该值由skin中的animateIdx决定
    public int animateIndex = -1;
    public float loopInterval;
    public String configJson = "";

    public static Ogre3DInfo create(String dir, boolean isLandscape,
                                    RenderGiftInfo giftInfo) {
        Ogre3DInfo giftInfo3D = new Ogre3DInfo();
        giftInfo3D.load(dir, isLandscape, giftInfo);
        return giftInfo3D;
    }

    /**
     * Always reports ready; no loading state is checked.
     */
    public boolean isReady() {
        return true;
    }

    /**
     * animateList is an array of arrays. A single entry is always used. With several, animateIndex
     * picks one, and values below 0 or at or past the length become 0. A missing animateList
     * throws, which is caught, so animates stays unchanged.
     */
    public void parseConfig(JSONObject json) {
        try {
            // A positive interval turns looping on; hasLoop is never reset here.
            loopInterval = (float) json.optDouble("loopInterval", 0.0);
            if (loopInterval > 0) hasLoop = true;
            JSONArray animateList = json.getJSONArray("animateList");
            if (animateList != null) {
                JSONArray animates = null;
                int length = animateList.length();
                if (length == 1) {
                    animateIndex = 0;
                    animates = (JSONArray) animateList.get(0);
                } else if (length > 1) {
                    // For modify gifts animateIndex is still -1 here, so with several lists the
                    // first is chosen; skin gifts set it from the skin before calling.
                    if (animateIndex < 0 || animateIndex >= length) {
                        animateIndex = 0;
                    }
                    animates = (JSONArray) animateList.get(animateIndex);
                }
                if (animates == null) return;
                length = animates.length();
                JSONObject animateJson;
                // The list is replaced before the loop, so an entry that is not a JSON object
                // stops parsing with only the earlier entries kept.
                this.animates = new ArrayList<Ogre3DAnimate>();
                for (int i = 0; i < length; i++) {
                    animateJson = (JSONObject) animates.get(i);
                    if (animateJson != null) {
                        this.animates.add(Ogre3DAnimate.fromJson(animateJson));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void load(String dir, boolean isLandscape, RenderGiftInfo giftInfo) {
        try {
            // dir is used as a prefix, so it must end with a path separator.
            String animateStr = FileUtils.readFileToString(dir + "animate.json");
            if (!TextUtils.isEmpty(animateStr)) {

                JSONObject json = new JSONObject(animateStr);
                // A missing type reads as 0, which falls to the default branch.
                int type = json.optInt("type", 0);
                JSONObject particle = json.optJSONObject("particle");
                boolean hasData = false;
                JSONArray skins, animateList;
                JSONObject skin;
                switch (type) {
                    case TYPE_MODIFY:
                        parseConfig(json);
                        // parseConfig runs first so animateIndex is settled before buildConfig
                        // writes animateIdx.
                        animateList = buildModifyMaterial(json, giftInfo, dir);
                        configJson = buildConfig(dir, animateList, json, particle, isLandscape);
                        hasData = true;
                        break;
                    case TYPE_SKIN:
                        // An out-of-range index, such as 3 with two skins, falls back to the first
                        // skin.
                        int index = skinIndexOf(giftInfo);
                        skins = json.optJSONArray("skin");
                        if (skins != null) {
                            if (index < 0 || index >= skins.length()) {
                                index = 0;
                            }
                            skin = (JSONObject) skins.get(index);
                            if (skin != null) {
                                // Must be set before parseConfig, which uses it to select the
                                // animation list; a missing key reads as 0.
                                animateIndex = skin.optInt("animateIdx");
                                parseConfig(json);
                                JSONArray particleInfo = skin.optJSONArray("particleInfo");
                                // The skin's particle info is merged into the shared particle
                                // block; if either is absent, no particle section is written.
                                if (particle != null && particleInfo != null) {
                                    particle.put("particleInfo", particleInfo);
                                } else {
                                    particle = null;
                                }
                                configJson = buildConfig(dir, skin.optJSONArray("materialList"), json, particle, isLandscape);
                                hasData = true;
                            }
                        }
                        break;


                    default:
                        return;
                }

                // Reached when a skin gift has no skin array, giving config.json with only the
                // base resource path added.
                if (!hasData) {
                    configJson = buildConfig(dir, null, null, null, isLandscape);
                }

            } else {
                // An empty animate.json still yields a config carrying the resource path.
                configJson = buildConfig(dir, null, null, null, isLandscape);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private int skinIndexOf(RenderGiftInfo giftInfo) {
        // Missing gift data selects skin 0.
        if (giftInfo == null || giftInfo.getChatGift() == null) return 0;
        return giftInfo.getChatGift().mGiftBean == null ? 0 : giftInfo.getChatGift().mGiftBean.getSkinIndex();
    }

    /**
     * Starts false for each instance, and each Ogre3DInfo is loaded once through create.
     */
    private boolean modifyDone;

    private JSONArray buildModifyMaterial(JSONObject json, RenderGiftInfo giftInfo, String filePath) {
        JSONArray animateList = null;
        try {
            // Returns null, after logging, when modifyMaterial is missing or empty or no resource
            // passes isValid; otherwise the materials are wrapped as one subMaterialList entry.
            animateList = json.optJSONArray("modifyMaterial");
            if (animateList != null && animateList.length() > 0) {
                List<ModifyRes> resList = new ArrayList<ModifyRes>();
                ModifyRes res;
                JSONArray modifyResArray = json.optJSONArray("modifyRes");
                int length = modifyResArray.length();
                // build modify replace map
                Map<String, String> replaceMap = buildReplaceMap(giftInfo);
                for (int i = 0; i < length; i++) {
                    res = ModifyRes.fromJson((JSONObject) modifyResArray.get(i));
                    if (res != null && res.isValid()) {

                        resList.add(res);
                        // Text resources finish inside render; photo resources may finish later on
                        // the write callback, hence the wait below.
                        res.render(replaceMap, filePath);
                    }
                }
                length = resList.size();
                if (length > 0) {
                    int timer = 0;
                    // Polls every 500 ms on the calling thread; after 30 sleeps, about 15 s, it
                    // stops waiting even if some resources are unfinished.
                    while (!modifyDone) {
                        int doneSize = 0;
                        for (ModifyRes modifyRes : resList) {
                            if (modifyRes.isDone()) doneSize++;
                        }
                        if (doneSize == length) modifyDone = true;

                        if (!modifyDone) {
                            timer++;
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // 最长等待15s
                        if (timer >= 30) modifyDone = true;
                    }

                } else {
                    animateList = null;
                }
            } else {
                animateList = null;
            }
            if (animateList.length() > 0) {
                // wrap the materials in a single subMaterialList entry
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("subMaterialList", animateList);
                array.put(object);
                return array;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().e("parseModify eception:" + e.getMessage());
        }
        return null;
    }

    private Map<String, String> buildReplaceMap(RenderGiftInfo info) {
        // A null map makes each render mark itself done without writing anything.
        if (info == null) return null;
        ChatGift chatGift = info.getChatGift();
        if (chatGift == null) return null;
        Map<String, String> map = new HashMap<String, String>();
        if (chatGift.mAuthorBean != null) {
            map.put(ModifyRes.USER_NAME_KEY, verifiedNameOf(chatGift.mAuthorBean));
            // Photo URLs are keyed by the full placeholder string to match ModifyRes names, while
            // names use the bare keys.
            map.put(ModifyRes.USER_PHOTO_PLACEHOLDER, chatGift.mAuthorBean.avatar);
        }
        if (chatGift.mReceiver != null) {
            map.put(ModifyRes.ANCHOR_NAME_KEY, verifiedNameOf(chatGift.mReceiver));
            map.put(ModifyRes.ANCHOR_PHOTO_PLACEHOLDER, chatGift.mReceiver.avatar);
        }
        // The date is formatted at call time as year-month-day.
        map.put(ModifyRes.DATE_KEY, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return map;
    }

    private String verifiedNameOf(AuchorBean bean) {
        return bean.getVerifiedName();
    }


    private String buildConfig(String dir, JSONArray animateList, JSONObject animateConfig, JSONObject particleConfig, boolean isLand) {
        // BaseRes is overwritten with the resource directory; if config.json is not valid JSON the
        // result is an empty string.
        String configStr = FileUtils.readFileToString(dir + "config.json");
        try {
            JSONObject json = new JSONObject(configStr);
            JSONObject baseRes = new JSONObject();
            baseRes.put("ResPath", dir);
            json.put("BaseRes", baseRes);
            JSONObject material;
            if (animateList != null) {
                if (json.has("material")) {
                    material = (JSONObject) json.get("material");
                    // An existing materialList is replaced and other material fields are kept.
                    material.put("materialList", animateList);
                } else {
                    material = new JSONObject();
                    material.put("materialList", animateList);
                    json.put("material", material);
                }
            }
            // -1 means no animation was chosen, so animateIdx is left out.
            if (animateIndex > -1) {
                json.put("animateIdx", animateIndex);
            }
            if (particleConfig != null) {
                json.put("particle", particleConfig);
            }
            if (animateConfig != null) {
                // duration defaults to -1, so only a present value is copied; 0 counts as present.
                float duration = (float) animateConfig.optDouble("duration", -1);
                if (duration > -1) {
                    json.put("duration", duration);
                }
                JSONObject position;
                // In landscape positionLand wins when present; a positionLand that is not an
                // object leaves no position, even if position exists.
                if (isLand && animateConfig.has("positionLand")) {
                    position = animateConfig.optJSONObject("positionLand");
                } else {
                    position = animateConfig.optJSONObject("position");
                }
                if (position != null) {
                    json.put("position", position);
                }
                JSONObject colorFade = animateConfig.optJSONObject("colorFade");
                if (colorFade != null) {
                    json.put("colorFade", colorFade);
                }
            }

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
