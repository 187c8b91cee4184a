/*
 * Data model for a startup description: screen metrics and a list of games, where each game holds
 * layers and each layer holds resource entries. It is converted to and from JSON by MTJSONUtils
 * through serialGameInfo and deserialGameInfo. Every field is public and is also reachable through
 * a getter/setter pair, apart from game_layer_zorder, which has no accessors.
 */
package com.welsatix.cocos2dx.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

public class MTCocosGameInfo {
    private static final String TAG = "MTCocosGameInfo";
    public String version;
    /**
     * Without setters, defaults describe a 1080 x 1920 screen at density 1.0. The static builders
     * elsewhere override the density with 2.625f.
     */
    public float screen_desity = 1.0f;
    public int screen_width = 1080;
    public int screen_height = 1920;

    /**
     * Created at construction, so callers can append through getGame_list().add without calling
     * the setter first.
     */
    public List<GameListBean> game_list = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public float getScreen_desity() {
        return screen_desity;
    }

    public void setScreen_desity(float screen_desity) {
        this.screen_desity = screen_desity;
    }

    /**
     * Stored as int but returned as float, so a width of 1080 reads back as 1080.0f. The same
     * applies to getScreen_height.
     */
    public float getScreen_width() {
        return screen_width;
    }

    public void setScreen_width(int screen_width) {
        this.screen_width = screen_width;
    }

    public float getScreen_height() {
        return screen_height;
    }

    public void setScreen_height(int screen_height) {
        this.screen_height = screen_height;
    }

    public List<GameListBean> getGame_list() {
        return game_list;
    }

    /**
     * Replaces the list reference itself. Passing null makes a later getGame_list().add throw.
     */
    public void setGame_list(List<GameListBean> game_list) {
        this.game_list = game_list;
    }

    /**
     * One game entry. Unset fields default to subtype 0, frame rate 30, interval 0 and an empty
     * layer list, while game_id, game_name and game_path stay null until set.
     */
    public static class GameListBean {
        public int game_type;
        public int game_subtype = 0;
        public int game_runid;
        public String game_id;
        public String game_name;
        public String game_path;
        public int frameRate = 30;
        public int game_interval = 0;
        public List<GameLayersBean> game_layers = new ArrayList<>();

        public int getGame_type() {
            return game_type;
        }

        public void setGame_type(int game_type) {
            this.game_type = game_type;
        }

        public int getGame_subtype() {
            return game_subtype;
        }

        public void setGame_subtype(int game_subtype) {
            this.game_subtype = game_subtype;
        }

        public int getGame_runid() {
            return game_runid;
        }

        public void setGame_runid(int game_runid) {
            this.game_runid = game_runid;
        }

        public String getGame_id() {
            return game_id;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        public String getGame_name() {
            return game_name;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
        }

        public String getGame_path() {
            return game_path;
        }

        public void setGame_path(String game_path) {
            this.game_path = game_path;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public void setFrameRate(int frameRate) {
            this.frameRate = frameRate;
        }

        public int getGame_interval() {
            return game_interval;
        }

        public void setGame_interval(int game_interval) {
            this.game_interval = game_interval;
        }

        public List<GameLayersBean> getGame_layers() {
            return game_layers;
        }

        public void setGame_layers(List<GameLayersBean> game_layers) {
            this.game_layers = game_layers;
        }

        /**
         * One layer within a game. It starts with an empty resource list, and its string fields
         * stay null until set.
         */
        public static class GameLayersBean {
            public int game_layer_type;
            public int game_layer_runid;
            public String game_layer_id;
            public String game_layer_name;
            public int game_event_type;
            public int game_layer_zorder;

            public String game_layer_attr;
            public List<GameLayerResourceBean> game_layer_resource = new ArrayList<GameLayerResourceBean>();

            public String getGame_layer_id() {
                return game_layer_id;
            }

            public void setGame_layer_id(String game_layer_id) {
                this.game_layer_id = game_layer_id;
            }

            public String getGame_layer_name() {
                return game_layer_name;
            }

            public void setGame_layer_name(String game_layer_name) {
                this.game_layer_name = game_layer_name;
            }

            public int getGame_layer_runid() {
                return game_layer_runid;
            }

            public void setGame_layer_runid(int game_layer_runid) {
                this.game_layer_runid = game_layer_runid;
            }

            public int getGame_layer_type() {
                return this.game_layer_type;
            }

            public void setGame_layer_type(int game_layer_type) {
                this.game_layer_type = game_layer_type;
            }

            public int getGame_event_type() {
                return game_event_type;
            }

            public void setGame_event_type(int game_event_type) {
                this.game_event_type = game_event_type;
            }


            public String getGame_layer_attr() {
                return game_layer_attr;
            }

            public void setGame_layer_attr(String game_layer_attr) {
                this.game_layer_attr = game_layer_attr;
            }

            public List<GameLayerResourceBean> getGame_layer_resource() {
                return game_layer_resource;
            }

            public void setGame_layer_resource(List<GameLayerResourceBean> game_layer_resource) {
                this.game_layer_resource = game_layer_resource;
            }

            /**
             * One resource inside a layer. All three strings stay null until set.
             */
            public static class GameLayerResourceBean {
                public int type;
                public String id;
                public String animFile;
                public String animList;

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getAnimFile() {
                    return animFile;
                }

                public void setAnimFile(String animFile) {
                    this.animFile = animFile;
                }

                public String getAnimList() {
                    return animList;
                }

                public void setAnimList(String animList) {
                    this.animList = animList;
                }
            }
        }
    }

    /**
     * A null input returns null without serialising. Any exception from MTJSONUtils is caught and
     * logged, and null is returned as well.
     */
    public static String serialGameInfo(MTCocosGameInfo gameInfo) {
        if (gameInfo == null)
            return null;

        String jsonFile = null;
        try {
            jsonFile = MTJSONUtils.toJson(gameInfo);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG,"serialGameInfo failed");
        }
        return jsonFile;
    }

    /**
     * An invalid string returns null before any parsing. A parse failure is caught and also yields
     * null, so callers see the same result for both cases.
     */
    public static MTCocosGameInfo deserialGameInfo(String info) {
        if (!MTUtils.isValidString(info))
            return null;

        MTCocosGameInfo outObj = null;
        try {
            outObj = MTJSONUtils.fromJson(info,MTCocosGameInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG,"deserialGameInfo failed");
        }
        return outObj;
    }
}
