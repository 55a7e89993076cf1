/*
 * Serializable holder of one artist name, which may be null; toString prints it.
 */
package com.dramebex.common.api.entry.response

import java.io.Serializable

class ArtistsBean : Serializable {
    var name: String? = null

    override fun toString(): String {
        return "ArtistsBean(name=$name)"
    }
}
