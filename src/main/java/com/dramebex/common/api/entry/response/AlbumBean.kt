/*
 * Serializable holder of one album name, which may be null; toString prints it.
 */
package com.dramebex.common.api.entry.response

import java.io.Serializable

class AlbumBean : Serializable {
    var name: String? = null

    override fun toString(): String {
        return "AlbumBean(name=$name)"
    }
}
