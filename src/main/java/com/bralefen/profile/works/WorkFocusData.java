/*
 * Extends the feed focus record with a work count read from the same JSON object: the base parser
 * fills the shared fields, then the works key is added on top.
 */
package com.bralefen.profile.works;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;

import org.json.JSONObject;

public class WorkFocusData extends FocusData {
    public int works;

    public WorkFocusData(FocusData focusData, int works) {
        super(focusData);
        this.works = works;
    }

    public static class WorkFocusDataParser implements IParser {

        private IParser<FocusData> focusDataParser = new FocusData.FocusDataParser();

        @Override
        public Object parse(JSONObject jsonObject) {
            return parseWorkFocusData(jsonObject);
        }

        public WorkFocusData parseWorkFocusData(JSONObject jsonObject) {
            FocusData focusData = focusDataParser.parse(jsonObject);
            // A missing or non-numeric works key yields 0.
            int works = jsonObject.optInt("works", 0);
            return new WorkFocusData(focusData, works);
        }
    }
}
