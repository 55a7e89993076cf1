// Stand-in for the recognition SDK's result (lib.recognition.core.RecognizerResult): `result` is the
// recognition service's JSON reply, as RspRecognition reads it.
package lib.recognition.core

class RecognizerResult(val result: String?)
