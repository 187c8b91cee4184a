/*
 * Groups PhotoItems under a bucket id and a name. Equality and hashing use only the id and the
 * name, never the items. sortByDateModified reorders the held list in place, newest first.
 */
package com.bralefen.picturecreate.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhotoBucket {

    public final String bucketId;
    public final String name;
    /**
     * Constructors store the caller's list reference rather than a copy, so outside changes show
     * up here.
     */
    public ArrayList<PhotoItem> items = new ArrayList<>();

    /**
     * The new bucket shares oldBucket's items list, so sorting either one reorders both.
     */
    public PhotoBucket(PhotoBucket oldBucket){
        this.bucketId = oldBucket.bucketId;
        this.name = oldBucket.name;
        this.items = oldBucket.items;
    }

    public PhotoBucket(String bucketId, String bucketName, ArrayList<PhotoItem> items) {
        this.bucketId = bucketId;
        this.name = bucketName;
        this.items = items;
    }

    public ArrayList<PhotoItem> getItems() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoBucket photoBucket = (PhotoBucket) o;

        if (name != null ? !name.equals(photoBucket.name) : photoBucket.name != null)
            return false;
        return bucketId != null ? bucketId.equals(photoBucket.bucketId) : photoBucket.bucketId == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (bucketId != null ? bucketId.hashCode() : 0);
        return result;
    }


    /**
     * Sorts in place; dates 5, 9, 7 become 9, 7, 5.
     */
    public void sortByDateModified() {
        Collections.sort(items, new DateModifiedSort());
    }

    /**
     * Newest first, so a larger dateModified sorts earlier. Equal dates compare as 0, and null
     * items sort last.
     */
    class DateModifiedSort implements Comparator<PhotoItem> {
        private DateModifiedSort() {
        }

        @Override
        public int compare(PhotoItem lhs, PhotoItem rhs) {
            return compareByDate(lhs, rhs);
        }

        /**
         * Uses > and < rather than subtraction, so large long dates cannot overflow the int
         * result.
         */
        public int compareByDate(PhotoItem lhs, PhotoItem rhs) {
            if (lhs == rhs) {
                return 0;
            } else if (lhs == null) {
                return 1;
            } else if (rhs == null) {
                return -1;
            } else if (lhs.dateModified > rhs.dateModified) {
                return -1;
            } else if (lhs.dateModified < rhs.dateModified) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
