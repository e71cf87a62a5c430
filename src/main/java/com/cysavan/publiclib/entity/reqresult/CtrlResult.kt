/*
 * Carries the result of a control request: who owns it, its type and status, and optional data or
 * error text.
 */
package com.cysavan.publiclib.entity.reqresult

class CtrlResult<T> {

    var ownerId: String = ""

    var btCtrlId: String = ""

    var isMyself: Boolean = false//是否是自己

    var type: Int = 0 //0->connect 1->video_call 2->im

    var status: Boolean = false// 通话状态

    var data: T? = null

    var errorMsg: String = ""
}
