/*
 * Runs one song-recognition session and publishes its progress as RecognitionState values, both to
 * the state LiveData and to an optional callback. Callers first call createRecognizer, then
 * requestCredentials, which fetches keys asynchronously and passes them to applyCredentials.
 * applyCredentials configures and initializes the recognizer, then starts recording. Results come
 * back through the RecognizerListener methods, which turn the JSON payload into a final-result or
 * error state. stop ends recording, and release destroys the recognizer.
 */
package com.dramebex.smartmusic.ui.recognition

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dramebex.common.api.entry.response.RspRecognition
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.base.BaseViewModel
import com.dramebex.common.request.AcrRepository
import com.dramebex.common.request.RankRepository
import com.dramebex.common.task2.TaskPrefs
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_CREDENTIALS_REQUEST
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_ERROR
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_FINAL_RESULT
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_GRABBING
import lib.recognition.core.Recognizer
import lib.recognition.core.RecognizerConfig
import lib.recognition.core.RecognizerListener
import lib.recognition.core.RecognizerResult
import lib.recognition.core.util.RecognizerDebug
import com.google.gson.Gson

class RecognitionViewModel : BaseViewModel(), RecognizerListener {

    private var recognizer: Recognizer? = null
    private var recognizerConfig: RecognizerConfig? = null
    /**
     * True only after init succeeds on the current recognizer; release sets it back to false.
     */
    private var initialized = false
    /**
     * Set when recording starts; onVolumeChanged measures elapsed time from this point.
     */
    private var startTime: Long = 0
    private var listener: ((RecognitionState) -> Unit)? = null

    val state = MutableLiveData<RecognitionState>()

    private val volume = MutableLiveData<Double>()

    val elapsedTime = MutableLiveData<Long>()


    private fun initRecognizer(context: Context, key: String, secret: String) {
        configureRecognizer(context, key, secret)

        // If createRecognizer was not called first, recognizer is null, so the comparison is false
        // and applyCredentials reports "init error".
        initialized = recognizer?.init(recognizerConfig) == true
    }

    fun stop() {
        RecognitionState(STATE_CREDENTIALS_REQUEST).let {
            state.value = it
            listener?.invoke(it)
        }

        recognizer?.stopRecording()
    }

    fun release() {
        // The recognizer is destroyed before its reference is cleared, so a later createRecognizer
        // starts from a new instance.
        recognizer?.destroy()
        initialized = false
        recognizer = null
    }

    fun createRecognizer() {
        RecognizerDebug.setDebug(true)
        recognizer = Recognizer()
    }

    fun requestCredentials() {
        RecognitionState(STATE_GRABBING).let {
            state.value = it
            listener?.invoke(it)
        }

        // Falls back to the built-in credentials when the request fails
        AcrRepository.fetchAcr(onNext = {
            applyCredentials(it.data?.access_key, it.data?.access_secret)
        }, onError = {
            applyCredentials("YOUR_ACCESS_KEY", "YOUR_ACCESS_SECRET")
        })
    }

    fun setListener(listener: (RecognitionState) -> Unit) {
        this.listener = listener
    }

    private fun configureRecognizer(context: Context, key: String, secret: String) {
        // The config object is created once and reused; each call overwrites its key, secret and
        // context.
        val config = recognizerConfig ?: RecognizerConfig().also {
            recognizerConfig = it
        }

        config.apply {
            connectTimeout = 20 * 1000
            readTimeout = 20 * 1000
            requestTimeout = 20 * 1000

            // Registers this view model as the listener, so the recognizer calls onResult and
            // onVolumeChanged.
            listener = this@RecognitionViewModel
            this.context = context

            host = "identify-cn-north-1.acrcloud.com"
            accessKey = key
            accessSecret = secret

            fallbackHost = "identify-cn-north-1.acrcloud.com"
            fallbackAccessKey = key
            fallbackAccessSecret = secret

            audio.apply {
                timeoutMs = 8000
                mode = 1
                enabled = true
            }
        }
    }

    override fun onResult(recognizerResult: RecognizerResult?) {
        Log.i(tag, recognizerResult?.result ?: "null")
        // The counter goes up on every result callback, whether it succeeds or fails, including a
        // null result.
        TaskPrefs.incrementRecognitionTimes()
        // Gson returns null for a null input string, so rsp can be null; that case takes the error
        // branch with the message "error".
        val rsp = Gson().fromJson(recognizerResult?.result, RspRecognition::class.java)
        // Only status code 0 counts as success; a payload with any other code publishes an error
        // carrying its status msg.
        if (rsp?.status?.code == 0) {
            RecognitionState(STATE_FINAL_RESULT, rsp).let {
                RankRepository.reportRecognition(rsp)
                state.value = it
                listener?.invoke(it)
            }
        } else {
            RecognitionState(
                STATE_ERROR,
                errorMsg = rsp?.status?.msg ?: "error"
            ).let {
                state.value = it
                listener?.invoke(it)
            }
        }
    }

    override fun onVolumeChanged(volume: Double) {
        // Elapsed time is updated only when a volume callback arrives.
        elapsedTime.value = System.currentTimeMillis() - startTime
        this.volume.value = volume
    }

    private fun applyCredentials(key: String?, secret: String?) {
        // Null or blank values from the fetch are replaced with the default strings, so
        // initRecognizer always gets non-null credentials.
        val accessKey = if (key.isNullOrBlank()) "YOUR_ACCESS_KEY" else key
        val accessSecret = if (secret.isNullOrBlank()) "YOUR_ACCESS_SECRET" else secret
        initRecognizer(BaseApplication.app, accessKey, accessSecret)
        if (!initialized) {
            RecognitionState(
                STATE_ERROR,
                errorMsg = "init error"
            ).let {
                state.value = it
                listener?.invoke(it)
            }
        } else {
            recognizer?.startRecording()
            startTime = System.currentTimeMillis()
        }
    }
}
