// Stand-in for the recognition SDK's configuration (lib.recognition.core.RecognizerConfig): the
// fields RecognitionViewModel sets. The stand-in Recognizer reads context, listener, host, the keys
// and audio.timeoutMs; the rest is kept as given.
package lib.recognition.core

import android.content.Context

class RecognizerConfig {

    var connectTimeout: Int = 0
    var readTimeout: Int = 0
    var requestTimeout: Int = 0

    var listener: RecognizerListener? = null
    var context: Context? = null

    var host: String? = null
    var accessKey: String? = null
    var accessSecret: String? = null

    var fallbackHost: String? = null
    var fallbackAccessKey: String? = null
    var fallbackAccessSecret: String? = null

    val audio = AudioConfig()

    class AudioConfig {
        var timeoutMs: Int = 10000
        var mode: Int = 0
        var enabled: Boolean = false
    }
}
