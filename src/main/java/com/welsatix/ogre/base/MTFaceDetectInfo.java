/*
 * Turns face landmark data from MTFaceInfo into a compact JSON string, with every number rounded
 * to five decimals. The output holds a points array of x/y objects with y flipped, plus attrs3d
 * and centerOffset arrays when those are present. Invalid numbers are written as 0 so the output
 * stays parseable. Two private helpers format a bare point array and a bare value array in a
 * similar way. Null comes back when there is nothing to write or the JSON library throws.
 */
package com.welsatix.ogre.base;

import com.welsatix.face.MTFaceInfo;
import com.welsatix.math.MTMathUtils;
import com.welsatix.utils.MTUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTFaceDetectInfo {
    private static final String TAG = "MTFaceDetectInfo";

    /**
     * face resource info jsoninfo序列化
     */
    public static String serialInfo(MTFaceInfo faceInfo) {
        String strJson = null;

        // Without a positive pointsNum nothing is written, so a null faceInfo or zero points
        // returns null even when attrs_3D or centerOffset are set.
        if (faceInfo != null && faceInfo.pointsNum > 0) {

            try {
                JSONObject mainObj = new JSONObject();
                JSONArray mainArray = new JSONArray();
                // Locale.US fixes the decimal separator to a dot, which BigDecimal's string
                // constructor needs. For example, 0.123456f formats as ".12346" and parses back to
                // 0.12346.
                DecimalFormat df = new DecimalFormat(".00000", DecimalFormatSymbols.getInstance(Locale.US));

                if (faceInfo.points != null) {
                    float[] array = faceInfo.points;
                    // The count is capped by both pointsNum and the number of pairs the array
                    // holds. For example, pointsNum 106 with a 200-float array writes 100 points,
                    // and no read goes past the array.
                    for (int i = 0; i < MTMathUtils.min(faceInfo.pointsNum, array.length / 2); i++) {
                        JSONObject pointObj = new JSONObject();
                        int idx = i;
                        float fx = array[idx * 2 + 0];
                        // y is written as 1 minus the raw value, which flips the vertical axis; a
                        // raw 0.25 becomes 0.75.
                        float fy = 1.0f - array[idx * 2 + 1];

                        // Values rejected by MTUtils.isValidValue are written as 0 instead.
                        if (!MTUtils.isValidValue(fx)) {
                            fx = 0.0f;
                        }
                        if (!MTUtils.isValidValue(fy)) {
                            fy = 0.0f;
                        }

                        BigDecimal bx = new BigDecimal(df.format(fx));
                        BigDecimal by = new BigDecimal(df.format(fy));

                        pointObj.putOpt("x", bx.doubleValue());
                        pointObj.putOpt("y", by.doubleValue());
                        mainArray.put(i, pointObj);
                    }
                    // When points is null this key is left out, so the object can carry only
                    // attrs3d and centerOffset.
                    mainObj.put("points", mainArray);
                }

                // attrs_3D and centerOffset values that are NaN or infinite are written as 0.
                if (faceInfo.attrs_3D != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < faceInfo.attrs_3D.length; i++) {
                        double v = faceInfo.attrs_3D[i];
                        if (Double.isNaN(v) || Double.isInfinite(v)) {
                            v = 0.0;
                        }
                        BigDecimal bx = new BigDecimal(df.format(v));
                        jsonArray.put(i, bx.doubleValue());
                    }
                    mainObj.put("attrs3d", jsonArray);
                }
                if (faceInfo.centerOffset != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < faceInfo.centerOffset.length; i++) {
                        double v = faceInfo.centerOffset[i];
                        if (Double.isNaN(v) || Double.isInfinite(v)) {
                            v = 0.0;
                        }
                        BigDecimal bx = new BigDecimal(df.format(v));
                        jsonArray.put(i, bx.doubleValue());
                    }
                    mainObj.put("centerOffset", jsonArray);
                }
                strJson = mainObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return strJson;
    }

    /**
     * Formats like the points part of serialInfo, but leaves y unflipped and has no count cap. The
     * integer division drops an odd trailing value.
     */
    private static String PointsToString(float[] points) {
        String jsonString = null;
        if (points != null && points.length > 0) {
            try {
                JSONObject mainObj = new JSONObject();
                JSONArray mainArray = new JSONArray();
                DecimalFormat df = new DecimalFormat(".00000", DecimalFormatSymbols.getInstance(Locale.US));
                for (int i = 0; i < points.length/2; i++) {
                    JSONObject pointObj = new JSONObject();
                    float fx = points[i * 2 + 0];
                    float fy = points[i * 2 + 1];

                    if (!MTUtils.isValidValue(fx)) {
                        fx = 0.0f;
                    }
                    if (!MTUtils.isValidValue(fy)) {
                        fy = 0.0f;
                    }

                    BigDecimal bx = new BigDecimal(df.format(fx));
                    BigDecimal by = new BigDecimal(df.format(fy));

                    pointObj.putOpt("x", bx.doubleValue());
                    pointObj.putOpt("y", by.doubleValue());
                    mainArray.put(i, pointObj);
                }
                mainObj.put("points", mainArray);

                jsonString = mainObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonString;
    }

    private static String ValuesToString(float[] values) {
        String jsonString = null;
        if (values != null && values.length > 0) {
            try {
                JSONObject mainObj = new JSONObject();
                JSONArray mainArray = new JSONArray();
                for (int i = 0; i < values.length; i++) {
                    // Each value goes through MTUtils.formatDecimal5 instead of the DecimalFormat
                    // path used above.
                    mainArray.put(i, MTUtils.formatDecimal5(values[i]));
                }
                mainObj.put("values", mainArray);

                jsonString = mainObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonString;
    }
}
