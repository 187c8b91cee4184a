/*
 * Holds one popular-feed entry, a live or replay item with its anchor, and passes it between
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the fields in the
 * same order, after the base class's own data, and CREATOR rebuilds entries through that
 * constructor. filterType drops entries whose type is neither of the two constants.
 */
package com.bralefen.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.LiveBean;
import com.bralefen.replay.replayside.ReplayBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class PopularBean extends BaseBean {
	
	/**
	 * Only these two type values survive filterType.
	 */
	public static final int TYPE_LIVING = 1;
	public static final int TYPE_REPLAY = 2;

    public LiveBean live;
    public AuchorBean anchor;
    public ReplayBean replay;
    public int type;
    
    public boolean isLoadedImage;
    public boolean isShowedAnimal;
    
    
    
    @Override
	public String toString() {
		return "PopularBean{live=" + live + ", anchor=" + anchor + ", replay="
				+ replay + ", type=" + type + ", isLoadedImage="
				+ isLoadedImage + ", isShowedAnimal=" + isShowedAnimal + "}";
	}

	/**
	 * Edits the list in place. Matches are collected first and then removed with removeAll,
	 * because removing inside the for-each would throw ConcurrentModificationException. Example:
	 * types [1, 3, 2] leave [1, 2]. A null or empty list is left alone.
	 */
	public static final void filterType(List<PopularBean> beans){
    	if(beans == null || beans.size() == 0){
    		return;
    	}
    	List<PopularBean> tmpList = new ArrayList<PopularBean>();
    	for(PopularBean bean : beans){
    		if(bean.type != TYPE_LIVING && bean.type != TYPE_REPLAY){
    			tmpList.add(bean);
    		}
    	}
    	beans.removeAll(tmpList);
    }
    public static final Parcelable.Creator<PopularBean> CREATOR
    = new Parcelable.Creator<PopularBean>() {
        @Override
        public PopularBean createFromParcel(Parcel source) {
            return new PopularBean(source);
        }

        @Override
        public PopularBean[] newArray(int size) {
            return new PopularBean[size];
        }
    };

    public PopularBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base data first. The Parcel constructor reads in exactly this order, so a
        // field added here must be read at the same point there.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.live, 0);
        dest.writeParcelable(this.anchor, 0);
        dest.writeParcelable(this.replay, 0);
        dest.writeInt(type);
        // Booleans are written as 1 or 0 bytes; reading treats any non-zero byte as true.
        dest.writeByte(isLoadedImage ? (byte) 1 : (byte) 0);
        dest.writeByte(isShowedAnimal ? (byte) 1 : (byte) 0);
    }

    protected PopularBean(Parcel in) {
    	super(in);
        // Each nested bean is read with its own class's loader, so Parcel can find that class's
        // CREATOR.
        this.live = in.readParcelable(LiveBean.class.getClassLoader());
        this.anchor = in.readParcelable(AuchorBean.class.getClassLoader());
        this.replay = in.readParcelable(ReplayBean.class.getClassLoader());
        this.type = in.readInt();
        this.isLoadedImage = in.readByte() != 0;
        this.isShowedAnimal = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
