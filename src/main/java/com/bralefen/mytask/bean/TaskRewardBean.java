/*
 * Describes what comes back after a task reward is claimed: a result code, an update type, an
 * award description, an optional Dialog to show and optional SignIn data. Everything forms a tree
 * of Parcelables. Dialog holds a Content, which holds a list of Item, and SignIn holds a list of
 * its own AwardItem. At every level, writeToParcel is mirrored field for field by the Parcel
 * constructor, so the tree can be written to a Parcel and rebuilt. Nested objects that are null
 * come back as null.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TaskRewardBean implements Parcelable {

    public int use_result;
    public String update_type;
    public String award_desc;
    public Dialog dialog;
    public SignIn signin;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.use_result);
        dest.writeString(this.update_type);
        dest.writeString(this.award_desc);
        // dialog and signin are each written with their class name so readParcelable can select
        // the right CREATOR. Either may be null.
        dest.writeParcelable(this.dialog, flags);
        dest.writeParcelable(this.signin, flags);
    }

    public TaskRewardBean() {
    }

    protected TaskRewardBean(Parcel in) {
        this.use_result = in.readInt();
        this.update_type = in.readString();
        this.award_desc = in.readString();
        // Each read passes the nested class's own loader, in the same order as the writes: dialog,
        // then signin.
        this.dialog = in.readParcelable(Dialog.class.getClassLoader());
        this.signin = in.readParcelable(SignIn.class.getClassLoader());
    }

    public static final Parcelable.Creator<TaskRewardBean> CREATOR = new Parcelable.Creator<TaskRewardBean>() {
        @Override
        public TaskRewardBean createFromParcel(Parcel source) {
            return new TaskRewardBean(source);
        }

        @Override
        public TaskRewardBean[] newArray(int size) {
            return new TaskRewardBean[size];
        }
    };

    /**
     * Sign-in summary inside a reward response. award_list starts as an empty list. After
     * unparcelling, it holds whatever createTypedArrayList returns, which is null if a null list
     * was written.
     */
    public static class SignIn implements Parcelable {
        public String total_days;
        public int day;
        public List<TaskRewardBean.SignIn.AwardItem> award_list = new ArrayList<TaskRewardBean.SignIn.AwardItem>();

        public SignIn() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.total_days);
            dest.writeInt(this.day);
            // Stored as a typed list without class names, so the reader must use
            // SignIn.AwardItem.CREATOR. That is a different type from NewMissionBean.AwardItem.
            dest.writeTypedList(this.award_list);
        }

        protected SignIn(Parcel in) {
            this.total_days = in.readString();
            this.day = in.readInt();
            this.award_list = in.createTypedArrayList(TaskRewardBean.SignIn.AwardItem.CREATOR);
        }

        public static final Parcelable.Creator<TaskRewardBean.SignIn> CREATOR = new Parcelable.Creator<TaskRewardBean.SignIn>() {
            @Override
            public TaskRewardBean.SignIn createFromParcel(Parcel source) {
                return new TaskRewardBean.SignIn(source);
            }

            @Override
            public TaskRewardBean.SignIn[] newArray(int size) {
                return new TaskRewardBean.SignIn[size];
            }
        };

        /**
         * One award for a given sign-in day: the day number, a description and an icon.
         */
        public static class AwardItem implements Parcelable {
            public String award_desc;
            public String icon;
            public int day;

            public AwardItem() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // day is written first even though it is declared last. The Parcel constructor
                // also reads day first, so this sequence, not the declaration order, defines the
                // format.
                dest.writeInt(this.day);
                dest.writeString(this.award_desc);
                dest.writeString(this.icon);
            }

            protected AwardItem(Parcel in) {
                this.day = in.readInt();
                this.award_desc = in.readString();
                this.icon = in.readString();
            }

            public static final Parcelable.Creator<TaskRewardBean.SignIn.AwardItem> CREATOR = new Parcelable.Creator<TaskRewardBean.SignIn.AwardItem>() {
                @Override
                public TaskRewardBean.SignIn.AwardItem createFromParcel(Parcel source) {
                    return new TaskRewardBean.SignIn.AwardItem(source);
                }

                @Override
                public TaskRewardBean.SignIn.AwardItem[] newArray(int size) {
                    return new TaskRewardBean.SignIn.AwardItem[size];
                }
            };
        }
    }

    /**
     * Text for a popup, namely title, message and cancel text, plus an optional Content with item
     * rows.
     */
    public static class Dialog implements Parcelable {
        public String title;
        public String msg;
        public String cancel_txt;
        public TaskRewardBean.Dialog.Content content;

        public Dialog() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.msg);
            dest.writeString(this.cancel_txt);
            // content is nested with its class name. A null content is read back as null by the
            // constructor.
            dest.writeParcelable(this.content, flags);
        }

        protected Dialog(Parcel in) {
            this.title = in.readString();
            this.msg = in.readString();
            this.cancel_txt = in.readString();
            this.content = in.readParcelable(TaskRewardBean.Dialog.Content.class.getClassLoader());
        }

        public static final Parcelable.Creator<TaskRewardBean.Dialog> CREATOR = new Parcelable.Creator<TaskRewardBean.Dialog>() {
            @Override
            public TaskRewardBean.Dialog createFromParcel(Parcel source) {
                return new TaskRewardBean.Dialog(source);
            }

            @Override
            public TaskRewardBean.Dialog[] newArray(int size) {
                return new TaskRewardBean.Dialog[size];
            }
        };

        /**
         * Wraps only the list of Item rows. The list is empty by default and is written as a typed
         * list.
         */
        public static class Content implements Parcelable {
            public List<TaskRewardBean.Dialog.Content.Item> item_list = new ArrayList<TaskRewardBean.Dialog.Content.Item>();

            public Content() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // A null item_list is stored as size -1, and createTypedArrayList then returns
                // null on read.
                dest.writeTypedList(this.item_list);
            }

            protected Content(Parcel in) {
                this.item_list = in.createTypedArrayList(TaskRewardBean.Dialog.Content.Item.CREATOR);
            }

            public static final Parcelable.Creator<TaskRewardBean.Dialog.Content> CREATOR = new Parcelable.Creator<TaskRewardBean.Dialog.Content>() {
                @Override
                public TaskRewardBean.Dialog.Content createFromParcel(Parcel source) {
                    return new TaskRewardBean.Dialog.Content(source);
                }

                @Override
                public TaskRewardBean.Dialog.Content[] newArray(int size) {
                    return new TaskRewardBean.Dialog.Content[size];
                }
            };

            /**
             * One row of the dialog content. num is a string and is passed through as-is.
             */
            public static class Item implements Parcelable {
                public String name;
                public String icon;
                public String num;
                public String desc;

                public Item() {
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // The order name, icon, num, desc must match Item(Parcel), which reads the
                    // fields back in the same sequence.
                    dest.writeString(this.name);
                    dest.writeString(this.icon);
                    dest.writeString(this.num);
                    dest.writeString(this.desc);
                }

                protected Item(Parcel in) {
                    this.name = in.readString();
                    this.icon = in.readString();
                    this.num = in.readString();
                    this.desc = in.readString();
                }

                public static final Parcelable.Creator<TaskRewardBean.Dialog.Content.Item> CREATOR = new Parcelable.Creator<TaskRewardBean.Dialog.Content.Item>() {
                    @Override
                    public TaskRewardBean.Dialog.Content.Item createFromParcel(Parcel source) {
                        return new TaskRewardBean.Dialog.Content.Item(source);
                    }

                    @Override
                    public TaskRewardBean.Dialog.Content.Item[] newArray(int size) {
                        return new TaskRewardBean.Dialog.Content.Item[size];
                    }
                };
            }
        }
    }
}
