/*
 * Holds a bar scene's configuration as public fields and lets the whole tree cross Android Parcel
 * boundaries. The top-level writeToParcel emits BaseBean's part first, then each list and nested
 * object in a fixed order. The Parcel constructor reads them back in that same order, handing each
 * element to its nested type's CREATOR. Resource is the shared base layout: Virtual,
 * ResourceWithFileName and BaseEffect extend it by calling super first. Effect and Mengyan write
 * their own layout without the BaseEffect or Resource writers. Nothing here checks content, so any
 * list or nested object may be null.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The parcel order is stage, wine, virtual, mengyan, default_mengyan, effect, default_effect,
 * music, bar, topics, relation, cheers, unlock, button. This differs from the declaration order,
 * and only the writeToParcel and constructor pair below defines it.
 */
public class BarConfig extends BaseBean {
    public Button button;
    public UnLock unlock;
    /**
     * This is a plain Integer list parcelled with writeList, so each element is written with a
     * type tag and read back through Integer's class loader.
     */
    public List<Integer> stage;
    public List<Wine> wine;
    public List<Virtual> virtual;
    public List<Mengyan> mengyan;
    /**
     * It has the same element type as mengyan and is read through Mengyan.CREATOR, so its items
     * carry the four download-state flags too.
     */
    public List<Mengyan> default_mengyan;
    public List<Effect> effect;
    public List<Effect> default_effect;
    /**
     * It is written with writeParcelable, which records the concrete class name, so a subclass
     * instance assigned here comes back as that subclass.
     */
    public Resource music;
    public ResourceWithFileName bar;
    public List<String> topics;
    public List<Integer> relation;
    public ResourceWithFileName cheers;

    public static class Button implements Parcelable {
        public int show_wan;
        public int show_game;

        public Button() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // show_game is written before show_wan, the reverse of the declaration order, and the
            // constructor below must keep that order.
            dest.writeInt(this.show_game);
            dest.writeInt(this.show_wan);
        }

        /**
         * This is the inverse of writeToParcel; reading show_wan first would swap the two values,
         * since a Parcel stores no field names.
         */
        protected Button(Parcel in) {
            this.show_game = in.readInt();
            this.show_wan = in.readInt();
        }

        public static final Creator<Button> CREATOR = new Creator<Button>() {
            @Override
            public Button createFromParcel(Parcel source) {
                return new Button(source);
            }

            @Override
            public Button[] newArray(int size) {
                return new Button[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * These four integer unlock fields are parcelled in declaration order, and the reader must
     * mirror writeToParcel exactly.
     */
    public static class UnLock implements Parcelable {
        public int meiyan;
        public int mengyan;
        public int effect;
        public int voice;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.meiyan);
            dest.writeInt(this.mengyan);
            dest.writeInt(this.effect);
            dest.writeInt(this.voice);
        }

        public UnLock() {
        }

        protected UnLock(Parcel in) {
            this.meiyan = in.readInt();
            this.mengyan = in.readInt();
            this.effect = in.readInt();
            this.voice = in.readInt();
        }

        public static final Creator<UnLock> CREATOR = new Creator<UnLock>() {
            @Override
            public UnLock createFromParcel(Parcel source) {
                return new UnLock(source);
            }

            @Override
            public UnLock[] newArray(int size) {
                return new UnLock[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * This is the base layout for Virtual, ResourceWithFileName and BaseEffect: number, id,
     * version, md5, resource, unlocked. Subclasses append their own fields after calling super.
     */
    public static class Resource implements Parcelable {
        public String number;
        public String id;
        public String version;
        public String md5;
        public String resource;
        public int unlocked;// 1 为已解锁
        /**
         * writeToParcel does not write this field, so after a round trip through a Parcel it is
         * null.
         */
        public String unlocked_msg;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.number);
            dest.writeString(this.id);
            dest.writeString(this.version);
            dest.writeString(this.md5);
            dest.writeString(this.resource);
            dest.writeInt(this.unlocked);
        }

        public Resource() {
        }

        /**
         * It reads the six fields in the order writeToParcel wrote them, and subclass constructors
         * call it first so their own fields start right after.
         */
        protected Resource(Parcel in) {
            this.number = in.readString();
            this.id = in.readString();
            this.version = in.readString();
            this.md5 = in.readString();
            this.resource = in.readString();
            this.unlocked = in.readInt();
        }

        public static final Creator<Resource> CREATOR = new Creator<Resource>() {
            @Override
            public Resource createFromParcel(Parcel source) {
                return new Resource(source);
            }

            @Override
            public Resource[] newArray(int size) {
                return new Resource[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * It is a Resource plus name and status, appended after the six inherited fields.
     */
    public static class Virtual extends Resource {
        public String name;
        public int status;

        /**
         * It compares against 1 only, so 0 or any other value, such as 2, counts as locked.
         */
        public boolean isUnLock() {
            return this.unlocked == 1;
        }

        public Virtual() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The inherited fields must go first because the Parcel constructor calls super(in)
            // before reading name and status.
            super.writeToParcel(dest, flags);
            dest.writeString(this.name);
            dest.writeInt(this.status);
        }

        protected Virtual(Parcel in) {
            super(in);
            this.name = in.readString();
            this.status = in.readInt();
        }

        public static final Creator<Virtual> CREATOR = new Creator<Virtual>() {
            @Override
            public Virtual createFromParcel(Parcel source) {
                return new Virtual(source);
            }

            @Override
            public Virtual[] newArray(int size) {
                return new Virtual[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * It is a Resource with a filename appended last, and it is used for BarConfig's bar and
     * cheers entries.
     */
    public static class ResourceWithFileName extends Resource {
        public String filename;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.filename);
        }

        public ResourceWithFileName() {
        }

        protected ResourceWithFileName(Parcel in) {
            super(in);
            this.filename = in.readString();
        }

        public static final Creator<ResourceWithFileName> CREATOR = new Creator<ResourceWithFileName>() {
            @Override
            public ResourceWithFileName createFromParcel(Parcel source) {
                return new ResourceWithFileName(source);
            }

            @Override
            public ResourceWithFileName[] newArray(int size) {
                return new ResourceWithFileName[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * The Resource layout is followed by name, type, icon, stage and barid. unlock_wine_rate and
     * isDef are not parcelled, so an unparcelled instance has 0 and false.
     */
    public static class BaseEffect extends Resource {
        public String name;
        public int type;
        public String icon;
        public int unlock_wine_rate;
        public int stage;
        public String barid;

        public boolean isDef = false;

        public BaseEffect() {
        }

        /**
         * super(in) consumes the six Resource fields, then its own five are read in the same order
         * that writeToParcel below writes them.
         */
        protected BaseEffect(Parcel in) {
            super(in);
            this.name = in.readString();
            this.type = in.readInt();
            this.icon = in.readString();
            this.stage = in.readInt();
            this.barid = in.readString();
        }

        public static final Creator<BaseEffect> CREATOR = new Creator<BaseEffect>() {
            @Override
            public BaseEffect createFromParcel(Parcel source) {
                return new BaseEffect(source);
            }

            @Override
            public BaseEffect[] newArray(int size) {
                return new BaseEffect[size];
            }
        };

        public boolean isUnLock() {
            return this.unlocked == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.name);
            dest.writeInt(this.type);
            dest.writeString(this.icon);
            dest.writeInt(this.stage);
            dest.writeString(this.barid);
        }

        @Override
        public int describeContents() {
            return 0;
        }

    }

    /**
     * Its parcel layout is its own rather than BaseEffect's, and the four flags below are not
     * parcelled, so they come back false.
     */
    public static class Effect extends BaseEffect {

        public boolean b_downloading = false;
        public boolean b_is_first_node = false;
        public boolean isFileChecked = false;
        public boolean b_is_downloaded = false;// 是否已经下载

        public Effect() {
        }

        /**
         * It does not call BaseEffect(Parcel), so the implicit no-arg super constructor runs. Only
         * these seven fields are read, and number, version, md5 and unlocked keep their null and 0
         * defaults.
         */
        protected Effect(Parcel in) {
            this.name = in.readString();
            this.type = in.readInt();
            this.icon = in.readString();
            this.id = in.readString();
            this.resource = in.readString();
            this.stage = in.readInt();
            this.barid = in.readString();
        }

        public static final Creator<Effect> CREATOR = new Creator<Effect>() {
            @Override
            public Effect createFromParcel(Parcel source) {
                return new Effect(source);
            }

            @Override
            public Effect[] newArray(int size) {
                return new Effect[size];
            }
        };

        /**
         * It writes without super.writeToParcel, so this order alone must match the Effect Parcel
         * constructor; moving id or resource would shift every later read.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeInt(this.type);
            dest.writeString(this.icon);
            dest.writeString(this.id);
            dest.writeString(this.resource);
            dest.writeInt(this.stage);
            dest.writeString(this.barid);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * It uses the same seven-field layout as Effect with the four state flags appended as bytes,
     * so unlike Effect its download state survives parcelling.
     */
    public static class Mengyan extends BaseEffect {

        public boolean b_downloading = false;
        public boolean b_is_first_node = false;
        public boolean isFileChecked = false;
        public boolean b_is_downloaded = false;// 是否已经下载

        public Mengyan() {
        }

        protected Mengyan(Parcel in) {
            this.name = in.readString();
            this.type = in.readInt();
            this.icon = in.readString();
            this.id = in.readString();
            this.resource = in.readString();
            this.stage = in.readInt();
            this.barid = in.readString();
            // Each flag is one byte, and any non-zero value reads as true, which matches the 1 or
            // 0 written by writeToParcel.
            this.b_downloading = in.readByte() != 0;
            this.b_is_first_node = in.readByte() != 0;
            this.isFileChecked = in.readByte() != 0;
            this.b_is_downloaded = in.readByte() != 0;
        }

        public static final Creator<Mengyan> CREATOR = new Creator<Mengyan>() {
            @Override
            public Mengyan createFromParcel(Parcel source) {
                return new Mengyan(source);
            }

            @Override
            public Mengyan[] newArray(int size) {
                return new Mengyan[size];
            }
        };

        /**
         * This must stay in step with the Parcel constructor: seven fields first, then four flag
         * bytes in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeInt(this.type);
            dest.writeString(this.icon);
            dest.writeString(this.id);
            dest.writeString(this.resource);
            dest.writeInt(this.stage);
            dest.writeString(this.barid);
            dest.writeByte(this.b_downloading ? (byte) 1 : (byte) 0);
            dest.writeByte(this.b_is_first_node ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isFileChecked ? (byte) 1 : (byte) 0);
            dest.writeByte(this.b_is_downloaded ? (byte) 1 : (byte) 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The debug text includes unlock_wine_rate and isDef, which the parcel form does not
         * carry, so after unparcelling these show 0 and false.
         */
        @Override
        public String toString() {
            return "Mengyan{" +
                    "name='" + name + '\'' +
                    ", type=" + type +
                    ", icon='" + icon + '\'' +
                    ", stage=" + stage +
                    ", barid='" + barid + '\'' +
                    ", unlock_wine_rate=" + unlock_wine_rate +
                    ", isDef=" + isDef +
                    '}';
        }
    }

    /**
     * A drink entry parcelled as id, name, bean, icon, wine_rate, relation_value, content, in
     * declaration order on both sides.
     */
    public static class Wine implements Parcelable {
        public int id;
        public String name;
        public int bean;
        public String icon;
        public int wine_rate;
        public int relation_value;// 感情值
        public String content;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.bean);
            dest.writeString(this.icon);
            dest.writeInt(this.wine_rate);
            dest.writeInt(this.relation_value);
            dest.writeString(this.content);
        }

        public Wine() {
        }

        protected Wine(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.bean = in.readInt();
            this.icon = in.readString();
            this.wine_rate = in.readInt();
            this.relation_value = in.readInt();
            this.content = in.readString();
        }

        public static final Creator<Wine> CREATOR = new Creator<Wine>() {
            @Override
            public Wine createFromParcel(Parcel source) {
                return new Wine(source);
            }

            @Override
            public Wine[] newArray(int size) {
                return new Wine[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Every list and nested object starts null until it is assigned.
     */
    public BarConfig() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's fields come first, mirroring super(in) at the top of the Parcel constructor.
        super.writeToParcel(dest, flags);
        // stage and relation go through writeList, so they are read with readList into lists the
        // constructor creates beforehand.
        dest.writeList(this.stage);
        // Typed lists write a count and then each element's own writeToParcel without class names,
        // so the reader must use the same element type's CREATOR.
        dest.writeTypedList(this.wine);
        dest.writeTypedList(this.virtual);
        dest.writeTypedList(this.mengyan);
        dest.writeTypedList(this.default_mengyan);
        dest.writeTypedList(this.effect);
        dest.writeTypedList(this.default_effect);
        // writeParcelable stores the class name before the contents, which is why the reader
        // passes only a class loader; a null object reads back as null.
        dest.writeParcelable(this.music, flags);
        dest.writeParcelable(this.bar, flags);
        dest.writeStringList(this.topics);
        dest.writeList(this.relation);
        dest.writeParcelable(this.cheers, flags);
        // unlock and button go last even though they are declared first, and the constructor reads
        // them last as well.
        dest.writeParcelable(this.unlock, flags);
        dest.writeParcelable(this.button, flags);
    }

    protected BarConfig(Parcel in) {
        super(in);
        // readList fills an existing list instead of returning one, so the list is allocated
        // before reading.
        this.stage = new ArrayList<>();
        in.readList(this.stage, Integer.class.getClassLoader());
        this.wine = in.createTypedArrayList(Wine.CREATOR);
        this.virtual = in.createTypedArrayList(Virtual.CREATOR);
        this.mengyan = in.createTypedArrayList(Mengyan.CREATOR);
        // default_mengyan follows mengyan and uses the same Mengyan.CREATOR, mirroring the two
        // writeTypedList calls.
        this.default_mengyan = in.createTypedArrayList(Mengyan.CREATOR);
        this.effect = in.createTypedArrayList(Effect.CREATOR);
        this.default_effect = in.createTypedArrayList(Effect.CREATOR);
        // The class loader locates the class named in the parcel; the nested classes of BarConfig
        // share one loader.
        this.music = in.readParcelable(Resource.class.getClassLoader());
        this.bar = in.readParcelable(ResourceWithFileName.class.getClassLoader());
        this.topics = in.createStringArrayList();
        this.relation = new ArrayList<>();
        in.readList(this.relation, Integer.class.getClassLoader());
        this.cheers = in.readParcelable(ResourceWithFileName.class.getClassLoader());
        this.unlock = in.readParcelable(UnLock.class.getClassLoader());
        this.button = in.readParcelable(Button.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild a BarConfig from a Parcel and to allocate typed arrays of it.
     */
    public static final Creator<BarConfig> CREATOR = new Creator<BarConfig>() {
        @Override
        public BarConfig createFromParcel(Parcel source) {
            return new BarConfig(source);
        }

        @Override
        public BarConfig[] newArray(int size) {
            return new BarConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
