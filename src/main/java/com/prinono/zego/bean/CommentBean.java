/*
 * Carries a wait time, free count, sub error code, message and optional jump data, and moves them
 * between Android components as a Parcelable. The nested JumpData holds a type string and a Data
 * with a single int, force. Each of the three classes writes its fields in a fixed order in
 * writeToParcel and reads them back in the same order in its Parcel constructor, so adding a field
 * means changing both places together. Each CREATOR routes createFromParcel and newArray through
 * helpers that call the Parcel constructor or allocate an array of the given size.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * Extends BaseBean, so the parcel holds the BaseBean fields first, then waittime and the other fields. The Parcel
 * constructor must read them back in that same order.
 */
public class CommentBean extends BaseBean implements Parcelable {

	/**
	 * Starts at -1, so a bean built with the no-arg constructor keeps -1 until set; the Parcel
	 * round trip preserves it because it is written and read as a plain int.
	 */
	public int waittime = -1;
	public int free_count;

	public int getFree_count() {
		return free_count;
	}

	public void setFree_count(int free_count) {
		this.free_count = free_count;
	}

	/**
	 *  子错误码
	 */
	private int sub_errno;
	
	public int getSubErrno() {
		return sub_errno;
	}

	public void setSubErrno(int sub_errno) {
		this.sub_errno = sub_errno;
	}

	
	
	/**
	 * Optional; writeParcelable and readParcelable carry a null across as null, so the msg string
	 * after it still lines up.
	 */
	private JumpData jump_data;
	
	public JumpData getJumpData()
	{
		return jump_data;
	}
	
	public void setJumpData(JumpData jump_data)
	{
		this.jump_data = jump_data;
	}

	private String msg;
	public String getMsg() {
		return msg;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public static class JumpData implements Parcelable{
		private String type;
		private Data data;
		
		public static class Data implements Parcelable{

			private int force;

			public int getForce() {
				return force;
			}

			public void setForce(int force) {
				this.force = force;
			}
			
			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeInt(this.force);

			}
			
			public static final Creator<Data> CREATOR = new Creator<Data>() {
				public Data parseParcel(Parcel source) {
					return new Data(source);
				}

				public Data[] newArrayOf(int size) {
					return new Data[size];
				}

				@Override
				public Data createFromParcel(Parcel source) {
					return parseParcel(source);
				}

				@Override
				public Data[] newArray(int size) {
					return newArrayOf(size);
				}
			};

			public Data() {

			}

			/**
			 * Reads the single int that writeToParcel wrote; a Data parcel holds nothing else.
			 */
			protected Data(Parcel source) {
				this.force = source.readInt();
			}
		}
		
		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
		
		
		public Data getData() {
			return data;
		}

		public void setData(Data data) {
			this.data = data;
		}


		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.type);
			// Written after type, so the JumpData constructor reads the string first and then the
			// nested Data; a null data comes back as null.
			dest.writeParcelable(this.data, flags);

		}
		
		public static final Creator<JumpData> CREATOR = new Creator<JumpData>() {
			public JumpData parseParcel(Parcel source) {
				return new JumpData(source);
			}

			public JumpData[] newArrayOf(int size) {
				return new JumpData[size];
			}

			@Override
			public JumpData createFromParcel(Parcel source) {
				return parseParcel(source);
			}

			@Override
			public JumpData[] newArray(int size) {
				return newArrayOf(size);
			}
		};

		public JumpData() {

		}

		protected JumpData(Parcel source) {

			this.type = source.readString();
			// Passes Data's class loader so the nested Parcelable's class can be resolved when the
			// parcel is unpacked in another component.
			this.data = source.readParcelable(Data.class.getClassLoader());
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.waittime);
		dest.writeInt(this.free_count);
		dest.writeInt(this.sub_errno);
		// May be null; the matching readParcelable in the constructor then returns null and
		// reading continues with msg.
		dest.writeParcelable(this.jump_data, flags);
		dest.writeString(this.msg);
	}

	public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
		public CommentBean parseParcel(Parcel source) {
			return new CommentBean(source);
		}

		public CommentBean[] newArrayOf(int size) {
			return new CommentBean[size];
		}

		@Override
		public CommentBean createFromParcel(Parcel source) {
			return parseParcel(source);
		}

		@Override
		public CommentBean[] newArray(int size) {
			return newArrayOf(size);
		}
	};

	public CommentBean() {
	}

	protected CommentBean(Parcel source) {
		super(source);
		this.waittime = source.readInt();
		this.free_count = source.readInt();
		this.sub_errno = source.readInt();
		this.jump_data = source.readParcelable(JumpData.class.getClassLoader());
		this.msg = source.readString();
	}
}
