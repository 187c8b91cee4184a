/*
 * Groups parcelable data holders for live-stream data, each extending BaseBean. Every
 * writeToParcel writes the superclass fields first and then its own, and the matching protected
 * Parcel constructor calls super(in) and reads the fields back in the same order. Each CREATOR
 * builds instances through that constructor. LiveInfo nests Live, Anchor and SipingText as
 * parcelables, plus a typed list of TaskTicket.
 */
package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.TaskTicket;

import java.util.ArrayList;

public final class Beans {
	public static class LiveInfo extends BaseBean {

		public LiveInfo() {
		}

		/**
		 * A null list is written by writeTypedList as a null marker and comes back as null from
		 * createTypedArrayList.
		 */
		public ArrayList<TaskTicket> taskticket;;

		public Live live;
		public Anchor anchor;
		public SipingText text;

		/**
		 * Android unparcels through a public static field named exactly CREATOR; parseParcel and
		 * createArray only wrap the constructor and array allocation that createFromParcel and
		 * newArray delegate to.
		 */
		public static final Parcelable.Creator<LiveInfo> CREATOR = new Parcelable.Creator<LiveInfo>() {
			public LiveInfo parseParcel(Parcel source) {
				return new LiveInfo(source);
			}

			@Override
			public LiveInfo createFromParcel(Parcel source) {
				return parseParcel(source);
			}

			@Override
			public LiveInfo[] newArray(int size) {
				return createArray(size);
			}

			public LiveInfo[] createArray(int size) {
				return new LiveInfo[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			// The write order live, anchor, text, taskticket must match the read order in the
			// Parcel constructor, or every later field is read from the wrong bytes.
			dest.writeParcelable(live, 0);
			dest.writeParcelable(anchor, 0);
			dest.writeParcelable(text, 0);
			dest.writeTypedList(taskticket);
		}

		protected LiveInfo(Parcel in) {
			super(in);
			// Each nested read passes its own class loader so the concrete class can be found; a
			// nested object written as null reads back as null.
			live = in.readParcelable(Live.class.getClassLoader());
			anchor = in.readParcelable(Anchor.class.getClassLoader());
			text = in.readParcelable(SipingText.class.getClassLoader());
			taskticket = in.createTypedArrayList(TaskTicket.CREATOR);
		}
	}

	public static class Anchor extends BaseBean {

		public String balance;

		public Anchor() {

		}

		public static final Parcelable.Creator<Anchor> CREATOR = new Parcelable.Creator<Anchor>() {
			public Anchor parseParcel(Parcel source) {
				return new Anchor(source);
			}

			@Override
			public Anchor createFromParcel(Parcel source) {
				return parseParcel(source);
			}

			@Override
			public Anchor[] newArray(int size) {
				return createArray(size);
			}

			public Anchor[] createArray(int size) {
				return new Anchor[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Same pattern in every bean: base fields first, then balance as a string, mirrored by
			// super(in) and readString in the constructor.
			super.writeToParcel(dest, flags);
			dest.writeString(this.balance);
		}

		protected Anchor(Parcel in) {
			super(in);
			this.balance = in.readString();
		}
	}

	public static class Live extends BaseBean {

		public String liveid;

		public Live() {

		}

		public static final Parcelable.Creator<Live> CREATOR = new Parcelable.Creator<Live>() {
			public Live parseParcel(Parcel source) {
				return new Live(source);
			}

			@Override
			public Live createFromParcel(Parcel source) {
				return parseParcel(source);
			}

			@Override
			public Live[] newArray(int size) {
				return createArray(size);
			}

			public Live[] createArray(int size) {
				return new Live[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// liveid is kept as a string; a null value round-trips as null through writeString and
			// readString.
			dest.writeString(this.liveid);
		}

		protected Live(Parcel in) {
			super(in);
			this.liveid = in.readString();
		}
	}

	public static class ImageUploadBean extends BaseBean {

		public ImageUploadBean() {

		}

		public String url;

		public static final Parcelable.Creator<ImageUploadBean> CREATOR = new Parcelable.Creator<ImageUploadBean>() {
			public ImageUploadBean parseParcel(Parcel source) {
				return new ImageUploadBean(source);
			}

			@Override
			public ImageUploadBean createFromParcel(Parcel source) {
				return parseParcel(source);
			}

			@Override
			public ImageUploadBean[] newArray(int size) {
				return createArray(size);
			}

			public ImageUploadBean[] createArray(int size) {
				return new ImageUploadBean[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(this.url);
		}

		protected ImageUploadBean(Parcel in) {
			super(in);
			this.url = in.readString();
		}
	}

	/**
	 * Holds the three totals reported when a broadcast ends, parcelled as plain ints.
	 */
	public static class LiveStopBean extends BaseBean{
		/**
		 *  获得的关注数
		 */
		public int followers;
		/**
		 * 	获得的点赞数
		 */
		public int praises;
		/**
		 * 观看人数
		 */
		public int watches;
		public LiveStopBean() {
			super();
		}

		public static final Parcelable.Creator<LiveStopBean> CREATOR = new Parcelable.Creator<LiveStopBean>() {
			public LiveStopBean parseParcel(Parcel source) {
				return new LiveStopBean(source);
			}

			@Override
			public LiveStopBean createFromParcel(Parcel source) {
				return parseParcel(source);
			}

			@Override
			public LiveStopBean[] newArray(int size) {
				return createArray(size);
			}

			public LiveStopBean[] createArray(int size) {
				return new LiveStopBean[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Write order is watches, followers, praises, which differs from the declaration
			// order; the constructor reads in this same order, so both lists must change together.
			dest.writeInt(watches);
			dest.writeInt(followers);
			dest.writeInt(praises);
		}

		protected LiveStopBean(Parcel in) {
			super(in);
			watches = in.readInt();
			followers = in.readInt();
			praises = in.readInt();
		}
	}

	/**
	 * 私密直播频道文字
	 *
	 */
	public static class SipingText extends BaseBean{

		public String private_content;
		public int send_private_after;

		public SipingText() {

		}

		public static final Parcelable.Creator<SipingText> CREATOR = new Parcelable.Creator<SipingText>() {
			public SipingText parseParcel(Parcel source) {
				return new SipingText(source);
			}

			@Override
			public SipingText createFromParcel(Parcel source) {
				return parseParcel(source);
			}

			@Override
			public SipingText[] newArray(int size) {
				return createArray(size);
			}

			public SipingText[] createArray(int size) {
				return new SipingText[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// The content string goes first and the int second, matching the two reads in the
			// constructor.
			dest.writeString(this.private_content);
			dest.writeInt(send_private_after);
		}

		protected SipingText(Parcel in) {
			super(in);
			this.private_content = in.readString();
			this.send_private_after = in.readInt();
		}
	}
}
