package com.dramebex.common.api.entry.response

/**
 * description: ACRclound 的 key 和 secret
 */
class AcrBean {

    /**
     * Either value may be null when the response omits it.
     */
    var access_key: String? = null
    var access_secret: String? = null
}
