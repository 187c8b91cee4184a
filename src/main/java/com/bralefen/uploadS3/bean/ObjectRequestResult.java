/*
 * Holds the server's answer to an upload-object request: a task with file name, size, bucket and
 * commit URL, plus a list of block heads, each giving a block's next URL, id and range values.
 * fromJson builds an instance from the response text, and toJson writes it back with the same
 * keys, so a stored copy can be parsed again. The same fields also travel between Android
 * components as a Parcelable. For that, writeToParcel and the Parcel constructor must handle the
 * fields in one fixed order.
 */
package com.bralefen.uploadS3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectRequestResult implements Parcelable {

    public String tid;
    public int scid;
    public String bucket;
    public String fname;
    public long fsize;
    public int parallel;
    public String ctime;
    public int block_num;
    public int finish_num;
    public String commit_url;
    public List<BlockHead> block_heads;

    /**
     * Returns null for null input or for any parse failure: every getX call throws when its key is
     * missing or mistyped, and the single catch turns that into null. finish_num alone is optional
     * and stays 0 when absent.
     */
    public static ObjectRequestResult fromJson(String json) {
        if (json == null) {
            return null;
        }

        ObjectRequestResult result = new ObjectRequestResult();

        try {
            JSONObject jsonObject = new JSONObject(json);

            result.tid = jsonObject.getString("tid");
            result.scid = jsonObject.getInt("scid");
            result.bucket = jsonObject.getString("bucket");
            result.fname = jsonObject.getString("fname");
            result.fsize = jsonObject.getLong("fsize");
            result.parallel = jsonObject.getInt("parallel");
            result.ctime = jsonObject.getString("ctime");
            result.block_num = jsonObject.getInt("block_num");
            if(jsonObject.has("finish_num")) {
                result.finish_num = jsonObject.getInt("finish_num");
            }
            result.commit_url = jsonObject.getString("commit_url");

            JSONArray hArray = jsonObject.getJSONArray("block_heads");
            if (hArray != null) {
                List<BlockHead> headList = new ArrayList<BlockHead>();
                int hLen = hArray.length();
                for (int i = 0; i < hLen; i++) {
                    BlockHead head = new BlockHead();
                    // is_last_block and next_block_url are required for each head, while bid,
                    // begin and end fall back to 0 when missing. That is how the zero values
                    // toJson2 leaves out come back.
                    head.isLastBlock = hArray.getJSONObject(i).getBoolean("is_last_block");
                    head.nextBlockUrl = hArray.getJSONObject(i).getString("next_block_url");
                    head.bid = hArray.getJSONObject(i).optInt("bid");
                    head.begin = hArray.getJSONObject(i).optLong("begin");
                    head.end = hArray.getJSONObject(i).optLong("end");
                    headList.add(head);
                }
                result.block_heads = headList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * block_heads must be non-null here, because only JSONException is caught. Primitive fields
     * are always written, while null strings are dropped by putOpt. If a head's toJson2 returns an
     * empty string, new JSONObject fails and the whole method returns an empty string.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();

        try {
            JSONArray hs = new JSONArray();
            for (int i = 0; i < block_heads.size(); i++) {
                hs.put(new JSONObject(block_heads.get(i).toJson2()));
            }

            obj.putOpt("tid", tid)
                    .putOpt("scid", scid)
                    .putOpt("bucket", bucket)
                    .putOpt("fname", fname)
                    .putOpt("fsize", fsize)
                    .putOpt("parallel", parallel)
                    .putOpt("ctime", ctime)
                    .putOpt("block_num", block_num)
                    .putOpt("finish_num", finish_num)
                    .putOpt("commit_url", commit_url)
                    .putOpt("block_heads", hs);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes the fields in the exact order the Parcel constructor reads them, so adding or
     * reordering a field means changing both. The block list goes through writeList, which can
     * write BlockHead because it is Serializable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tid);
        parcel.writeInt(scid);
        parcel.writeString(bucket);
        parcel.writeString(fname);
        parcel.writeLong(fsize);
        parcel.writeInt(parallel);
        parcel.writeString(ctime);
        parcel.writeInt(block_num);
        parcel.writeInt(finish_num);
        parcel.writeString(commit_url);
        parcel.writeList(block_heads);
    }

    public ObjectRequestResult()
    {
        super();
    }

    protected ObjectRequestResult(Parcel in) {
        tid = in.readString();
        scid = in.readInt();
        bucket = in.readString();
        fname = in.readString();
        fsize = in.readLong();
        parallel = in.readInt();
        ctime = in.readString();
        block_num = in.readInt();
        finish_num = in.readInt();
        commit_url = in.readString();
        // A fresh list is created before readList fills it, so block_heads is never null after
        // unparceling.
        block_heads = new ArrayList<>();
        in.readList(block_heads, BlockHead.class.getClassLoader());
    }

    public static final Creator<ObjectRequestResult> CREATOR = new Creator<ObjectRequestResult>() {
        @Override
        public ObjectRequestResult createFromParcel(Parcel in) {
            return new ObjectRequestResult(in);
        }

        @Override
        public ObjectRequestResult[] newArray(int size) {
            return new ObjectRequestResult[size];
        }
    };

    /**
     * One block of the upload, with its id and begin and end values as sent by the server.
     */
    public static class BlockHead implements Serializable {
        public boolean isLastBlock;
        public String nextBlockUrl;
        public int bid;
        public long begin;
        public long end;

        public String toJson2() {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("is_last_block", isLastBlock)
                        .putOpt("next_block_url", nextBlockUrl)
                        .putOpt("bid", bid == 0 ? null : bid)
                        .putOpt("begin", begin == 0 ? null : begin)
                        .putOpt("end", end == 0 ? null : end);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
            return obj.toString();
        }
    }
}
