/*
 * The top-level JSON description of an expression set: a list of per-bone key-frame records plus
 * the names of bones that follow a free rotation. RDExpressionProcess.load parses it through
 * fromJsonString and walks both lists.
 */
package net.melraro.gdxImpl.express;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class RDExpressionJson
{
    private final static String TAG = RDExpressionJson.class.getSimpleName();
    public List<RDExpressionItemJson> items = new ArrayList<RDExpressionItemJson>();
    /**
     * Each name here becomes one RDFreeRotateObject, which receives the eye rotation in
     * RDExpressionProcess.apply.
     */
    public List<String> freeRotateBones = new ArrayList<String>();

    public RDExpressionJson()
    {

    }

    public List<RDExpressionItemJson> getItems() {
        return items;
    }

    public void setItems(List<RDExpressionItemJson> items) {
        this.items = items;
    }

    public List<String> getFreeRotateBones() {
        return freeRotateBones;
    }

    public void setFreeRotateBones(List<String> freeRotateBones) {
        this.freeRotateBones = freeRotateBones;
    }

    /**
     * A null input and a serialization failure both yield null; failures are only printed and
     * logged.
     */
    public static String toJsonString(RDExpressionJson ckrollComposerEffectItem) {
        if(ckrollComposerEffectItem == null) {
            return null;
        }
        String string = null;
        try {
            string = MTJSONUtils.toJson(ckrollComposerEffectItem);
        }
        catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }
        return string;
    }

    /**
     * Returns null for input that MTUtils.isValidString rejects or for JSON that fails to parse;
     * load treats null as an error and returns -1.
     */
    public static RDExpressionJson fromJsonString(String jsonstr) {
        if(!MTUtils.isValidString(jsonstr)) {
            return null;
        }
        RDExpressionJson cpgameInfo = null;
        try {
            cpgameInfo = MTJSONUtils.fromJson(jsonstr, RDExpressionJson.class);
        }
        catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return  cpgameInfo;
    }
}
