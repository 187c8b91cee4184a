/*
 * A display entry holding a name, icons, url, key and type, which can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must list the fields in the
 * same order, and subclasses append their own fields after these.
 */
package com.bralefen.h5plugin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WebAppWatchLiveItemBean implements Parcelable {

   /**
    * Marks an entry built on the device rather than taken from a server response.
    */
   public boolean isLocal = false;// 数据来源是否为本地数据，不是服务器返回
   /**
    * A local resource id, as opposed to the icon and icon_2 strings.
    */
   public int iconRes;
   public String name;
   public String icon;
   public String icon_2; // 选中状态的图标
   public String url;
   public String key;
   public String type; // 后端控制显示的字段

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // The boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
      // non-zero byte as true.
      dest.writeByte(this.isLocal ? (byte) 1 : (byte) 0);
      dest.writeInt(this.iconRes);
      dest.writeString(this.name);
      dest.writeString(this.icon);
      dest.writeString(this.icon_2);
      dest.writeString(this.url);
      dest.writeString(this.key);
      dest.writeString(this.type);
   }

   public WebAppWatchLiveItemBean() {
   }

   /**
    * Reads back in exactly the order writeToParcel wrote, because a Parcel holds no field names;
    * reordering either side would shift every value that follows.
    */
   protected WebAppWatchLiveItemBean(Parcel in) {
      this.isLocal = in.readByte() != 0;
      this.iconRes = in.readInt();
      this.name = in.readString();
      this.icon = in.readString();
      this.icon_2 = in.readString();
      this.url = in.readString();
      this.key = in.readString();
      this.type = in.readString();
   }

   public static final Creator<WebAppWatchLiveItemBean> CREATOR = new Creator<WebAppWatchLiveItemBean>() {
      @Override
      public WebAppWatchLiveItemBean createFromParcel(Parcel source) {
         return new WebAppWatchLiveItemBean(source);
      }

      @Override
      public WebAppWatchLiveItemBean[] newArray(int size) {
         return new WebAppWatchLiveItemBean[size];
      }
   };
}
