/*
 * Splits a flat list of items into pages of a fixed size for multi-page display.
 * processForMultiPage reads webAppEntireList and replaces wanMultiPageList only once the whole
 * split has finished. The Parcelable creator builds instances from a Parcel through the protected
 * constructor.
 */
package com.bralefen.h5plugin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WebAppData implements Parcelable {

   public String url;
   /**
    * Starts as an empty list, so callers see zero pages until processForMultiPage has run
    * successfully.
    */
   public List<List<WebAppWatchLiveItemBean>> wanMultiPageList = new ArrayList<>();
   public List<WebAppWatchLiveItemBean> webAppEntireList;

   public WebAppData() {
   }

   /**
    * Returns early on a null source list or a non-positive page size, and keeps whatever pages
    * were built before.
    */
   public void processForMultiPage(final int itemsPerPage) {
      /*
       each page holds itemsPerPage items;
       the number of pages is totalPage;
       */
      if (webAppEntireList == null || itemsPerPage <= 0) {
         return;
      }

      // Ceiling division: for 10 items at 4 per page, this is 10/4 = 2, plus 1 for the remainder
      // of 2, giving 3 pages of 4, 4 and 2 items.
      int totalPage = webAppEntireList.size() / itemsPerPage + (webAppEntireList.size() % itemsPerPage == 0 ? 0 : 1);
      List<List<WebAppWatchLiveItemBean>> tmpLists = new ArrayList<>(totalPage);

      for (int i = 0; i < totalPage; i++) {
         tmpLists.add(new ArrayList<WebAppWatchLiveItemBean>());
      }

      for (int i = 0; i < webAppEntireList.size(); i++) {
         // Item index 9 at 4 per page falls on page 9/4 = 2, which is the third page.
         int pageNumber = i / itemsPerPage;
         if (pageNumber < 0 || pageNumber >= tmpLists.size()) {
            return;
         }
         if (tmpLists.get(pageNumber) == null) {
            tmpLists.add(new ArrayList<WebAppWatchLiveItemBean>());
         }
         WebAppWatchLiveItemBean bean = webAppEntireList.get(i);
         tmpLists.get(pageNumber).add(bean);
      }
      // Assigned only after every item is placed, so a half-built page list never replaces the
      // current one.
      wanMultiPageList = tmpLists;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
   }

   protected WebAppData(Parcel in) {
   }

   public static final Creator<WebAppData> CREATOR = new Creator<WebAppData>() {
      public WebAppData createFromParcel(Parcel source) {
         return new WebAppData(source);
      }

      public WebAppData[] newArray(int size) {
         return new WebAppData[size];
      }
   };
}
