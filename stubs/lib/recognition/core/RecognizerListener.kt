// Stand-in for the recognition SDK's listener (lib.recognition.core.RecognizerListener); the stand-in
// Recognizer calls both methods on the main thread.
package lib.recognition.core

interface RecognizerListener {

    fun onResult(recognizerResult: RecognizerResult?)

    fun onVolumeChanged(volume: Double)
}
