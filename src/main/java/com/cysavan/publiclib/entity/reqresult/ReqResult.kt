package com.cysavan.publiclib.entity.reqresult

class ReqResult<T> {
    /**
     * Defaults to 0, so an unset result reads as failed.
     */
    var status: Int = 0//0:异常 1:正常
    var data: T? = null //业务
    var errorMsg: String = "" //错误信息
    var errorCode: Int = 0
}
