/*
 * Extends the watch-live item with a task id and a default flag, and parcels both after the
 * parent's fields.
 */
package com.bralefen.h5plugin.bean;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class WebAppLiveItemBean extends WebAppWatchLiveItemBean {

   public int taskid;
   /**
    * Gson maps the JSON key "default", a Java keyword, onto def.
    */
   @SerializedName("default")
   public int def;

   public boolean isDefault() {
      // Only the value 1 counts as default; 0 and every other value read as false.
      return def == 1;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Parent fields go first, then taskid, then def, and the Parcel constructor must read them
      // in this same order.
      super.writeToParcel(dest, flags);
      dest.writeInt(this.taskid);
      dest.writeInt(this.def);
   }

   public WebAppLiveItemBean() {
   }

   protected WebAppLiveItemBean(Parcel in) {
      super(in);
      this.taskid = in.readInt();
      this.def = in.readInt();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public static final Creator<WebAppLiveItemBean> CREATOR = new Creator<WebAppLiveItemBean>() {
      @Override
      public WebAppLiveItemBean createFromParcel(Parcel source) {
         return new WebAppLiveItemBean(source);
      }

      @Override
      public WebAppLiveItemBean[] newArray(int size) {
         return new WebAppLiveItemBean[size];
      }
   };
}
