/*
 * Holds one snapshot of recognition progress: an integer code from the companion, plus a result
 * for final states or a message for errors.
 */
package com.dramebex.smartmusic.ui.recognition

import com.dramebex.common.api.entry.response.RspRecognition

data class RecognitionState(
    val state: Int,
    var rspRecognition: RspRecognition? = null,
    var errorMsg: String? = null
) {
    companion object {
        const val STATE_CREDENTIALS_REQUEST = 0
        const val STATE_GRABBING = 1
        const val STATE_FINAL_RESULT = 2
        const val STATE_ERROR = 3
    }
}
