/*
 * JSON container for a list of PTTransformJson entries. addTransform appends them in call order.
 * toJson and fromJson use MTJSONUtils and give null on null input, on a string that
 * MTUtils.isValidString rejects, or on any exception, which is logged.
 */
package net.melraro.physical;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class PTTestJson {
    private static final String TAG = "PTTestJson";
	public List<PTTransformJson> transforms;
	
	public PTTestJson(){
		// Created here so addTransform works right after construction.
		transforms = new ArrayList<PTTransformJson>();
	}
	
	public void addTransform(PTTransformJson trans){
		// Null entries and duplicates are kept as given.
		transforms.add(trans);
	}
	
    public static String toJson(PTTestJson i_data)
    {
        if(i_data == null)
            return null;
        String szJson = null;
        try
        {
            szJson = MTJSONUtils.toJson(i_data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
            szJson = null;
        }
        return szJson;
    }

    public static PTTestJson fromJson(String i_json)
    {
        // Rejected input returns null without parsing.
        if(!MTUtils.isValidString(i_json))
            return null;
        PTTestJson jsonTC = null;
        try {
            jsonTC = MTJSONUtils.fromJson(i_json,PTTestJson.class);
        }catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
            jsonTC = null;
        }
        return jsonTC;
    }
}
