/*
 * Gson-annotated holder for one festival entry: a name, a label, small and big icon strings and a
 * list of question strings, each mapped from a snake_case JSON key. The static doParse builds an
 * instance from a JSON string through JSONUtils.fromJson.
 */
package com.bralefen.effvideo.info;

import com.engine.utils.JSONUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocalFestivalInfo {

    @SerializedName("festival_name")
    @Expose
    private String festivalName;
    @SerializedName("festival_label")
    @Expose
    private String festivalLabel;
    @SerializedName("festival_icon_small")
    @Expose
    private String festivalIconSmall;
    @SerializedName("festival_icon_big")
    @Expose
    private String festivalIconBig;
    @SerializedName("festival_question")
    @Expose
    private List<String> festivalQuestion = null;

    public String getFestivalName() {
        return festivalName;
    }

    public void setFestivalName(String festivalName) {
        this.festivalName = festivalName;
    }

    public String getFestivalLabel() {
        return festivalLabel;
    }

    public void setFestivalLabel(String festivalLabel) {
        this.festivalLabel = festivalLabel;
    }

    public String getFestivalIconSmall() {
        return festivalIconSmall;
    }

    public void setFestivalIconSmall(String festivalIconSmall) {
        this.festivalIconSmall = festivalIconSmall;
    }

    public String getFestivalIconBig() {
        return festivalIconBig;
    }

    public void setFestivalIconBig(String festivalIconBig) {
        this.festivalIconBig = festivalIconBig;
    }

    public List<String> getFestivalQuestion() {
        return festivalQuestion;
    }

    public void setFestivalQuestion(List<String> festivalQuestion) {
        this.festivalQuestion = festivalQuestion;
    }

    /**
     * Synchronized on the class, so concurrent parses run one at a time. Any exception thrown
     * while parsing is caught and discarded, so input that fails to parse yields null rather than
     * an error.
     */
    public static synchronized LocalFestivalInfo doParse(String data){
        LocalFestivalInfo festivalInfo=null;
        try {
            festivalInfo= JSONUtils.fromJson(LocalFestivalInfo.class,data);
        }catch (Exception x){

        }


        return festivalInfo;
    }
}
