/*
 * Turns a JSON description of a game into typed fields and a list of layer descriptors. Only the
 * first entry of the "game_list" array is read. Explicit layer entries are used when present;
 * otherwise default layers are synthesized from the layer count. The string constructor runs parse
 * and sets the parsed flag only when parse reports 0.
 */
package org.cocos2dx.lib;

import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTCocos2dxGameInfo {

    private static final String TAG = "MTCocos2dxGameInfo";

    /**
     * Set only by the string constructor, and only after parse returns 0.
     */
    private boolean parsed = false;
    private int gameType;
    private int gameSubtype;
    private int gameRunId;
    private String gameId;
    private String gameName;
    private String gamePath;
    private double frameRate;
    private int layerCount;

    private String gameAttr;

    private static final String GAME_LIST_KEY = "game_list";
    private static final String GAME_DONE_KEY = "game_done";
    private static final String GAME_TYPE_KEY = "game_type";
    private static final String GAME_SUBTYPE_KEY = "game_subtype";
    private static final String GAME_RUNID_KEY = "game_runid";
    private static final String GAME_ID_KEY = "game_id";
    private static final String GAME_NAME_KEY = "game_name";
    private static final String GAME_PATH_KEY = "game_path";
    private static final String FRAME_RATE_KEY = "frameRate";
    private static final String GAME_ATTR_KEY = "game_attr";

    /**
     * The constructor defaults to id 0 and mirrored, but parse overwrites both fields for layers
     * read from JSON.
     */
    public class MTCocos2dxLayerInfo {
        public int layerId;
        public boolean mirror;
        public MTCocos2dxLayerInfo(){
            layerId = 0;
            mirror = true;
        }
    }
    private static final String GAME_LAYERS_KEY = "game_layers";
    private static final String GAME_LAYER_ID_KEY = "game_layer_id";
    private static final String GAME_LAYER_RUNID_KEY = "game_layer_runid";
    private static final String GAME_LAYER_TYPE_KEY = "game_layer_type";
    private static final String GAME_EVENT_TYPE_KEY = "game_event_type";

    public class MTGameSubLayerInfo {
        public int type;
        public int runId;
        public int layerId;
        public String name;
    }
    /**
     * Filled by parse, which appends without clearing, so each call to parse adds more entries.
     */
    private List<MTCocos2dxLayerInfo> layers;
    private List<MTGameSubLayerInfo> subLayers;

    public MTCocos2dxGameInfo() {
        this.layers = new ArrayList<MTCocos2dxLayerInfo>();
        this.subLayers = new ArrayList<MTGameSubLayerInfo>();
    }

    /**
     * Runs the no-argument constructor first so that the lists exist before parse appends to them.
     */
    public MTCocos2dxGameInfo(final String jsonString) {
        this();
        if (0 != parse(jsonString)) {
            return;
        }
        parsed = true;
    }

    /**
     * Returns -19 when MTUtils.isValidString rejects the input, and 0 in every other case,
     * including a caught JSONException. Keys that are absent leave their fields at the values they
     * held before.
     */
    public int parse(final String jsonString) {
        if(!MTUtils.isValidString(jsonString)) {
            return -19;
        }

        try {
            final JSONObject json = new JSONObject(jsonString);
            // An absent, non-array or empty "game_list" skips all parsing, and the method still
            // returns 0.
            final JSONArray list = json.optJSONArray(GAME_LIST_KEY);
            if(list != null  &&  list.length() > 0) {
                final JSONObject gameObj = list.optJSONObject(0);
                if(gameObj != null) {
                    // Each has() guard keeps the current value when a key is missing, instead of
                    // letting the opt default overwrite it.
                    if(gameObj.has(GAME_TYPE_KEY)) {
                        gameType = gameObj.optInt(GAME_TYPE_KEY);
                    }
                    if(gameObj.has(GAME_SUBTYPE_KEY)) {
                        gameSubtype = gameObj.optInt(GAME_SUBTYPE_KEY);
                    }
                    if(gameObj.has(GAME_RUNID_KEY)) {
                        gameRunId = gameObj.optInt(GAME_RUNID_KEY);
                    }
                    if(gameObj.has(GAME_ID_KEY)) {
                        gameId = gameObj.optString(GAME_ID_KEY);
                    }
                    if(gameObj.has(GAME_NAME_KEY)) {
                        gameName = gameObj.optString(GAME_NAME_KEY);
                    }
                    if(gameObj.has(GAME_PATH_KEY)) {
                        gamePath = gameObj.optString(GAME_PATH_KEY);
                    }
                    if(gameObj.has(FRAME_RATE_KEY)) {
                        frameRate = gameObj.optDouble(FRAME_RATE_KEY);
                    }
                    if(gameObj.has("layer_count")) {
                        layerCount = gameObj.optInt("layer_count");
                    }

                    // An explicit "layer_list" takes precedence over "layer_count", because
                    // layerCount is reassigned from its length.
                    final JSONArray layers_list = gameObj.optJSONArray("layer_list");

                    if(layers_list != null) {
                        for(int i = 0;i < layers_list.length(); i ++) {
                            final JSONObject layerObj = layers_list.optJSONObject(i);
                            final MTCocos2dxLayerInfo layerInfo = this.new MTCocos2dxLayerInfo();
                            // A null or non-object entry is skipped but still counted. For
                            // example, three entries with one null give two layers and a
                            // layerCount of 3.
                            if(layerObj != null) {
                                layerInfo.layerId = layerObj.optInt("layer_id");
                                // optBoolean yields false when "layer_mirror" is absent, which
                                // replaces the constructor's default of true.
                                layerInfo.mirror = layerObj.optBoolean("layer_mirror");
                                this.layers.add(layerInfo);
                            }
                        }
                        layerCount = layers_list.length();
                    }

                    // No explicit layer list: create default layers, only the first one mirrored
                    if(layerCount > 0  &&  this.layers.size() <= 0) {
                        for(int i=0;i<layerCount;i++) {
                            final MTCocos2dxLayerInfo defaultLayer = this.new MTCocos2dxLayerInfo();
                            defaultLayer.layerId = i;
                            defaultLayer.mirror = false;
                            if(i == 0) {
                                defaultLayer.mirror = true;
                            }
                            this.layers.add(defaultLayer);
                        }
                    } else if(layerCount <= 0) {
                        final MTCocos2dxLayerInfo defaultLayer = this.new MTCocos2dxLayerInfo();
                        defaultLayer.layerId = 0;
                        defaultLayer.mirror = false;
                        this.layers.add(defaultLayer);
                    }
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
