/*
 * Loads a gift animation description from a JSON config in a folder, expands each animation's
 * inclusive frame range into timed PNG frame entries, and hands out frame paths either by elapsed
 * time or one after another. initWithLocalConfig finds the config file and calls parseJson, which
 * appends GiftImageInfo entries with their GiftAnimation lists to m_GiftImageList.
 * buildAnimationImageList then places the animations end to end on a millisecond timeline and
 * creates an MTAnimationItem per frame, checking that each file exists. getPropertyImageUrl maps
 * elapsed time to a frame, and getNextImageUrl walks the frames with cursor fields. setRepeatFlags
 * must be called before the build to take effect, and clear resets state between loads because
 * parsing only appends.
 */
package com.welsatix.image;

import android.util.JsonReader;
import android.util.Log;

import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTStringUtils;
import com.welsatix.utils.MTUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one parsed gift set plus two independent playback states: a time anchor for lookups by
 * time and a cursor for sequential stepping.
 */
public class MTGiftInfoManager {
    private static final String TAG = "MTGiftInfoManager";
    /**
     * Gift entries in config order; parseJson appends to it without clearing, and release sets it
     * to null, after which the manager is not reusable.
     */
    private List<GiftImageInfo> m_GiftImageList = null;
    private String m_GiftFolder = "";
    /**
     * Integer.MIN_VALUE means no anchor yet; the first getPropertyImageUrl call stores its time
     * here and later calls measure elapsed time from it.
     */
    private long m_GiftBeginTime = Integer.MIN_VALUE;
    /**
     * Once set, getPropertyImageUrl returns null until clear resets it.
     */
    private boolean m_EndOfFlags = false;
    /**
     * Read only by buildAnimationImageList; when true, an animation with repeatNum above 1
     * occupies repeatNum passes on the timeline instead of one.
     */
    public boolean m_IsRepeatFlag = false;

    /**
     * One frame: its file number, begin time and length in ms on its gift's timeline, and its PNG
     * path.
     */
    private class MTAnimationItem {
        public int m_Index;
        public double m_BeginTime;
        public double m_Durtion;
        public String m_Url = "";
    }

    /**
     * m_From and m_End bound an inclusive frame range, and m_StartTime comes from the config in
     * ms; the m_Ctrl fields and m_AnimItems are filled by buildAnimationImageList and stay zero or
     * null until then.
     */
    private class GiftAnimation {
        public double m_CtrlEndTime;
        public int m_CtrlRepeatNum;
        public double m_CtrlStartTime;
        public double m_Duration;    // ms
        public int m_End;
        public int m_From;
        public int m_RepeatNum;
        public double m_StartTime;

        public List<MTAnimationItem> m_AnimItems;
    }

    /**
     * One element of the config's imageList; the display fields are only stored and returned by
     * the getters, while m_AnimationDuration (ms) bounds which times getPropertyAnimation accepts
     * for this gift.
     */
    private class GiftImageInfo {
        public double m_GiftLandscapeStartY;
        public double m_GiftPortraitStartY;
        public double m_GiftStartY;
        public int m_GiftType;
        public String m_GiftID = "";
        public List<GiftAnimation> m_GiftAnimList;
        public int m_GiftDescDirection;
        public int m_GiftDescInverse;
        public int m_GiftDescSpace;
        public int m_ImageHeight;
        public int m_ImageWidth;
        public int m_Inverse;
        public String m_GiftVideoUrl = "";
        public String m_GiftImageIdentity = ""; // same as video name
        public double m_AnimationDuration;
    }

    /**
     * Cursor for getNextImageUrl: gift, animation and frame indexes plus repeat counters;
     * mRepeatTimes of 0 means loop without end.
     */
    private int mCurrentAnimationIndex;
    private int mCurrentAnimationItemIndex;
    private int mCurrentAnimationRepeat;
    private int mCurrentImageInfoIndex;
    private int mCurrentImageInfoRepeat;
    private int mRepeatTimes;

    public MTGiftInfoManager() {
        m_GiftImageList = new ArrayList<>();
    }

    //reads config2.ini, or else config.ini, from the folder root
    //return : 0 on success, otherwise a negative error code
    public int initWithLocalConfig(String folder) {
        // Prefers config2.ini and falls back to config.ini; if neither exists it returns -23
        // before any state changes.
        String configFile = folder;
        configFile = MTStringUtils.appendUrlString(configFile, "config2.ini");
        if (MTFileUtils.isFileExists(configFile) == false) {
            configFile = folder;
            configFile = MTStringUtils.appendUrlString(configFile, "config.ini");
            if (MTFileUtils.isFileExists(configFile) == false) {
                return -23;
            }
        }

        String jsonStr = "";
        try {
            // Joins lines without their line breaks, which JSON allows between tokens; bytes are
            // decoded with the platform default charset.
            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(configFile));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                jsonStr += line;
            }
            bufReader.close();
            inputReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return -65537;
        }

        // Stored before parsing because buildAnimationImageList prefixes every frame path with
        // this folder.
        m_GiftFolder = folder;
        int ret = parseJson(jsonStr);
        if (0 != ret) {
            MTLog.e(TAG, "init with config, parse json data err:" + ret);
            return ret;
        }

        // Frame entries are built only here; without this step the lookup methods find no frames.
        ret = buildAnimationImageList();
        if (ret != 0) {
            return ret;
        }

        return ret;
    }

    /**
     * Same lookup and parse as initWithLocalConfig but skips buildAnimationImageList, so every
     * m_AnimItems stays null and the m_Ctrl timings stay zero; suited to callers that only need
     * the video fields and repeat counts.
     */
    public int initWithLocalVideoConfig(String folder) {
        String configFile = folder;
        configFile = MTStringUtils.appendUrlString(configFile, "config2.ini");
        if (MTFileUtils.isFileExists(configFile) == false) {
            configFile = folder;
            configFile = MTStringUtils.appendUrlString(configFile, "config.ini");
            if (MTFileUtils.isFileExists(configFile) == false) {
                return -23;
            }
        }

        String jsonStr = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(configFile));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                jsonStr += line;
            }
            bufReader.close();
            inputReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return -65537;
        }

        m_GiftFolder = folder;
        int ret = parseJson(jsonStr);
        if (0 != ret) {
            MTLog.e(TAG, "init with config, parse json data err:" + ret);
            return ret;
        }

        return ret;
    }

    /**
     * Stops lookups by time: getPropertyImageUrl returns null from now until clear.
     */
    public int setEndOfFlag()
    {
        m_EndOfFlags = true;
        return 0;
    }

    /**
     * Only affects a later buildAnimationImageList call, so set it before initWithLocalConfig.
     */
    public int setRepeatFlags(boolean theRepeatFlag)
    {
        m_IsRepeatFlag = theRepeatFlag;
        return 0;
    }

    /**
     * Scans gifts in list order, skipping those without animations or whose duration is not above
     * tick, and returns the first animation whose half-open range [CtrlStart, CtrlEnd) holds tick.
     * Example: a 3000 ms gift with animations at 0–1000 and 1000–3000 gives the second one for
     * tick 1500. Because each gift's timeline starts from its own first animation, gifts share one
     * time axis and the earliest gift that matches wins.
     */
    private GiftAnimation getPropertyAnimation(long tick) {
        for (GiftImageInfo img : m_GiftImageList) {
            if ((img.m_GiftAnimList != null) && (tick < img.m_AnimationDuration)) {
                for (GiftAnimation anim : img.m_GiftAnimList) {
                    if (tick >= anim.m_CtrlStartTime && tick < anim.m_CtrlEndTime) {
                        return anim;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Expects time in ms, the unit all config times are converted to; returns a frame path or null
     * when nothing covers the moment.
     */
    public String getPropertyImageUrl(long time) {
        if (m_GiftImageList.isEmpty() || m_EndOfFlags) {
            return null;
        }

        // The first call fixes time zero, so the first result is the frame at elapsed time 0.
        if (Integer.MIN_VALUE == m_GiftBeginTime) {
            m_GiftBeginTime = time;
        }
        String url = null;
        long propertyTime = time - m_GiftBeginTime;

        GiftAnimation theAnimation = getPropertyAnimation(propertyTime);
        // Null covers times before the first animation, after the last one or past the gift's
        // animationDuration, and animations whose frames were never built.
        if ((null == theAnimation) || theAnimation.m_AnimItems == null || theAnimation.m_AnimItems.isEmpty()) {
            MTLog.i(TAG, "property time:" + propertyTime + " have no gift");
            return url;
        }

        // calc this time should return which image, ~_~
        List<MTAnimationItem> animateImageList = theAnimation.m_AnimItems;
        MTAnimationItem theItem = animateImageList.get(0);

        // Folds repeated passes onto the first pass. Example: CtrlStart 1000, Duration 500, three
        // repeats so CtrlEnd 2500; elapsed 2200 gives (2200 − 1000) % 500 = 200. A zero Duration
        // never gets here because its range is empty.
        propertyTime = (long)((propertyTime - theAnimation.m_CtrlStartTime) % theAnimation.m_Duration);
        // calc global time into local time;
        long localTime = (long) (theAnimation.m_CtrlStartTime + propertyTime);
        // All frames of an animation share one length, so the first item's length gives the slot;
        // with 10 frames of 50 ms, offset 200 gives index 4.
        long index = (long) (propertyTime / theItem.m_Durtion);

        // try use index to get ~_~, if failed search all image url ~_~
        long imageIndex = theAnimation.m_From + index;
        // Past the frame range or the built list, the result is null.
        if (imageIndex > theAnimation.m_End || index >= theAnimation.m_AnimItems.size()) {
            MTLog.i(TAG, "gift is end, index:" + imageIndex);
            return url;
        }

        // The computed index is tried first and comparePropertyTime confirms it, since truncating
        // begin times to long can put a boundary time one slot off.
        MTAnimationItem theImage = theAnimation.m_AnimItems.get((int)index);
        // A null slot falls back to a linear scan from the start for the item that contains
        // localTime.
        if (theImage == null)
        {
            for (int i = 0; i < theAnimation.m_AnimItems.size(); ++i)
            {
                theImage = theAnimation.m_AnimItems.get(i);
                if (theImage == null) {
                    return null;
                }

                if (comparePropertyTime(theImage, localTime) == 0) {
                    return theImage.m_Url;
                }
            }
            return null;
        }

        // Both ends count as inside, so a boundary time matches the computed slot; otherwise
        // neighbours on the side the comparison points to are scanned.
        int compareResult = comparePropertyTime(theImage, localTime);
        if (compareResult == 0) {
            return theImage.m_Url;
        } else if (compareResult < 0) {
            // The item lies after localTime, so earlier items are checked from index−1 down to 1.
            for (int i = (int) (index - 1); i > 0; --i) {
                theImage = theAnimation.m_AnimItems.get(i);
                if (theImage == null) {
                    return null;
                }

                if (comparePropertyTime(theImage, localTime) == 0) {
                    return theImage.m_Url;
                }
            }
            return url;
        } else if (compareResult > 0) {
            // The item ends before localTime, so later items are checked up to the end of the
            // list.
            for (int i = (int) (index + 1); i < theAnimation.m_AnimItems.size(); ++i) {
                theImage = theAnimation.m_AnimItems.get(i);
                if (theImage == null) {
                    return null;
                }

                if (comparePropertyTime(theImage, localTime) == 0) {
                    return theImage.m_Url;
                }
            }
            return url;
        }

        // unknown error will never be here~
        return url;
    }

    /**
     * Gathers every built frame path in gift, animation, frame order, keeping only strings
     * MTUtils.isValidString accepts; the same frame used by two animations appears twice, and the
     * list is empty before the build.
     */
    public List<String> getImageUrlList() {
        List<String> urlList = new ArrayList<>();
        for (GiftImageInfo img : m_GiftImageList) {
            if ((img.m_GiftAnimList != null)) {
                for (GiftAnimation anim : img.m_GiftAnimList) {
                    if (anim.m_AnimItems != null) {
                        for (MTAnimationItem item : anim.m_AnimItems) {
                            if (MTUtils.isValidString(item.m_Url)) {
                                urlList.add(item.m_Url);
                            }
                        }
                    }
                }
            }
        }

        return urlList;
    }

    public int getGiftImageNum() {
        return m_GiftImageList.size();
    }

    /**
     * Only the upper bound is checked: an index at or past the end yields 0, as does a null entry.
     */
    public int getGiftImageType(int index) {
        if (index >= m_GiftImageList.size()) {
            return 0;
        }

        GiftImageInfo imgInfo = m_GiftImageList.get(index);
        if (null != imgInfo) {
            return imgInfo.m_GiftType;
        }

        return 0;
    }

    /**
     * Same bounds rule as getGiftImageType, returning 0.0 past the end.
     */
    public double getGiftLandscapeStartY(int index) {
        if (index >= m_GiftImageList.size()) {
            return 0.0;
        }

        GiftImageInfo imgInfo = m_GiftImageList.get(index);
        if (null != imgInfo) {
            return imgInfo.m_GiftLandscapeStartY;
        }

        return 0;
    }

    /**
     * Same bounds rule, returning 0.0 past the end.
     */
    public double getGiftPortraitStartY(int index) {
        if (index >= m_GiftImageList.size()) {
            return 0.0;
        }

        GiftImageInfo imgInfo = m_GiftImageList.get(index);
        if (null != imgInfo) {
            return imgInfo.m_GiftPortraitStartY;
        }

        return 0;
    }

    /**
     * Same bounds rule, returning 0.0 past the end.
     */
    public double getGiftImageStartY(int index) {
        if (index >= m_GiftImageList.size()) {
            return 0.0;
        }

        GiftImageInfo imgInfo = m_GiftImageList.get(index);
        if (null != imgInfo) {
            return imgInfo.m_GiftStartY;
        }

        return 0;
    }

    /**
     * Same bounds rule, returning 0 past the end.
     */
    public int getGiftImageInverse(int index) {
        if (index >= m_GiftImageList.size()) {
            return 0;
        }

        GiftImageInfo imgInfo = m_GiftImageList.get(index);
        if (null != imgInfo) {
            return imgInfo.m_Inverse;
        }

        return 0;
    }

    /**
     * Width as given in the config; 0 past the end or when the key was absent.
     */
    public int getGiftImageWidth(int index) {
        if (index >= m_GiftImageList.size()) {
            return 0;
        }

        GiftImageInfo imgInfo = m_GiftImageList.get(index);
        if (null != imgInfo) {
            return imgInfo.m_ImageWidth;
        }

        return 0;
    }

    /**
     * Height as given in the config; 0 past the end or when the key was absent.
     */
    public int getGiftImageHeight(int index) {
        if (index >= m_GiftImageList.size()) {
            return 0;
        }

        GiftImageInfo imgInfo = m_GiftImageList.get(index);
        if (null != imgInfo) {
            return imgInfo.m_ImageHeight;
        }

        return 0;
    }

    /**
     * Empty until an init call reaches parsing, and again after clear.
     */
    public String getGiftFolder() {
        return m_GiftFolder;
    }

    //return 0 if time lies inside the item, -1 if before it, 1 if after it
    private int comparePropertyTime(MTAnimationItem item, long time) {
        // Begin and end are truncated to long before comparing, so items with fractional lengths
        // such as 33.3 ms are tested on whole milliseconds; a time equal to one item's end and the
        // next one's begin matches whichever is checked first.
        if (time >= (long) item.m_BeginTime && time <= (long) (item.m_BeginTime + item.m_Durtion)) {
            return 0;
        } else if (time < (long) item.m_BeginTime) {
            return -1;
        } else if (time > (long) (item.m_BeginTime + item.m_Durtion)) {
            return 1;
        }

        // Only reached when a value is NaN, since every ordered comparison then fails.
        return -2;
    }

    /**
     * Alternative parser on org.json with the same result shape as parseJson; keys may come in any
     * order, missing keys leave defaults, non-object array elements are skipped, and opt getters
     * fall back to defaults on wrong types except giftDescDirection, where getInt throws and the
     * whole parse returns -65539.
     */
    private int parseJsonEx(String jsonStr) {
        if (jsonStr.isEmpty()) {
            return -65538;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String imageListName = "imageList";
            JSONArray jsonImageList = jsonObj.optJSONArray(imageListName);
            if (null != jsonImageList) {
                for(int i = 0; i < jsonImageList.length(); i++) {
                    JSONObject jsonImage = jsonImageList.optJSONObject(i);
                    if (null == jsonImage) {
                        continue;
                    }
                    GiftImageInfo gift = new GiftImageInfo();
                    if(jsonImage.has("giftId")) {
                        gift.m_GiftID = jsonImage.optString("giftId");
                    }
                    if(jsonImage.has("giftType")) {
                        gift.m_GiftType = jsonImage.optInt("giftType");
                    }
                    if(jsonImage.has("giftLandscapeStartY")) {
                        gift.m_GiftLandscapeStartY = jsonImage.optDouble("giftLandscapeStartY");
                    }

                    if(jsonImage.has("giftPortraitStartY")) {
                        gift.m_GiftPortraitStartY = jsonImage.optDouble("giftPortraitStartY");
                    }
                    if(jsonImage.has("giftStartY")) {
                        gift.m_GiftStartY = jsonImage.optDouble("giftStartY");
                    }
                    if(jsonImage.has("inverse")) {
                        gift.m_Inverse = jsonImage.optInt("inverse");
                    }
                    if(jsonImage.has("imageWidth")) {
                        gift.m_ImageWidth = jsonImage.optInt("imageWidth");
                    }
                    if(jsonImage.has("imageHeight")) {
                        gift.m_ImageHeight = jsonImage.optInt("imageHeight");
                    }
                    if(jsonImage.has("giftVideoUrl")) {
                        gift.m_GiftVideoUrl = jsonImage.optString("giftVideoUrl");
                    }

                    if(jsonImage.has("giftImageIdentity")) {
                        gift.m_GiftImageIdentity = jsonImage.optString("giftImageIdentity");
                    }

                    if(jsonImage.has("giftDescInverse")) {
                        gift.m_GiftDescInverse = jsonImage.optInt("giftDescInverse");
                    }

                    if(jsonImage.has("giftDescDirection")) {
                        gift.m_GiftDescDirection = jsonImage.getInt("giftDescDirection");
                    }

                    if(jsonImage.has("giftDescSpace")) {
                        gift.m_GiftDescSpace = jsonImage.optInt("giftDescSpace");
                    }

                    if(jsonImage.has("animationDuration")) {
                        // Config durations are seconds; ×1000 stores ms, so 2.5 becomes 2500.
                        gift.m_AnimationDuration = jsonImage.optDouble("animationDuration") * 1000.0;
                    }

                    JSONArray jsonAnimationList = jsonImage.optJSONArray("animation");
                    if (null != jsonAnimationList) {
                        gift.m_GiftAnimList = new ArrayList<GiftAnimation>();
                        for (int j = 0; j < jsonAnimationList.length(); j++) {
                            JSONObject jsonAnimation = jsonAnimationList.optJSONObject(j);
                            if (null == jsonAnimation) {
                                continue;
                            }
                            GiftAnimation giftAnimation = new GiftAnimation();
                            if(jsonAnimation.has("duration")) {
                                // Seconds to ms, matching the timeline units used by
                                // buildAnimationImageList.
                                giftAnimation.m_Duration = jsonAnimation.optDouble("duration") * 1000.0;
                            }

                            if(jsonAnimation.has("startTime")) {
                                giftAnimation.m_StartTime = jsonAnimation.optDouble("startTime") * 1000.0;
                            }

                            if(jsonAnimation.has("from")) {
                                giftAnimation.m_From = jsonAnimation.optInt("from");
                            }

                            if(jsonAnimation.has("end")) {
                                giftAnimation.m_End = jsonAnimation.optInt("end");
                            }

                            if(jsonAnimation.has("repeatNum")) {
                                giftAnimation.m_RepeatNum = jsonAnimation.optInt("repeatNum");
                            }

                            gift.m_GiftAnimList.add(giftAnimation);
                        }
                    }
                    m_GiftImageList.add(gift);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.e(TAG, "parseJson: error fatal");
            return -65539;
        }

        return 0;
    }

    /**
     * Streaming parser that requires imageList to be the very first top-level key; any other first
     * key fails, as does any further top-level key, since endObject then throws
     * IllegalStateException. Entries already appended before a failure stay in m_GiftImageList.
     */
    private int parseJson(String jsonStr) {
        if (jsonStr.isEmpty()) {
            return -65538;
        }

        JsonReader jreader = new JsonReader(new StringReader(jsonStr));

        try {
            jreader.beginObject();
            String imageListName = jreader.nextName();
            if (imageListName.equals("imageList")) {
                jreader.beginArray();
                while (jreader.hasNext()) {
                    GiftImageInfo gift = new GiftImageInfo();
                    jreader.beginObject();
                    while (jreader.hasNext()) {
                        String name = jreader.nextName();
                        switch (name) {
                            case "giftId":
                                gift.m_GiftID = jreader.nextString();
                                break;
                            case "giftType":
                                gift.m_GiftType = jreader.nextInt();
                                break;
                            case "giftLandscapeStartY":
                                gift.m_GiftLandscapeStartY = jreader.nextDouble();
                                break;
                            case "giftPortraitStartY":
                                gift.m_GiftPortraitStartY = jreader.nextDouble();
                                break;
                            case "giftStartY":
                                gift.m_GiftStartY = jreader.nextDouble();
                                break;
                            case "inverse":
                                gift.m_Inverse = jreader.nextInt();
                                break;
                            case "imageWidth":
                                gift.m_ImageWidth = jreader.nextInt();
                                break;
                            case "imageHeight":
                                gift.m_ImageHeight = jreader.nextInt();
                                break;
                            case "giftVideoUrl":
                                gift.m_GiftVideoUrl = jreader.nextString();
                                break;
                            case "giftImageIdentity":
                                gift.m_GiftImageIdentity = jreader.nextString();
                                break;
                            case "giftDescInverse":
                                gift.m_GiftDescInverse = jreader.nextInt();
                                break;
                            case "giftDescDirection":
                                gift.m_GiftDescDirection = jreader.nextInt();
                                break;
                            case "giftDescSpace":
                                gift.m_GiftDescSpace = jreader.nextInt();
                                break;
                            case "animationDuration":
                                // Seconds to ms; this bounds the times getPropertyAnimation
                                // accepts for the gift.
                                gift.m_AnimationDuration = jreader.nextDouble() * 1000.0;
                                break;
                            case "animation":
                                // A repeated animation key replaces the earlier list.
                                gift.m_GiftAnimList = new ArrayList<GiftAnimation>();
                                jreader.beginArray();
                                while (jreader.hasNext()) {
                                    GiftAnimation giftAnimation = new GiftAnimation();
                                    jreader.beginObject();
                                    while (jreader.hasNext()) {
                                        String animName = jreader.nextName();
                                        switch (animName) {
                                            case "duration":
                                                giftAnimation.m_Duration = jreader.nextDouble() * 1000.0;
                                                break;
                                            case "startTime":
                                                giftAnimation.m_StartTime = jreader.nextDouble() * 1000.0;
                                                break;
                                            case "from":
                                                giftAnimation.m_From = jreader.nextInt();
                                                break;
                                            case "end":
                                                giftAnimation.m_End = jreader.nextInt();
                                                break;
                                            case "repeatNum":
                                                giftAnimation.m_RepeatNum = jreader.nextInt();
                                                break;
                                            default:
                                                // Unknown animation keys are consumed with
                                                // nextString, which takes strings and numbers; an
                                                // object, array or boolean there throws
                                                // IllegalStateException and fails the parse.
                                                String value = jreader.nextString();
                                                Log.i(TAG, "parseJson: unkown name:" + animName + " , value:" + value);
                                                break;
                                        }
                                    }
                                    jreader.endObject();
                                    gift.m_GiftAnimList.add(giftAnimation);
                                }
                                jreader.endArray();
                                break;
                            default:
                                // Unknown gift keys are consumed the same way, so a nested object
                                // or array under an unrecognised key fails the parse.
                                String value = jreader.nextString();
                                Log.i(TAG, "parseJson: have no animation; name:" + name + " , value:" + value);
                                break;
                        }
                    }
                    jreader.endObject();
                    m_GiftImageList.add(gift);
                }
                jreader.endArray();
                jreader.endObject();
                // Only closed on success; the reader wraps an in-memory string.
                jreader.close();
            } else {
                Log.e(TAG, "parseJson: name is not imagelist");
                return -65539;
            }
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, "parseJson: error fatal");
            return -65539;
        }

        return 0;
    }

    /**
     * Lays each gift's animations end to end starting at the first animation's startTime and
     * creates one timed item per frame. Example: startTime 0.5 s, duration 1 s, frames 0–9,
     * repeatNum 3 with the repeat flag on: items last 100 ms and begin at 500, 600 … 1400, CtrlEnd
     * is 500 + 3 × 1000 = 3500, and the next animation starts at 3500. An empty list gives -21.
     */
    private int buildAnimationImageList() {
        if (m_GiftImageList.isEmpty()) {
            return -21;
        }

        int ret = 0;
        for (int i = 0; i < m_GiftImageList.size(); ++i) {
            GiftImageInfo img = m_GiftImageList.get(i);
            if (null == img) {
                ret = -65540;
                break;
            }

            // Reset per gift, so every gift has its own timeline that getPropertyAnimation reads
            // against the same elapsed time.
            double lastEndTime = 0;
            for (int j = 0; img.m_GiftAnimList != null && j < img.m_GiftAnimList.size(); ++j) {
                GiftAnimation anim = img.m_GiftAnimList.get(j);
                // Each animation needs repeatNum of at least 1; otherwise the build stops at once
                // with -65541, leaving earlier animations built.
                if (null == anim || anim.m_RepeatNum <= 0) {
                    return -65541;
                }

                final double singleDuration = anim.m_Duration;
                // The range is inclusive, so from 0 to 9 is 10 frames sharing the pass duration
                // equally.
                double itemDuration = singleDuration / (anim.m_End - anim.m_From + 1);
                if (0 == j) {
                    // Only the first animation's startTime is used; later animations' startTime
                    // values are ignored in favour of chaining.
                    lastEndTime = anim.m_StartTime;
                }
                // With the flag off every animation plays once on the timeline, whatever repeatNum
                // says.
                anim.m_CtrlRepeatNum = (m_IsRepeatFlag && anim.m_RepeatNum > 1) ? anim.m_RepeatNum : 1;
                anim.m_CtrlStartTime = lastEndTime;
                anim.m_CtrlEndTime = anim.m_CtrlStartTime + anim.m_CtrlRepeatNum * anim.m_Duration;
                anim.m_AnimItems = new ArrayList<MTAnimationItem>();
                if (null == anim.m_AnimItems) {
                    ret = -25;
                    break;
                }

                // k is the frame number put into the file name, while count is the slot position
                // that sets the begin time.
                for (int count = 0, k = anim.m_From; k <= anim.m_End; ++k, ++count) {
                    MTAnimationItem item = new MTAnimationItem();
                    item.m_Index = k;
                    item.m_BeginTime = anim.m_CtrlStartTime + count * itemDuration;
                    item.m_Durtion = itemDuration;
                    // Path form is folder/identity/identity_k.png, joined with a plain slash.
                    item.m_Url = m_GiftFolder + "/" + img.m_GiftImageIdentity + "/" + img.m_GiftImageIdentity + "_" + item.m_Index + ".png";

                    // Every frame file must exist: the first missing one aborts with -23, leaving
                    // earlier animations already populated.
                    if (false == MTFileUtils.isFileExists(item.m_Url)) {
                        MTLog.e(TAG, "buildAnimationImageList file not exist:" + item.m_Url);
                        return -23;
                    }

                    anim.m_AnimItems.add(item);
                }
                // The next animation begins where this one's last pass ends.
                lastEndTime = anim.m_CtrlEndTime;
            }
        }

        return ret;
    }

    /**
     * Empties all nested lists and resets the time anchor, end flag, repeat flag and cursor, so
     * the manager can load again; mRepeatTimes is kept.
     */
    public void clear() {
        if (m_GiftImageList != null) {
            for (int i = 0; i < m_GiftImageList.size(); ++i) {
                GiftImageInfo giftImage = m_GiftImageList.get(i);
                if (giftImage != null) {
                    if (giftImage.m_GiftAnimList != null) {
                        for (GiftAnimation giftAnimation : giftImage.m_GiftAnimList) {
                            if (giftAnimation != null) {
                                if (giftAnimation.m_AnimItems != null) {
                                    giftAnimation.m_AnimItems.clear();
                                    giftAnimation.m_AnimItems = null;
                                }
                            }
                        }

                        giftImage.m_GiftAnimList.clear();
                        giftImage.m_GiftAnimList = null;
                    }
                }
            }

            m_GiftImageList.clear();
        }
        m_GiftFolder = "";
        m_GiftBeginTime = Integer.MIN_VALUE;
        m_EndOfFlags = false;
        m_IsRepeatFlag = false;
        mCurrentAnimationIndex = 0;
        mCurrentAnimationItemIndex = 0;
        mCurrentAnimationRepeat = 0;
        mCurrentImageInfoIndex = 0;
        mCurrentImageInfoRepeat = 0;
    }

    /**
     * Final teardown: the nulled list means no other method can be used afterwards.
     */
    public void release() {
        clear();
        m_GiftImageList = null;
    }

    /**
     * Negative counts clamp to 0, which getNextImageUrl treats as looping without end.
     */
    public void setRepeatTimes(int times) {
        mRepeatTimes = times;
        if (times <= 0) {
            mRepeatTimes = 0;
        }
    }

    /**
     * Returns the frame under the cursor and then advances it: frame, then pass of the animation
     * up to its config repeatNum (regardless of the repeat flag), then animation, then gift. Needs
     * built frames and a non-empty animation list in every gift. Example with mRepeatTimes 2: the
     * first wrap raises the count to 1 and restarts; the second makes it 2, the gift index stays
     * at the list size, and later calls return null.
     */
    public String getNextImageUrl() {
        if (mCurrentImageInfoIndex >= m_GiftImageList.size()) {
            return null;
        }

        GiftImageInfo image = m_GiftImageList.get(mCurrentImageInfoIndex);
        GiftAnimation anim = image.m_GiftAnimList.get(mCurrentAnimationIndex);
        MTAnimationItem item = anim.m_AnimItems.get(mCurrentAnimationItemIndex);

        String url = item.m_Url;
        ++mCurrentAnimationItemIndex;
        if (mCurrentAnimationItemIndex >= anim.m_AnimItems.size()) {
            mCurrentAnimationItemIndex = 0;

            ++mCurrentAnimationRepeat;
            if (mCurrentAnimationRepeat >= anim.m_RepeatNum) {
                mCurrentAnimationRepeat = 0;

                ++mCurrentAnimationIndex;
                if (mCurrentAnimationIndex >= image.m_GiftAnimList.size()) {
                    mCurrentAnimationIndex = 0;

                    ++mCurrentImageInfoIndex;
                    if (mCurrentImageInfoIndex >= m_GiftImageList.size()) {
                        if (mRepeatTimes == 0 || (++mCurrentImageInfoRepeat) < mRepeatTimes) {
                            mCurrentImageInfoIndex = 0;
                        }
                    }
                }
            }
        }

        return url;
    }

    /**
     * Average time per displayed frame: the sum of all gifts' animationDuration divided by the
     * total frame showings (repeatNum × frames). Example: 3000 ms and one animation of 10 frames
     * repeated 3 times gives 3000 / 30 = 100 ms. The result is truncated to int and is 0 when
     * nothing is shown; frames must be built for every animation.
     */
    public int getImageDurationInMS() {
        int gifInMs = 0;
        int imageNum = 0;
        double duration = 0;

        int listSize = m_GiftImageList.size();
        for (int i = 0; i < listSize; ++i) {
            GiftImageInfo info = m_GiftImageList.get(i);
            duration += info.m_AnimationDuration;

            int animNum = info.m_GiftAnimList != null ? info.m_GiftAnimList.size() : 0;
            for (int j = 0; j < animNum; ++j) {
                GiftAnimation anim = info.m_GiftAnimList.get(j);
                imageNum += (anim.m_RepeatNum * anim.m_AnimItems.size());
            }
        }

        if (imageNum != 0) {
            gifInMs = (int) (duration / imageNum);
        }

        return gifInMs;
    }

    /**
     * Returns null for an index outside the list, otherwise the URL as parsed, which is empty if
     * the key was absent.
     */
    public String getVideoUrl(int index) {
        if (index >= 0 && index < m_GiftImageList.size()) {
            GiftImageInfo image = m_GiftImageList.get(index);
            return image.m_GiftVideoUrl;
        }

        return null;
    }

    /**
     * The identity doubles as the video name and as the folder and file prefix of the frame PNGs.
     */
    public String getVideoName(int index) {
        if (index >= 0 && index < m_GiftImageList.size()) {
            GiftImageInfo image = m_GiftImageList.get(index);
            return image.m_GiftImageIdentity;
        }

        return null;
    }

    /**
     * index1 picks the gift and index2 its animation; -1 for either out of range. The gift must
     * have an animation list, and the value is the config's repeatNum, not the effective count the
     * repeat flag yields.
     */
    public int getRepeatNum(int index1, int index2) {
        if (index1 < 0 || index1 >= m_GiftImageList.size()) {
            return -1;
        }

        GiftImageInfo image = m_GiftImageList.get(index1);
        if (index2 < 0 || index2 >= image.m_GiftAnimList.size()) {
            return -1;
        }

        GiftAnimation anim = image.m_GiftAnimList.get(index2);
        return anim.m_RepeatNum;
    }
}
