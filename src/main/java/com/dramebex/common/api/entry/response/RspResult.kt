/*
 * Generic response wrapper with a code, a message and a nullable typed data payload.
 */
package com.dramebex.common.api.entry.response

class RspResult<T> {

    var code: Int = 0
    var data: T? = null
    var message: String? = null

}
