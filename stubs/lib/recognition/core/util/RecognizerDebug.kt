// Stand-in for the recognition SDK's debug switch (lib.recognition.core.util.RecognizerDebug): turns
// the stand-in Recognizer's logging on or off.
package lib.recognition.core.util

object RecognizerDebug {

    @Volatile
    internal var logging = false

    fun setDebug(debug: Boolean) {
        logging = debug
    }
}
