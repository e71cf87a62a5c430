/*
 * Pairs a numeric account state code with optional hint text.
 */
package com.cysavan.publiclib.entity.im

class AccountState {
    /**
     * 错误码
     */
    var stateCode = 0

    var hintContent: String? = null

}
