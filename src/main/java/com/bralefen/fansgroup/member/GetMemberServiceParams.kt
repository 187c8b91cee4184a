/*
 * Request parameters for one member page; an offset of 0 marks the first page.
 */
package com.bralefen.fansgroup.member

import com.bralefen.kotlin.Params

class GetMemberServiceParams(val anchorUid:String, val clubId:String, val offset:Int, val count:Int):Params() {
    fun isFirstPage():Boolean {
        return offset == 0
    }
}
