/*
 * Carries one integer task event type through a Parcel: writeToParcel writes only that int, and
 * the Parcel constructor reads it back in the same order. The companion object serves as the
 * Parcelable CREATOR.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import android.os.Parcel
import android.os.Parcelable

class TaskEventBean() : Parcelable{
    /**
     * Defaults to TYPE_MY_TASK (1) when built with no argument or read from no Parcel.
     */
    var type:Int = TYPE_MY_TASK
    constructor(pType: Int):this(){
        type = pType
    }
    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskEventBean> {

        @JvmStatic
        var TYPE_MY_TASK = 1
            private set
        @JvmStatic
        var TYPE_MY_TASK_INDICATOR = 2
            private set
        @JvmStatic
        var TYPE_MY_TASK_FINISH = 3
            private set

        override fun createFromParcel(parcel: Parcel): TaskEventBean {
            return parseParcel(parcel)
        }

        override fun newArray(size: Int): Array<TaskEventBean?> {
            return newTaskEventBeanArray(size)
        }

        fun parseParcel(parcel: Parcel):TaskEventBean{
            return TaskEventBean(parcel)
        }

        fun newTaskEventBeanArray(size:Int):Array<TaskEventBean?>{
            return arrayOfNulls(size)
        }
    }
}
