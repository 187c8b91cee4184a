/*
 * Bundles the request for one page with the rows already shown and the viewer's uid.
 */
package com.bralefen.fansgroup.member

class GetMemberParams(val serviceParams: GetMemberServiceParams, val currentData:List<MemberListItem?>, val myId:String)
